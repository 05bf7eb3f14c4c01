package com.galtelio.jonasapp.staffapp.Adapters;

import android.content.Context;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ArrayAdapter;
import android.widget.TextView;

import com.galtelio.jonasapp.R;
import com.galtelio.jonasapp.staffapp.Model.Workstation;

import java.util.List;

/**
 * This class handles the list of workstations available to be linked.
 * This class DOES NOT support a Header.
 */
public class LinkWorkstationListAdapter extends ArrayAdapter<Workstation>
{
    // Private Variables
    private static final int LAYOUT_ID_ITEM_SELECTED = R.layout.link_workstation_item_selected;
    private static final int LAYOUT_ID_ITEM_UNSELECTED = R.layout.link_workstation_item_unselected;
    /**
     * The inflater comes from getContext() during field initialization, which runs after the
     * ArrayAdapter super constructor has stored the context, so it is never null here.
     */
    private LayoutInflater _inflater = (LayoutInflater)getContext().getSystemService(Context.LAYOUT_INFLATER_SERVICE);
    private Context _context;

    public LinkWorkstationListAdapter(Context context, List<Workstation> items)
    {
        // The unselected layout id is only what ArrayAdapter keeps as its default; getView always
        // inflates one of the two layouts itself.
        super(context, LAYOUT_ID_ITEM_UNSELECTED, items);
        _context = context;
    }

    // View Holder -
    // Is used to store references to views so that there should not
    // be any need for expensive findViewById() calls.
    // Reason for declaring it Static - Objects of an inner class are allowed to reference outer class field/method if they have access to an outer instance of the outer class.
    // In other words, when an inner class is non-static.
    private static class ViewHolder
    {
        TextView workstationNameTextView;
        TextView salesAreaNameTextView;
    }

    @Override
    public View getView(int position, View convertView, ViewGroup parent)
    {
        // The returned view to display.
        View returnView;

        // Get a reference to the Workstation object which will be used to populate the contents of the view.
        Workstation workstationObject = getItem(position);

        // Store a reference to the view which will be populated.
        if (convertView == null)
        {
            // If convertView is null, use the an Inflater to
            // convert the XML view into a View object for the ListView to display.

            // Populate the ViewHolder object
            ViewHolder viewHolder = new ViewHolder();

            // Inflate the appropriate view based on whether the element is selected or not.
            if (getItemViewType(position) == 0)
            {
                // View type 0 means selected. A recycled convertView always belongs to the same
                // view type, so its layout matches the item's current selection state.
                convertView = _inflater.inflate(LAYOUT_ID_ITEM_SELECTED, parent, false);
            }
            else
            {
                convertView = _inflater.inflate(LAYOUT_ID_ITEM_UNSELECTED, parent, false);
            }

            viewHolder.workstationNameTextView = (TextView)convertView.findViewById(R.id.WorkstationName);
            viewHolder.salesAreaNameTextView = (TextView)convertView.findViewById(R.id.SalesAreaName);

            // Set the tag for the returned View, fill that view with data, and return the view.
            convertView.setTag(viewHolder);
            returnView = convertView;
        }
        else // Else, simply retrieve the View and update its contents..
        {
            // Set the layout of the returned view retrieved from the viewHolder - eliminating expensive findViewById() calls by doing the viewHolder optimization trick.
            returnView = convertView;
        }

        // Check to make sure the name and sales area isn't null or empty.
        String workstationName = workstationObject.getName();
        String salesAreaName = workstationObject.getSalesAreaName();
        // TextUtils.isEmpty treats both null and "" as empty, so either case falls back to the
        // placeholder text below.
        boolean isWorkstationNameEmpty = TextUtils.isEmpty(workstationName);
        boolean isSalesAreaNameEmpty = TextUtils.isEmpty(salesAreaName);

        if (isWorkstationNameEmpty)
        {
            workstationName = "<No Workstation Name>";
        }
        if (isSalesAreaNameEmpty)
        {
            salesAreaName = "<No Sales Area Name>";
        }

        // Update the holder's list item - I used a holder instead of finding the view again because this will
        // be a more efficient way of doing it.
        ViewHolder itemViewHolder = (ViewHolder)returnView.getTag();
        itemViewHolder.workstationNameTextView.setText(workstationName);
        itemViewHolder.salesAreaNameTextView.setText(salesAreaName);

        // Return the returnView which should be filled with data, and ready to display.
        return returnView;
    }

    @Override
    public int getItemViewType(int position)
    {
        // Check whether the current item is selected or not.
        Workstation currWorkstation = getItem(position);

        // The selection flag picks the view type. If it changes, notifyDataSetChanged must run so
        // the list recycles rows with the other layout.
        if (currWorkstation.getIsSelected())
        {
            return 0;
        }
        else
        {
            return 1;
        }
    }

    @Override
    public int getViewTypeCount()
    {
        // This must equal the number of distinct values getItemViewType returns, here 0 and 1, or
        // ListView recycling can hand back a row of the wrong layout.
        return 2;
    }
}
