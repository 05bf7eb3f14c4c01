/*
 * Binds a list of Notification objects to rows showing title, text, a short created date and a
 * link icon for url notifications. getView inflates the constructor's row layout only when no view
 * is recycled. For non-null entries, bindData refills every field each time, so a reused row
 * doesn't keep another notification's data.
 */
package com.galtelio.jonasapp.memberapp.Adapters;

import android.content.Context;
import android.content.res.Resources;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.TextView;

import com.galtelio.jonasapp.R;
import com.galtelio.jonasapp.memberapp.Model.Notification;
import com.galtelio.jonasapp.shared.Managers.AppManager;

import java.util.Date;
import java.util.List;

public class NotificationsListAdapter extends BaseAdapter {

    private List<Notification> items;
    private LayoutInflater inflater;
    private int resource;


    public NotificationsListAdapter(Context context, int listItemResource, List<Notification> theItems) {
        inflater = (LayoutInflater)context.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
        resource = listItemResource;
        items = theItems;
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

        return bindData(convertView, position, parent);
    }

    public View bindData(View convertView, int position, ViewGroup parent) {

        // A null entry returns the row as it is, without setting any field.
        if (items.get(position) == null)
            return convertView;

        Notification notification = items.get(position);

        String title = notification.getTitle();
        String text = notification.getText();
        String type = notification.getType();
        Date date = notification.getDateCreated();

        TextView mNotificationTitle = (TextView) convertView.findViewById(R.id.NotificationTitleText);
        mNotificationTitle.setText(title);

        TextView mNotificationText = (TextView) convertView.findViewById(R.id.NotificationContentText);
        mNotificationText.setText(text);

        TextView mNotificationDate = (TextView) convertView.findViewById(R.id.NotificationDateCreatedText);
        // The date is formatted through AppManager with the pattern MMM dd.
        mNotificationDate.setText(AppManager.convertDateToString(date, "MMM dd"));

        Resources resources = convertView.getResources();
        // Looks up the drawable named link by name, in the package that owns the
        // NotificationLinkIcon id, rather than through R.drawable. getIdentifier gives 0 when no
        // such drawable exists.
        Integer linkIconID = resources.getIdentifier("link", "drawable", resources.getResourcePackageName(R.id.NotificationLinkIcon));

        // Set the small link icon if type is "url"
        ImageView mNotificationLinkIcon = (ImageView) convertView.findViewById(R.id.NotificationLinkIcon);
        // type must be non-null here, and equals is case-sensitive, so only the exact string url
        // shows the icon. Resource 0 clears the icon, which is needed because a recycled row may
        // still show an earlier link icon.
        if (type.equals("url"))
            mNotificationLinkIcon.setImageResource(linkIconID);
        else
            mNotificationLinkIcon.setImageResource(0);

        return convertView;
    }
}
