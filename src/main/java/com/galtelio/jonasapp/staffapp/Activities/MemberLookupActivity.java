/*
 * Lets staff pick a member, or a cash guest, for the current chit, then moves on according to the
 * CATEGORY extra the activity was started with. The member list comes from POSManager's cached
 * memberList when it has not expired, or else from a GetMembersByWorkstation response handled in
 * networkActionSuccess. Either way it is wrapped in a flat MembersListAdapter, with a
 * SectionedListAdapter built on top of that. Typing in the search field swaps the ListView to the
 * flat adapter and filters it, and clearing the text swaps back to the sectioned one. A selection
 * is first written into POSManager by assignSeatMember, and only then does launchNextActivity
 * navigate, so the next screen sees the updated chit.
 */
package com.galtelio.jonasapp.staffapp.Activities;

import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.text.Editable;
import android.text.TextWatcher;
import android.util.Log;
import android.view.KeyEvent;
import android.view.View;
import android.view.inputmethod.EditorInfo;
import android.view.inputmethod.InputMethodManager;
import android.widget.AdapterView;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ListView;
import android.widget.TextView;

import androidx.annotation.Nullable;

import com.galtelio.jonasapp.R;
import com.galtelio.jonasapp.shared.Managers.NetworkActionInterface;
import com.galtelio.jonasapp.staffapp.Adapters.MembersListAdapter;
import com.galtelio.jonasapp.staffapp.Managers.POSManager;
import com.galtelio.jonasapp.staffapp.Model.Member;
import com.talneria.supersaiyan.SectionedListAdapter;
import com.talneria.supersaiyan.Sectionizers;

import java.util.ArrayList;
import java.util.Comparator;
import java.util.List;

public class MemberLookupActivity extends BasePOSActivity implements NetworkActionInterface {

    /**
     * Action label from the CATEGORY extra. It is shown as the screen title and compared against
     * fixed strings in assignSeatMember and launchNextActivity to decide what a selection does. It
     * stays an empty string when the Intent has no extras, and that matches none of those strings.
     */
    private String mCategory;

    private ListView mMemberItemsListView;
    private EditText mSearchMemberEditText;
    /**
     * Sectioned wrapper around mMemberItemsAdapter that groups members under first-letter headers.
     * The list shows it while the search field is empty, and it stays null until a member list is
     * available.
     */
    private SectionedListAdapter<MembersListAdapter> sectionedAdapter = null;
    private List<Member> mMemberItemsList;
    /**
     * Flat adapter over mMemberItemsList. It owns the filter used by search and is shown directly
     * while search text is present.
     */
    private MembersListAdapter mMemberItemsAdapter;

    @Override
    protected void onCreate(@Nullable Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.member_lookup);

        // Retrieve data from Intent
        mCategory = "";
        Bundle extras = getIntent().getExtras();
        if (extras != null) {
            mCategory = extras.getString("CATEGORY");
        }

        TextView mainDisplayText = (TextView) findViewById(R.id.MainDisplayText);
        mainDisplayText.setText(mCategory);

        mMemberItemsList = new ArrayList<Member>();
        mMemberItemsListView = (ListView) findViewById(R.id.MembersList);
        mMemberItemsListView.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
                // Get the selected member from whichever adapter is currently shown
                Member theItem;
                // The ListView shows the flat filtered adapter whenever search text exists and the
                // sectioned adapter otherwise, so the position must be resolved against the same
                // adapter that produced it.
                if (mSearchMemberEditText.getText().toString().length() > 0) {
                    theItem = (Member) mMemberItemsAdapter.getItem(position);
                } else {
                    theItem = (Member) sectionedAdapter.getItem(position);
                }

                // launch the relevant next activity

                assignSeatMember(theItem);
                // Navigation runs after the assignment, so the next screen, or the caller after
                // finish, sees the chit already updated in POSManager.
                launchNextActivity(view);
            }
        });

        POSManager appdata = POSManager.getSharedInstance();
        // When the cached list has not expired, the adapters are built from it here. Otherwise
        // GetMembersByWorkstation is asked for, and the adapters are created in
        // networkActionSuccess once it returns.
        boolean shouldRefreshMemberList = appdata.isMenuOrMemberExpired(false);
        if (!shouldRefreshMemberList) {
            mMemberItemsList = appdata.memberList;
            mMemberItemsAdapter = new MembersListAdapter(this, mMemberItemsList);
            // Members are grouped by the first letter of their toString value and the section keys
            // are sorted. Within a section, members are ordered by last name ignoring case, so
            // "Smith" and "smith" compare as equal.
            sectionedAdapter = SectionedListAdapter.Builder.create(this, mMemberItemsAdapter)
                    .setSectionizer(Sectionizers.UsingFirstLetterOfToString)
                    .sortKeys()
                    .sortValues(new Comparator<Member>() {
                        @Override
                        public int compare(Member lhs, Member rhs) {
                            return lhs.getLastName().compareToIgnoreCase(rhs.getLastName());
                        }
                    })
                    .setSectionTitleLayout(R.layout.member_lookup_section_header)
                            .build();
            mMemberItemsListView.setAdapter(sectionedAdapter);
        } else {
            appdata.callStaffAppAPI_GetMembersByWorkstation(this);
        }

        Button assignCashGuestButton = (Button) findViewById(R.id.AssignCashGuestButton);
        // The cash guest button assigns no member: assignSeatMember receives null and forwards it
        // to POSManager before the usual navigation.
        assignCashGuestButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // When the btn is clicked,
                // the return seat member is null indicating that cash guest is selected
                assignSeatMember(null);
                launchNextActivity(v);
            }
        });

        // The sales area configuration is consulted only when testGetSalesAreaConfiguration is
        // set. In that case the cash guest button is removed from the layout if cash chits are not
        // allowed.
        if (appdata.testGetSalesAreaConfiguration) {
            if (!appdata.salesAreaConfiguration.getAllowCashChits()) {
                assignCashGuestButton.setVisibility(View.GONE);
            }
        }

        // Initialize Search field
        mSearchMemberEditText = (EditText) findViewById(R.id.SearchMemberText);
        mSearchMemberEditText.setOnEditorActionListener(new TextView.OnEditorActionListener() {
            @Override
            public boolean onEditorAction(TextView v, int actionId, KeyEvent event) {
                // The search action only closes the keyboard, because filtering already happens as
                // the user types.
                if (actionId == EditorInfo.IME_ACTION_SEARCH) {
                    mSearchMemberEditText.clearFocus();
                    InputMethodManager in = (InputMethodManager) getSystemService(Context.INPUT_METHOD_SERVICE);
                    in.hideSoftInputFromWindow(v.getWindowToken(), 0);
                    return true;
                }
                return false;
            }
        });

        // set focus to the searchfield & show keyboard
        mSearchMemberEditText.requestFocus();
        // The keyboard is requested after a 200 ms delay rather than at once, since during
        // onCreate the field's window may not yet be able to accept input.
        mSearchMemberEditText.postDelayed(new Runnable() {
            @Override
            public void run() {
                InputMethodManager keyboard = (InputMethodManager)
                        getSystemService(Context.INPUT_METHOD_SERVICE);
                keyboard.showSoftInput(mSearchMemberEditText, InputMethodManager.SHOW_IMPLICIT);

            }
        }, 200);

        // filter the list as the user types
        mSearchMemberEditText.addTextChangedListener(new TextWatcher() {
            public void afterTextChanged(Editable s) {
            }

            public void beforeTextChanged(CharSequence s, int start,
                                          int count, int after) {
            }

            public void onTextChanged(CharSequence s, int start,
                                      int before, int count) {
                // Until GetMembersByWorkstation answers an expired list has no adapters to filter.
                if (mMemberItemsAdapter == null) {
                    return;
                }
                //Look for a match in the list
                String str = s.toString();
                // Non-empty text switches to the flat adapter and applies its filter. Empty text
                // restores the full items and the sectioned view. This keeps the displayed adapter
                // in step with the choice made in the click handler.
                if (str.length() > 0) {
                    // If there are any text, iterate thru list searching for match
                    // and display the results
                    mMemberItemsListView.setAdapter(mMemberItemsAdapter);
                    mMemberItemsAdapter.getFilter().filter(str);
                } else {
                    // When the text is empty, display full list
                    mMemberItemsAdapter.refreshItems();
                    mMemberItemsListView.setAdapter(sectionedAdapter);
                }
            }
        });

        mSearchMemberEditText.setOnEditorActionListener(new TextView.OnEditorActionListener() {
            @Override
            public boolean onEditorAction(TextView v, int actionId, KeyEvent event) {
                boolean handledFlag = false;
                // Only the DONE action is consumed. Returning false for any other action leaves it
                // to the default editor handling.
                if (actionId == EditorInfo.IME_ACTION_DONE) {
                    mSearchMemberEditText.clearFocus();
                    InputMethodManager in = (InputMethodManager) getSystemService(Context.INPUT_METHOD_SERVICE);
                    in.hideSoftInputFromWindow(v.getWindowToken(), 0);
                    handledFlag = true;
                }
                return handledFlag;
            }
        });
    }

    @Override
    protected void onStop() {
        super.onStop();
        // Reset to the full sectioned list, once GetMembersByWorkstation has built it
        mSearchMemberEditText.setText("");
        if (mMemberItemsAdapter != null) {
            mMemberItemsAdapter.refreshItems();
            mMemberItemsListView.setAdapter(sectionedAdapter);
        }


    }

    /**
     * Writes the selection into POSManager according to mCategory. A null member stands for a cash
     * guest, and a category matching none of the three strings changes nothing.
     */
    private void assignSeatMember(Member itemSelected) {
        // This method assigns selected member to
        // - a) chit owner on NEW chit' OR
        // - b) seat member on Active chit OR
        // - c) chit owner on Active chit in case member is being exchanged

        if (mCategory.equals("Assign Chit Owner")) {
            // Chit entry is being created: assign Chit Owner
            POSManager.getSharedInstance().assignChitOwner(itemSelected);

        } else if (mCategory.equals("Change Chit Owner")) {
            // Assign new member as owner of the Chit
            POSManager.getSharedInstance().assignChitOwner(itemSelected);

            // Flag the chit as having a changed member
            POSManager.getSharedInstance().getChitEntry().setMemberChanged(true);

        } else if (mCategory.equals("Change Member")) {

            // A selectedSeatKey of -1 means no seat is selected, in which case neither the member
            // nor the changed flag is set.
            int selectedSeatKey = POSManager.getSharedInstance().selectedSeatKey;

            if (selectedSeatKey != -1) {
                POSManager.getSharedInstance().assignMember(itemSelected, selectedSeatKey);

                // Flag the chit as having a changed member
                POSManager.getSharedInstance().getChitEntry().setMemberChanged(true);
            }
        }
    }

    /**
     * Hides the keyboard first. Then it either opens the next step of new-chit creation or, for
     * the two change categories, finishes to return to the screen that started this one; any other
     * category stays on this screen.
     */
    private void launchNextActivity(View theView) {
        // collapsing keyboard
        InputMethodManager in = (InputMethodManager) getSystemService(Context.INPUT_METHOD_SERVICE);
        in.hideSoftInputFromWindow(theView.getWindowToken(), 0);

        if (mCategory.equals("Assign Chit Owner")) {
            // When the sales area configuration is available, covers decide the path. Without
            // covers, the seats list is built for zero covers and table details come next; with
            // covers, the number of covers is asked for first.
            if (POSManager.getSharedInstance().testGetSalesAreaConfiguration) {
                if (!POSManager.getSharedInstance().salesAreaConfiguration.getHasCovers()) {
                    POSManager.getSharedInstance().setNewChitSeatsListBasedOnCovers(0);
                    Intent intent = new Intent(this, SetTableDetailsActivity.class);
                    startActivity(intent);
                } else {
                    Intent intent = new Intent(this, EnterQuantityActivity.class);
                    intent.putExtra("CATEGORY", "Select Number Of Covers");
                    startActivity(intent);
                }
            } else {
                // This fallback applies only when testGetSalesAreaConfiguration is false, and it
                // routes on the chit entry type instead.
                int chitEntryType = POSManager.getChitEntryType();
                // Chit types 1, 3 and 4 skip the covers entry
                if ((chitEntryType == 1) ||
                        (chitEntryType == 3) ||
                        (chitEntryType == 4)) {
                    Intent intent = new Intent(this, SetTableDetailsActivity.class);
                    startActivity(intent);
                } else {
                    Intent intent = new Intent(this, EnterQuantityActivity.class);
                    intent.putExtra("CATEGORY", "Select Number Of Covers");
                    startActivity(intent);
                }
            }

        } else if (mCategory.equals("Change Member") ||
                mCategory.equals("Change Chit Owner")) {
            finish();
        }
    }

    @Override
    public void networkActionFailure(String responseString, String identifier, Throwable error) {

        Log.d("MemberLookupActivity", "networkActionFailure onFailure identifier:" + identifier + "|");
        if (error != null) {
            Log.d("MemberLookupActivity", "networkActionFailure onFailure throwable.getLocalizedMessage():" + error.getLocalizedMessage() + "|");
        }

        // A failed GetMembersByWorkstation leaves the list as it was. Any other failure only hides
        // the progress dialog.
        switch (identifier) {
            case "GetMembersByWorkstation":
                break;
            default:
                hideProgressDialog();
                break;
        }

    }

    @Override
    public void networkActionSuccess(String responseString, String identifier) {
        Log.d("MemberLookupActivity", "networkActionSuccess onSuccess identifier:" + identifier + "|");
        Log.d("MemberLookupActivity", "networkActionSuccess onSuccess responseString:" + responseString + "|");

        switch (identifier) {
            case "GetMembersByWorkstation":
                // The parsed result lands in POSManager.memberList. Both adapters are then rebuilt
                // over it exactly as in onCreate, replacing whatever the ListView showed; other
                // identifiers are ignored.
                POSManager.getSharedInstance().parseStaffAppAPIresponse_GetMembersByWorkstation(responseString);
                mMemberItemsList = POSManager.getSharedInstance().memberList;
                mMemberItemsAdapter = new MembersListAdapter(this, mMemberItemsList);
                sectionedAdapter = SectionedListAdapter.Builder.create(this, mMemberItemsAdapter)
                        .setSectionizer(Sectionizers.UsingFirstLetterOfToString)
                        .sortKeys()
                        .sortValues(new Comparator<Member>() {
                            @Override
                            public int compare(Member lhs, Member rhs) {
                                return lhs.getLastName().compareToIgnoreCase(rhs.getLastName());
                            }
                        })
                        .setSectionTitleLayout(R.layout.member_lookup_section_header)
                        .build();
                mMemberItemsListView.setAdapter(sectionedAdapter);
                break;
        }
    }

    /**
     * The remaining NetworkActionInterface callbacks do nothing here.
     */
    @Override
    public void networkActionSuccess(String responseString) {

    }

    @Override
    public void networkActionSuccess(String responseString, String identifier, int code) {

    }

    @Override
    public void networkActionFailure(String responseString, String identifier, Throwable error, int code) {

    }

    @Override
    public void networkActionFailure(String responseString, Throwable error) {

    }
}
