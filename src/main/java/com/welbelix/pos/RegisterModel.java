/*
 * Holds one server answer as strings that Jackson binds from JSON keys of the same names.
 * LoginActivity treats status "1" as success and shows message otherwise. After a login it stores
 * admin_id, branch_id and guid; after forgot_password it uses only admin_id.
 */
package com.welbelix.pos;

/**
 * Answer of login, forgot_password and set_new_password.
 */
public class RegisterModel
{
    private String status;

    private String message;

    private String admin_id;

    private String branch_id;

    private String guid;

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

    public String getAdmin_id ()
    {
        return admin_id;
    }

    public void setAdmin_id (String admin_id)
    {
        this.admin_id = admin_id;
    }

    public String getBranch_id ()
    {
        return branch_id;
    }

    public void setBranch_id (String branch_id)
    {
        this.branch_id = branch_id;
    }

    public String getGuid ()
    {
        return guid;
    }

    public void setGuid (String guid)
    {
        this.guid = guid;
    }
}
