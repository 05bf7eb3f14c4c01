/*
 * A seat on a chit, holding a seat number, member number and member name, and the menu items
 * ordered for that seat. addMenuItem and removeMenuItem edit that list. Items without preps are
 * merged into one entry whose quantity goes up or down. Items with preps get a separate entry each
 * time. Both methods then call updateChitEntrySentStatus, which changes the sent status of the
 * current chit held by the POSManager singleton and copies it to that manager's selected chit.
 * With @Expose honoured, the seat number, member number and items are written; the member name is
 * only read.
 */
package com.galtelio.jonasapp.staffapp.Model;

import android.text.TextUtils;

import com.google.gson.annotations.Expose;
import com.google.gson.annotations.SerializedName;
import com.galtelio.jonasapp.staffapp.Managers.POSManager;

import java.util.ArrayList;
import java.util.List;
import java.util.Objects;

import org.apache.commons.collections4.IterableUtils;
import org.apache.commons.collections4.Predicate;

public class Seat
{
    @SerializedName("sn")
    @Expose
    private int _seatNumber = 0;

    @SerializedName("mn")
    @Expose
    private String _memberNumber = "";

    /**
     * Read from "mname" but never written, so a member name set locally does not reach outgoing
     * JSON.
     */
    @SerializedName("mname")
    @Expose(serialize = false)
    private String _memberInfo = "";

    @SerializedName("items")
    @Expose
    private List<MenuItem> _menuItemsOrdered = new ArrayList<>();

    /**
     * Transient flags: Gson skips them, and they exist only for local state on this device.
     */
    private transient boolean _isChitOwner = false;
    private transient boolean _isSelected = false;

    public int getSeatNumber() { return _seatNumber; }
    /**
     * Trimmed on every read, so a member number of only spaces counts as empty in the methods
     * below.
     */
    public String getMemberNumber() { return _memberNumber.trim(); }

    public String getMemberInfo()
    {
        String memberNumber = getMemberNumber();
        // TextUtils.isEmpty is true for an empty string, so with no member number the label is
        // "Guest". Otherwise it is the trimmed member name without the number.
        return TextUtils.isEmpty(memberNumber) ? "Guest" : _memberInfo.trim();
    }

    public String getMemberInfoWithMemberNumber()
    {
        // Example: number "123" and info "Smith" give "123 - Smith". If the info is already "123 -
        // Smith", it is returned as is, so the prefix is never doubled. The info is not trimmed
        // here, unlike in getMemberInfo.
        String memberNumber = getMemberNumber();
        if (TextUtils.isEmpty(memberNumber))
        {
            return "Guest";
        }
        else if (!TextUtils.isEmpty(memberNumber) && !_memberInfo.startsWith(memberNumber + " - "))
        {
            return memberNumber + " - " + _memberInfo;
        }
        else
        {
            return _memberInfo;
        }
    }

    public List<MenuItem> getMenuItemsOrdered() { return _menuItemsOrdered; }
    public boolean getIsChitOwnerStatus() { return _isChitOwner; }
    public boolean getIsSelected() { return _isSelected; }

    public void setSeatNumber(int seatNumber) { _seatNumber = seatNumber; }
    public void setMemberNumber(String memberNumber) { _memberNumber = memberNumber; }
    public void setMemberInfo(String memberInfo) { _memberInfo = memberInfo; }
    public void setMenuItemsOrdered(List<MenuItem> menuItemsOrdered) { _menuItemsOrdered = menuItemsOrdered; }
    public void setIsChitOwnerStatus(boolean isChitOwner) { _isChitOwner = isChitOwner; }
    public void setIsSelected(boolean isSelected) { _isSelected = isSelected; }

    /**
     * When POSManager says the item has no preps, the first entry with the same item ID is changed
     * by one, and nothing is appended. Otherwise a fresh entry is added. Example: burger x2
     * already on the seat, addMenuItem(burger, true) gives burger x3. An item with preps always
     * gets its own new entry, because its prep choices may differ from earlier ones.
     */
    public void addMenuItem(MenuItem menuItem, final boolean increment)
    {
        POSManager sharedInstance = POSManager.getSharedInstance();
        final String itemID = menuItem.getItemID();
        if (!sharedInstance.menuItemHasPreps(menuItem))
        {
            // IterableUtils.find returns the first matching entry, or null when the seat has no
            // entry with this item ID.
            MenuItem menuItemInChit = IterableUtils.find(_menuItemsOrdered, new Predicate<MenuItem>()
            {
                @Override
                public boolean evaluate(MenuItem object)
                {
                    return object.getItemID().equals(itemID);
                }
            });

            if (menuItemInChit != null)
            {
                int quantityOrdered = menuItemInChit.getItemQuantityOrdered();
                if (increment)
                {
                    menuItemInChit.setItemQuantityOrdered(quantityOrdered + 1);
                }
                else
                {
                    // Lowers the quantity by one but leaves the entry in the list even at zero;
                    // removing an entry happens only in removeMenuItem.
                    menuItemInChit.setItemQuantityOrdered(quantityOrdered - 1);
                }

                // Quantity already adjusted on the existing entry, nothing new to add
                menuItem = null;
            }
        }

        if (menuItem != null)
        {
            // The quantity and order time are set on the clone, so the item passed in is not
            // changed. The increment flag plays no part on this path: a new entry always starts at
            // 1.
            MenuItem clonedObject = (MenuItem) menuItem.clone();

            clonedObject.setItemQuantityOrdered(1);
            clonedObject.setOrderDateTime(POSManager.getCurrentDateTime_POS());

            _menuItemsOrdered.add(clonedObject);

            // Only a newly appended entry changes the chit status; a pure quantity change on an
            // existing entry leaves it as it was.
            updateChitEntrySentStatus(true);
        }
    }


    public void removeMenuItem(final MenuItem menuItem, final boolean voidItem)
    {
        // Returns early when the seat has no items, so nothing runs and the chit status is not
        // touched.
        if (_menuItemsOrdered.isEmpty())
        {
            return;
        }

        POSManager sharedInstance = POSManager.getSharedInstance();
        final String itemID = menuItem.getItemID();
        int position = -1;
        if (sharedInstance.menuItemHasPreps(menuItem))
        {
            // Items with preps are scanned from the end, so the most recently added matching entry
            // is handled first.
            for (int i = _menuItemsOrdered.size() - 1; i > -1; i--)
            {
                MenuItem menuItemInChit = _menuItemsOrdered.get(i);
                String itemIDInChit = menuItemInChit.getItemID();
                List<PrepGroup> prepGroupsOrderedInChit = menuItemInChit.getPrepGroupsOrdered();
                if (itemID.equals(itemIDInChit))
                {
                    if (voidItem)
                    {
                        // Voiding needs both the same ID and equal ordered prep-group lists, so
                        // only the entry with the same prep choices is removed, whatever its
                        // quantity.
                        if (menuItem.getPrepGroupsOrdered().equals(prepGroupsOrderedInChit))
                        {
                            position = i;
                            break;
                        }
                    }
                    else
                    {
                        // Without voiding, the last entry with this ID is changed whatever its
                        // preps. Example: quantity 2 becomes 1 and stays; quantity 1 would become
                        // 0, so it is marked for removal.
                        int quantityOrdered = menuItemInChit.getItemQuantityOrdered() - 1;
                        if (quantityOrdered < 1)
                        {
                            position = i;
                        }
                        else
                        {
                            menuItemInChit.setItemQuantityOrdered(quantityOrdered);
                        }
                        break;
                    }
                }
            }
        }
        else
        {
            // The predicate lowers the quantity as a side effect and returns false, so indexOf
            // keeps scanning past that entry. With one entry per ID, as addMenuItem keeps for
            // items without preps, only that entry changes. Void, or a quantity that would drop
            // below 1, returns its index for removal.
            position = IterableUtils.indexOf(_menuItemsOrdered, new Predicate<MenuItem>()
            {
                @Override
                public boolean evaluate(MenuItem object)
                {
                    if (object.getItemID().equals(itemID))
                    {
                        if (voidItem)
                        {
                            return true;
                        }
                        else
                        {
                            int quantityOrdered = object.getItemQuantityOrdered() - 1;
                            if (quantityOrdered < 1)
                            {
                                return true;
                            }
                            else
                            {
                                object.setItemQuantityOrdered(quantityOrdered);
                            }
                        }
                    }

                    return false;
                }
            });
        }

        // -1 means either no matching entry or only a quantity change, so the chit status is
        // updated only when an entry is actually removed.
        if (position != -1)
        {
            _menuItemsOrdered.remove(position);

            updateChitEntrySentStatus(false);
        }
    }

    /**
     * Does nothing when there is no current chit or its status is SAVED. Adding marks the chit
     * partially sent. Removing marks it sent only when this seat is now empty and no seat in the
     * chit's seat list still holds items; otherwise the status is left alone. The result is then
     * copied to the manager's selected chit, if there is one.
     */
    private void updateChitEntrySentStatus(final boolean isAdding)
    {
        POSManager sharedInstance = POSManager.getSharedInstance();
        ChitEntry chitEntry = sharedInstance.getChitEntry();
        if (chitEntry != null)
        {
            if (chitEntry.getChitSentStatus() != ChitEntry.CHIT_SENT_STATUS_SAVED)
            {
                if (isAdding)
                {
                    chitEntry.setChitSentStatus(ChitEntry.CHIT_SENT_STATUS_PARTIALLY_SENT);
                }
                else
                {
                    boolean seatHasNoItems = _menuItemsOrdered.isEmpty();
                    if (seatHasNoItems)
                    {
                        boolean chitHasNoItems = IterableUtils.find(chitEntry.getSeatsList(), new Predicate<Seat>()
                        {
                            @Override
                            public boolean evaluate(Seat object)
                            {
                                // Reads the private list of another Seat directly, which Java
                                // allows within the same class.
                                return !object._menuItemsOrdered.isEmpty();
                            }
                        }) == null;
                        if (chitHasNoItems)
                        {
                            chitEntry.setChitSentStatus(ChitEntry.CHIT_SENT_STATUS_SENT);
                        }
                    }
                }

                if (sharedInstance.selectedChitEntry != null)
                {
                    sharedInstance.selectedChitEntry.setChitSentStatus(chitEntry.getChitSentStatus());
                }
            }
        }
    }

    @Override
    public boolean equals(Object o)
    {
        if (this == o) return true;
        if (o == null || getClass() != o.getClass()) return false;
        Seat seat = (Seat) o;
        // The transient chit-owner and selection flags take part, so the same seat with a
        // different selection state is not equal.
        return (_seatNumber == seat._seatNumber && _isChitOwner == seat._isChitOwner && _isSelected == seat._isSelected && Objects.equals(_memberNumber, seat._memberNumber) && Objects.equals(_memberInfo, seat._memberInfo) && Objects.equals(_menuItemsOrdered, seat._menuItemsOrdered));
    }

    @Override
    public int hashCode() { return Objects.hash(_seatNumber, _memberNumber, _memberInfo, _menuItemsOrdered, _isChitOwner, _isSelected); }
}
