/*
 * Shows the prep options of the item held in POSManager.selectedMenuItem, either a MenuItem or a
 * nested PrepItem. It flattens each prep group into sectioned rows headed "group | rule",
 * pre-marking options found in the item's already-ordered groups. mSectionHelpers keeps a
 * per-section count of selections against its min/max, and Done is enabled only when every section
 * is in range. Tapping an option that has its own prep groups opens another instance of this
 * activity for that option (SECOND_LEVEL). That child's Done marks the option selected, and
 * onResume restores selectedMenuItem to this screen's item. Done rebuilds the ordered prep groups
 * from the marked rows and writes them to the item, the listener or the manager, depending on
 * category and item type.
 */
package com.galtelio.jonasapp.staffapp.Activities;

import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.text.TextUtils;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.AdapterView;
import android.widget.Button;
import android.widget.EditText;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.TextView;

import androidx.annotation.Nullable;

import com.google.gson.Gson;
import com.galtelio.jonasapp.R;
import com.galtelio.jonasapp.staffapp.Adapters.PrepOptionsPOSListAdapter;
import com.galtelio.jonasapp.staffapp.Adapters.SetPrepOptionsSectionTitleAdapter;
import com.galtelio.jonasapp.staffapp.Managers.POSManager;
import com.galtelio.jonasapp.staffapp.Model.ChitEntry;
import com.galtelio.jonasapp.staffapp.Model.MenuItem;
import com.galtelio.jonasapp.staffapp.Model.PrepGroup;
import com.galtelio.jonasapp.staffapp.Model.PrepItem;
import com.galtelio.jonasapp.staffapp.Model.Seat;
import com.talneria.supersaiyan.SectionedListAdapter;
import com.talneria.supersaiyan.Sectionizer;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import org.apache.commons.collections4.IterableUtils;
import org.apache.commons.collections4.Predicate;
import org.json.JSONException;
import org.json.JSONObject;

public class SetPrepOptionsActivity extends BasePOSActivity {

    /**
     * Set only when adding preps to a MenuItem ("Set Preps"). That is also the only case in which
     * the Done handler calls it.
     */
    private PrepOptionsSelectionListener mCallback_PrepOptions;

    private String mSelectedItemName;
    private String mCategory;
    /**
     * A MenuItem on the top screen, or a PrepItem on a nested screen; most methods branch on which
     * one it is.
     */
    private Object mSelectedItem;

    private LinearLayout mNoteLinear;
    private EditText mInputNoteEditText;
    private Button mDoneButton;
    /**
     * True on screens opened for a nested prep item; the note entry is hidden there.
     */
    private boolean mSecondLevel;


    /**
     * Interleaves String section titles with PrepItem rows, so its positions count titles as well
     * as items.
     */
    private SectionedListAdapter<PrepOptionsPOSListAdapter> sectionedAdapter = null;
    private List<PrepItem> mPrepOptionsPOS;
    /**
     * Keyed by the group's cleaned description, which is the category shown in the section title.
     * Each value holds "Count", "MinValue", "MaxValue" and "IsWithinRange".
     */
    private Map<String, Map<String, Object>> mSectionHelpers;

    private String TAG = SetPrepOptionsActivity.class.getSimpleName();

    @Override
    protected void onCreate(@Nullable Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.set_prep_options);

        mSelectedItemName =  "";
        mCategory =  "";

        Bundle extras = getIntent().getExtras();
        if (extras != null) {
            mSelectedItemName = extras.getString("ITEM_NAME");
            mCategory = extras.getString("CATEGORY");
            mSecondLevel = extras.getBoolean("SECOND_LEVEL", false);
        }

        //Display item name.
        TextView promptTextView = findViewById(R.id.PrepOptionTextDisplayText);
        promptTextView.setText(mSelectedItemName);

        POSManager mgr = POSManager.getSharedInstance();
        mSelectedItem = mgr.selectedMenuItem;

        mPrepOptionsPOS = new ArrayList<>();

        List<PrepGroup> mPrepGroups;
        List<PrepGroup> mPrepGroupsOrdered;
        if (mSelectedItem instanceof MenuItem) {
            MenuItem mi = (MenuItem) mSelectedItem;
            mPrepGroups = mi.getItemPrepGroups();
            
            // A fresh "Set Preps" on a menu item starts with nothing marked. Otherwise the item's
            // earlier ordered groups are used to pre-mark options.
            if (mCategory.equals("Set Preps")) {
                mPrepGroupsOrdered = new ArrayList<>();
            } else {
                mPrepGroupsOrdered = mi.getPrepGroupsOrdered();
            }

        } else {
            PrepItem pi = (PrepItem) mSelectedItem;
            mPrepGroups = pi.getPrepGroups();
            mPrepGroupsOrdered = pi.getPrepGroupsOrdered();
        }

        int mPrepGroupsSize = mPrepGroups.size();
        for (int i = 0; i < mPrepGroupsSize; i++) {
            PrepGroup pg = mPrepGroups.get(i);

            String prepGroupID = pg.getGroupID();
            // Trims and collapses repeated spaces, so this text is stable as a section name and as
            // the key later split back out of the title.
            String prepGroupName = pg.getGroupDescription().trim().replaceAll(" +", " ");
            String maxString = pg.getMax().trim();
            String minString = pg.getMin().trim();

            // Blank limits become 0. Non-numeric text makes parseInt throw NumberFormatException.
            int maxValue = TextUtils.isEmpty(maxString) ? 0 : Integer.parseInt(maxString);
            int minValue = TextUtils.isEmpty(minString) ? 0 : Integer.parseInt(minString);

            // Generate item rule.
            String itemRule;

            // The rule text is derived from min and max. Examples: 0/0 gives "Select any or all of
            // the following"; 2/2 gives "Select 2"; min 1, max 99 gives "Select at least 1"; min
            // 1, max 3 gives "Select at least 1 and no more than 3"; min 2, max 0 gives "Select at
            // least 2"; min 0, max 3 gives "Select up to 3".
            if (maxValue == minValue) {
                if (maxValue == 0) {
                    itemRule = "Select any or all of the following";
                } else {
                    itemRule = "Select " + maxValue;
                }
            } else {
                if (maxValue > 0 && minValue > 0) {
                    if (maxValue == 99) {
                        itemRule = "Select at least " + minValue;
                    } else {
                        itemRule = "Select at least " + minValue + " and no more than " + maxValue;
                    }
                } else if (maxValue == 0 && minValue > 0) {
                    itemRule = "Select at least " + minValue;
                } else {
                    itemRule = "Select up to " + maxValue;
                }
            }

            // Determine the ordered group
            PrepGroup orderedGroup = IterableUtils.find(mPrepGroupsOrdered, new Predicate<PrepGroup>() {
                @Override
                public boolean evaluate(PrepGroup pg) {
                    return pg.getGroupID().equals(prepGroupID);
                }
            });

            List<PrepItem> mPrepItemsOrdered = null;

            if (orderedGroup != null) {
                mPrepItemsOrdered = orderedGroup.getPrepItems();
            }

            List<PrepItem> mPrepItems = pg.getPrepItems();
            int mPrepItemsSize = mPrepItems.size();

            for (int j = 0; j < mPrepItemsSize; j++) {
                PrepItem pi = mPrepItems.get(j);

                String itemID = pi.getItemID();
                String itemName = pi.getItemDescription().trim().replaceAll(" +", " ");
                String itemPriceRetail = pi.getItemPriceRetail().trim();

                List<PrepGroup> prepGroups = pi.getPrepGroups();

                // A new PrepItem per row carries the selection state and the group's min, max and
                // rule. This way marking rows does not set the flag on the source menu data.
                PrepItem tempPrepItem = new PrepItem();
                tempPrepItem.setItemID(itemID);
                tempPrepItem.setItemCategory(prepGroupName);
                tempPrepItem.setItemDescription(itemName);
                tempPrepItem.setPrepGroups(prepGroups);
                tempPrepItem.setMaxValue(maxValue);
                tempPrepItem.setMinValue(minValue);
                tempPrepItem.setItemRule(itemRule);

                // A blank retail price is stored as "0".
                if (!TextUtils.isEmpty(itemPriceRetail)) {
                    tempPrepItem.setItemPriceRetail(itemPriceRetail);
                } else {
                    tempPrepItem.setItemPriceRetail("0");
                }

                if (mPrepItemsOrdered != null) {
                    PrepItem orderedItem = IterableUtils.find(mPrepItemsOrdered, new Predicate<PrepItem>() {
                        @Override
                        public boolean evaluate(PrepItem pi) {
                            return pi.getItemID().equals(tempPrepItem.getItemID());
                        }
                    });

                    // An option that was ordered before is pre-marked. Its nested ordered groups
                    // are kept, so a nested screen opened for it pre-marks those choices too.
                    if (orderedItem != null) {
                        tempPrepItem.setIsSelected(true);

                        tempPrepItem.setPrepGroupsOrdered(orderedItem.getPrepGroupsOrdered());
                    }
                }

                mPrepOptionsPOS.add(tempPrepItem);
            }
        }

        //Prepare for display of mPrepOptionsPOS.
        PrepOptionsPOSListAdapter mPrepOptionsPOSAdapter = new PrepOptionsPOSListAdapter(this,
                mPrepOptionsPOS);

        //generate section titles
        SetPrepOptionsSectionTitleAdapter prepItemsTitleAdapter =
                new SetPrepOptionsSectionTitleAdapter(this, R.layout.set_prep_option_section_header);

        sectionedAdapter = SectionedListAdapter.Builder.create(this, mPrepOptionsPOSAdapter)
                .setSectionizer(new Sectionizer<PrepItem>() {
                    @Override
                    public CharSequence toSection(PrepItem prepItem) {

                        // The title joins category and rule with " | ". initVariables splits on
                        // that separator to recover the category key.
                        return prepItem.getItemCategory() + " | " + prepItem.getItemRule();
                    }
                })
                .setSectionTitleAdapter(prepItemsTitleAdapter)
                .hideSectionOverlays()
                .build();

        ListView listView = (ListView) findViewById(R.id.PrepOptionsPOSList);
        listView.setAdapter(sectionedAdapter);


        //Add an OnItemClickListener listener for when a user taps a row or cell of data.
        listView.setOnItemClickListener(new AdapterView.OnItemClickListener() {

            //Handle row/cell tapping.
            @Override
            public void onItemClick(AdapterView<?> parent, View view, int sectionedPosition, long id) {

                // Ignore taps on the footer row.
                if (sectionedPosition == sectionedAdapter.getCount()) {
                    return;
                }

                // Positions include section titles, so the item is read from the sectioned adapter
                // rather than from mPrepOptionsPOS.
                PrepItem prepItem = (PrepItem) sectionedAdapter.getItem(sectionedPosition);

                String categoryName = prepItem.getItemCategory();
                String prepItemName = prepItem.getItemDescription();
                List<PrepGroup> prepGroups = prepItem.getPrepGroups();

                // Unmarking always succeeds. The count drops by one and the section's in-range
                // flag is recomputed.
                if (prepItem.getIsSelected()) {
                    Map<String, Object> sectionHelper = mSectionHelpers.get(categoryName);
                    int minValue = (Integer) sectionHelper.get("MinValue");
                    int maxValue = (Integer) sectionHelper.get("MaxValue");

                    int count = (Integer) sectionHelper.get("Count");
                    count--;
                    boolean withinRange = isWithinRange(minValue, maxValue, count, true);

                    sectionHelper.put("Count", count);
                    sectionHelper.put("IsWithinRange", withinRange);

                    prepItem.setIsSelected(false);
                } else {
                    Map<String, Object> sectionHelper = mSectionHelpers.get(categoryName);
                    int minValue = (Integer) sectionHelper.get("MinValue");
                    int maxValue = (Integer) sectionHelper.get("MaxValue");

                    int count = (Integer) sectionHelper.get("Count");
                    count++;
                    boolean withinRange;

                    // Marking is allowed only if the new count does not exceed the section's max.
                    // Otherwise the tap changes nothing. Example: min 2, max 2, two already
                    // marked: count 3 is rejected.
                    if (isWithinRange(minValue, maxValue, count, false)) {
                        withinRange = isWithinRange(minValue, maxValue, count, true);

                        sectionHelper.put("Count", count);
                        sectionHelper.put("IsWithinRange", withinRange);

                        // An option with its own prep groups is not marked here. The nested
                        // screen's Done handler marks it, through the PrepItem handed over in
                        // selectedMenuItem, while the count is already raised; onResume counts
                        // again from the marked rows.
                        if (!prepGroups.isEmpty()) {
                            Intent subOptionIntent = new Intent(SetPrepOptionsActivity.this,
                                    SetPrepOptionsActivity.class);

                            subOptionIntent.putExtra("ITEM_NAME", prepItemName);
                            subOptionIntent.putExtra("CATEGORY", "Set Preps");
                            subOptionIntent.putExtra("SECOND_LEVEL", true);

                            POSManager mgr = POSManager.getSharedInstance();
                            // The nested screen reads its item from the manager. onResume puts
                            // this screen's item back once the user returns.
                            mgr.selectedMenuItem = prepItem;

                            startActivity(subOptionIntent);
                        } else {
                            prepItem.setIsSelected(true);
                        }
                    }

                }

                sectionedAdapter.notifyDataSetChanged();

                // Validity is recomputed across all sections after each tap, not just the tapped
                // one.
                boolean validSelection = isValidSelection();
                enableDoneButton(validSelection);
            }
        });

        // Inflate the footer layout and add it to the list view footer.
        LayoutInflater inflater = (LayoutInflater) getSystemService(
                Context.LAYOUT_INFLATER_SERVICE);
        View layout = inflater.inflate(R.layout.done_button_section, null, false);
        // Because the footer follows all adapter rows, its position equals the adapter count; the
        // tap listener relies on this to ignore it.
        listView.addFooterView(layout);

        mInputNoteEditText = findViewById(R.id.InputNoteEditText);
        // initVariables enables or disables this button, so it must be found before initVariables
        // runs.
        mDoneButton = findViewById(R.id.DoneButton);
        // initUi hides this container, so it must be found before initUi runs.
        mNoteLinear = findViewById(R.id.NoteLinear);

        //Initialize variables
        initVariables();

        // Display existing notes
        displayExistingNotes();

        // Initialize UI
        initUi();

        // Set the call-back listener.
        if ((mCategory.equals("Set Preps")) && (mSelectedItem instanceof MenuItem)) {
            // The listener is read from the shared manager only in the case in which Done will
            // call it.
            mCallback_PrepOptions = mgr.prepOptionsSelectionListener;
        }
    }

    private void initUi() {
        if (mSecondLevel) {
            // Notes are only saved for a MenuItem, so a nested screen hides the note entry.
            mNoteLinear.setVisibility(View.GONE);
        }
    }

    @Override
    protected void onResume() {
        super.onResume();

        // On return from a nested screen, that option may have been marked selected there, so the
        // rows are redrawn. The counts are taken again from the marked rows, because the tap
        // raised its section's count before the nested screen opened, and backing out of that
        // screen leaves the option unmarked.
        sectionedAdapter.notifyDataSetChanged();
        initVariables();

        // Restore this screen's item as the selected one.
        POSManager mgr = POSManager.getSharedInstance();
        // A nested screen replaces selectedMenuItem with its own prep item. Without this reset,
        // later work on this screen would target the wrong item.
        mgr.selectedMenuItem = mSelectedItem;
    }

    private void displayExistingNotes() {
        // Existing notes are shown only when editing a MenuItem that is already ordered. A fresh
        // "Set Preps" starts with an empty note.
        if (!(mSelectedItem instanceof MenuItem) || (mCategory.equals("Set Preps"))) {
            return;
        }

        MenuItem menuItem = (MenuItem) mSelectedItem;
        String notesString = menuItem.getNote();

        mInputNoteEditText.setText(notesString);
    }

    private void enableDoneButton(boolean enable) {
        if (enable) {
            //Enables Done button.
            mDoneButton.setEnabled(true);
            mDoneButton.setBackground(getDrawable(R.color.LinkWorkstationButtonColorEnabled));
        } else {
            //Disables Done button.
            mDoneButton.setEnabled(false);
            mDoneButton.setBackground(getDrawable(R.color.LinkWorkstationButtonColorDisabled));
        }
    }

    public interface PrepOptionsSelectionListener {
        void confirmPrepOptionsSelection();
    }

    private void initVariables() {

        mSectionHelpers = new HashMap<>();
        // Walks positions from last to first, counting marked items until it reaches a section
        // title, which always comes before its items. It then records that count for the section
        // and resets. Example: [A, a1*, a2, B, b1*, b2*] gives B count 2 and A count 1.
        int sectionedAdapterCount = sectionedAdapter.getCount();
        int mPrepItemsCount = 0;

        for (int i = sectionedAdapterCount - 1; i > -1; i--) {

            Object prepItemOrTitle = sectionedAdapter.getItem(i);

            if (prepItemOrTitle instanceof String) {
                // The brackets make "|" a literal character in the regex, so this yields the
                // category name that onItemClick uses as the lookup key.
                String sectionTitle = ((String) prepItemOrTitle).split(" [|] ")[0];
                // The row after a title is that section's first item. Every item in a group
                // carries the same min and max.
                PrepItem prepItem = (PrepItem) sectionedAdapter.getItem(i + 1);

                int minValue = prepItem.getMinValue();
                int maxValue = prepItem.getMaxValue();
                boolean withinRange = isWithinRange(minValue, maxValue, mPrepItemsCount, true);

                Map<String, Object> sectionHelper = new HashMap<>();
                sectionHelper.put("Count", mPrepItemsCount);
                sectionHelper.put("MinValue", minValue);
                sectionHelper.put("MaxValue", maxValue);
                sectionHelper.put("IsWithinRange", withinRange);

                mSectionHelpers.put(sectionTitle, sectionHelper);

                mPrepItemsCount = 0;
            } else if (prepItemOrTitle instanceof PrepItem) {
                PrepItem prepItem = (PrepItem) prepItemOrTitle;

                if (prepItem.getIsSelected()) {
                    mPrepItemsCount += 1;
                }
            }
        }

        boolean enable = isValidSelection();
        enableDoneButton(enable);

    }

    /**
     * With eligible true, the method tells whether the count currently satisfies the section. With
     * eligible false, it tells whether the count may still grow (it is not above max). Examples:
     * 0/0 is always true. For min 2, max 2, eligible needs exactly 2, else count at most 2. For
     * min 1, max 3, eligible needs 1 to 3, else count at most 3. A max of 0 under a positive min
     * ("Select at least min") sets no upper limit. Any other max below min returns false.
     */
    private boolean isWithinRange(int minValue, int maxValue, int count, boolean eligible) {
        if (minValue == maxValue) {
            if (minValue == 0) {
                return true;
            } else {
                if (eligible) {
                    if (count == maxValue) {
                        return true;
                    }
                } else {
                    if (minValue == 0 || (count <= maxValue)) {
                        return true;
                    }
                }
            }
        } else if (maxValue > minValue || maxValue == 0) {
            if (eligible) {
                if (count >= minValue && (maxValue == 0 || count <= maxValue)) {
                    return true;
                }
            } else {
                if (maxValue == 0 || count <= maxValue) {
                    return true;
                }
            }
        }

        return false;
    }

    /**
     * Every section must be in range. An item with no prep groups has no sections and is therefore
     * valid.
     */
    private boolean isValidSelection() {
        boolean enable = true;

        for (String categoryName : mSectionHelpers.keySet()) {
            Map<String, Object> sectionHelper = mSectionHelpers.get(categoryName);
            boolean inRange = (boolean) sectionHelper.get("IsWithinRange");

            if (!inRange) {
                enable = false;
                break;
            }
        }

        return enable;
    }

    @Override
    public void actionBarBackButtonClickHandler(View view) {
        super.actionBarBackButtonClickHandler(view);
    }

    public void doneButtonClickHandler(View view) {

        // Rebuilds the ordered groups in the item's original group and option order. It keeps only
        // marked rows and leaves out groups with nothing marked.
        List<PrepGroup> mPrepGroupsOrdered = new ArrayList<>();
        List<PrepGroup> mPrepGroups;

        if (mSelectedItem instanceof MenuItem) {
            MenuItem menuItem = (MenuItem) mSelectedItem;
            mPrepGroups = menuItem.getItemPrepGroups();
        } else {
            PrepItem prepItem = (PrepItem) mSelectedItem;
            mPrepGroups = prepItem.getPrepGroups();
        }

        // Construct prepGroups
        for (PrepGroup pg : mPrepGroups) {

            List<PrepItem> mPrepItems = pg.getPrepItems();
            PrepGroup tempPrepGroup = new PrepGroup();
            List<PrepItem> mPrepItemsOrdered = new ArrayList<>();

            // Construct prepItems
            for (PrepItem pi : mPrepItems) {

                String prepItemID = pi.getItemID();

                // Matches by item ID across all rows. The row copy, with its category, rule and
                // nested ordered groups, is what gets stored.
                PrepItem optionRow = IterableUtils.find(mPrepOptionsPOS, new Predicate<PrepItem>() {
                    @Override
                    public boolean evaluate(PrepItem pi) {
                        return pi.getItemID().equals(prepItemID);
                    }
                });

                if (optionRow == null) {
                    continue;
                }

                if (optionRow.getIsSelected()) {
                    mPrepItemsOrdered.add(optionRow);
                }
            }

            // Add prepItems to prepGroups
            if (mPrepItemsOrdered.size() > 0) {
                String groupID = pg.getGroupID();
                String groupDescription = pg.getGroupDescription();
                String max = pg.getMax();
                String min = pg.getMin();

                tempPrepGroup.setGroupID(groupID);
                tempPrepGroup.setGroupDescription(groupDescription);
                tempPrepGroup.setMax(max);
                tempPrepGroup.setMin(min);
                tempPrepGroup.setPrepItems(mPrepItemsOrdered);

                mPrepGroupsOrdered.add(tempPrepGroup);
            }
        }

        if (mSelectedItem instanceof MenuItem) {
            // Add prepGroups to menuItem
            MenuItem menuItem = (MenuItem) mSelectedItem;
            // The note is read from the entry on every MenuItem path, including a fresh "Set
            // Preps".
            String notes = mInputNoteEditText.getText().toString();
            menuItem.setNote(notes);

            if (mCategory.equals("Set Preps")) {
                menuItem.setPrepGroupsOrdered(mPrepGroupsOrdered);

                // A confirmed "Set Preps" adds one to the ordered quantity before the listener is
                // told.
                int itemQuantityOrdered = menuItem.getItemQuantityOrdered();
                itemQuantityOrdered += 1;
                menuItem.setItemQuantityOrdered(itemQuantityOrdered);

                // Notify the listener that the preps were confirmed.
                mCallback_PrepOptions.confirmPrepOptionsSelection();
            } else {

                // Apply the edited preps to the selected item.
                POSManager mgr = POSManager.getSharedInstance();
                // An existing ordered item's preps are replaced through the manager instead of
                // being set here.
                mgr.editSelectedItemPreps(mPrepGroupsOrdered);
            }
        } else {
            // Add prepGroups to prepItem
            PrepItem prepItem = (PrepItem) mSelectedItem;
            // On a nested screen the result goes onto the parent's row copy. Marking it selected
            // is what the parent screen shows after onResume.
            prepItem.setPrepGroupsOrdered(mPrepGroupsOrdered);

            // Mark prepItem as selected
            prepItem.setIsSelected(true);
        }

        if (mCategory.equals("Set Preps")) {
            // "Set Preps" returns to the previous screen. Other categories jump back to the
            // existing order summary and close the screens above it.
            finish();
        } else {
            Intent viewOrderSummaryIntent = new Intent(this, ViewOrderSummaryActivity.class);
            viewOrderSummaryIntent.addFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP
                                        | Intent.FLAG_ACTIVITY_SINGLE_TOP);
    
            startActivity(viewOrderSummaryIntent);
        }
    }

    private void displayChitEntryJSON() {
        POSManager mgr = POSManager.getSharedInstance();
        ChitEntry chitEntry = mgr.getChitEntry();
        Gson gson = new Gson();
        // Serializes the whole chit with Gson, then re-parses it with org.json to print it with an
        // indent of 8. If parsing fails, the stack trace is printed and the compact JSON is logged
        // instead.
        String chitEntryJSON = gson.toJson(chitEntry);

        try {
            JSONObject json = new JSONObject(chitEntryJSON);
            chitEntryJSON = json.toString(8);
        } catch (JSONException e) {
            e.printStackTrace();
        }

        Log.d(TAG, "check logs chitEntryJSON:" + chitEntryJSON + "|");
    }

    /**
     * Logs each seat's ordered items, their ordered prep groups and options, and one further level
     * of nested options.
     */
    private void displayChitEntryLogs() {
        POSManager mgr = POSManager.getSharedInstance();
        ChitEntry chitEntry = mgr.getChitEntry();
        List<Seat> seatsList = chitEntry.getSeatsList();

        for (Seat s : seatsList) {
            int seatNumber = s.getSeatNumber();
            List<MenuItem> menuItemsOrdered = s.getMenuItemsOrdered();

            Log.d(TAG, "check logs seatNumber:" + seatNumber + "|");

            for (MenuItem mi : menuItemsOrdered) {
                String itemID = mi.getItemID();
                String itemCategory = mi.getItemCategory();
                String itemDescription = mi.getItemDescription();
                int itemQuantity = mi.getItemQuantityOrdered();
                List<PrepGroup> mPrepGroupsOrdered = mi.getPrepGroupsOrdered();

                Log.d(TAG, "check logs itemID:" + itemID + "|");
                Log.d(TAG, "check logs itemCategory:" + itemCategory + "|");
                Log.d(TAG, "check logs itemDescription:" + itemDescription + "|");
                Log.d(TAG, "check logs itemQuantity:" + itemQuantity + "|");

                for (PrepGroup pg : mPrepGroupsOrdered) {
                    String prepGroupID = pg.getGroupID();
                    String prepGroupName = pg.getGroupDescription();
                    List<PrepItem> mPrepItemsOrdered = pg.getPrepItems();

                    Log.d(TAG, "check logs prepGroupID:" + prepGroupID + "|");
                    Log.d(TAG, "check logs prepGroupName:" + prepGroupName + "|");

                    for (PrepItem pi : mPrepItemsOrdered) {
                        String prepItemID = pi.getItemID();
                        String prepItemName = pi.getItemDescription();
                        List<PrepGroup> mPrepGroups2 = pi.getPrepGroupsOrdered();

                        Log.d(TAG, "check logs prepItemID:" + prepItemID + "|");
                        Log.d(TAG, "check logs prepItemName:" + prepItemName + "|");

                        for (PrepGroup pg2 : mPrepGroups2) {
                            List<PrepItem> mPrepItems2 = pg2.getPrepItems();

                            for (PrepItem pi2 : mPrepItems2) {
                                String prepItem2ID = pi2.getItemID();
                                String prepItem2Name = pi2.getItemDescription();

                                Log.d(TAG, "check logs prepItem2ID:" + prepItem2ID + "|");
                                Log.d(TAG, "check logs prepItem2Name:" + prepItem2Name + "|");
                            }
                        }
                    }
                }
            }
        }
    }

    @Override
    public void actionBarProfileButtonClickHandler(View view) {
        super.actionBarProfileButtonClickHandler(view);

        // The profile button keeps its base behaviour and also writes the current chit to the
        // debug log.
        displayChitEntryJSON();
        displayChitEntryLogs();
    }
}
