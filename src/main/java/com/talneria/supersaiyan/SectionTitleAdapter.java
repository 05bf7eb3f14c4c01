package com.talneria.supersaiyan;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ArrayAdapter;
import android.widget.TextView;

/**
 * Makes the title rows of a {@link SectionedListAdapter}. Item {@code i} is the title of section
 * {@code i}; the sectioned adapter fills it. By default a title row is the given layout with the
 * title written into the TextView with id {@code list_header_title}, or into the root when that
 * is a TextView. Subclasses override {@link #getView(int, View, ViewGroup)} for other layouts.
 */
public class SectionTitleAdapter extends ArrayAdapter<Object> {

    private final int layoutResId;

    public SectionTitleAdapter(Context context, int layoutResId) {
        super(context, layoutResId);
        this.layoutResId = layoutResId;
    }

    @Override
    public View getView(int position, View convertView, ViewGroup parent) {
        View view = convertView;
        if (view == null) {
            view = LayoutInflater.from(getContext()).inflate(layoutResId, parent, false);
        }

        TextView titleText = (TextView) view.findViewById(R.id.list_header_title);
        if (titleText == null) {
            titleText = (TextView) view;
        }
        titleText.setText(getItem(position).toString());

        return view;
    }
}
