/*
 * Lists the staff member's chits, with a table-number layout for chits that have a table. Each row
 * shows the owner, a coloured send-status marker, the chit number and an amount, and can show a
 * retry warning. Unsent chits show the subtotal and "Not Assigned"; chits sent to the back office
 * show their number and balance. For sent chits, the retry warning is read from the matching entry
 * in POSManager.savedChitList. A search filter matches against a private copy of the full list,
 * and refreshItems restores that copy.
 */
package com.galtelio.jonasapp.staffapp.Adapters;

import android.content.Context;
import android.text.TextUtils;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ArrayAdapter;
import android.widget.Filter;
import android.widget.TextView;

import com.galtelio.jonasapp.R;
import com.galtelio.jonasapp.staffapp.Managers.POSConnectivityManager;
import com.galtelio.jonasapp.staffapp.Managers.POSManager;
import com.galtelio.jonasapp.staffapp.Model.ChitEntry;

import java.util.ArrayList;
import java.util.List;

import org.apache.commons.collections4.IterableUtils;
import org.apache.commons.collections4.functors.EqualPredicate;

public class MyChitsListAdapter extends ArrayAdapter<ChitEntry> {
    /**
     * A table number of 0 selects the layout without tables (type 1); any other table number
     * selects the layout with a table number field (type 0).
     */
    private static final int LAYOUT_ID_ITEM_WITHOUT_TABLES = R.layout.my_chits_without_tables_item;
    private static final int LAYOUT_ID_ITEM_WITH_TABLES = R.layout.my_chits_with_tables_item;
    private Context _context;
    /**
     * Copy of the constructor's list. The filter searches this copy and refreshItems reloads from
     * it, so clearing the shown list does not lose chits.
     */
    private ArrayList<ChitEntry> _items;
    private SearchChitFilter searchChitFilter = new SearchChitFilter();
    private ArrayList<ChitEntry> _searchResults = new ArrayList<>();

    public MyChitsListAdapter(Context context, List<ChitEntry> chitList) {
        super(context, LAYOUT_ID_ITEM_WITH_TABLES, chitList);

        _context = context;
        _items = new ArrayList<>(chitList.size());
        _items.addAll(chitList);
    }

    @Override
    public Filter getFilter() {
        return searchChitFilter;
    }

    /**
     * Puts back every chit after a search has narrowed the list.
     */
    public void refreshItems() {
        if(_items != null) {
            this.clear();
            this.addAll(_items);
        }
    }

    /**
     * chitTableNumberText is only bound for the with-tables layout and is null in the other one.
     */
    private static class ViewHolder {
        TextView chitTableNumberText;
        TextView chitOwnerText;
        TextView chitNumberText;
        TextView chitTotalPriceText;
        TextView chitSentStatusText;
        TextView chitRetry;
    }

    @Override
    public View getView(int position, View convertView, ViewGroup parent) {
        // The recycled convertView has the same type as this position, because two view types are
        // declared.
        final int type = getItemViewType(position);

        final ViewHolder holder;

        View rowView = convertView;
        // reuse views
        if (rowView == null) {
            holder = new ViewHolder();
            LayoutInflater inflater = (LayoutInflater) getContext().getSystemService(Context.LAYOUT_INFLATER_SERVICE);

            if (type == 0) {
                rowView = inflater.inflate(LAYOUT_ID_ITEM_WITH_TABLES, parent, false);
                holder.chitTableNumberText = rowView.findViewById(R.id.ChitTableNumber);
            } else {
                rowView = inflater.inflate(LAYOUT_ID_ITEM_WITHOUT_TABLES, parent, false);
            }

            holder.chitSentStatusText = rowView.findViewById(R.id.ChitSentStatus);
            holder.chitOwnerText = rowView.findViewById(R.id.ChitOwnerText);
            holder.chitNumberText = rowView.findViewById(R.id.ChitNumber);
            holder.chitTotalPriceText = rowView.findViewById(R.id.ChitTotal);
            holder.chitRetry = rowView.findViewById(R.id.ChitRetry);

            rowView.setTag(holder);
        } else {
            holder = (ViewHolder) rowView.getTag();
        }

        ChitEntry chitEntry = getItem(position);
        int tableNumber = chitEntry.getTableNumber();
        String chitOwner = chitEntry.getChitOwner();
        String memberNumber = chitEntry.getMemberNumber();
        String chitNumber = chitEntry.getChitNumber();
        int chitSentStatus = chitEntry.getChitSentStatus();

        // Only type 0 holders have a table number field, so the table text is set only for them.
        if (type == 0) {
            holder.chitTableNumberText.setText(Integer.toString(tableNumber));
        }

        // With a member number the row shows "1234 - <owner>". With a null or empty member number,
        // TextUtils.isEmpty is true and only the owner is shown.
        if(TextUtils.isEmpty(memberNumber)) {
            holder.chitOwnerText.setText(chitOwner);
        } else {
            holder.chitOwnerText.setText(memberNumber + " - " + chitOwner);
        }

        // This single check decides the status colour, the number text, which amount is shown, and
        // where the retry counters are read from.
        boolean hasChitBeenSentToBackOffice = POSManager.getSharedInstance().hasChitBeenSentToBackOffice(chitEntry);
        double totalAmount;

        if (!hasChitBeenSentToBackOffice) { //Chit is currently active
            //Unsent status
            holder.chitSentStatusText.setBackgroundResource(R.drawable.view_order_summary_unsent_status_shape);
            holder.chitNumberText.setText("Not Assigned");

            totalAmount = POSManager.getConvertedAmountOrPrice(chitEntry.getSubtotal());
        } else {
            //Sent status
            if(chitSentStatus == ChitEntry.CHIT_SENT_STATUS_PARTIALLY_SENT) { //Partially Sent
                holder.chitSentStatusText.setBackgroundResource(R.drawable.view_order_summary_partially_sent_status_shape);
            } else { //Fully Sent
                holder.chitSentStatusText.setBackgroundResource(R.drawable.view_order_summary_sent_status_shape);
            }

            //Chit number
            holder.chitNumberText.setText(chitNumber);

            //Chit balance
            totalAmount = POSManager.getConvertedAmountOrPrice(chitEntry.getBalance());
        }

        // Example: a total of 18.5 is shown as "18.50".
        holder.chitTotalPriceText.setText(String.format("%.2f", totalAmount));

        // For sent chits the retry counters are read from the matching entry in savedChitList,
        // found through equals(). If there is no match, the warning is hidden.
        if(!hasChitBeenSentToBackOffice) {
            checkForChitRetry(chitEntry, holder);
        } else {
            //Look up the saved copy of this chit
            ChitEntry activeChit = IterableUtils.find(POSManager.getSharedInstance().savedChitList, new EqualPredicate<>(chitEntry));
            if(activeChit != null) {
                checkForChitRetry(activeChit, holder);
            } else {
                holder.chitRetry.setVisibility(View.GONE);
            }
        }

        return rowView;
    }

    /**
     * Shows the warning only when the retry count is strictly greater than
     * POSConnectivityManager.NO_OF_RETRY; a count equal to it stays hidden. Visibility is set on
     * both branches so a recycled row does not keep an old warning.
     */
    private void checkForChitRetry(ChitEntry chitEntry, ViewHolder holder) {
        if(chitEntry.getNoOfRetry() > POSConnectivityManager.NO_OF_RETRY) {
            holder.chitRetry.setVisibility(View.VISIBLE);
            // The message depends on whether an offline settlement was tried: if so, staff are
            // asked to settle manually; otherwise they are asked to resend.
            if(chitEntry.getIsOfflineSettlementAttempted()) {
                holder.chitRetry.setText("Please open this and settle manually, otherwise the settlement will never be received by Point of Sale.");
            } else {
                holder.chitRetry.setText("Please open this chit and resend manually, otherwise it will never hit POS.");
            }
        } else {
            holder.chitRetry.setVisibility(View.GONE);
        }
    }

    /**
     * Only a table number of exactly 0 gives type 1; every other value, including a negative one,
     * gives type 0.
     */
    @Override
    public int getItemViewType(int position) {
        ChitEntry item = getItem(position);
        if (item.getTableNumber() == 0) {
            return 1;
        } else {
            return 0;
        }
    }

    @Override
    public int getViewTypeCount() {
        return 2;
    }

    private class SearchChitFilter extends Filter {

        @Override
        protected FilterResults performFiltering(CharSequence constraint) {
            // A null constraint leaves the results empty, so publishResults clears the list.
            FilterResults filterResults = new FilterResults();
            if (constraint != null) {
                // A new list each pass, so publishResults never reads a list being refilled.
                _searchResults = new ArrayList<>();
                List<ChitEntry> tempList = _items;

                // numeric queries match numbers and amounts, others match owner name and amount
                String filterMatch = constraint.toString().toLowerCase();
                // A query made only of digits searches member, table and chit numbers plus the
                // amount. Any other query, including one with a decimal point such as "12.5",
                // searches the owner name and the amount.
                boolean isConstraintNumber = TextUtils.isDigitsOnly(filterMatch);
                for (int i = 0, l = tempList.size(); i < l; i++) {
                    ChitEntry chitEntry = tempList.get(i);
                    String chitOwnerName = chitEntry.getChitOwner();
                    // Member number, owner name and chit number must be non-null for the branches
                    // that use them, because they are called on directly.
                    String memberNumber = chitEntry.getMemberNumber().trim();
                    String chitNumber = chitEntry.getChitNumber();
                    int tableNumber = chitEntry.getTableNumber();
                    double totalAmount;

                    // Uses the same subtotal or balance rule as getView, so the amount searched is
                    // the amount the row shows.
                    if (!POSManager.getSharedInstance().hasChitBeenSentToBackOffice(chitEntry)) { //Chit is currently active
                        totalAmount = POSManager.getConvertedAmountOrPrice(chitEntry.getSubtotal());
                    } else {
                        //Sent status
                        //Chit balance
                        totalAmount = POSManager.getConvertedAmountOrPrice(chitEntry.getBalance());
                    }

                    boolean isChitOwnerNameContains = false;
                    boolean isChitNumberContains = false;
                    boolean isMemberNumberContains = false;
                    boolean isTableNumberContains = false;
                    boolean isTotalAmountContains = false;
                    if(isConstraintNumber) {
                        isMemberNumberContains = memberNumber.contains(filterMatch);
                        isTableNumberContains = Integer.toString(tableNumber).contains(filterMatch);
                        isChitNumberContains = chitNumber.contains(filterMatch);
                        // Digit queries match Double.toString output. Example: a total of 12.5
                        // becomes "12.5", so "125" matches, but "1250" does not, even though the
                        // row shows "12.50".
                        isTotalAmountContains = Double.toString(totalAmount).contains(filterMatch);
                    } else {
                        isChitOwnerNameContains = chitOwnerName.toLowerCase().contains(filterMatch);
                        // Text queries match the two-decimal form instead, so "12.50" matches a
                        // total of 12.5.
                        isTotalAmountContains = String.format("%.2f", totalAmount).toLowerCase().contains(filterMatch);
                    }

                    // A chit is added at most once, because the two conditions are exclusive on
                    // isConstraintNumber.
                    if (isConstraintNumber && (isChitNumberContains || isMemberNumberContains || isTableNumberContains || isTotalAmountContains)) {
                        _searchResults.add(chitEntry);
                    } else if(!isConstraintNumber && (isChitOwnerNameContains || isTotalAmountContains)) {
                        _searchResults.add(chitEntry);
                    }
                }
                filterResults.values = _searchResults;
                filterResults.count = _searchResults.size();
                Log.d("MyChitsListAdapter", "searchhh results.count:" + filterResults.count + "|");
                Log.d("MyChitsListAdapter", "searchhh _items.size():" + _items.size() + "|");
            }
            return filterResults;
        }

        @Override
        protected void publishResults(CharSequence constraint, FilterResults results) {
            // The list is cleared first so that a search with no matches shows an empty list.
            clear();
            if (results != null && results.count > 0) {
                addAll((ArrayList<ChitEntry>) results.values);
            }
            notifyDataSetChanged();
        }
    }
}
