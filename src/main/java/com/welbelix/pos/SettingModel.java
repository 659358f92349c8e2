/*
 * Wraps the answer so that Jackson maps a top-level status string and a nested setting object onto
 * a Setting.
 */
package com.welbelix.pos;

/**
 * Answer of get_settings: status and the owner's company settings.
 */
public class SettingModel
{
    private String status;

    private Setting setting;

    public String getStatus ()
    {
        return status;
    }

    public void setStatus (String status)
    {
        this.status = status;
    }

    public Setting getSetting ()
    {
        return setting;
    }

    public void setSetting (Setting setting)
    {
        this.setting = setting;
    }
}
