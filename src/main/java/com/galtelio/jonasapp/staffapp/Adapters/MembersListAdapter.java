package com.galtelio.jonasapp.staffapp.Adapters;

import android.content.Context;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ArrayAdapter;
import android.widget.Filter;
import android.widget.TextView;

import com.galtelio.jonasapp.R;
import com.galtelio.jonasapp.staffapp.Model.Member;

import java.util.ArrayList;
import java.util.Collections;
import java.util.Comparator;
import java.util.List;

/**
 * Shows members as "number - Last, Title First, Suffix" and filters them through
 * SearchMemberFilter against a private copy of the original list.
 */
public class MembersListAdapter extends ArrayAdapter<Member>
{
    /**
     * Stores a reference to the SearchMemberFilter.
     */
    private SearchMemberFilter searchMemberFilter = new SearchMemberFilter();

    /**
     * Array List which stores the results of performFiltering for publishResults to populate.
     */
    private ArrayList<Member> _searchResults = new ArrayList<Member>();

    /**
     * Array List which stores all of the items being used to display the list.
     */
    private ArrayList<Member> _items;

    private static final int LAYOUT_ID = R.layout.member_lookup_item;

    public MembersListAdapter(Context context, List<Member> items)
    {
        super(context, LAYOUT_ID, items);

        // Make a copy of the list so that when they filter it, we can refill it.
        _items = new ArrayList<Member>(items.size());
        // The copy stays separate from ArrayAdapter's own list, which filtering clears and
        // refills. Without it, a narrowed search could not be widened again.
        _items.addAll(items);
    }

    @Override
    public Filter getFilter()
    {
        return this.searchMemberFilter;
    }

    /**
     * Refresh the items in the adapter to the original list of items
     */
    public void refreshItems()
    {
        // This restores every cached member, undoing any filter. The list order is the original
        // order, not the last-name sort the filter applies.
        if (_items != null)
        {
            // Clear the items from ArrayAdapter, which clears the list.
            clear();

            // Add the cached items list to the adapter.
            addAll(_items);
        }
    }

    @Override
    public View getView(int position, View convertView, ViewGroup parent)
    {
        // Declare a LayoutInflater, and get the view that will be populated.
        View returnView = convertView;

        if (returnView == null)
        {
            // Declare the inflator which will transform the xml layout into a view.
            LayoutInflater inflater = (LayoutInflater)getContext().getSystemService(Context.LAYOUT_INFLATER_SERVICE);
            returnView = inflater.inflate(LAYOUT_ID, parent, false);
        }

        Member currentItem = getItem(position);

        // Get the member's:
        String memberNumber = currentItem.getMemberNumber().trim();
        String firstName = currentItem.getFirstName();
        String lastName = currentItem.getLastName();
        String title = currentItem.getTitle();
        String suffix = currentItem.getSuffix();
        // The string always starts as "number -". Each later part checks endsWith("-") to decide
        // between " " and ", ". For example, number 42 with last name Smith and first name Ann
        // gives "42 - Smith, Ann".
        String memberInfo = memberNumber + " -";

        // Check if there is a last name.
        if (!TextUtils.isEmpty(lastName))
        {
            memberInfo += " " + lastName;
        }

        // Check if there is a title.
        if (!TextUtils.isEmpty(title))
        {
            if (memberInfo.endsWith("-"))
            {
                memberInfo += " " + title;
            }
            else
            {
                memberInfo += ", " + title;
            }
        }

        // Check if there is a first name.
        if (!TextUtils.isEmpty(firstName))
        {
            // After a title, the first name joins with a space, so "Smith, Dr John" appears rather
            // than "Smith, Dr, John".
            if (memberInfo.endsWith("-") || !TextUtils.isEmpty(title))
            {
                memberInfo += " " + firstName;
            }
            else
            {
                memberInfo += ", " + firstName;
            }
        }

        // Check if there is a suffix.
        if (!TextUtils.isEmpty(suffix))
        {
            if (memberInfo.endsWith("-"))
            {
                memberInfo += " " + suffix;
            }
            else
            {
                memberInfo += ", " + suffix;
            }
        }

        // Set the text of the views.
        TextView memberInfoText = (TextView) returnView.findViewById(R.id.MemberInfoText);

        memberInfoText.setText(memberInfo);

        return returnView;
    }

    /**
     * This class is used to filter members given the member number, first name, or last name.
     */
    private class SearchMemberFilter extends Filter
    {
        @Override
        protected FilterResults performFiltering(CharSequence constraint)
        {
            // When constraint is null, that means that the user did not enter anything into the searchbox.
            FilterResults filterResults = new FilterResults();

            // A null constraint gives empty results with count 0, and publishResults then clears
            // the list. Callers should use refreshItems to show everyone again.
            if (constraint != null)
            {
                // Start a new list of results, so the list an earlier pass handed to
                // publishResults is not changed while the UI thread copies it.
                _searchResults = new ArrayList<Member>();

                // The items the user is searching through.
                List<Member> items = _items;

                // The string the user has typed in used to filter list items.
                String lowerCaseConstraint = constraint.toString().toLowerCase();

                // Check if it's a number - so we can filter by member number only if it's a number.
                boolean isDigitsOnly = TextUtils.isDigitsOnly(lowerCaseConstraint);

                for (int i = 0, numItems = items.size(); i < numItems; i++)
                {
                    // Get the current Member Object.
                    Member currentItem = items.get(i);

                    // Get the current Member Object's member number, first name, and last name.
                    String memberNumber = currentItem.getMemberNumber().trim();
                    String firstName = currentItem.getFirstName();
                    String lastName = currentItem.getLastName();

                    // For a digits-only constraint check the member number only; otherwise check if the
                    // item's last name, first name, or member number contains the current constraint string.
                    // If so, add it to the list of items to be filtered.
                    if (isDigitsOnly ? memberNumber.contains(lowerCaseConstraint) :
                            (lastName.toLowerCase()).contains(lowerCaseConstraint) ||
                            (firstName.toLowerCase()).contains(lowerCaseConstraint) ||
                            (memberNumber.toLowerCase()).contains(lowerCaseConstraint))
                    {
                        _searchResults.add(currentItem);
                    }
                }

                // Sort by Last Name
                Collections.sort(_searchResults, new Comparator<Member>()
                {
                    @Override
                    public int compare(Member memberOne, Member memberTwo)
                    {
                        // The sort ignores case and orders by last name only, so members with the
                        // same last name keep no defined order relative to each other.
                        return (memberOne.getLastName()).compareToIgnoreCase(memberTwo.getLastName());
                    }
                });

                // "values" variable is available so that the publishResults() method can display the result(s).
                filterResults.values = _searchResults;
                filterResults.count = _searchResults.size();
            }

            return filterResults;
        }

        @Override
        protected void publishResults(CharSequence constraint, FilterResults results)
        {
            // Clear the current items in the adapter to update it with the new list given.
            clear();

            // Zero results leave the adapter empty after clear(); the list shows nothing rather
            // than the previous items.
            if (results != null && results.count > 0)
            {
                // Repopulate the adapter with the new list of results retrieved from performFiltering().
                addAll((ArrayList<Member>)results.values);
            }

            // Notify the adapter that the data set has changed.
            notifyDataSetChanged();
        }
    }
}
