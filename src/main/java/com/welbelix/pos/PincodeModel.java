/*
 * Holds one postal-office record in sixteen private string fields. Each field has a public getter
 * and setter, and toString prints all sixteen. Every value, including id, pincode, latitude and
 * longitude, is kept as a string, so callers must parse numbers themselves. No setter checks its
 * input; null and empty values are stored as given.
 */
package com.welbelix.pos;

public class PincodeModel {
	
	/**
	 * Field names mix lower and upper case as they stand, and the accessors follow them, e.g.
	 * Telephone with getTelephone.
	 */
	private String officename;

	private String Telephone;

	private String divisionname;

	private String Related_Headoffice;

	private String id;

	private String pincode;

	private String Deliverystatus;

	private String regionname;

	private String officeType;

	private String statename;

	/**
	 * Coordinates are stored as strings with no range or format check. A value such as "77.59"
	 * must be parsed by the caller before use.
	 */
	private String longitude;

	private String latitude;

	private String circlename;

	private String Related_Suboffice;

	private String Districtname;

	private String Taluk;

	/**
	 * Each getter returns the stored reference, or null if the field was never set.
	 */
	public String getOfficename ()
	{
		return officename;
	}

	public void setOfficename (String officename)
	{
		this.officename = officename;
	}

	public String getTelephone ()
	{
		return Telephone;
	}

	public void setTelephone (String Telephone)
	{
		this.Telephone = Telephone;
	}

	public String getDivisionname ()
	{
		return divisionname;
	}

	public void setDivisionname (String divisionname)
	{
		this.divisionname = divisionname;
	}

	public String getRelated_Headoffice ()
	{
		return Related_Headoffice;
	}

	public void setRelated_Headoffice (String Related_Headoffice)
	{
		this.Related_Headoffice = Related_Headoffice;
	}

	/**
	 * id is kept as a string, like pincode, and neither is checked for digits or length.
	 */
	public String getId ()
	{
		return id;
	}

	public void setId (String id)
	{
		this.id = id;
	}

	public String getPincode ()
	{
		return pincode;
	}

	public void setPincode (String pincode)
	{
		this.pincode = pincode;
	}

	public String getDeliverystatus ()
	{
		return Deliverystatus;
	}

	public void setDeliverystatus (String Deliverystatus)
	{
		this.Deliverystatus = Deliverystatus;
	}

	public String getRegionname ()
	{
		return regionname;
	}

	public void setRegionname (String regionname)
	{
		this.regionname = regionname;
	}

	public String getOfficeType ()
	{
		return officeType;
	}

	public void setOfficeType (String officeType)
	{
		this.officeType = officeType;
	}

	public String getStatename ()
	{
		return statename;
	}

	public void setStatename (String statename)
	{
		this.statename = statename;
	}

	public String getLongitude ()
	{
		return longitude;
	}

	public void setLongitude (String longitude)
	{
		this.longitude = longitude;
	}

	public String getLatitude ()
	{
		return latitude;
	}

	public void setLatitude (String latitude)
	{
		this.latitude = latitude;
	}

	public String getCirclename ()
	{
		return circlename;
	}

	public void setCirclename (String circlename)
	{
		this.circlename = circlename;
	}

	public String getRelated_Suboffice ()
	{
		return Related_Suboffice;
	}

	public void setRelated_Suboffice (String Related_Suboffice)
	{
		this.Related_Suboffice = Related_Suboffice;
	}

	public String getDistrictname ()
	{
		return Districtname;
	}

	public void setDistrictname (String Districtname)
	{
		this.Districtname = Districtname;
	}

	public String getTaluk ()
	{
		return Taluk;
	}

	public void setTaluk (String Taluk)
	{
		this.Taluk = Taluk;
	}

	@Override
	public String toString()
	{
		// Prints every field in declaration order. Unset fields appear as null, e.g. "Telephone =
		// null".
		return "ClassPojo [officename = "+officename+", Telephone = "+Telephone+", divisionname = "+divisionname+", Related_Headoffice = "+Related_Headoffice+", id = "+id+", pincode = "+pincode+", Deliverystatus = "+Deliverystatus+", regionname = "+regionname+", officeType = "+officeType+", statename = "+statename+", longitude = "+longitude+", latitude = "+latitude+", circlename = "+circlename+", Related_Suboffice = "+Related_Suboffice+", Districtname = "+Districtname+", Taluk = "+Taluk+"]";
	}
}
