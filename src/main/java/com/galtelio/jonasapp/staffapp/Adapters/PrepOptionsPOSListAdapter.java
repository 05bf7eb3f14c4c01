/*
 * Shows a list of prep options for a menu item. Each row shows the description, with the converted
 * price appended when it is not zero. Selected options are highlighted and get a check icon.
 */
package com.galtelio.jonasapp.staffapp.Adapters;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ArrayAdapter;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.galtelio.jonasapp.R;
import com.galtelio.jonasapp.shared.Managers.AppManager;
import com.galtelio.jonasapp.staffapp.Managers.POSManager;
import com.galtelio.jonasapp.staffapp.Model.PrepItem;

import java.util.List;

public class PrepOptionsPOSListAdapter extends ArrayAdapter<PrepItem> {
    private static final int LAYOUT_ID = R.layout.set_prep_option_item;
    /**
     * Obtained once in the constructor and reused for every row that has to be inflated.
     */
    private LayoutInflater inflater;

    public PrepOptionsPOSListAdapter(Context context, List<PrepItem> items) {
        super(context, LAYOUT_ID, items);
        inflater = (LayoutInflater) context.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
    }

    /**
     * Caches the text and container views so a recycled row does not look them up again.
     */
    private static class ViewHolder {
        TextView prepOptionItemInfoTextView;
        LinearLayout prepOptionItemContainerLayout;
    }

    @Override
    public View getView(int position, View convertView, ViewGroup parent) {

        ViewHolder holder;
        View rowView = convertView;

        // reuse views
        if (rowView == null) {
            holder = new ViewHolder();
            rowView = inflater.inflate(LAYOUT_ID, parent, false);
            holder.prepOptionItemContainerLayout = rowView.findViewById(R.id.PrepOptionItemContainerLayout);
            holder.prepOptionItemInfoTextView = rowView.findViewById(R.id.PrepOptionItemInfoText);

            rowView.setTag(holder);
        } else {
            holder = (ViewHolder) rowView.getTag();
        }

        final PrepItem prepItem = getItem(position);
        String itemDescription = prepItem.getItemDescription();
        double price = POSManager.getConvertedAmountOrPrice(prepItem.getItemPriceRetail());
        boolean itemIsSelected = prepItem.getIsSelected();

        // Example: a description of "Bacon" with a price of 2.5 shows "Bacon + $2.50". A price of
        // exactly 0 shows only the description.
        if (price != 0) {
            String priceText = "$" + String.format("%.2f", price);
            String concatenatedItemName = itemDescription + " + " + priceText;
            holder.prepOptionItemInfoTextView.setText(concatenatedItemName);
        } else {
            holder.prepOptionItemInfoTextView.setText(itemDescription);
        }

        // Both branches set the background, text colour and icon, so a recycled row never keeps
        // the look of the option it showed before.
        if(itemIsSelected) {
            holder.prepOptionItemContainerLayout.setBackground(getContext().getDrawable(R.color.LinkWorkstationBackgroundColorSelected));
            holder.prepOptionItemInfoTextView.setTextColor(getContext().getResources().getColor(R.color.LinkWorkstationFontColorSelected));
            //Render the check icon
            holder.prepOptionItemInfoTextView.setCompoundDrawablesWithIntrinsicBounds(R.drawable.ic_check_circle_drawable, 0, 0, 0);
            // The gap between the check icon and the text is 10 dp, converted to pixels by
            // AppManager.dp2px.
            holder.prepOptionItemInfoTextView.setCompoundDrawablePadding(AppManager.dp2px(10));
        } else {
            holder.prepOptionItemContainerLayout.setBackground(getContext().getDrawable(R.drawable.listview_item_border_pos));
            holder.prepOptionItemInfoTextView.setTextColor(getContext().getResources().getColor(R.color.LinkWorkstationFontColor));
            //Remove the check icon
            holder.prepOptionItemInfoTextView.setCompoundDrawablesWithIntrinsicBounds(0, 0, 0, 0);
        }

        return rowView;
    }
}
