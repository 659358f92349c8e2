/*
 * Data holder for a store, with eight string fields and their getters and setters. The static
 * fromJsons builds these objects from an org.json array by reading one key per field, with key
 * names the same as the field names. No field is checked or converted, so every value, id
 * included, stays the text the server sent.
 */
package com.welbelix.pos;

import org.json.JSONArray;
import org.json.JSONObject;

import java.util.ArrayList;
import java.util.List;

/**
 * A store of the owner, as get_all_branch sends it.
 */
public class Branch
{
    private String id;

    private String branch_name;

    private String address;

    private String city;

    private String state;

    private String country;

    private String zip;

    private String phone;

    public String getId ()
    {
        return id;
    }

    public void setId (String id)
    {
        this.id = id;
    }

    public String getBranch_name ()
    {
        return branch_name;
    }

    public void setBranch_name (String branch_name)
    {
        this.branch_name = branch_name;
    }

    public String getAddress ()
    {
        return address;
    }

    public void setAddress (String address)
    {
        this.address = address;
    }

    public String getCity ()
    {
        return city;
    }

    public void setCity (String city)
    {
        this.city = city;
    }

    public String getState ()
    {
        return state;
    }

    public void setState (String state)
    {
        this.state = state;
    }

    public String getCountry ()
    {
        return country;
    }

    public void setCountry (String country)
    {
        this.country = country;
    }

    public String getZip ()
    {
        return zip;
    }

    public void setZip (String zip)
    {
        this.zip = zip;
    }

    public String getPhone ()
    {
        return phone;
    }

    public void setPhone (String phone)
    {
        this.phone = phone;
    }

    /** Reads a get_all_branch answer; a missing key gives "". */
    public static List<Branch> fromJsons (JSONArray array)
    {
        // Elements are read in array order, so result index i comes from array index i; an empty
        // array gives an empty list.
        List<Branch> branches = new ArrayList<Branch>();
        for (int i = 0; i < array.length(); i++) {
            JSONObject json = array.optJSONObject(i);
            Branch branch = new Branch();
            branch.setId(json.optString("id"));
            branch.setBranch_name(json.optString("branch_name"));
            branch.setAddress(json.optString("address"));
            branch.setCity(json.optString("city"));
            branch.setState(json.optString("state"));
            branch.setCountry(json.optString("country"));
            branch.setZip(json.optString("zip"));
            branch.setPhone(json.optString("phone"));
            branches.add(branch);
        }
        return branches;
    }
}
