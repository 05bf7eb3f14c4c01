/*
 * Binds section header rows from items whose text holds a prep option description and its rule
 * separated by " | ", putting each half into its own TextView. The layout id given to the
 * constructor is both passed to SectionTitleAdapter and inflated here, and recycled rows reuse the
 * ViewHolder kept in their tag.
 */
package com.galtelio.jonasapp.staffapp.Adapters;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import com.galtelio.jonasapp.R;
import com.talneria.supersaiyan.SectionTitleAdapter;

public class SetPrepOptionsSectionTitleAdapter extends SectionTitleAdapter {

    private LayoutInflater inflater;
    private int layoutResId;

    public SetPrepOptionsSectionTitleAdapter(Context context, int title_layoutResId)
    {
        super(context, title_layoutResId);

        inflater = (LayoutInflater) context.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
        layoutResId = title_layoutResId;
    }

    @Override
    public View getView(int position, View convertView, ViewGroup parent) {

        ViewHolder holder;
        if(convertView == null) {
            holder = new ViewHolder();

            convertView = inflater.inflate(layoutResId, parent, false);

            holder.headerTitle_prepOptionItemDescription = (TextView)convertView.findViewById(R.id.HeaderTitle_PrepOptionItemDescriptionText);
            holder.headerTitle_prepOptionItemRule = (TextView)convertView.findViewById(R.id.HeaderTitle_PrepOptionItemRuleText);
            convertView.setTag(holder);
        }
        else {
            holder = (ViewHolder) convertView.getTag();
        }

        // Break apart the prep option description and rule for each item
        String item = getItem(position).toString();
        // The regex matches a space, a literal pipe, then a space, so "Well done | Required" gives
        // ["Well done", "Required"]; text with no such separator leaves one element and reading
        // index 1 throws, and any parts past the second are ignored.
        String[] itemDetails = item.split(" [|] ");
        String prepOptionDescription = itemDetails[0];
        String prepOptionRule = itemDetails[1];

        holder.headerTitle_prepOptionItemDescription.setText(prepOptionDescription);
        holder.headerTitle_prepOptionItemRule.setText(prepOptionRule);

        return convertView;

    }

    private static class ViewHolder {
        TextView headerTitle_prepOptionItemDescription;
        TextView headerTitle_prepOptionItemRule;
    }

}
