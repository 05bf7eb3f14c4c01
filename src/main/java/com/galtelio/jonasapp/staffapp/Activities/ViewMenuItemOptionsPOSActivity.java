/*
 * Shows a sectioned list of actions for the menu item currently selected in the shared POS
 * manager, under a title taken from the launching intent. onCreate builds five option rows in one
 * category. It marks "Edit Preps" disabled when the item has no prep groups, and "Move to Seat"
 * disabled when the chit has a single member. A click maps the row's display name to an action
 * code. Three actions open another activity, passing the item name and a category string; "Void
 * Item" voids through the manager and closes this screen, and "Add Note" does nothing here.
 */
package com.galtelio.jonasapp.staffapp.Activities;

import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.widget.AdapterView;
import android.widget.ListView;
import android.widget.TextView;
import android.widget.Toast;

import androidx.annotation.Nullable;

import com.galtelio.jonasapp.R;
import com.galtelio.jonasapp.staffapp.Adapters.MenuItemOptionPOSListAdapter;
import com.galtelio.jonasapp.staffapp.Adapters.MenuItemOptionPOSSectionTitleAdapter;
import com.galtelio.jonasapp.staffapp.Managers.POSManager;
import com.galtelio.jonasapp.staffapp.Model.MenuItem;
import com.galtelio.jonasapp.staffapp.Model.MenuItemOptionPOS;
import com.talneria.supersaiyan.SectionedListAdapter;
import com.talneria.supersaiyan.Sectionizer;

import java.util.ArrayList;
import java.util.List;

public class ViewMenuItemOptionsPOSActivity extends BasePOSActivity
{
    /**
     * Taken from the manager's current selection and used only to check whether the item has prep
     * groups.
     */
    private MenuItem mSelectedItem;
    /**
     * Shown as the title and forwarded as ITEM_NAME to each activity opened from the list.
     */
    private String mSelectedItemName;
    /**
     * Held as a field so the click listener can map list positions back to options through it.
     */
    private SectionedListAdapter<MenuItemOptionPOSListAdapter> sectionedAdapter = null;

    @Override
    protected void onCreate(@Nullable Bundle savedInstanceState)
    {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.view_menu_item_options_pos);

        // Default title for when the activity starts with no extras; getString returns null if the
        // extras lack ITEM_NAME.
        mSelectedItemName ="";

        Bundle extras = getIntent().getExtras();
        if (extras != null)
        {
            mSelectedItemName= extras.getString("ITEM_NAME");
        }

        TextView displayedText = findViewById(R.id.ItemInfoDisplayText);
        displayedText.setText(mSelectedItemName);

        List<MenuItemOptionPOS> menuItemList = new ArrayList<>();

        // All five options share the category "Item Options", so the sectionizer produces one
        // section holding every row.
        MenuItemOptionPOS addNoteButton = new MenuItemOptionPOS();
        addNoteButton.setItemName("Add Note");
        addNoteButton.setItemCategory("Item Options");
        menuItemList.add(addNoteButton);

        MenuItemOptionPOS editPrepsButton = new MenuItemOptionPOS();
        editPrepsButton.setItemName("Edit Preps");
        editPrepsButton.setItemCategory("Item Options");

        // The manager's selection must be set before this activity starts, because
        // getItemPrepGroups is called on it without a null check.
        mSelectedItem = (MenuItem)POSManager.getSharedInstance().selectedMenuItem;
        // An item with zero prep groups gets a disabled "Edit Preps" row, since there is nothing
        // to edit.
        if(mSelectedItem.getItemPrepGroups().isEmpty() == true)
        {
            editPrepsButton.setIsEnabled(false);
        }

        menuItemList.add(editPrepsButton);

        MenuItemOptionPOS modifyQuantityButton = new MenuItemOptionPOS();
        modifyQuantityButton.setItemName("Modify Quantity");
        modifyQuantityButton.setItemCategory("Item Options");
        menuItemList.add(modifyQuantityButton);

        MenuItemOptionPOS moveToSeatButton = new MenuItemOptionPOS();
        moveToSeatButton.setItemName("Move to Seat");
        moveToSeatButton.setItemCategory("Item Options");
        menuItemList.add(moveToSeatButton);

        // Moving an item to another seat is marked disabled when the chit holds only one member.
        if(POSManager.getSharedInstance().isSingleMemberInChit() == true)
        {
            moveToSeatButton.setIsEnabled(false);
        }

        MenuItemOptionPOS voidItemButton = new MenuItemOptionPOS();
        voidItemButton.setItemName("Void Item");
        voidItemButton.setItemCategory("Item Options");
        menuItemList.add(voidItemButton);

        final MenuItemOptionPOSListAdapter adapter = new MenuItemOptionPOSListAdapter(this, menuItemList);

        MenuItemOptionPOSSectionTitleAdapter sectionAdapter = new MenuItemOptionPOSSectionTitleAdapter(this,
                R.layout.menu_item_option_pos_section_header);
        // Rows are grouped by their category text, headers are drawn by the section title adapter
        // with its header layout, and section overlays are hidden.
        sectionedAdapter = SectionedListAdapter.Builder.create(
                this, adapter)
                .setSectionizer(new Sectionizer<MenuItemOptionPOS>() {
                    public CharSequence toSection(MenuItemOptionPOS item)
                    {
                        return item.getItemCategory();
                    }
                })
                .setSectionTitleAdapter(sectionAdapter)
                .hideSectionOverlays()
                .build();

        ListView menuItemOptionListView = (ListView) findViewById(R.id.MenuItemOptionsPOSList);

        menuItemOptionListView.setAdapter(sectionedAdapter);

        menuItemOptionListView.setOnItemClickListener(new AdapterView.OnItemClickListener()
        {
            public void onItemClick(AdapterView<?> parent, View view, int position, long id)
            {
                int action;
                // The position belongs to the sectioned adapter, so the lookup goes through it
                // rather than the inner option adapter.
                MenuItemOptionPOS option = (MenuItemOptionPOS)sectionedAdapter.getItem(position);
                String itemName = option.getItemName();
                final int A_ADD_NOTE = 0;
                final int A_EDIT_PREPS = 1;
                final int A_MODIFY_QUANTITY = 2;
                final int A_MOVE_TO_SEAT = 3;
                final int A_VOID_ITEM = 4;

                // Matching is on display text, so these labels must stay identical to the
                // setItemName strings above. For example, "Modify Quantity" maps to 2 and opens
                // EnterQuantityActivity. Any other name maps to -1, which no case below handles,
                // so the click does nothing.
                switch(itemName)
                {
                    default:
                    {
                        action = -1;
                        break;
                    }
                    case "Add Note":
                    {
                        action = A_ADD_NOTE;
                        break;
                    }
                    case "Edit Preps":
                    {
                        action = A_EDIT_PREPS;
                        break;
                    }
                    case "Modify Quantity":
                    {
                        action = A_MODIFY_QUANTITY;
                        break;
                    }
                    case "Move to Seat":
                    {
                        action = A_MOVE_TO_SEAT;
                        break;
                    }
                    case "Void Item":
                    {
                        action = A_VOID_ITEM;
                        break;
                    }
                }

                switch(action)
                {
                    case A_ADD_NOTE:
                        // Adding a note has no action here
                        break;
                    case A_EDIT_PREPS:
                    {
                        // Each opened activity gets the item name plus a CATEGORY string equal to
                        // the chosen option's label.
                        Intent setPrepOptionsInstance = new Intent(ViewMenuItemOptionsPOSActivity.this, SetPrepOptionsActivity.class);
                        setPrepOptionsInstance.putExtra("ITEM_NAME", mSelectedItemName);
                        setPrepOptionsInstance.putExtra("CATEGORY", "Edit Preps");
                        startActivity(setPrepOptionsInstance);
                        break;
                    }
                    case A_MODIFY_QUANTITY:
                    {
                        Intent enterQuantityActivityInstance = new Intent(ViewMenuItemOptionsPOSActivity.this, EnterQuantityActivity.class);
                        enterQuantityActivityInstance.putExtra("ITEM_NAME", mSelectedItemName);
                        enterQuantityActivityInstance.putExtra("CATEGORY", "Modify Quantity");
                        startActivity(enterQuantityActivityInstance);
                        break;
                    }
                    case A_MOVE_TO_SEAT:
                     {
                        Intent seatSelectionActivityInstance = new Intent(ViewMenuItemOptionsPOSActivity.this, SeatSelectionActivity.class);
                        seatSelectionActivityInstance.putExtra("ITEM_NAME", mSelectedItemName);
                        seatSelectionActivityInstance.putExtra("CATEGORY", "Move to Seat");
                        startActivity(seatSelectionActivityInstance);
                        break;
                    }
                    case A_VOID_ITEM:
                    {
                        // The item is voided on the shared manager before this screen closes;
                        // finish only schedules the close, so the toast still shows with this
                        // activity as its context.
                        POSManager.getSharedInstance().voidSelectedItem();
                        finish();
                        Toast.makeText(ViewMenuItemOptionsPOSActivity.this, "Item Voided", Toast.LENGTH_LONG).show();
                        break;
                    }
                }
            }
        });
    }
}
