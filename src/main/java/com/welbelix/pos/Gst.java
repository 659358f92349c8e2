/*
 * Holds one GST record (id, percentage and admin id), all kept as strings with plain getters and
 * setters, and prints the three values from toString.
 */
package com.welbelix.pos;

public class Gst
{
    private String gst_id;

    private String gst_percent;

    private String admin_id;

    public String getGst_id ()
    {
        return gst_id;
    }

    public void setGst_id (String gst_id)
    {
        this.gst_id = gst_id;
    }

    public String getGst_percent ()
    {
        return gst_percent;
    }

    public void setGst_percent (String gst_percent)
    {
        this.gst_percent = gst_percent;
    }

    public String getAdmin_id ()
    {
        return admin_id;
    }

    public void setAdmin_id (String admin_id)
    {
        this.admin_id = admin_id;
    }

    @Override
    public String toString()
    {
        return "ClassPojo [gst_id = "+gst_id+", gst_percent = "+gst_percent+", admin_id = "+admin_id+"]";
    }
}
