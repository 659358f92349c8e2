/*
 * Data holder for a bill that still has money owed, with six string fields and their getters and
 * setters. None of them is parsed, so the amount still owed, amount minus paid_amount, has to be
 * worked out by whoever reads these values.
 */
package com.welbelix.pos;

/**
 * A bill with money still owed: amount is the grand total, paid_amount what was paid so far.
 */
public class Debitors
{
    private String bill_id;

    private String customer_name;

    /**
     * Text, not a number; it must be parsed before any arithmetic.
     */
    private String amount;

    private String paid_amount;

    private String date;

    private String branch_name;

    public String getBill_id ()
    {
        return bill_id;
    }

    public void setBill_id (String bill_id)
    {
        this.bill_id = bill_id;
    }

    public String getCustomer_name ()
    {
        return customer_name;
    }

    public void setCustomer_name (String customer_name)
    {
        this.customer_name = customer_name;
    }

    public String getAmount ()
    {
        return amount;
    }

    public void setAmount (String amount)
    {
        this.amount = amount;
    }

    public String getPaid_amount ()
    {
        return paid_amount;
    }

    public void setPaid_amount (String paid_amount)
    {
        this.paid_amount = paid_amount;
    }

    public String getDate ()
    {
        return date;
    }

    public void setDate (String date)
    {
        this.date = date;
    }

    public String getBranch_name ()
    {
        return branch_name;
    }

    public void setBranch_name (String branch_name)
    {
        this.branch_name = branch_name;
    }
}
