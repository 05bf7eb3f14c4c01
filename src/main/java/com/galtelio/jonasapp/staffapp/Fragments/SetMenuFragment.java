/*
 * Shows the menu for one seat of the current chit and lets staff select an item, change the seat's
 * member or search the menu. The seat number passed in newInstance is 1-based and, minus one,
 * indexes both the chit's seats list and POSManager's nestedMenuList, so seat 3 reads entry 2 of
 * each. onViewCreated finds the views, builds the adapters and registers the listeners; onResume
 * rebuilds the adapters from the shared POSManager data; onStop clears the search. An empty search
 * box shows the menu grouped by category through the sectioned adapter, and typed text swaps in
 * the plain adapter and filters it. The selected row index always refers to whichever of these two
 * adapters is currently shown.
 */
package com.galtelio.jonasapp.staffapp.Fragments;

import android.app.AlertDialog;
import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.text.Editable;
import android.text.TextUtils;
import android.text.TextWatcher;
import android.view.KeyEvent;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.inputmethod.EditorInfo;
import android.view.inputmethod.InputMethodManager;
import android.widget.AdapterView;
import android.widget.EditText;
import android.widget.ListView;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.fragment.app.Fragment;

import com.galtelio.jonasapp.R;
import com.galtelio.jonasapp.staffapp.Activities.MemberLookupActivity;
import com.galtelio.jonasapp.staffapp.Activities.SetPrepOptionsActivity;
import com.galtelio.jonasapp.staffapp.Adapters.MenuItemPOSsectionTitleAdapter;
import com.galtelio.jonasapp.staffapp.Adapters.MenuItemsPOSListAdapter;
import com.galtelio.jonasapp.staffapp.Managers.POSManager;
import com.galtelio.jonasapp.staffapp.Model.MenuItem;
import com.galtelio.jonasapp.staffapp.Model.Seat;
import com.talneria.supersaiyan.SectionedListAdapter;
import com.talneria.supersaiyan.Sectionizer;

import java.util.List;

/**
 * Receives the prep-options confirmation through
 * SetPrepOptionsActivity.PrepOptionsSelectionListener and adds the confirmed item to the assigned
 * seat.
 */
public class SetMenuFragment extends BaseFragment implements SetPrepOptionsActivity.PrepOptionsSelectionListener {

    /**
     * Bundle key for the fragment key string; it is stored by newInstance but not read back in
     * this class.
     */
    public final static String KEY = "FragmentKey";
    /**
     * Bundle key for the 1-based seat number read in onViewCreated.
     */
    public final static String KEY_SEAT_NUMBER = "FragmentSeatNumber";

    TextView              mSeatNumberText;
    TextView              mSeatDisplayText;
    TextView              mMemberInfoSeparator;
    TextView              mChitOwnerDisplayText;

    private TextView      mMemberInfoText;
    private ListView      mMenuItemsPOSListView = null;
    private EditText      mSearchMenuEditText;

    private List<MenuItem> mMenuItemsPOSList;
    /**
     * Position of the selected row in the shown adapter, or -1 for none; it is set to -1 by
     * initVariables at the end of onViewCreated.
     */
    private Integer        mSelectedRowIndex;
    /**
     * 1-based seat number; code subtracts one before indexing the seat and menu lists.
     */
    private int            mSeatNumberKey;
    private SetMenuListener mCallback_SetMenu;

    private MenuItemsPOSListAdapter                     mMenuItemsPOSadapter        = null;

    // Section adapters
    private MenuItemPOSsectionTitleAdapter sectionTitleAdapter = null;
    /**
     * Wraps mMenuItemsPOSadapter and groups its items under category headers; it is shown only
     * while the search box is empty.
     */
    private SectionedListAdapter<MenuItemsPOSListAdapter> sectionedAdapter    = null;

    /**
     * Told after every tap on a menu row, once the selection has changed.
     */
    public interface SetMenuListener { void toggleItemSelectedStatus(); }
    private Seat mAssignedSeat;
    private boolean mAllowReloadingListOnResume = false;


    /**
     * The seat number must be at least 1 and no larger than the chit's seat count, because it is
     * used minus one as a list index.
     */
    public static final Fragment newInstance(String fragKey, int seatNumber)
    {
        SetMenuFragment f = new SetMenuFragment();
        Bundle bundle = new Bundle();
        bundle.putString(KEY, fragKey);
        bundle.putInt(KEY_SEAT_NUMBER, seatNumber);
        f.setArguments(bundle);
        return f;
    }

    // ---------------------------------------------------------------
    // Prep Options Listener
    // ---------------------------------------------------------------
    @Override
    public void confirmPrepOptionsSelection()
    {
        // Takes the item that POSManager holds as selected and clears that field afterwards, so a
        // later confirmation cannot add the same item again.
        MenuItem selectedMenuItem = (MenuItem)POSManager.getSharedInstance().selectedMenuItem;
        mAssignedSeat.addMenuItem(selectedMenuItem, true);
        POSManager.getSharedInstance().selectedMenuItem = null;
    }

    // ---------------------------------------------------------------
    // BaseFragment
    // ---------------------------------------------------------------
    @Nullable
    @Override
    public View onCreateView(@NonNull LayoutInflater inflater, @Nullable ViewGroup container, @Nullable Bundle savedInstanceState)
    {
        return inflater.inflate(R.layout.set_menu, container, false);
    }

    @Override
    public void onDestroy()
    {
        super.onDestroy();
    }

    @Override
    public void onResume()
    {
        super.onResume();

        // Reset member and seat header
        mAssignedSeat = POSManager.getSharedInstance().getChitEntry().getSeatsList().get(mSeatNumberKey - 1);
        updateHeaderDisplayTexts();

        // Reload the menu list for this seat
        mMenuItemsPOSList = POSManager.getSharedInstance().nestedMenuList.get(mSeatNumberKey - 1);

        // Rebuilds the adapters on each resume so the list reflects the current shared menu list
        // and seat. It reuses the section title adapter that was created in onViewCreated.
        mMenuItemsPOSadapter = new MenuItemsPOSListAdapter(getActivity(), mMenuItemsPOSList, mAssignedSeat);
        sectionedAdapter     = SectionedListAdapter.Builder.create(getActivity(), mMenuItemsPOSadapter)
                .setSectionizer(new Sectionizer<MenuItem>() {
                    @Override
                    public CharSequence toSection(MenuItem menuItem)
                    {
                        return menuItem.getItemCategory();
                    }
                })
                .setSectionTitleAdapter(sectionTitleAdapter)
                .build();

        // Shows the grouped view again. If the search box still has text, the list is no longer
        // filtered until the text changes.
        mMenuItemsPOSListView.setAdapter(sectionedAdapter);

        // Passes false to setAutoIncrementItem; a row tap passes true instead.
        reloadList(false);
    }

    @Override
    public void onStop()
    {
        super.onStop();
        // Clearing the text fires the text watcher, which drops any selection and restores the
        // full, grouped list before the fragment is next shown.
        mSearchMenuEditText.setText("");
        mMenuItemsPOSadapter.refreshItems();
        mMenuItemsPOSListView.setAdapter(sectionedAdapter);
    }

    // ---------------------------------------------------------------
    // View creation
    // ---------------------------------------------------------------
    @Override
    public void onViewCreated(@NonNull View view, @Nullable Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);

        Bundle bundle = getArguments();
        if (bundle != null) {

            // Without arguments none of the views or listeners below are set up.
            mSeatNumberKey = bundle.getInt(KEY_SEAT_NUMBER);

            mMemberInfoText       = (TextView)getView().findViewById(R.id.MemberInfoText);
            mSeatDisplayText      = (TextView)getView().findViewById(R.id.SeatDisplayText);
            mSeatNumberText       = (TextView)getView().findViewById(R.id.SeatNumberText);
            mMemberInfoSeparator  = (TextView)getView().findViewById(R.id.MemberInfoSeparator);
            mChitOwnerDisplayText = (TextView)getView().findViewById(R.id.ChitOwnerDisplayText);

            POSManager pm = POSManager.getSharedInstance();

            // Resolved here as well as in onResume because updateHeaderDisplayTexts and the member
            // click handler below need it before the first resume.
            mAssignedSeat = pm.getChitEntry().getSeatsList().get(mSeatNumberKey - 1);

            mMemberInfoText.setOnClickListener(new View.OnClickListener()
            {
                @Override
                public void onClick(View view)
                {
                    POSManager pm = POSManager.getSharedInstance();

                    boolean isChitOwner    = mAssignedSeat.getIsChitOwnerStatus();
                    boolean changingMember = pm.allowChangingMemberInChit();

                    // Member lookup opens for the chit owner's seat or when POSManager allows
                    // changing members; otherwise a dialog explains that the setting is disabled.
                    if (isChitOwner | changingMember)
                    {
                        // Stored as a 0-based index, so the lookup screen knows which seat's
                        // member to change.
                        POSManager.getSharedInstance().selectedSeatKey = mSeatNumberKey - 1;
                        Intent i = new Intent(getActivity(), MemberLookupActivity.class);
                        i.putExtra("CATEGORY", "Change Member");
                        startActivity(i);
                    }
                    else
                    {
                        new AlertDialog.Builder(getActivity())
                                .setTitle("Change Member")
                                .setMessage("Setting is disabled in the current workstation")
                                .setPositiveButton(android.R.string.ok, null)
                                .show();
                    }
                }
            });
            updateHeaderDisplayTexts();

            // The menu list, adapters, search box and list click handler are set up whether or not
            // the menu data has expired: onResume, onStop and reloadList use them always.
            {
                mMenuItemsPOSList = pm.nestedMenuList.get(mSeatNumberKey - 1);

                mMenuItemsPOSadapter = new MenuItemsPOSListAdapter(getActivity(), mMenuItemsPOSList, mAssignedSeat);
                // Created only here; onResume's rebuilt sectioned adapter depends on this
                // instance.
                sectionTitleAdapter  = new MenuItemPOSsectionTitleAdapter(getActivity(), R.layout.set_menu_section_header);

                sectionedAdapter     = SectionedListAdapter.Builder.create(getActivity(), mMenuItemsPOSadapter)
                        .setSectionizer(new Sectionizer<MenuItem>() {
                            @Override
                            public CharSequence toSection(MenuItem menuItem)
                            {
                                return menuItem.getItemCategory();
                            }
                        })
                        .setSectionTitleAdapter(sectionTitleAdapter)
                        .build();


                mSearchMenuEditText = (EditText)getView().findViewById(R.id.SearchMenuText);
                mSearchMenuEditText.addTextChangedListener(new TextWatcher() {

                    @Override
                    public void beforeTextChanged(CharSequence s, int start, int count, int after)
                    {
                        // Clear the current selection before the list changes
                        if (mSelectedRowIndex != -1)
                        {
                            toggleMenuItemIfSelected(false, mSelectedRowIndex);
                            mSelectedRowIndex = -1;
                        }
                    }

                    @Override
                    public void onTextChanged(CharSequence s, int start, int before, int count) {

                        String txtSearchText = s.toString();

                        // Any non-empty text, even a single space, switches to the flat filtered
                        // list. Empty text resets the items and returns to the grouped list.
                        if (txtSearchText.length() > 0 )
                        {
                            mMenuItemsPOSListView.setAdapter(mMenuItemsPOSadapter);
                            mMenuItemsPOSadapter.getFilter().filter(txtSearchText);
                        }
                        else
                        {
                            mMenuItemsPOSadapter.refreshItems();
                            mMenuItemsPOSListView.setAdapter(sectionedAdapter);
                        }
                    }

                    @Override
                    public void afterTextChanged(Editable s) {

                    }
                });
                mSearchMenuEditText.setOnEditorActionListener(new TextView.OnEditorActionListener()
                {
                    @Override
                    public boolean onEditorAction(TextView v, int actionId, KeyEvent event) {
                        // Only the Done action is consumed, which clears focus and hides the
                        // keyboard; other actions return false and keep their default handling.
                        if (actionId == EditorInfo.IME_ACTION_DONE)
                        {
                            mSearchMenuEditText.clearFocus();
                            InputMethodManager inputManager = (InputMethodManager)getActivity().getSystemService(Context.INPUT_METHOD_SERVICE);
                            inputManager.hideSoftInputFromWindow(v.getWindowToken(), 0);
                            return true;
                        } else
                        {
                            return false;
                        }
                    }
                });

                // Assigned after the text watcher is registered. This is fine because the watcher
                // only runs when the text later changes, and by then the field is set.
                mMenuItemsPOSListView = (ListView)getView().findViewById(R.id.MenuItemsPOSList);
                mMenuItemsPOSListView.setAdapter(sectionedAdapter);
                mMenuItemsPOSListView.setOnItemClickListener(new AdapterView.OnItemClickListener()
                {
                    @Override
                    public void onItemClick(AdapterView<?> parent, View view, int position, long id)
                    {
                        // Deselect if item is already selected else select the menu item
                        if (mSelectedRowIndex != position)
                        {
                            // The new row is marked first, then the old one is unmarked. For
                            // example, with row 4 selected, tapping row 7 selects 7, clears 4 and
                            // stores 7. Tapping 7 again clears it and stores -1.
                            toggleMenuItemIfSelected(true, position);

                            // If another item is already selected, unselect it
                            if (mSelectedRowIndex != -1)
                                toggleMenuItemIfSelected(false, mSelectedRowIndex);

                            mSelectedRowIndex = position;
                        }
                        else
                        {
                            toggleMenuItemIfSelected(false, mSelectedRowIndex);
                            mSelectedRowIndex = -1;
                        }

                        // Redraws so the selection change shows, passing true to
                        // setAutoIncrementItem.
                        reloadList(true);
                        mCallback_SetMenu.toggleItemSelectedStatus();
                    }
                });
            }

            // Runs after the listeners are registered, so the index is -1 before any tap or text
            // change can read it.
            initVariables();
            // Read from POSManager rather than from the host activity, so it must be set there
            // before the user taps a row.
            mCallback_SetMenu = pm.setMenuListener;
        }
    }
    // ---------------------------------------------------------------
    // Methods
    // ---------------------------------------------------------------
    private void initVariables()
    {
        mSelectedRowIndex = -1;
    }

    private void reloadList(boolean automaticallyApproveMenuItem)
    {
        // If filtering has been applied need to reload the other adapter
        String searchText = mSearchMenuEditText.getText().toString();
        // Notifies the adapter that is currently attached to the list: the plain adapter while a
        // search is active, otherwise the sectioned wrapper.
        if (!TextUtils.isEmpty(searchText))
        {
            if (mMenuItemsPOSadapter != null)
            {
                mMenuItemsPOSadapter.setAutoIncrementItem(automaticallyApproveMenuItem);
                mMenuItemsPOSadapter.notifyDataSetChanged();
            }
        }
        else if (sectionedAdapter != null)
        {
            // The flag is always stored on the inner adapter, because the sectioned view draws its
            // rows through that adapter too.
            mMenuItemsPOSadapter.setAutoIncrementItem(automaticallyApproveMenuItem);
            sectionedAdapter.notifyDataSetChanged();
        }
    }
    private void toggleMenuItemIfSelected(boolean bState, Integer currentRowIndex)
    {
        MenuItem menuItem;
        String searchText = mSearchMenuEditText.getText().toString();
        // Looks up the position in the adapter that matches the search state, because positions
        // differ between the filtered list and the grouped list. The text watcher clears the
        // selection before the text changes, so a stored index is never read against the other
        // adapter.
        if (!TextUtils.isEmpty(searchText))
            menuItem = mMenuItemsPOSadapter.getItem(currentRowIndex);
        else
            menuItem = (MenuItem)sectionedAdapter.getItem(currentRowIndex);

        menuItem.setIsSelected(bState);
    }

    private void updateHeaderDisplayTexts()
    {
        // Member info
        String displayText = mAssignedSeat.getMemberInfoWithMemberNumber();
        mMemberInfoText.setText(displayText);

        // Seat info
        POSManager pm = POSManager.getSharedInstance();
        boolean blnChitHasTables = pm.isChitHasTables();
        boolean blnChitHasCovers = pm.isChitHasCovers();

        // The seat number appears only when the chit has tables or covers. Otherwise the seat
        // label and number are removed from the layout with GONE.
        if (blnChitHasTables | blnChitHasCovers)
            mSeatNumberText.setText(Integer.toString(mSeatNumberKey));
        else
        {
            mSeatDisplayText.setVisibility(View.GONE);
            mSeatNumberText.setVisibility(View.GONE);
        }

        boolean blnIsChitOwner = mAssignedSeat.getIsChitOwnerStatus();
        // The chit-owner label and its separator use INVISIBLE rather than GONE, so the header
        // keeps the same width whether or not the seat's member owns the chit.
        if (blnIsChitOwner)
        {
            mMemberInfoSeparator.setVisibility(View.VISIBLE);
            mChitOwnerDisplayText.setVisibility(View.VISIBLE);
        }
        else
        {
            mMemberInfoSeparator.setVisibility(View.INVISIBLE);
            mChitOwnerDisplayText.setVisibility(View.INVISIBLE);
        }
    }
}
