/*
 * Data holder for one payment on a bill, with three string fields. GetDebitorPaid's screen fills
 * these from get_debitor_paid through Jackson, and the amount and date stay unparsed text.
 */
package com.welbelix.pos;

/**
 * One payment against a bill with money owed.
 */
public class DebitorPaid
{
    private String debitor_bill_id;

    private String amount;

    private String date;

    public String getDebitor_bill_id ()
    {
        return debitor_bill_id;
    }

    public void setDebitor_bill_id (String debitor_bill_id)
    {
        this.debitor_bill_id = debitor_bill_id;
    }

    public String getAmount ()
    {
        return amount;
    }

    public void setAmount (String amount)
    {
        this.amount = amount;
    }

    public String getDate ()
    {
        return date;
    }

    public void setDate (String date)
    {
        this.date = date;
    }
}
