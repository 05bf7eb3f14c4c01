/*
 * Groups menu items under a category description, read by Gson from the keys "desc" and "items",
 * with a cache expiry time kept only as text.
 */
package com.galtelio.jonasapp.staffapp.Model;

import com.google.gson.annotations.SerializedName;

import java.util.ArrayList;
import java.util.List;

public class MenuCategory {
    private String _cacheExpiryDateTime;

    @SerializedName("desc")
    private String _categoryDescription;
    @SerializedName("items")
    private List<MenuItem> _categoryItems;

    public String getCacheExpiryDateTime() {
        return _cacheExpiryDateTime;
    }

    public void setCacheExpiryDateTime(String cacheExpiryDateTime) {
        _cacheExpiryDateTime = cacheExpiryDateTime;
    }

    /**
     * Starts with an empty description and an empty list, so a category with no items never gives
     * a null list.
     */
    public MenuCategory (){
        _categoryDescription = "";
        _categoryItems = new ArrayList<>();
    }

    public String getCategoryDescription(){
        return _categoryDescription;
    }

    /**
     * Returns the list itself; any change made through it changes the category.
     */
    public List<MenuItem> getCategoryItems(){
        return _categoryItems;
    }

    public void setCategoryDescription(String categoryDescription){
        _categoryDescription = categoryDescription;
    }

    public void setCategoryItems(List<MenuItem> categoryItems){
        _categoryItems = categoryItems;
    }
}
