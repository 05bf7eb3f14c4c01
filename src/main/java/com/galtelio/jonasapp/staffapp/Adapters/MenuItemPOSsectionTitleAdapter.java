package com.galtelio.jonasapp.staffapp.Adapters;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import com.galtelio.jonasapp.R;
import com.talneria.supersaiyan.SectionTitleAdapter;

public class MenuItemPOSsectionTitleAdapter extends SectionTitleAdapter
{
    private LayoutInflater inflater;
    private int layoutResId;

    // View Holder -
    // Is used to store references to views so that there should not
    // be any need for expensive findViewById() calls.
    // Reason for declaring it Static - Objects of an inner class are allowed to reference outer class field/method if they have access to an outer instance of the outer class.
    // In other words, when an inner class is non-static.
    private static class ViewHolder
    {
        TextView headerTitle_menuItemDescription;
    }

    public MenuItemPOSsectionTitleAdapter(Context context, int layoutResId)
    {
        super(context, layoutResId);
        inflater = (LayoutInflater)context.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
        this.layoutResId = layoutResId;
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
            convertView = inflater.inflate(layoutResId, parent, false);

            // Set the layout of the convertView retrieved from the viewHolder - eliminating expensive findViewById() calls by doing the viewHolder optimization trick.
            viewHolder.headerTitle_menuItemDescription = (TextView)convertView.findViewById(R.id.HeaderTitle_MenuItemDescriptionText);

            // Set the tag for the returned View, fill that view with data, and return the view.
            convertView.setTag(viewHolder);
            returnView = convertView;
        }
        else // Else, simply retrieve the View and update its contents..
        {
            // Set the layout of the returned view retrieved from the viewHolder - eliminating expensive findViewById() calls by doing the viewHolder optimization trick.
            returnView = convertView;
        }

        // Get the section title name, and split it with the delimiter " [|] " into an array object, and retrieve the
        // first element - which contains the menu item category name. The signature uses a regular expression, so I had to
        // surround the delimiter with square brackets.
        String sectionTitle = getItem(position).toString().split(" [|] ")[0];

        // Update the holder's list item - I used a holder instead of finding the view again because this will
        // be a more efficient way of doing it.
        ViewHolder itemViewHolder = (ViewHolder)returnView.getTag();

        // Update the section title group.
        itemViewHolder.headerTitle_menuItemDescription.setText(sectionTitle);

        // Return the returnView which should be filled with data, and ready to display.
        return returnView;
    }
}
