/*
 * Holds one payment as four strings that Jackson fills by JSON field name.
 * GetPayToBranchListAdapter shows them in the order branch_name, amount, description, date, and
 * any field absent from the JSON stays null.
 */
package com.welbelix.pos;

/**
 * One payment made to a store.
 */
public class PayToBranchModel
{
    private String branch_name;

    private String amount;

    private String description;

    private String date;

    public String getBranch_name ()
    {
        return branch_name;
    }

    public void setBranch_name (String branch_name)
    {
        this.branch_name = branch_name;
    }

    public String getAmount ()
    {
        return amount;
    }

    public void setAmount (String amount)
    {
        this.amount = amount;
    }

    public String getDescription ()
    {
        return description;
    }

    public void setDescription (String description)
    {
        this.description = description;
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
