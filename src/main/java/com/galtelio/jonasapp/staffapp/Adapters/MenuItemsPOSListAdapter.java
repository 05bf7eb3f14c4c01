/*
 * Shows a list of menu items for a point-of-sale order screen and lets staff change how many of
 * each selected item are ordered. Rows use one of two layouts: selected items get quantity
 * buttons, unselected items show a price. Quantity changes are written to the MenuItem, pushed to
 * the assigned Seat, and reported through the listener held by POSManager. Items with prep options
 * are routed to SetPrepOptionsActivity, which reads the item from POSManager.selectedMenuItem.
 * Searching filters a private copy of the original list, and refreshItems restores that copy.
 */
package com.galtelio.jonasapp.staffapp.Adapters;

import android.content.Context;
import android.content.Intent;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ArrayAdapter;
import android.widget.Filter;
import android.widget.ImageButton;
import android.widget.TextView;

import com.galtelio.jonasapp.R;
import com.galtelio.jonasapp.staffapp.Activities.SetPrepOptionsActivity;
import com.galtelio.jonasapp.staffapp.Managers.POSManager;
import com.galtelio.jonasapp.staffapp.Model.MenuItem;
import com.galtelio.jonasapp.staffapp.Model.Seat;

import java.util.ArrayList;
import java.util.List;

public class MenuItemsPOSListAdapter extends ArrayAdapter<MenuItem> {
    /**
     * View type 0 (selected) inflates the layout with the increment and decrement buttons; view
     * type 1 (unselected) inflates the layout with the price text.
     */
    private static final int LAYOUT_ID_ITEM_UNSELECTED = R.layout.set_menu_item_unselected;
    private static final int LAYOUT_ID_ITEM_SELECTED = R.layout.set_menu_item_selected;
    /**
     * Upper bound for an item's quantity; the increment button is hidden once a row reaches 99.
     */
    private final int MAX_QUANTITY = 99;
    private Context _context;
    /**
     * Copy of the list given to the constructor. Filtering always searches this copy and
     * refreshItems reloads from it, so clearing the shown list during a search does not lose the
     * full menu.
     */
    private ArrayList<MenuItem> _items;
    /**
     * When true, drawing a selected row whose quantity is 0 adds its first unit, or opens the prep
     * screen if the item has preps.
     */
    private boolean _autoIncrementItem = true;
    /**
     * Shared by every row. Each click handler reloads it from its own item before changing it, so
     * a value left by another row is never used.
     */
    private Integer _quantityOrdered;
    /**
     * Seat that receives add and remove calls; only the three-argument constructor sets it.
     */
    private Seat _assignedSeat;
    private SearchMenuFilter searchMenuFilter = new SearchMenuFilter();
    private ArrayList<MenuItem> _searchResults = new ArrayList<>();

    /**
     * Called after a quantity change so the listener's owner can refresh its totals.
     */
    public interface MenuItemsPOSListListener {
        void modifiedItemQuantity();
    }

    /**
     * Read once from POSManager at construction, so a listener set there later is not picked up by
     * this adapter.
     */
    private MenuItemsPOSListListener mCallback_MenuItemsPOSList;

    public MenuItemsPOSListAdapter(Context context, List<MenuItem> menuItemList) {
        super(context, LAYOUT_ID_ITEM_UNSELECTED, menuItemList);

        _context = context;
        _quantityOrdered = 0;
        // Copied so the search source stays intact when the shown list is cleared and refilled.
        _items = new ArrayList<>(menuItemList.size());
        _items.addAll(menuItemList);

        mCallback_MenuItemsPOSList = POSManager.getSharedInstance().menuItemsPOSListListener;
    }

    public MenuItemsPOSListAdapter(Context context, List<MenuItem> menuItemList, Seat assignedSeat) {
        super(context, LAYOUT_ID_ITEM_UNSELECTED, menuItemList);

        _context = context;
        _quantityOrdered = 0;
        _assignedSeat = assignedSeat;
        _items = new ArrayList<>(menuItemList.size());
        _items.addAll(menuItemList);

        mCallback_MenuItemsPOSList = POSManager.getSharedInstance().menuItemsPOSListListener;
    }

    @Override
    public Filter getFilter() {
        return searchMenuFilter;
    }

    /**
     * Shows the full unfiltered menu again, for example after a search is cancelled.
     */
    public void refreshItems() {
        if (_items != null) {
            this.clear();
            this.addAll(_items);
        }
    }

    /**
     * Takes effect on the next getView call, because that is where the flag is checked.
     */
    public void setAutoIncrementItem(boolean value) {
        _autoIncrementItem = value;
    }

    /**
     * A row's holder only has the fields for its layout: buttons for selected rows, price for
     * unselected rows. Recycling by view type keeps the holder and layout matched.
     */
    private static class ViewHolder {
        TextView menuItemInfoTextView;
        TextView menuItemQtyText;
        TextView menuItemPriceText;
        ImageButton decrementQtyOrderedButton;
        ImageButton incrementQtyOrderedButton;
    }

    private class SearchMenuFilter extends Filter {

        @Override
        protected FilterResults performFiltering(CharSequence constraint) {
            // With a null constraint the result stays empty (count 0), so publishResults clears
            // the list.
            FilterResults filterResults = new FilterResults();
            if (constraint != null) {
                // Each pass fills a new result list. Filter runs this method on a worker thread
                // while publishResults may still be reading an earlier pass's list on the UI
                // thread.
                _searchResults = new ArrayList<>();
                List<MenuItem> tempList = _items;

                // match item descriptions case-insensitively
                String filterMatch = constraint.toString().toLowerCase();
                for (int i = 0, l = tempList.size(); i < l; i++) {
                    MenuItem menuItem = tempList.get(i);
                    // Each item's description must be non-null, because toLowerCase is called on
                    // it directly.
                    String itemDescription = menuItem.getItemDescription().toLowerCase();
                    if (itemDescription.contains(filterMatch)) {
                        _searchResults.add(menuItem);
                    }
                }
                filterResults.values = _searchResults;
                filterResults.count = _searchResults.size();
            }
            return filterResults;
        }

        @Override
        protected void publishResults(CharSequence constraint, FilterResults results) {
            // The list is cleared first so that a search with no matches leaves the list empty
            // instead of showing the previous rows.
            clear();
            if (results != null && results.count > 0) {
                // addAll copies from the results list, so the adapter does not hold on to it.
                addAll((ArrayList<MenuItem>) results.values);
            }
            notifyDataSetChanged();
        }
    }

    @Override
    public View getView(int position, View convertView, ViewGroup parent) {
        // The recycled convertView always has the same type as this position, because
        // getViewTypeCount reports two types.
        final int type = getItemViewType(position);

        final ViewHolder holder;

        View rowView = convertView;
        // reuse views
        if (rowView == null) {
            holder = new ViewHolder();
            LayoutInflater inflater = (LayoutInflater) getContext().getSystemService(Context.LAYOUT_INFLATER_SERVICE);

            if (type == 0) {
                rowView = inflater.inflate(LAYOUT_ID_ITEM_SELECTED, parent, false);
                holder.decrementQtyOrderedButton = rowView.findViewById(R.id.DecrementButton);
                holder.incrementQtyOrderedButton = rowView.findViewById(R.id.IncrementButton);
            } else {
                rowView = inflater.inflate(LAYOUT_ID_ITEM_UNSELECTED, parent, false);
                holder.menuItemPriceText = rowView.findViewById(R.id.MenuItemPriceText);
            }

            holder.menuItemInfoTextView = rowView.findViewById(R.id.MenuItemInfoText);
            holder.menuItemQtyText = rowView.findViewById(R.id.MenuItemQuantityText);

            rowView.setTag(holder);
        } else {
            holder = (ViewHolder) rowView.getTag();
        }

        // The item is read for every bind, whether or not the view is recycled, so stale data from
        // a reused row is overwritten below.
        final MenuItem menuItem = getItem(position);
        final String menuItemName = menuItem.getItemDescription();

        int quantityOrdered = menuItem.getItemQuantityOrdered();
        double price = POSManager.getConvertedAmountOrPrice(menuItem.getItemPriceRetail());
        boolean isItemSelected = menuItem.getIsSelected();
        // An item counts as having preps when its prep group list is not empty.
        final boolean menuItemHasPreps = !menuItem.getItemPrepGroups().isEmpty();

        if (isItemSelected) {
            // Example: a newly selected item with quantity 0 and no preps is set to 1, added to
            // the seat and reported. The local quantity becomes 1 so the text and buttons show 1.
            // An item with preps opens the prep screen instead and keeps quantity 0 here.
            if (_autoIncrementItem && quantityOrdered == 0) {

                if (menuItemHasPreps) {
                    Intent intent = new Intent(_context, SetPrepOptionsActivity.class);
                    intent.putExtra("ITEM_NAME", menuItemName);
                    intent.putExtra("CATEGORY", "Set Preps");
                    // Set before starting the activity so the prep screen can read which item it
                    // is for.
                    POSManager.getSharedInstance().selectedMenuItem = menuItem;
                    _context.startActivity(intent);
                } else {
                    menuItem.setItemQuantityOrdered(1);
                    _assignedSeat.addMenuItem(menuItem, true);
                    mCallback_MenuItemsPOSList.modifiedItemQuantity();
                    quantityOrdered = 1;
                }
            }
            // Example: at 0 the decrement button is hidden; at 99 the increment button is hidden;
            // anything in between shows both.
            _quantityOrdered = quantityOrdered;
            if (_quantityOrdered > 0) {
                holder.decrementQtyOrderedButton.setVisibility(View.VISIBLE);
            } else {
                holder.decrementQtyOrderedButton.setVisibility(View.INVISIBLE);
            }

            if (_quantityOrdered < MAX_QUANTITY) {
                holder.incrementQtyOrderedButton.setVisibility(View.VISIBLE);
            } else {
                holder.incrementQtyOrderedButton.setVisibility(View.INVISIBLE);
            }

            // Listeners are rebound on every bind because a recycled row may now show a different
            // item. Each listener captures this row's menuItem and holder.
            holder.incrementQtyOrderedButton.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View view) {

                    //Check if the current item has prep options
                    if (menuItemHasPreps) {
                        Intent intent = new Intent(_context, SetPrepOptionsActivity.class);
                        intent.putExtra("ITEM_NAME", menuItemName);
                        intent.putExtra("CATEGORY", "Set Preps");
                        POSManager.getSharedInstance().selectedMenuItem = menuItem;
                        _context.startActivity(intent);
                    } else {
                        // _quantityOrdered is shared by all rows, so it starts from this row's item.
                        _quantityOrdered = menuItem.getItemQuantityOrdered();
                        if (_quantityOrdered < MAX_QUANTITY) {
                            _quantityOrdered++;

                            menuItem.setItemQuantityOrdered(_quantityOrdered);
                            holder.menuItemQtyText.setText(_quantityOrdered.toString());

                            // Example: going from 0 to 1 shows the decrement button, and going
                            // from 98 to 99 hides the increment button.
                            if (_quantityOrdered == 1) {
                                holder.decrementQtyOrderedButton.setVisibility(View.VISIBLE);
                            } else if (_quantityOrdered == MAX_QUANTITY) {
                                holder.incrementQtyOrderedButton.setVisibility(View.INVISIBLE);
                            }
                        }
                        _assignedSeat.addMenuItem(menuItem, true);
                    }

                    // Runs on both paths, including when only the prep screen was opened.
                    mCallback_MenuItemsPOSList.modifiedItemQuantity();
                }
            });

            holder.decrementQtyOrderedButton.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View view) {
                    _quantityOrdered = menuItem.getItemQuantityOrdered();
                    if (_quantityOrdered > 0) {
                        _quantityOrdered--;

                        menuItem.setItemQuantityOrdered(_quantityOrdered);
                        holder.menuItemQtyText.setText(_quantityOrdered.toString());

                        // Example: going from 1 to 0 hides the decrement button, and going from 99
                        // to 98 shows the increment button again.
                        if (_quantityOrdered == 0) {
                            holder.decrementQtyOrderedButton.setVisibility(View.INVISIBLE);
                        } else if (_quantityOrdered == MAX_QUANTITY - 1) {
                            holder.incrementQtyOrderedButton.setVisibility(View.VISIBLE);
                        }
                    }

                    // Items with preps are removed from the seat on every decrement. Other items
                    // are removed only when their count reaches 0; otherwise they are re-added
                    // with the lower count.
                    if (POSManager.getSharedInstance().menuItemHasPreps(menuItem)) {
                        _assignedSeat.removeMenuItem(menuItem, false);
                    } else {
                        if (_quantityOrdered == 0) {
                            _assignedSeat.removeMenuItem(menuItem, false);
                        } else {
                            _assignedSeat.addMenuItem(menuItem, false);
                        }
                    }

                    mCallback_MenuItemsPOSList.modifiedItemQuantity();
                }
            });
        } else {
            // Unselected rows show only the price, formatted to two decimals, for example 4.5 as
            // "4.50".
            holder.menuItemPriceText.setText(String.format("%.2f", price));
        }

        holder.menuItemInfoTextView.setText(menuItemName);
        // Uses the local value, so a row that was auto-incremented above shows 1 straight away.
        holder.menuItemQtyText.setText(Integer.toString(quantityOrdered));

        return rowView;
    }

    /**
     * Must agree with the isItemSelected branch in getView: selected items are type 0 and all
     * others are type 1.
     */
    @Override
    public int getItemViewType(int position) {
        MenuItem item = getItem(position);
        if (item.getIsSelected() == true) {
            return 0;
        } else {
            return 1;
        }
    }

    @Override
    public int getViewTypeCount() {
        return 2;
    }

    public void checkOrderedItem() {
    }
}
