/*
 * Binds order summary section headers from items whose text is "seat|member", optionally followed
 * by a third pipe-separated part marking the chit owner. A seat value of "-1" selects a header
 * layout without a seat number field, and any other value is shown as a normalized integer. The
 * chit owner label is shown or removed per row, and a recycled row is reused only if it was
 * inflated for the same kind of header.
 */
package com.galtelio.jonasapp.staffapp.Adapters;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import com.galtelio.jonasapp.R;
import com.talneria.supersaiyan.SectionTitleAdapter;

public class ViewOrderSummarySectionTitleAdapter extends SectionTitleAdapter {

    /**
     * The two layouts getView picks from; within this class the layout given to either constructor
     * is only passed to the superclass and never inflated here.
     */
    private static final int LAYOUT_ID_ITEM_WITHOUT_SEATS = R.layout.view_order_summary_section_header_no_seats;
    private static final int LAYOUT_ID_ITEM_WITH_SEATS = R.layout.view_order_summary_section_header;
    private LayoutInflater inflater;
    private int layoutResId;

    public ViewOrderSummarySectionTitleAdapter(Context context)
    {
        super(context, R.layout.view_order_summary_section_header);
        inflater = (LayoutInflater) context.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
    }

    public ViewOrderSummarySectionTitleAdapter(Context context, int title_layoutResId)
    {
        super(context, title_layoutResId);

        inflater = (LayoutInflater) context.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
        layoutResId = title_layoutResId;
    }

    @Override
    public View getView(int position, View convertView, ViewGroup parent) {

        // Break apart the members and the seat number for each item
        String item = getItem(position).toString();
        // Unlike the prep option adapter, the pipe has no surrounding spaces. For "07|Member A|X"
        // the seat is "07", the member "Member A" and the length of 3 flags the chit owner; the
        // third part's content is never read. An item without a pipe throws on index 1.
        String[] itemDetails = item.split("[|]");
        String memberInfo = itemDetails[1];
        String seatNumber = itemDetails[0];
        boolean isChitOwner = itemDetails.length > 2;

        boolean layoutHasNoSeats = false;
        if(seatNumber.equals("-1")) {
            layoutHasNoSeats = true;
        }
        else {
            // Round-tripping through int strips leading zeros, so "07" shows as "7"; a value that
            // is not an integer throws NumberFormatException.
            seatNumber = Integer.toString(Integer.parseInt(seatNumber));
        }

        ViewHolder holder;
        // The layout is chosen when a row is inflated. A recycled view inflated for the other kind
        // of section (no seat number field, or one) is not reused.
        if(convertView == null || layoutHasNoSeats != (((ViewHolder) convertView.getTag()).headerTitle_seatNumber == null)) {
            holder = new ViewHolder();
            inflater = (LayoutInflater) getContext().getSystemService(Context.LAYOUT_INFLATER_SERVICE);
            if(layoutHasNoSeats) {
                convertView = inflater.inflate(LAYOUT_ID_ITEM_WITHOUT_SEATS, parent, false);
            }
            else {
                convertView = inflater.inflate(LAYOUT_ID_ITEM_WITH_SEATS, parent, false);
                holder.headerTitle_seatNumber = (TextView)convertView.findViewById(R.id.HeaderTitle_SeatNumberText);
            }

            holder.headerTitle_memberInfo = (TextView)convertView.findViewById(R.id.HeaderTitle_MemberInfoText);
            holder.headerTitle_chitOwnerDisplayText = (TextView)convertView.findViewById(R.id.HeaderTitle_MemberChitOwnerDisplayText);

            convertView.setTag(holder);
        }
        else {
            holder = (ViewHolder) convertView.getTag();
        }

        holder.headerTitle_memberInfo.setText(memberInfo);
        if(!layoutHasNoSeats) {
            holder.headerTitle_seatNumber.setText(seatNumber);
        }
        if(isChitOwner) {
            holder.headerTitle_chitOwnerDisplayText.setVisibility(View.VISIBLE);
        }
        else {
            holder.headerTitle_chitOwnerDisplayText.setVisibility(View.GONE);
        }

        return convertView;

    }

    private static class ViewHolder {
        TextView headerTitle_seatNumber;
        TextView headerTitle_memberInfo;
        TextView headerTitle_chitOwnerDisplayText;
    }

}
