/*
 * Describes a menu item as read from the back office and written back when it is ordered. Some
 * fields are only read (access code, description, member price, available prep groups) and others
 * are only written (chosen prep groups). The category and selection flag are transient, so Gson
 * skips them. Cloning gives a shallow copy, and equality compares most fields, including the local
 * ones.
 */
package com.galtelio.jonasapp.staffapp.Model;

import android.text.TextUtils;

import com.google.gson.annotations.Expose;
import com.google.gson.annotations.SerializedName;

import java.util.ArrayList;
import java.util.List;
import java.util.Objects;

public class MenuItem implements Cloneable{
    /**
     * Exposed both ways, but it is not part of equals or hashCode.
     */
    @Expose @SerializedName("orderDateTime") private String _orderDateTime = "";
    @Expose @SerializedName("id") private String _itemID = "";
    @Expose(serialize = false) @SerializedName("accessCode") private String _itemAccessCode = "";
    @Expose(serialize = false) @SerializedName("desc") private String _itemDescription = "";
    /**
     * Written out as "priceRetail"; on reading, Gson also accepts the key "price".
     */
    @Expose @SerializedName(value = "priceRetail", alternate = "price") private String _itemPriceRetail = "";
    @Expose(serialize = false) @SerializedName("priceMember") private String _itemPriceMember = "";
    @Expose @SerializedName("qty") private int _itemQuantityOrdered = 0;
    @Expose @SerializedName("note") private String _note = "";
    /**
     * The prep groups offered for the item are only read, while the groups the customer chose go
     * out only under "prepGroupsOrder".
     */
    @Expose(serialize = false) @SerializedName("prepGroups") private List<PrepGroup> _itemPrepGroups = new ArrayList<>();
    @Expose(deserialize = false) @SerializedName("prepGroupsOrder") private List<PrepGroup> _prepGroupsOrdered = new ArrayList<>();

    //Extra variables that the server will not be needing.
    private transient String _itemCategory = "";
    /**
     * Being transient, both this flag and the category above are left out of JSON, although equals
     * and hashCode still compare them.
     */
    private transient boolean _isSelected = false;

    public String getOrderDateTime() {
        return _orderDateTime;
    }

    public String getItemID(){
        return _itemID;
    }

    public String getItemAccessCode(){
        return _itemAccessCode;
    }

    public String getItemDescription(){
        return _itemDescription;
    }

    public String getItemPriceRetail(){
        return _itemPriceRetail;
    }

    public String getItemPriceMember(){
        return _itemPriceMember;
    }

    public int getItemQuantityOrdered(){
        return _itemQuantityOrdered;
    }

    public String getNote(){
        // Null or empty notes give "", and other notes come back trimmed, so "  no salt " is
        // returned as "no salt".
        return TextUtils.isEmpty(_note) ? "" : _note.trim();
    }

    public List<PrepGroup> getItemPrepGroups(){
        return _itemPrepGroups;
    }

    public List<PrepGroup> getPrepGroupsOrdered(){
        return _prepGroupsOrdered;
    }

    public String getItemCategory(){
        return _itemCategory;
    }

    public boolean getIsSelected(){
        return _isSelected;
    }

    public void setOrderDateTime(String orderDateTime) {
        _orderDateTime = orderDateTime;
    }

    public void setItemID(String itemID){
        _itemID = itemID;
    }

    public void setItemAccessCode(String itemAccessCode){
        _itemAccessCode = itemAccessCode;
    }

    public void setItemDescription(String itemDescription){
        _itemDescription = itemDescription;
    }

    public void setItemPriceRetail(String itemPriceRetail){
        _itemPriceRetail = itemPriceRetail;
    }

    public void setItemPriceMember(String itemPriceMember){
        _itemPriceMember = itemPriceMember;
    }

    public void setItemQuantityOrdered(int itemQuantityOrdered){
        _itemQuantityOrdered = itemQuantityOrdered;
    }

    public void setNote(String note) {
        _note = note;
    }

    public void setItemPrepGroups(List<PrepGroup> itemPrepGroups){
        _itemPrepGroups = itemPrepGroups;
    }

    public void setPrepGroupsOrdered(List<PrepGroup> prepGroupsOrdered){
        _prepGroupsOrdered = prepGroupsOrdered;
    }

    public void setItemCategory(String itemCategory){
        _itemCategory = itemCategory;
    }

    public void setIsSelected(boolean isSelected){
        _isSelected = isSelected;
    }

    @Override
    protected Object clone(){
        try {
            // Object.clone copies the fields one by one and keeps the runtime class, so the clone
            // shares the same prep-group lists, and cloning a subclass gives that subclass.
            return super.clone();

        } catch (CloneNotSupportedException pcnse){
            // This cannot happen because the class implements Cloneable, but callers would get
            // null if it did.
            return null;
        }
    }

    @Override
    public boolean equals(Object obj) {
        if (this == obj) return true;
        if (obj == null || getClass() != obj.getClass()) return false;
        MenuItem menuItem = (MenuItem) obj;
        // Because the selection flag is compared, selecting or clearing an item changes whether it
        // equals an otherwise identical item.
        return _itemQuantityOrdered == menuItem._itemQuantityOrdered &&
                _isSelected == menuItem._isSelected &&
                Objects.equals(_itemID, menuItem._itemID) &&
                Objects.equals(_itemAccessCode, menuItem._itemAccessCode) &&
                Objects.equals(_itemDescription, menuItem._itemDescription) &&
                Objects.equals(_itemPriceRetail, menuItem._itemPriceRetail) &&
                Objects.equals(_itemPriceMember, menuItem._itemPriceMember) &&
                Objects.equals(_note, menuItem._note) &&
                Objects.equals(_itemPrepGroups, menuItem._itemPrepGroups) &&
                Objects.equals(_prepGroupsOrdered, menuItem._prepGroupsOrdered) &&
                Objects.equals(_itemCategory, menuItem._itemCategory);
    }

    @Override
    public int hashCode() {

        return Objects.hash(_itemID, _itemAccessCode, _itemDescription, _itemPriceRetail, _itemPriceMember, _itemQuantityOrdered, _note, _itemPrepGroups, _prepGroupsOrdered, _itemCategory, _isSelected);
    }
}
