/*
 * Holds a company's profile as plain strings: phone and mobile numbers, tax and GST numbers,
 * address, name, email, an admin id and idnum. Each field has a matching getter and setter, and
 * toString prints them all in one bracketed line.
 */
package com.welbelix.pos;

/**
 * Every field starts null and keeps whatever string the setter is given, with no checks or
 * trimming.
 */
public class Setting
{
    private String tel_no;

    private String tin_no;

    private String company_address;

    private String gst_no;

    private String idnum;

    private String company_name;

    private String mob_no;

    private String admin_id;

    private String email_id;

    public String getTel_no ()
    {
        return tel_no;
    }

    public void setTel_no (String tel_no)
    {
        this.tel_no = tel_no;
    }

    public String getTin_no ()
    {
        return tin_no;
    }

    public void setTin_no (String tin_no)
    {
        this.tin_no = tin_no;
    }

    public String getCompany_address ()
    {
        return company_address;
    }

    public void setCompany_address (String company_address)
    {
        this.company_address = company_address;
    }

    public String getGst_no ()
    {
        return gst_no;
    }

    public void setGst_no (String gst_no)
    {
        this.gst_no = gst_no;
    }

    public String getIdnum ()
    {
        return idnum;
    }

    public void setIdnum (String idnum)
    {
        this.idnum = idnum;
    }

    public String getCompany_name ()
    {
        return company_name;
    }

    public void setCompany_name (String company_name)
    {
        this.company_name = company_name;
    }

    public String getMob_no ()
    {
        return mob_no;
    }

    public void setMob_no (String mob_no)
    {
        this.mob_no = mob_no;
    }

    public String getAdmin_id ()
    {
        return admin_id;
    }

    public void setAdmin_id (String admin_id)
    {
        this.admin_id = admin_id;
    }

    public String getEmail_id ()
    {
        return email_id;
    }

    public void setEmail_id (String email_id)
    {
        this.email_id = email_id;
    }

    @Override
    public String toString()
    {
        // Null fields print as "null". The text also contains fixed "n = n" pairs that no field
        // supplies.
        return "ClassPojo [tel_no = "+tel_no+", tin_no = "+tin_no+", company_address = "+company_address+", gst_no = "+gst_no+", 3 = 3, 2 = 2, 1 = 1, 0 = 0, 7 = 7, idnum = "+idnum+", 6 = 6, company_name = "+company_name+", 5 = 5, 4 = 4, mob_no = "+mob_no+", admin_id = "+admin_id+", 8 = 8, email_id = "+email_id+"]";
    }
}
