/*
 * Shows each Seat as a row reading "Seat N - member info" and reflects the seat's selected flag in
 * two ways: the hosting list's checked state for that position and a check-circle icon left of the
 * text. getView inflates a row only when no recycled view is offered, caching its TextView in a
 * ViewHolder stored as the view's tag, and rebinds text and selection on every call.
 */
package com.galtelio.jonasapp.staffapp.Adapters;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ArrayAdapter;
import android.widget.ListView;
import android.widget.TextView;

import com.galtelio.jonasapp.R;
import com.galtelio.jonasapp.shared.Managers.AppManager;
import com.galtelio.jonasapp.staffapp.Model.Seat;

import java.util.List;

public class SeatSelectionListAdapter extends ArrayAdapter<Seat> {

    /**
     * Single row layout, used both for the ArrayAdapter constructor and for inflation in getView.
     */
    private static final int LAYOUT_ID_ITEM_UNSELECTED = R.layout.seat_selection_item;
    private LayoutInflater _inflater;
    private Context _context;

    public SeatSelectionListAdapter(Context context, List<Seat> objects) {
        super(context, LAYOUT_ID_ITEM_UNSELECTED, objects);

        _inflater = (LayoutInflater) getContext().getSystemService(Context.LAYOUT_INFLATER_SERVICE);
        _context = context;
    }

    @Override
    public View getView(int position, View convertView, ViewGroup parent) {

        ViewHolder holder;
        if(convertView == null) {
            holder = new ViewHolder();
            convertView = _inflater.inflate(LAYOUT_ID_ITEM_UNSELECTED, parent, false);
            holder.seatInfoText = (TextView) convertView.findViewById(R.id.SeatInfoText);

            convertView.setTag(holder);
        }
        else {
            holder = (ViewHolder) convertView.getTag();
        }

        Seat seat_item = getItem(position);
        String memberInfoString = seat_item.getMemberInfoWithMemberNumber();
        // The label uses the seat's own number rather than position + 1, so a seat numbered 4 at
        // position 0 reads "Seat 4 - " followed by the member text.
        int seatNumber = seat_item.getSeatNumber();
        boolean isSelected = seat_item.getIsSelected();

        // Set text
        holder.seatInfoText.setText("Seat " +seatNumber+ " - " +memberInfoString);

        // Check the row if the seat is selected
        ListView seatInfoList = (ListView) parent.findViewById(R.id.SeatInfoList);
        // Both branches set the checked state and the drawable because a recycled row may still
        // carry the icon of the seat it showed before.
        if(isSelected == true) {
            seatInfoList.setItemChecked(position, true);
            holder.seatInfoText.setCompoundDrawablesWithIntrinsicBounds(R.drawable.ic_check_circle_drawable, 0, 0, 0);
            holder.seatInfoText.setCompoundDrawablePadding(AppManager.dp2px(10));
        }
        else {
            seatInfoList.setItemChecked(position, false);
            holder.seatInfoText.setCompoundDrawablesWithIntrinsicBounds(0, 0, 0, 0);
        }

        return convertView;

    }

    private static class ViewHolder {
        TextView seatInfoText;
    }

}
