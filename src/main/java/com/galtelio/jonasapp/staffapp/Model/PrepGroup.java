package com.galtelio.jonasapp.staffapp.Model;

import com.google.gson.annotations.Expose;
import com.google.gson.annotations.SerializedName;

import java.util.ArrayList;
import java.util.List;
import java.util.Objects;

/**
 * Describes a group of preparation options for a menu item. The ID and the list of preps go both
 * ways through Gson, while the description and the min and max limits are only read, kept as
 * strings. Two groups are equal when all five fields match, and a clone shares its prep list with
 * the original.
 */
public class PrepGroup implements Cloneable{
    @Expose @SerializedName("id") private String _groupID = "";
    @Expose(serialize = false) @SerializedName("desc") private String _groupDescription = "";
    @Expose(serialize = false) @SerializedName("max") private String _max = "";
    @Expose(serialize = false) @SerializedName("min") private String _min = "";
    @Expose @SerializedName("preps") private List<PrepItem> _prepItems = new ArrayList<>();

    public String getGroupID(){
        return _groupID;
    }

    public String getGroupDescription(){
        return _groupDescription;
    }

    /**
     * Returned as the raw string with no parsing, so callers must turn it into a number
     * themselves; the same goes for getMin.
     */
    public String getMax(){
        return _max;
    }

    public String getMin(){
        return _min;
    }

    /**
     * Returns the live list; a clone returns this same list object as well.
     */
    public List<PrepItem> getPrepItems(){
        return _prepItems;
    }

    public void setGroupID(String groupID){
        _groupID = groupID;
    }

    public void setGroupDescription(String groupDescription){
        _groupDescription = groupDescription;
    }

    public void setMax(String max){ _max = max; }

    public void setMin(String min){
        _min = min;
    }

    public void setPrepItems(List<PrepItem> prepItems){ _prepItems = prepItems; }

    @Override
    protected Object clone() {
        try {
            // This is a shallow copy, so a clone needs setPrepItems with a new list before its
            // preps can change without affecting the original.
            return super.clone();

        } catch (CloneNotSupportedException pcnse){
            // This cannot happen because the class implements Cloneable.
            return null;
        }
    }

    @Override
    public boolean equals(Object obj){
        if (this == obj) return true;
        if (obj == null || getClass() != obj.getClass()) return false;
        PrepGroup prepGroup = (PrepGroup) obj;
        // The prep lists are compared with List.equals, which depends on the order of the items
        // and on each PrepItem's own equals.
        return Objects.equals(_groupID, prepGroup._groupID) &&
                Objects.equals(_groupDescription, prepGroup._groupDescription) &&
                Objects.equals(_max, prepGroup._max) &&
                Objects.equals(_min, prepGroup._min) &&
                Objects.equals(_prepItems, prepGroup._prepItems);
    }

    @Override
    public int hashCode(){
        return Objects.hash(_groupID, _groupDescription, _max, _min, _prepItems);
    }
}
