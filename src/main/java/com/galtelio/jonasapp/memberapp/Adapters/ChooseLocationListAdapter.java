/*
 * Adapts a list of Mapping311 entries into rows that show each entry's location in the left menu
 * font. getView reuses or inflates the row layout given to the constructor. bindData then fills
 * its MappingLocation text and tags the row with its mapping, so a row view carries the mapping it
 * shows.
 */
package com.galtelio.jonasapp.memberapp.Adapters;

import android.app.Activity;
import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.TextView;

import com.galtelio.jonasapp.R;
import com.galtelio.jonasapp.memberapp.Model.Mapping311;
import com.galtelio.jonasapp.shared.Managers.AppManager;

import java.util.List;

public class ChooseLocationListAdapter extends BaseAdapter {

    private List<Mapping311> items;
    private LayoutInflater inflater;
    private int resource;


    public ChooseLocationListAdapter(Activity currentActivity, int listItemResource, List<Mapping311> mappings) {
        inflater = (LayoutInflater)currentActivity.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
        resource = listItemResource;
        // The caller's list is kept by reference, and getCount and bindData read it directly.
        items = mappings;
    }

    public int getCount() {
        return items.size();
    }

    @Override
    public Object getItem(int position) {
        return items.get(position);
    }

    @Override
    public long getItemId(int position) {
        return position;
    }

    @Override
    public View getView(int position, View convertView, ViewGroup parent) {
        if (convertView == null)
            convertView = inflater.inflate(resource, parent, false);

        return bindData(convertView, position);
    }

    public View bindData(View convertView, int position) {

        // A null entry leaves the row unbound: no text or tag is set on it.
        if (items.get(position) == null)
            return convertView;

        Mapping311 map = items.get(position);

        String location= map.getLocation();
        TextView mLocation = (TextView)convertView.findViewById(R.id.MappingLocation);
        try { mLocation.setTypeface(AppManager.getLeftMenuUserFont()); } catch (Exception ex) { }
        mLocation.setText(location);

        // The tag lets code that holds only the row view get its Mapping311 back with getTag().
        convertView.setTag(map);
        return convertView;
    }
}
