/*
 * Feeds a fixed-size list for a photo-and-description form whose rows read the current selection
 * from AppManager on every bind. Position 0 shows the selected photo or a placeholder, and
 * position 1 is a text row whose label switches between adding and updating. Position 2 is an
 * empty spacer layout, and position 3 shows the description or a prompt. Positions 1 and 3 share
 * the text layout, while 0 and 2 have their own view types, so a recycled view always has the
 * layout its position binds.
 */
package com.galtelio.jonasapp.memberapp.Adapters;

import android.app.Activity;
import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.TextView;

import com.galtelio.jonasapp.R;
import com.galtelio.jonasapp.shared.Managers.AppManager;

public class AddPhotoListAdapter extends BaseAdapter {

    private LayoutInflater inflater;
    /**
     * Row count given by the caller; bindData fills only positions 0 to 3, so any higher position
     * gets the text layout with no text set.
     */
    private Integer itemsCount;


    public AddPhotoListAdapter(Activity currentActivity, Integer count) {
        inflater = (LayoutInflater)currentActivity.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
        itemsCount = count;
    }

    @Override
    public int getCount() {
        return itemsCount;
    }

    @Override
    public Object getItem(int position) {
        return null;
    }

    @Override
    public long getItemId(int position) {
        return position;
    }

    @Override
    public int getViewTypeCount() {
        // Three layouts: image, empty spacer and text row. getItemViewType must return values from
        // 0 to 2 for ListView recycling to work.
        return 3;
    }

    @Override
    public int getItemViewType(int position) {
        if (position == 0) {
            return 0;
        }
        else if (position == 2) {
            return 1;
        }
        else {
            return 2;
        }
    }

    @Override
    public boolean isEnabled(int position) {
        return true;
    }

    @Override
    public boolean areAllItemsEnabled() {
        return false;
    }

    @Override
    public View getView(int position, View convertView, ViewGroup parent) {

        // A recycled view is reused as-is; its type already matches this position because of
        // getItemViewType.
        if (convertView == null) {
            int type = getItemViewType(position);

            if (type == 0) {
                convertView = inflater.inflate(R.layout.photo_imageview_item, parent, false);
            } else if (type == 1) {
                convertView = inflater.inflate(R.layout.photo_empty_item, parent, false);
            } else {
                convertView = inflater.inflate(R.layout.photo_item, parent, false);
            }
        }

        return bindData(convertView, position);
    }

    public View bindData(View convertView, int position) {

        if (position == 0) {
            ImageView mImageView = (ImageView) convertView.findViewById(R.id.PhotoItemImage);

            // The photo comes from the selected 311 mapping and is re-read on each bind, so the
            // row reflects the latest selection when the list redraws.
            if (AppManager.hasSelected311Photo())
                mImageView.setImageBitmap(AppManager.getSelected311Mapping().getPhoto());
            else
                mImageView.setImageResource(R.drawable.report_placeholder);
        }
        else if (position == 1) {
            TextView mTextView = (TextView) convertView.findViewById(R.id.PhotoItem);

            if (AppManager.hasSelected311Photo())
                mTextView.setText("Update Photo");
            else
                mTextView.setText("Add Photo (Optional)");

            // If the font can't be loaded, the exception is dropped and the default typeface
            // stays.
            try {
                mTextView.setTypeface(AppManager.get311Font());
            } catch (Exception ex) { }
        }
        else if (position == 2) {
        }
        else if (position == 3) {
            TextView mTextView = (TextView) convertView.findViewById(R.id.PhotoItem);

            // Each newline becomes a space, so a description typed on two lines, Deep and pothole,
            // shows as Deep pothole on one line.
            if (AppManager.hasSelected311Description())
                mTextView.setText(AppManager.getSelected311Mapping().getDescription().replaceAll("\n", " "));
            else
                mTextView.setText("Problem Description");

            try { mTextView.setTypeface(AppManager.get311Font()); } catch (Exception ex) { }
        }

        return convertView;
    }
}
