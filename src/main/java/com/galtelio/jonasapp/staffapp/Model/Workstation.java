/*
 * A workstation entry read from JSON, with an id, a name, a sales-area name, and a transient
 * selection flag for local use. Gson reads but never writes the three annotated fields when it
 * honours @Expose.
 */
package com.galtelio.jonasapp.staffapp.Model;

import com.google.gson.annotations.Expose;
import com.google.gson.annotations.SerializedName;

public class Workstation
{
    @SerializedName("id")
    @Expose(serialize = false)
    private String _id;

    @SerializedName("name")
    @Expose(serialize = false)
    private String _name;

    @SerializedName("areaName")
    @Expose(serialize = false)
    private String _salesAreaName;

    /**
     * Transient, so Gson never sets it; it holds only local selection state.
     */
    private transient boolean _isSelected;

    /**
     * Gson uses this no-argument constructor when it builds the object, so keys missing from the
     * JSON leave empty strings rather than null.
     */
    public Workstation()
    {
        _id = "";
        _name = "";
        _salesAreaName = "";
        _isSelected = false;
    }

    /**
     * Sets only the name; the id and sales-area name stay null, so getID and getSalesAreaName
     * return null for objects built this way.
     */
    public Workstation(String inputName) { _name = inputName; }

    public String getID() { return _id; }
    public String getName() { return _name; }
    public String getSalesAreaName() { return _salesAreaName; }
    public boolean getIsSelected() { return _isSelected; }

    public void setID(String id) { _id = id; }
    public void setName(String name) { _name = name; }
    public void setSalesAreaName(String salesAreaName) { _salesAreaName = salesAreaName; }
    public void setIsSelected(boolean isSelected) { _isSelected = isSelected; }
}
