/*
 * Plain data holder for one vendor: an id, name, email and contact, each a String with its own
 * getter and setter that stores or returns the value as given, with no checks, so a field stays
 * null until it is set.
 */
package com.welbelix.pos;

/**
 * A vendor of the owner.
 */
public class Vendor
{
    private String id;

    private String vendor_name;

    private String vendor_email;

    private String vendor_contact;

    public String getId ()
    {
        return id;
    }

    public void setId (String id)
    {
        this.id = id;
    }

    public String getVendor_name ()
    {
        return vendor_name;
    }

    public void setVendor_name (String vendor_name)
    {
        this.vendor_name = vendor_name;
    }

    public String getVendor_email ()
    {
        return vendor_email;
    }

    public void setVendor_email (String vendor_email)
    {
        this.vendor_email = vendor_email;
    }

    public String getVendor_contact ()
    {
        return vendor_contact;
    }

    public void setVendor_contact (String vendor_contact)
    {
        this.vendor_contact = vendor_contact;
    }
}
