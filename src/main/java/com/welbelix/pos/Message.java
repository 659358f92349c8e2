package com.welbelix.pos;

/**
 * The server's answer to an action: status "1" on success, "0" with a message otherwise; bill_id
 * is set by generate_bill.
 */
public class Message
{
    String status;

    private String message;

    private String bill_id;

    public String getStatus ()
    {
        return status;
    }

    public void setStatus (String status)
    {
        this.status = status;
    }

    public String getMessage ()
    {
        return message;
    }

    public void setMessage (String message)
    {
        this.message = message;
    }

    public String getBill_id ()
    {
        return bill_id;
    }

    public void setBill_id (String bill_id)
    {
        this.bill_id = bill_id;
    }
}
