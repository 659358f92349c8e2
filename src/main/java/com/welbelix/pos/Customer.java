/*
 * Data holder for a customer, with six string fields and their getters and setters. Jackson maps
 * JSON keys to these accessors, e.g. getCustomer_name to "customer_name". That is how
 * BookAutoCompleteAdapter fills Customer objects from the get_customer answer.
 */
package com.welbelix.pos;

/**
 * A store's customer, as get_customer sends it.
 */
public class Customer
{
    /**
     * Kept as text, like every other field, exactly as the server sends it.
     */
    private String customer_id;

    private String customer_name;

    private String phone_or_mobile;

    private String purchaser_cst_no;

    private String rc_no_tin_no;

    private String address;

    public String getCustomer_id ()
    {
        return customer_id;
    }

    public void setCustomer_id (String customer_id)
    {
        this.customer_id = customer_id;
    }

    public String getCustomer_name ()
    {
        return customer_name;
    }

    public void setCustomer_name (String customer_name)
    {
        this.customer_name = customer_name;
    }

    public String getPhone_or_mobile ()
    {
        return phone_or_mobile;
    }

    public void setPhone_or_mobile (String phone_or_mobile)
    {
        this.phone_or_mobile = phone_or_mobile;
    }

    public String getPurchaser_cst_no ()
    {
        return purchaser_cst_no;
    }

    public void setPurchaser_cst_no (String purchaser_cst_no)
    {
        this.purchaser_cst_no = purchaser_cst_no;
    }

    public String getRc_no_tin_no ()
    {
        return rc_no_tin_no;
    }

    public void setRc_no_tin_no (String rc_no_tin_no)
    {
        this.rc_no_tin_no = rc_no_tin_no;
    }

    public String getAddress ()
    {
        return address;
    }

    public void setAddress (String address)
    {
        this.address = address;
    }
}
