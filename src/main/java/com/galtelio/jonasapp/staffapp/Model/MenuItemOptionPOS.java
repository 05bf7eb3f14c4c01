/*
 * Holds an item name and category for display, with the enabled flag starting as true until
 * setIsEnabled changes it.
 */
package com.galtelio.jonasapp.staffapp.Model;

public class MenuItemOptionPOS {
    private String _itemName = "";
    private String _itemCategory = "";
    private boolean _isEnabled = true;

    public String getItemName(){
        return _itemName;
    }

    public String getItemCategory(){
        return _itemCategory;
    }

    public boolean getIsEnabled(){
        return _isEnabled;
    }

    public void setItemName(String itemName){
        _itemName = itemName;
    }

    public void setItemCategory(String itemCategory){
        _itemCategory = itemCategory;
    }

    public void setIsEnabled(boolean isEnabled){
        _isEnabled = isEnabled;
    }
}
