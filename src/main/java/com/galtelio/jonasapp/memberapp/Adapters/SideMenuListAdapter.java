/*
 * Shows a list of SideMenuItem objects, one per row, each inflated from a layout resource the
 * caller supplies. Binding a row sets its title, font and icon, mirrors the item's selected flag
 * as the checked state in the left menu ListView, and tags the row with its item.
 */
package com.galtelio.jonasapp.memberapp.Adapters;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.TextView;

import com.galtelio.jonasapp.R;
import com.galtelio.jonasapp.memberapp.Model.SideMenuItem;
import com.galtelio.jonasapp.shared.Managers.AppManager;

import java.util.List;

public class SideMenuListAdapter extends BaseAdapter {

    private LayoutInflater inflater;
    private List<SideMenuItem> items;
    /**
     * The row layout, inflated for every row that has no recycled view.
     */
    private int resource;

    public SideMenuListAdapter(Context context, int listItemResource, List<SideMenuItem> items) {

        inflater = (LayoutInflater) context.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
        resource = listItemResource;
        this.items = items;
    }

    @Override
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

        if (convertView == null) {

            convertView = inflater.inflate(resource, parent, false);
        }

        return bindData(convertView, position, parent);
    }

    public View bindData(View convertView, int position, ViewGroup parent) {

        // A null item leaves the view as it is, so a recycled view keeps its earlier content.
        if (items.get(position) == null) {

            return convertView;
        }

        SideMenuItem sideMenuItem = items.get(position);

        String iconFileName = sideMenuItem.getIcon();
        String titleText = sideMenuItem.getText();
        Boolean isSelected = sideMenuItem.getIsSelected();
        // The icon file name becomes a drawable name by lowercasing it and dropping ".png", for
        // example "Home.PNG" becomes "home". The name is then looked up in the package that owns
        // R.id.MenuItemIcon.
        Integer iconImageResourceID = convertView.getResources().getIdentifier(iconFileName.toLowerCase().replace(".png",""), "drawable", convertView.getResources().getResourcePackageName(R.id.MenuItemIcon));

        TextView titleTextView = (TextView)convertView.findViewById(R.id.MenuItemText);
        try {

            titleTextView.setTypeface(AppManager.getLeftMenuFont());
        }
        catch (Exception ex) {

            // Noting to do. Will show font on Android default.
        }

        ImageView iconImageView = (ImageView)convertView.findViewById(R.id.MenuItemIcon);

        titleTextView.setText(titleText);
        iconImageView.setImageResource(iconImageResourceID);

        ListView leftMenuListView = (ListView)parent.findViewById(R.id.LeftMenuList);

        // The checked state is set on every bind, so the list follows each item's flag, including
        // one cleared since the last bind.
        if (isSelected)  {

            leftMenuListView.setItemChecked(position, true);
        }
        else {

            leftMenuListView.setItemChecked(position, false);
        }

        // Lets code holding the row view get its SideMenuItem back through getTag.
        convertView.setTag(sideMenuItem);

        return convertView;
    }
}
