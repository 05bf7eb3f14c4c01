/*
 * Backs a club search drop-down: it keeps copies of all clubs and of the preferred clubs, and its
 * filter builds the list of clubs whose names match the typed text. performFiltering picks the
 * source list and collects matches, then publishResults replaces the adapter's items with those
 * matches, or with a single "No Results Found" string when nothing matches. getView and isEnabled
 * then treat Club items as selectable two-line rows and any other item as a grey, centred,
 * disabled message.
 */
package com.galtelio.jonasapp.shared.Adapters;

import android.content.Context;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ArrayAdapter;
import android.widget.Filter;
import android.widget.TextView;

import com.galtelio.jonasapp.R;
import com.galtelio.jonasapp.shared.Managers.AppManager;
import com.galtelio.jonasapp.shared.Model.Club;

import java.util.ArrayList;
import java.util.List;

public class ClubListArrayAdapter extends ArrayAdapter {

    /**
     * A new list on every filter pass, handed out as the filter result, so a later search never
     * changes a result that publishResults is still to show.
     */
    private ArrayList<Club> mSuggestions = new ArrayList<>();

    /**
     * Full search source, kept apart from the adapter's displayed items, which publishResults
     * clears and refills on each search.
     */
    private ArrayList<Club> mClubList;
    /**
     * Searched instead of mClubList only when the typed text is empty and this list has at least
     * one club.
     */
    private ArrayList<Club> mPreferredClubList;
    private LayoutInflater mLayoutInflater;
    private int mViewResourceId;

    public ClubListArrayAdapter(Context context, int textViewResourceId,
                                List<Club> listOfClubs, List<Club> listOfPreferredClubs) {
        super(context, textViewResourceId, listOfClubs);

        this.mClubList = new ArrayList<>(listOfClubs.size());
        mClubList.addAll(listOfClubs);

        mPreferredClubList = new ArrayList<>(listOfPreferredClubs.size());
        mPreferredClubList.addAll(listOfPreferredClubs);

        this.mLayoutInflater = (LayoutInflater) getContext().getSystemService(Context.LAYOUT_INFLATER_SERVICE);
        this.mViewResourceId = textViewResourceId;
    }

    @Override
    public View getView(int position, View convertView, ViewGroup parent) {
        View view;


        // Reuses a recycled row when the list supplies one; inflating happens only for new rows.
        if (convertView == null) {
            view = mLayoutInflater.inflate(mViewResourceId, null);
        } else {
            view = convertView;
        }

        // Bottom padding given to the name when it is the only visible line, so single-line rows
        // keep some space below; two-line rows set it to 0 instead.
        int bottomPaddingOfSuggestionName = AppManager.dp2px(10);

        TextView clubName = (TextView) view.findViewById(R.id.AutoCompleteSuggestionsText);
        TextView clubLocation = (TextView) view.findViewById(R.id.AutoCompleteSuggestionsDetailText);

        Object object = getItem(position);

        // The only non-Club item this adapter adds itself is the "No Results Found" placeholder
        // from publishResults.
        if (object instanceof Club) {
            Club club = (Club) object;

            String clubNameDisplay = club.getName();
            String clubLocationDisplay = generateClubLocationDisplayOnList(club);

            // If there is a location to display show other wise just display the club name.
            if (clubLocationDisplay.isEmpty()) {
                clubLocation.setVisibility(View.GONE);

                clubName.setTextColor(getContext().getResources().getColor(R.color.LoginPageDropdownItemFontColor));
                clubName.setPadding(clubName.getPaddingLeft(), clubName.getPaddingTop(),
                        clubName.getCompoundPaddingRight(), bottomPaddingOfSuggestionName);

            } else {
                clubLocation.setVisibility(View.VISIBLE);

                clubName.setTextColor(getContext().getResources().getColor(R.color.LoginPageDropdownItemFontColor));
                clubName.setPadding(clubName.getPaddingLeft(), clubName.getPaddingTop(),
                        clubName.getCompoundPaddingRight(), 0);

                clubLocation = (TextView) view.findViewById(R.id.AutoCompleteSuggestionsDetailText);
                clubLocation.setText(clubLocationDisplay);
            }

            clubName.setText(clubNameDisplay);
            clubName.setGravity(Gravity.LEFT);

        } else {
            // When the item isn't a Club set the font color to Grey and display the item's string
            clubLocation.setVisibility(View.GONE);

            // Grey, centred text marks the placeholder row, which isEnabled also makes
            // unselectable.
            clubName.setTextColor(getContext().getResources().getColor(R.color.colorGrey));
            clubName.setPadding(clubName.getPaddingLeft(), clubName.getPaddingTop(),
                    clubName.getCompoundPaddingRight(), bottomPaddingOfSuggestionName);

            String displayString = this.getItem(position).toString();
            clubName.setText(displayString);
            clubName.setGravity(Gravity.CENTER);
        }

        return view;
    }

    @Override
    public Filter getFilter() {
        return mFilter;
    }

    @Override
    public boolean areAllItemsEnabled() {
        // Tells the list that some rows, the non-Club placeholder, are disabled, so isEnabled is
        // asked per row.
        return false;
    }

    @Override
    public boolean isEnabled(int position) {
        Object object = getItem(position);

        // Only real clubs can be picked; the placeholder row cannot be tapped.
        if (object instanceof Club) {
            return true;
        } else {
            return false;
        }

    }

    @Override
    public int getCount() {
        return super.getCount();
    }

    // Helper Methods

    private String generateClubLocationDisplayOnList(Club club) {
        // Builds "state, country" from whichever parts are non-empty. For example state "Ontario"
        // and country "Canada" give "Ontario, Canada", an empty state with "Canada" gives
        // "Canada", and two empty parts give "", which makes getView hide the detail line.
        String locationDisplay = "";
        String state;
        String country;

        if (club == null) {
            return "";
        }

        state = club.getState();
        country = club.getCountry();

        // State and country must be non-null, since isEmpty is called on them directly.
        if (!state.isEmpty()) {
            locationDisplay = state;
        }
        if (!country.isEmpty()) {
            // If we have a location come up with a comma separated string.
            if (!locationDisplay.isEmpty()) {
                locationDisplay = locationDisplay + ", " + country;
            } else {
                // no state but at least what country we're located in.
                locationDisplay = country;
            }

        }

        return locationDisplay;
    }

    /**
     * Search filter returned by getFilter; performFiltering builds the matches and publishResults
     * shows them.
     */
    private Filter mFilter = new Filter() {
        @Override
        public CharSequence convertResultToString(Object resultValue) {
            String clubName = "";

            // Gives the text shown in the input when a suggestion is chosen: the club name, or the
            // item's own string for the placeholder.
            if (resultValue instanceof Club) {
                clubName = ((Club) resultValue).getName();
            } else {
                clubName = resultValue.toString();
            }

            return clubName;
        }

        @Override
        protected FilterResults performFiltering(CharSequence constraint) {
            FilterResults filterResults = new FilterResults();
            List<Club> clubsListToSearchUsing;

            // A null constraint leaves the results empty with count 0, so publishResults shows the
            // placeholder.
            if (constraint != null) {
                mSuggestions = new ArrayList<>();

                // If the user hasn't entered anything yet, only display their preferred clubs (when there are any)
                boolean userEnteredNoFilterParameters = !(constraint.toString().length() > 0);
                // With empty text every name contains "", so the loop below keeps every club of
                // the chosen list, giving all preferred clubs when there are any.
                if (userEnteredNoFilterParameters) {
                    if (mPreferredClubList.size() > 0) {
                        clubsListToSearchUsing = mPreferredClubList;
                    } else {
                        clubsListToSearchUsing = mClubList;
                    }
                } else {
                    clubsListToSearchUsing = mClubList;
                }

                int clubCount = clubsListToSearchUsing.size();
                for (int index = 0; index < clubCount; index++) {
                    Club club = clubsListToSearchUsing.get(index);

                    String clubName = club.getName();
                    String searchParameter = constraint.toString();

                    // If the club's name contains what the user wants to search add it to the array of objects to display
                    if (clubName.toLowerCase().contains(searchParameter.toLowerCase())) {
                        mSuggestions.add(club);
                    }
                }

                filterResults.values = mSuggestions;
                filterResults.count = mSuggestions.size();
            }

            return filterResults;
        }

        @Override
        protected void publishResults(CharSequence constraint, FilterResults results) {
            // Clears the shown items first so old matches never stay next to new ones.
            clear();
            if (results != null && results.count > 0) {
                addAll((ArrayList<Club>) results.values);
            } else {
                // Placeholder item shown when no club matched; getView and isEnabled handle it as
                // a non-Club row.
                add("No Results Found");
            }
            notifyDataSetChanged();
        }
    };
}
