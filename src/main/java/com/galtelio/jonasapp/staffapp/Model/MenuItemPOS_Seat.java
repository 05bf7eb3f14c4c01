/*
 * Extends MenuItem with the seat, member and send status of one ordered line. Its ID, prep-group
 * lists and selection flag are separate fields that the overridden getters and setters use in
 * place of MenuItem's private ones. MenuItem's equals and hashCode read only the parent fields, so
 * they do not see the values set here. No Gson annotations are present.
 */
package com.galtelio.jonasapp.staffapp.Model;

import android.text.TextUtils;

import androidx.annotation.NonNull;

import java.util.ArrayList;
import java.util.List;

public class MenuItemPOS_Seat extends MenuItem {
    private int _seatNumber = 0;
    private String _memberNumber = "";
    private String _memberInfo = "";
    /**
     * Kept apart from MenuItem's own item ID; setItemID writes only here, so the parent's ID stays
     * "" unless set some other way.
     */
    private String _itemID = "";
    private String _itemName = "";
    private double _itemPrice = 1.23f;
    private List<PrepGroup> _itemPrepGroups = new ArrayList<>();
    private List<PrepGroup> _prepGroupsOrdered = new ArrayList<>();
    private int _quantityOrdered = 0;
    private boolean _isSentToBackOffice = false;
    private boolean _isChitOwner = false;
    private boolean _isSelected = false;

    public int getSeatNumber(){
        return _seatNumber;
    }

    public String getMemberNumber(){
        // The member number is trimmed on each read, so it must not be null.
        return _memberNumber.trim();
    }

    public String getMemberInfo(){
        return _memberInfo;
    }

    @NonNull
    public String getMemberInfoWithMemberNumber() {
        String memberNumber = getMemberNumber();

        if (TextUtils.isEmpty(memberNumber) || _memberInfo.startsWith(memberNumber + " - ")) {
            return _memberInfo;

        } else {
            return memberNumber + " - " + _memberInfo;

        }
    }

    @Override
    public String getItemID(){
        return _itemID;
    }

    public String getItemName(){
        return _itemName;
    }

    public double getItemPrice(){
        return _itemPrice;
    }

    /**
     * This count is separate from the parent's quantity field, which setItemQuantityOrdered
     * updates.
     */
    public int getQuantityOrdered(){
        return _quantityOrdered;
    }

    @Override
    public List<PrepGroup> getItemPrepGroups(){ return _itemPrepGroups; }

    @Override
    public List<PrepGroup> getPrepGroupsOrdered(){ return _prepGroupsOrdered; }

    public boolean getIsSentToBackOffice(){
        return _isSentToBackOffice;
    }

    public boolean getIsChitOwnerStatus(){
        return _isChitOwner;
    }

    @Override
    public boolean getIsSelected(){
        return _isSelected;
    }

    public void setSeatNumber(int seatNumber){
        _seatNumber = seatNumber;
    }

    public void setMemberNumber(String memberNumber){
        _memberNumber = memberNumber;
    }

    public void setMemberInfo(String memberInfo){
        _memberInfo = memberInfo;
    }

    @Override
    public void setItemID(String itemID){
        _itemID = itemID;
    }

    public void setItemName(String itemName){
        _itemName = itemName;
    }

    public void setItemPrice(double itemPrice){
        _itemPrice = itemPrice;
    }

    public void setQuantityOrdered(int quantityOrdered){
        _quantityOrdered = quantityOrdered;
    }

    @Override
    public void setItemPrepGroups(List<PrepGroup> itemPrepGroups){
        _itemPrepGroups = itemPrepGroups;
    }

    @Override
    public void setPrepGroupsOrdered(List<PrepGroup> prepGroupsOrdered){ _prepGroupsOrdered = prepGroupsOrdered; }

    public void setIsSentToBackOffice(boolean isSentToBackOffice){
        _isSentToBackOffice = isSentToBackOffice;
    }

    public void setIsChitOwnerStatus(boolean isChitOwnerStatus){
        _isChitOwner = isChitOwnerStatus;
    }

    @Override
    public void setIsSelected(boolean isSelected){
        _isSelected = isSelected;
    }
}
