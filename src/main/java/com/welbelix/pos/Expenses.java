/*
 * Carries one expense record as five plain strings, each read and written through its own getter
 * and setter, with no parsing, validation or defaults, so every field stays null until set.
 */
package com.welbelix.pos;

/**
 * One expense; name is the expense head's name.
 */
public class Expenses
{
    private String id;

    private String name;

    private String description;

    /**
     * Stored as text, so any arithmetic on it needs parsing first.
     */
    private String amount;

    private String expdate;

    public String getId ()
    {
        return id;
    }

    public void setId (String id)
    {
        this.id = id;
    }

    public String getName ()
    {
        return name;
    }

    public void setName (String name)
    {
        this.name = name;
    }

    public String getDescription ()
    {
        return description;
    }

    public void setDescription (String description)
    {
        this.description = description;
    }

    public String getAmount ()
    {
        return amount;
    }

    public void setAmount (String amount)
    {
        this.amount = amount;
    }

    public String getExpdate ()
    {
        return expdate;
    }

    public void setExpdate (String expdate)
    {
        this.expdate = expdate;
    }
}
