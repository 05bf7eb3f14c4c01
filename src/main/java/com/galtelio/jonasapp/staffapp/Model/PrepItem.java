/*
 * Holds one preparation option read from JSON: its id, description, retail and member prices as
 * strings, and its nested prep groups. It also holds transient category, min/max, rule and
 * selection state that Gson neither reads nor writes. When Gson honours @Expose, only the id and
 * the ordered prep groups are written back out. The description, prices and incoming prep groups
 * are read but never written. equals and hashCode cover every field, including the transient ones.
 * So two items with the same id but different selection or limits are not equal.
 */
package com.galtelio.jonasapp.staffapp.Model;

import com.google.gson.annotations.Expose;
import com.google.gson.annotations.SerializedName;

import java.util.ArrayList;
import java.util.List;
import java.util.Objects;

public class PrepItem
{
    @SerializedName("id")
    @Expose
    private String _itemID = "";

    @SerializedName("desc")
    @Expose(serialize = false)
    private String _itemDescription = "";

    /**
     * Reading accepts either the "priceRetail" key or the "price" key into this one field; writing
     * never emits it because serialize is false.
     */
    @SerializedName(value = "priceRetail", alternate = "price")
    @Expose(serialize = false)
    private String _itemPriceRetail = "";

    @SerializedName("priceMember")
    @Expose(serialize = false)
    private String _itemPriceMember = "";

    /**
     * Filled only from incoming JSON and never written out; the chosen groups travel in the
     * ordered list below instead.
     */
    @SerializedName("prepGroups")
    @Expose(serialize = false)
    private List<PrepGroup> _prepGroups = new ArrayList<>();

    /**
     * Written out under "prepGroupsOrder" but never read, so after parsing this stays the empty
     * list from its initializer until setPrepGroupsOrdered or code holding the returned list fills
     * it.
     */
    @SerializedName("prepGroupsOrder")
    @Expose(deserialize = false)
    private List<PrepGroup> _prepGroupsOrdered = new ArrayList<>();

    /**
     * Transient fields are skipped by Gson in both directions, so after parsing they keep these
     * initial values: an empty string, zero limits and an unselected state.
     */
    private transient String _itemCategory = "";
    private transient int _minValue = 0, _maxValue = 0;
    private transient String _itemRule = "";
    private transient boolean _isSelected = false;

    public String getItemID() { return _itemID; }
    public String getItemDescription() { return _itemDescription; }
    public String getItemPriceRetail() { return _itemPriceRetail; }
    public String getItemPriceMember() { return _itemPriceMember; }
    /**
     * Returns the live list, so adding to or clearing the result changes this item directly.
     */
    public List<PrepGroup> getPrepGroups() { return _prepGroups; }
    public List<PrepGroup> getPrepGroupsOrdered() { return _prepGroupsOrdered; }
    public String getItemCategory() { return _itemCategory; }
    public int getMinValue() { return _minValue; }
    public int getMaxValue() { return _maxValue; }
    public String getItemRule() { return _itemRule; }
    public boolean getIsSelected() { return _isSelected; }

    public void setItemID(String itemID) { _itemID = itemID; }
    public void setItemDescription(String itemDescription) { _itemDescription = itemDescription; }
    public void setItemPriceRetail(String itemPriceRetail) { _itemPriceRetail = itemPriceRetail; }
    public void setItemPriceMember(String itemPriceMember) { _itemPriceMember = itemPriceMember; }
    public void setPrepGroups(List<PrepGroup> prepGroups) { _prepGroups = prepGroups; }
    public void setPrepGroupsOrdered(List<PrepGroup> prepGroupsOrdered) { _prepGroupsOrdered = prepGroupsOrdered; }
    public void setItemCategory(String itemCategory) { _itemCategory = itemCategory; }
    public void setMinValue(int minValue) { _minValue = minValue; }
    public void setMaxValue(int maxValue) { _maxValue = maxValue; }
    public void setItemRule(String itemRule) { _itemRule = itemRule; }
    public void setIsSelected(boolean isSelected) { _isSelected = isSelected; }

    @Override
    public boolean equals(Object o)
    {
        if (this == o) return true;
        if (o == null || getClass() != o.getClass()) return false;
        PrepItem prepItem = (PrepItem) o;
        // Lists compare element by element with PrepGroup.equals, and the transient selection,
        // limits and rule take part. Toggling selection therefore makes an item unequal to an
        // otherwise identical copy.
        return (_minValue == prepItem._minValue && _maxValue == prepItem._maxValue && _isSelected == prepItem._isSelected && Objects.equals(_itemID, prepItem._itemID) && Objects.equals(_itemDescription, prepItem._itemDescription) && Objects.equals(_itemPriceRetail, prepItem._itemPriceRetail) && Objects.equals(_itemPriceMember, prepItem._itemPriceMember) && Objects.equals(_prepGroups, prepItem._prepGroups) && Objects.equals(_prepGroupsOrdered, prepItem._prepGroupsOrdered) && Objects.equals(_itemCategory, prepItem._itemCategory) && Objects.equals(_itemRule, prepItem._itemRule));
    }

    /**
     * Hashes exactly the fields equals compares; keep both in step when adding a field, or
     * hash-based collections will misbehave.
     */
    @Override
    public int hashCode() { return Objects.hash(_itemID, _itemDescription, _itemPriceRetail, _itemPriceMember, _prepGroups, _prepGroupsOrdered, _itemCategory, _minValue, _maxValue, _itemRule, _isSelected); }
}
