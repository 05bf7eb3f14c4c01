package com.galtelio.jonasapp.staffapp.Adapters;

import android.content.Context;
import android.text.Editable;
import android.text.TextWatcher;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ArrayAdapter;
import android.widget.EditText;
import android.widget.TextView;

import com.galtelio.jonasapp.R;
import com.galtelio.jonasapp.staffapp.Managers.POSManager;
import com.galtelio.jonasapp.staffapp.Model.MenuItem;
import com.galtelio.jonasapp.staffapp.Model.MenuItemOptionPOS;

import java.util.List;

public class MenuItemOptionPOSListAdapter extends ArrayAdapter<MenuItemOptionPOS>
{
    private static final int LAYOUT_ID = R.layout.menu_item_option_pos_item;
    private LayoutInflater _inflater;
    private Context _context;

    // View Holder -
    // Is used to store references to views so that there should not
    // be any need for expensive findViewById() calls.
    // Reason for declaring it Static - Objects of an inner class are allowed to reference outer class field/method if they have access to an outer instance of the outer class.
    // In other words, when an inner class is non-static.
    private static class ViewHolder
    {
        TextView itemOptionNameText;
        EditText mInputNoteEditText;
        TextView mInputNoteBottomBorder;
    }

    public MenuItemOptionPOSListAdapter(Context context, List<MenuItemOptionPOS> items)
    {
        super(context, LAYOUT_ID, items);
        // The inflater is cached once per adapter instead of being looked up on every getView
        // call.
        _inflater = (LayoutInflater)context.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
        _context = context;
    }

    @Override
    public View getView(int position, View convertView, ViewGroup parent)
    {
        // The returned view to display.
        View returnView;

        if (convertView == null)
        {
            // Populate the ViewHolder object
            ViewHolder viewHolder = new ViewHolder();

            // If convertView is null, then we don't need to populate the inflate function with "null".
            convertView = _inflater.inflate(LAYOUT_ID, parent, false);

            // Set the layout of the convertView retrieved from the viewHolder - eliminating expensive findViewById() calls by doing the viewHolder optimization trick.
            viewHolder.itemOptionNameText = (TextView)convertView.findViewById(R.id.ItemOptionNameText);
            viewHolder.mInputNoteEditText = (EditText)convertView.findViewById(R.id.InputNoteEditText);
            viewHolder.mInputNoteBottomBorder = (TextView)convertView.findViewById(R.id.InputNoteBottomBorder);

            // keep the selected menu item's note in sync with the note field; added once per row
            // view, as a recycled row keeps its watcher
            viewHolder.mInputNoteEditText.addTextChangedListener(new TextWatcher() {
                @Override
                public void beforeTextChanged(CharSequence s, int start, int count, int after) {

                }

                @Override
                public void onTextChanged(CharSequence s, int start, int before, int count) {
                    //attach note to menu item, while the textfield is open
                    MenuItem menuItem = (MenuItem)POSManager.getSharedInstance().selectedMenuItem;
                    menuItem.setNote(s.toString());
                }

                @Override
                public void afterTextChanged(Editable s) {

                }
            });

            // Set the tag for the returned View, fill that view with data, and return the view.
            convertView.setTag(viewHolder);
            returnView = convertView;
        }
        else // Else, simply retrieve the View and update its contents..
        {
            // Set the layout of the returned view retrieved from the viewHolder - eliminating expensive findViewById() calls by doing the viewHolder optimization trick.
            returnView = convertView;
        }

        // Get a reference to the object which will be used to populate the contents of the view.
        MenuItemOptionPOS menuItemOptionPOS = getItem(position);
        String itemName = menuItemOptionPOS.getItemName();
        boolean isEnabled = menuItemOptionPOS.getIsEnabled();

        // Update the holder's list item - I used a holder instead of finding the view again because this will
        // be a more efficient way of doing it.
        ViewHolder itemViewHolder = (ViewHolder)returnView.getTag();

        itemViewHolder.itemOptionNameText.setText(itemName);

        if (isEnabled)
        {
            // Colors follow the item's enabled flag. isEnabled below uses the same flag, so
            // disabled options look greyed and cannot be tapped.
            itemViewHolder.itemOptionNameText.setTextColor(_context.getResources().getColor(R.color.MenuItemOption_FontColor_Enabled));
        }
        else
        {
            itemViewHolder.itemOptionNameText.setTextColor(_context.getResources().getColor(R.color.MenuItemOption_FontColor_Disabled));
        }


        // The note row is recognised only by its exact display name "Add Note"; any other text
        // shows the option name instead.
        if(itemName.equals("Add Note"))
        {
            // show the note field and its divider instead of the option name
            itemViewHolder.itemOptionNameText.setVisibility(View.GONE);
            itemViewHolder.mInputNoteEditText.setVisibility(View.VISIBLE);
            itemViewHolder.mInputNoteBottomBorder.setVisibility(View.VISIBLE);

            // reload the note from selected menu item
            MenuItem menuItem = (MenuItem)POSManager.getSharedInstance().selectedMenuItem;
            // The note text is restored only when the selected menu item has one. A null note
            // leaves whatever text the recycled EditText already held.
            if(menuItem.getNote() != null) {
                itemViewHolder.mInputNoteEditText.setText(menuItem.getNote());
            }
        }
        else
        {
            // a recycled note row shows the option name again
            itemViewHolder.itemOptionNameText.setVisibility(View.VISIBLE);
            itemViewHolder.mInputNoteEditText.setVisibility(View.GONE);
            itemViewHolder.mInputNoteBottomBorder.setVisibility(View.GONE);
        }


        // Return the returnView which should be filled with data, and ready to display.
        return returnView;
    }

    @Override
    public boolean isEnabled(int position)
    {
        // Returning false here makes ListView ignore taps on that row, matching the disabled color
        // set in getView.
        return getItem(position).getIsEnabled();
    }
}
