package com.galtelio.jonasapp.staffapp.Adapters;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ArrayAdapter;
import android.widget.TextView;

import com.galtelio.jonasapp.R;
import com.galtelio.jonasapp.staffapp.Fragments.ViewOrderSummaryFragment;
import com.galtelio.jonasapp.staffapp.Managers.POSManager;
import com.galtelio.jonasapp.staffapp.Model.MenuItemPOS_Seat;
import com.galtelio.jonasapp.staffapp.Model.PrepGroup;
import com.galtelio.jonasapp.staffapp.Model.PrepItem;

import java.util.HashMap;
import java.util.List;
import java.util.Map;

/**
 * Lists a seat's ordered items with their prep options. Each row's price includes the prep
 * surcharges, and a running subtotal is reported through the listener.
 */
public class MenuItemPOS_SeatListAdapter extends ArrayAdapter<MenuItemPOS_Seat>
{
    private static final int LAYOUT_ID_VIEW_CHIT_DETAILS_ITEM = R.layout.view_chit_details_item;
    private static final int LAYOUT_ID_VIEW_ORDER_SUMMARY_ITEM = R.layout.view_order_summary_item;
    private Context _context;
    private int _layoutResourceId;
    private ViewOrderSummaryFragment.subTotalListener _subTotalListener;
    /**
     * The sum of the rows' line totals. ListView may call getView more than once per row, for
     * example when scrolling back, so each row's total is kept by position and the sum is redone.
     */
    private double subtotal = 0.0;
    private final Map<Integer, Double> lineTotals = new HashMap<>();
    /**
     * menuItemPriceRetail and prepItemInfo are fields so the recursive checkMorePrep can add to
     * them. Each row resets them at the start of getView.
     */
    private double menuItemPriceRetail;
    private String prepItemInfo;
    /**
     * Once any row is found unsent, this stays true for the adapter's lifetime and is passed to
     * the listener with every subtotal.
     */
    private boolean isNewItemAdded = false;

    // View Holder -
    // Is used to store references to views so that there should not
    // be any need for expensive findViewById() calls.
    // Reason for declaring it Static - Objects of an inner class are allowed to reference outer class field/method if they have access to an outer instance of the outer class.
    // In other words, when an inner class is non-static.
    private static class ViewHolder
    {
        TextView menuItemSentStatusText;
        TextView menuItemInfoTextView;
        TextView menuItemQtyText;
        TextView menuItemPriceText;
        TextView menuItemPrepOptionItemsInfo;
    }

    /**
     * This constructor uses the given layout for each item, e.g. "view_chit_details_item.xml".
     *
     * @param context the context of the list
     * @param items the seat's ordered menu items
     * @param layoutResourceId the layout used for each item
     */
    public MenuItemPOS_SeatListAdapter(Context context, List<MenuItemPOS_Seat> items, int layoutResourceId)
    {
        super(context, layoutResourceId, items);
        _context = context;
        this._layoutResourceId = layoutResourceId;
    }

    /**
     * This constructor uses "view_order_summary_item.xml" for each item and reports subtotal changes.
     *
     * @param context the context of the list
     * @param items the seat's ordered menu items
     * @param subTotalListener notified whenever the subtotal changes
     */
    public MenuItemPOS_SeatListAdapter(Context context, List<MenuItemPOS_Seat> items, ViewOrderSummaryFragment.subTotalListener subTotalListener)
    {
        super(context, LAYOUT_ID_VIEW_ORDER_SUMMARY_ITEM, items);
        _context = context;
        this._layoutResourceId = LAYOUT_ID_VIEW_ORDER_SUMMARY_ITEM;
        this._subTotalListener = subTotalListener;
    }

    @Override
    public View getView(int position, View convertView, ViewGroup parent)
    {
        // The returned view to display.
        View returnView;
        ViewHolder viewHolder;

        if (convertView == null)
        {
            // Populate the ViewHolder object
            viewHolder = new ViewHolder();

            // If convertView is null, use the an Inflater to
            // convert the XML view into a View object for the ListView to display.

            // Declare the inflator which will transform the xml layout into a view.
            LayoutInflater inflater = (LayoutInflater)getContext().getSystemService(Context.LAYOUT_INFLATER_SERVICE);
            convertView = inflater.inflate(_layoutResourceId, parent, false);

            // Check if the current view the adapter is using is "view_order_summary_item.xml", so we can display
            // the correct information.
            if (_layoutResourceId == LAYOUT_ID_VIEW_ORDER_SUMMARY_ITEM)
            {
                viewHolder.menuItemSentStatusText = (TextView)convertView.findViewById(R.id.MenuItemSentStatus);
            }

            viewHolder.menuItemInfoTextView = (TextView)convertView.findViewById(R.id.MenuItemInfoText);
            viewHolder.menuItemQtyText = (TextView)convertView.findViewById(R.id.MenuItemQuantityText);
            viewHolder.menuItemPriceText = (TextView)convertView.findViewById(R.id.MenuItemPriceText);
            viewHolder.menuItemPrepOptionItemsInfo = (TextView)convertView.findViewById(R.id.MenuItemPrepOptionInfoText);

            // Set the tag for the returned View, fill that view with data, and return the view.
            convertView.setTag(viewHolder);
            returnView = convertView;
        }
        else // Else, simply retrieve the View and update its contents..
        {
            // Get the holder associated with this view.
            viewHolder = (ViewHolder)convertView.getTag();

            // Set the layout of the returned view retrieved from the viewHolder - eliminating expensive findViewById() calls by doing the viewHolder optimization trick.
            returnView = convertView;
        }

        // Get the reference to the MenuItemPOS_Seat object which will be used to populate the contents of the view.
        MenuItemPOS_Seat menuItem = getItem(position);

        // Get the menu item name, and quantity ordered.
        String menuItemName = menuItem.getItemName();
        int quantityOrdered = menuItem.getQuantityOrdered();
        // The price starts as the base item price. Prep surcharges are then added as the tree is
        // walked, for example 10.00 plus 1.50 and 0.75 gives 12.25.
        menuItemPriceRetail = menuItem.getItemPrice();

        // Set the background color of the menu item's sent status.
        if (menuItem.getIsSentToBackOffice())
        {
            // Shape type drawables can be set as background using: setBackgroundResource(int resid)
            if (viewHolder.menuItemSentStatusText != null)
            {
                viewHolder.menuItemSentStatusText.setBackgroundResource(R.drawable.view_order_summary_sent_status_shape);
            }
        }
        else
        {
            isNewItemAdded = true;
            // Shape type drawables can be set as background using: setBackgroundResource(int resid)
            if (viewHolder.menuItemSentStatusText != null)
            {
                viewHolder.menuItemSentStatusText.setBackgroundResource(R.drawable.view_order_summary_unsent_status_shape);
            }
        }

        // If the menu item was not ordered with any prep item options, the note will display.

        // If there are prep items the menu item includes.
        if (!menuItem.getPrepGroupsOrdered().isEmpty())
        {
            String note = menuItem.getNote();
            // The note, if any, comes first, and prep descriptions follow on new lines.
            prepItemInfo = "";
            if (note != null)
            {
                prepItemInfo = note;
            }

            // Traverse through each PrepGroup included in this MenuItem that was ordered.
            for (PrepGroup prepGroup : menuItem.getPrepGroupsOrdered())
            {
                // Traverse through each PrepItem included in this PrepGroup that was ordered.
                for (PrepItem prepItem : prepGroup.getPrepItems())
                {
                    //check for price
                    String newDesc = addPriceToItemDesc(prepItem, menuItemPriceRetail);
                    menuItemPriceRetail = addPrepPriceToRetailPrice(prepItem, menuItemPriceRetail);
                    // If the prep item display field is not empty, append the prep item to the
                    // current prep item info display string.
                    if (prepItemInfo.length() != 0)
                    {
                        prepItemInfo += "\n" + newDesc;
                    }
                    else
                    {
                        prepItemInfo = newDesc;
                    }

                    for (PrepGroup innerPrepGroup : prepItem.getPrepGroupsOrdered())
                    {
                        for (PrepItem innerPrepItem : innerPrepGroup.getPrepItems())
                        {
                            //check for price
                            String innerNewDesc = addPriceToItemDesc(innerPrepItem, menuItemPriceRetail);
                            menuItemPriceRetail = addPrepPriceToRetailPrice(innerPrepItem, menuItemPriceRetail);
                            // Second-level prep items are indented with "\n\t - ". Deeper levels
                            // get the same indent through checkMorePrep, so nesting depth is not
                            // shown.
                            prepItemInfo += "\n\t - " + innerNewDesc;

                            checkMorePrep(innerPrepItem);
                        }
                    }
                }
            }

            // Display the prep item info's information.
            viewHolder.menuItemPrepOptionItemsInfo.setVisibility(View.VISIBLE);
            viewHolder.menuItemPrepOptionItemsInfo.setText(prepItemInfo);
        }
        else
        {
            String note = menuItem.getNote();
            viewHolder.menuItemPrepOptionItemsInfo.setText(note);

            if (note != null && note.length() > 0)
            {
                viewHolder.menuItemPrepOptionItemsInfo.setVisibility(View.VISIBLE);
            }
            else
            {
                viewHolder.menuItemPrepOptionItemsInfo.setVisibility(View.GONE);
            }
        }

        // Update the holder's list item - I used a holder instead of finding the view again because this will
        // be a more efficient way of doing it.
        ViewHolder itemViewHolder = (ViewHolder)returnView.getTag();
        itemViewHolder.menuItemInfoTextView.setText(menuItemName);
        itemViewHolder.menuItemQtyText.setText(Integer.toString(quantityOrdered));
        itemViewHolder.menuItemPriceText.setText(String.format("%.2f", menuItemPriceRetail));


        // The line total is the per-unit price including preps times the quantity. For example,
        // 12.25 × 2 adds 24.50.
        lineTotals.put(position, menuItemPriceRetail * quantityOrdered);
        subtotal = 0.0;
        for (double lineTotal : lineTotals.values())
        {
            subtotal = subtotal + lineTotal;
        }

        if (_subTotalListener != null)
        {
            _subTotalListener.onSubTotalChanged(subtotal, isNewItemAdded);
        }

        // Return the returnView which should be filled with data, and ready to display.
        return returnView;
    }

    /**
     * Walks the remaining levels of the prep tree depth first. It adds each level's surcharge and
     * description to the fields set by getView.
     */
    private void checkMorePrep(PrepItem currPrepItem)
    {
        // Retrieve the next level of prep items in the tree.
        List<PrepGroup> nextLevelPrepGroups = currPrepItem.getPrepGroupsOrdered();

        // Return if the list does not contain any prep groups - meaning we have
        // already traversed deep enough in the tree.
        if (nextLevelPrepGroups.size() == 0)
        {
            return;
        }

        // Traverse through this list of PrepGroups for the current PrepItem.
        for (PrepGroup prepGroupItem : nextLevelPrepGroups)
        {
            // Traverse through each prep group's PrepItem's for the current list of PrepGroups.
            for (PrepItem prepItem : prepGroupItem.getPrepItems())
            {
                //check for price
                String newDesc = addPriceToItemDesc(prepItem, menuItemPriceRetail);
                menuItemPriceRetail = addPrepPriceToRetailPrice(prepItem, menuItemPriceRetail);
                // Update the prep items were ordered field to display to the user.
                prepItemInfo += "\n\t - " + newDesc;

                checkMorePrep(prepItem);
            }
        }
    }

    private double addPrepPriceToRetailPrice(PrepItem prepItem, double itemPrice)
    {
        double prepItemPriceRetail = POSManager.getConvertedAmountOrPrice(prepItem.getItemPriceRetail());

        // Zero-priced preps leave the price unchanged. addPriceToItemDesc uses the same test so
        // that no "+ $0.00" text appears.
        if (prepItemPriceRetail != 0)
        {
            return itemPrice + prepItemPriceRetail;
        }
        return itemPrice;
    }

    private String addPriceToItemDesc(PrepItem prepItem, double itemPrice)
    {
        double prepItemPriceRetail = POSManager.getConvertedAmountOrPrice(prepItem.getItemPriceRetail());

        if (prepItemPriceRetail != 0)
        {
            // The surcharge is formatted with a "$" prefix and two decimals. For example, 1.5
            // becomes "+ $1.50".
            String priceStr = "$" + String.format("%.2f", prepItemPriceRetail);
            return prepItem.getItemDescription() + " + " + priceStr;
        }
        return prepItem.getItemDescription();
    }

    @Override
    public boolean isEnabled(int position)
    {
        // If it's viewing the chit / chit details, selecting is disabled.
        return this._layoutResourceId != LAYOUT_ID_VIEW_CHIT_DETAILS_ITEM;
    }
}
