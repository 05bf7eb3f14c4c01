/*
 * Lists the seats of a table as rows showing a 1-based seat number, the member text and, for the
 * chit owner, a separator and owner label. Each row can carry a change member button and a switch
 * seats button, both governed by flags read once from the shared POSManager in the constructor. A
 * click writes the row's position to POSManager.selectedSeatKey before starting
 * MemberLookupActivity or SeatSelectionActivity with a CATEGORY extra naming the action.
 */
package com.galtelio.jonasapp.staffapp.Adapters;

import android.content.Context;
import android.content.Intent;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ArrayAdapter;
import android.widget.Button;
import android.widget.TextView;

import com.galtelio.jonasapp.R;
import com.galtelio.jonasapp.staffapp.Activities.MemberLookupActivity;
import com.galtelio.jonasapp.staffapp.Activities.SeatSelectionActivity;
import com.galtelio.jonasapp.staffapp.Managers.POSManager;
import com.galtelio.jonasapp.staffapp.Model.Seat;

import java.util.List;

public class ViewTableSummary_SeatsListAdapter extends ArrayAdapter<Seat> {

    private static final int LAYOUT_ID_ITEM_UNSELECTED = R.layout.view_table_summary_seat_item;
    private Context _context;
    boolean _isSingleMemberInChit;
    boolean _allowChangingMember;

    public ViewTableSummary_SeatsListAdapter(Context context, List<Seat> objects) {
        super(context, LAYOUT_ID_ITEM_UNSELECTED, objects);
        _context = context;

        // Read once at construction, so a later change to these POS settings reaches the rows only
        // through a new adapter.
        POSManager posManager = POSManager.getSharedInstance();
        _isSingleMemberInChit = posManager.isSingleMemberInChit();
        _allowChangingMember = posManager.allowChangingMemberInChit();
    }

    @Override
    public View getView(final int position, View convertView, ViewGroup parent) {

        ViewHolder holder;
        if(convertView == null) {
            holder = new ViewHolder();
            LayoutInflater inflater = (LayoutInflater) getContext().getSystemService(Context.LAYOUT_INFLATER_SERVICE);
            convertView = inflater.inflate(LAYOUT_ID_ITEM_UNSELECTED, parent, false);
            holder.memberInfoText = (TextView) convertView.findViewById(R.id.MemberInfoText);
            holder.seatNumberText = (TextView) convertView.findViewById(R.id.SeatNumberText);
            holder.seatInfoSeparator = (TextView) convertView.findViewById(R.id.Separator_SeatInfo);
            holder.chitOwnerDisplayText = (TextView) convertView.findViewById(R.id.ChitOwnerDisplayText);
            holder.changeMemberButton = (Button) convertView.findViewById(R.id.ChangeMemberButton);
            holder.switchSeatsButton = (Button) convertView.findViewById(R.id.SwitchSeatsButton);

            convertView.setTag(holder);
        }
        else {
            holder = (ViewHolder) convertView.getTag();
        }

        Seat seat_item = getItem(position);
        String memberInfoString = seat_item.getMemberInfoWithMemberNumber();
        boolean isChitOwner = seat_item.getIsChitOwnerStatus();

        // Set text
        holder.memberInfoText.setText(memberInfoString);
        // The number shown is the row position plus one, not the Seat's stored seat number, so the
        // third row reads "3" whatever seat it holds.
        holder.seatNumberText.setText(Integer.toString(position + 1));

        // Separator and label are toggled together in both branches so a recycled row that showed
        // a chit owner does not keep them visible for an ordinary seat.
        if(isChitOwner) {
            holder.seatInfoSeparator.setVisibility(View.VISIBLE);
            holder.chitOwnerDisplayText.setVisibility(View.VISIBLE);
        }
        else {
            holder.seatInfoSeparator.setVisibility(View.GONE);
            holder.chitOwnerDisplayText.setVisibility(View.GONE);
        }

        // Show or hide the change member button based on the POSSettings
        if(isChitOwner && _allowChangingMember) {
            holder.changeMemberButton.setVisibility(View.VISIBLE);
            holder.changeMemberButton.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View view) {
                    // position is the zero-based row index, so the row labelled "3" stores 2. The
                    // listener is replaced on every bind because it captures this position, and a
                    // recycled row would otherwise act on the seat it showed earlier.
                    POSManager.getSharedInstance().selectedSeatKey = position;
                    Intent changeMemberIntent = new Intent(_context, MemberLookupActivity.class);
                    changeMemberIntent.putExtra("CATEGORY", "Change Chit Owner");
                    _context.startActivity(changeMemberIntent);
                }
            });
        }
        // If the seat isn't the chit owner and the setting has been set to change the user, then allow the change
        else if(!isChitOwner && _allowChangingMember) {
            holder.changeMemberButton.setVisibility(View.VISIBLE);
            holder.changeMemberButton.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View view) {
                    POSManager.getSharedInstance().selectedSeatKey = position;
                    Intent changeMemberIntent = new Intent(_context, MemberLookupActivity.class);
                    changeMemberIntent.putExtra("CATEGORY", "Change Member");
                    _context.startActivity(changeMemberIntent);
                }
            });

        }
        else {
            // Hide the change member button
            holder.changeMemberButton.setVisibility(View.GONE);
        }

        // Show or hide the swap seat button based on the POSSettings
        if(!_isSingleMemberInChit) {
            holder.switchSeatsButton.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View view) {
                    POSManager.getSharedInstance().selectedSeatKey = position;
                    Intent orderSeatIntent = new Intent(_context, SeatSelectionActivity.class);
                    orderSeatIntent.putExtra("CATEGORY", "Switch Seats");
                    _context.startActivity(orderSeatIntent);
                }
            });
        }
        // If single member in chit, then remove the button
        else {
            holder.switchSeatsButton.setVisibility(View.GONE);
        }

        return convertView;
    }

    private static class ViewHolder {
        TextView memberInfoText;
        TextView seatNumberText;
        TextView seatInfoSeparator;
        TextView chitOwnerDisplayText;
        Button changeMemberButton;
        Button switchSeatsButton;
    }

}
