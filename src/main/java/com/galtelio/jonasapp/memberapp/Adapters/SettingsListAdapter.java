/*
 * Builds a fixed settings screen of nine rows in three groups, each made of a header, one input
 * and a footer: the POS URL text field, the terminal ID text field and a landscape-only switch.
 * getView inflates a layout chosen by getItemViewType, then bindData fills that row by its
 * position from AppManager values. Both text fields are kept by tag, so callers can read what the
 * user typed through getInputTextField. The switch reports its start value and each change to the
 * delegate given at construction.
 */
package com.galtelio.jonasapp.memberapp.Adapters;

import android.app.Activity;
import android.content.pm.ActivityInfo;
import android.text.InputFilter;
import android.util.SparseArray;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.CompoundButton;
import android.widget.EditText;
import android.widget.Switch;
import android.widget.TextView;

import com.galtelio.jonasapp.R;
import com.galtelio.jonasapp.memberapp.Managers.SettingsWithToggleInterface;
import com.galtelio.jonasapp.shared.Managers.AppManager;

public class SettingsListAdapter extends BaseAdapter {

    /**
     * View type codes returned by getItemViewType. The value -1 marks a position past row 8, and
     * getView inflates no layout for it.
     */
    private final int ITEM_VIEW_TYPE_INVALID         = -1;
    private final int ITEM_VIEW_TYPE_GROUP_HEADER_TEXT = 0;
    private final int ITEM_VIEW_TYPE_INPUT_TEXT      = 1;
    private final int ITEM_VIEW_TYPE_GROUP_FOOTER_TEXT = 2;
    private final int ITEM_VIEW_TYPE_INPUT_TOGGLE      = 3;
    private final int ITEM_VIEW_TYPE_INPUT_TEXT_TERMINAL_ID = 4;

    private LayoutInflater inflater;
    private Activity currentActivity;
    /**
     * The row count reported to the list. Rows are laid out by position only up to 8, so positions
     * from 9 on get the invalid type.
     */
    private Integer itemsCount;

    /**
     * Receives the switch's value on every bind of row 7 and on every change the user makes.
     */
    private SettingsWithToggleInterface settingsWithToggleInterface;

    public SettingsListAdapter(Activity activity, Integer itemsCountForList, SettingsWithToggleInterface delegate) {

        inflater = (LayoutInflater) activity.getSystemService(Activity.LAYOUT_INFLATER_SERVICE);

        itemsCount = itemsCountForList;
        currentActivity = activity;
        settingsWithToggleInterface = delegate;
    }

    @Override
    public int getCount() {

        return itemsCount;
    }

    @Override
    public Object getItem(int position) {

        // Rows carry no data object, because bindData works from the position alone.
        return null;
    }

    @Override
    public long getItemId(int position) {

        return position;
    }

    @Override
    public int getItemViewType(int position) {

        // Returns 0 to 4 or -1; getViewTypeCount returns 5, so the five valid types must stay
        // within 0 to 4 for view recycling. The two input rows have a type each, so a field bound
        // at one of them never comes back at the other with its text and length limit.
        if (position == 0) {

            return ITEM_VIEW_TYPE_GROUP_HEADER_TEXT;
        }
        else if (position == 1) {

            return ITEM_VIEW_TYPE_INPUT_TEXT;
        }
        else if (position == 2) {

            return ITEM_VIEW_TYPE_GROUP_FOOTER_TEXT;
        }
        else if (position == 3) {

            return ITEM_VIEW_TYPE_GROUP_HEADER_TEXT;
        }
        else if (position == 4) {

            return ITEM_VIEW_TYPE_INPUT_TEXT_TERMINAL_ID;
        }
        else if (position == 5) {

            return ITEM_VIEW_TYPE_GROUP_FOOTER_TEXT;
        }
        else if (position == 6) {

            return ITEM_VIEW_TYPE_GROUP_HEADER_TEXT;
        }
        else if (position == 7) {

            return ITEM_VIEW_TYPE_INPUT_TOGGLE;
        }
        else if (position == 8) {

            return ITEM_VIEW_TYPE_GROUP_FOOTER_TEXT;
        }
        else {

            return ITEM_VIEW_TYPE_INVALID;
        }
    }

    @Override
    public View getView(int position, View convertView, ViewGroup parent) {

        // A layout is inflated only when the list offers no view to reuse. A recycled view goes
        // straight to bindData, which relies on the list handing back a view of the same type as
        // the position.
        if (convertView == null) {

            int resourceID = -1;

            int currentItemViewType = getItemViewType(position);

            if (currentItemViewType == ITEM_VIEW_TYPE_GROUP_HEADER_TEXT) {

                resourceID = R.layout.settings_group_header_text_item;
                convertView = inflater.inflate(resourceID, parent, false);
            }
            else if (currentItemViewType == ITEM_VIEW_TYPE_INPUT_TEXT || currentItemViewType == ITEM_VIEW_TYPE_INPUT_TEXT_TERMINAL_ID) {

                resourceID = R.layout.settings_input_text_item;
                convertView = inflater.inflate(resourceID, parent, false);
            }
            else if (currentItemViewType == ITEM_VIEW_TYPE_GROUP_FOOTER_TEXT) {

                resourceID = R.layout.settings_group_footer_text_item;
                convertView = inflater.inflate(resourceID, parent, false);
            }
            else if (currentItemViewType == ITEM_VIEW_TYPE_INPUT_TOGGLE) {

                resourceID = R.layout.settings_input_toggle_item;
                convertView = inflater.inflate(resourceID, parent, false);
            }
        }

        return bindData(convertView, position);
    }

    @Override
    public boolean isEnabled(int position) {

        // Every row reports itself disabled, so a tap on a row is not handled as a list item
        // click.
        return false;
    }

    @Override
    public boolean areAllItemsEnabled() {

        return false;
    }

    @Override
    public int getViewTypeCount() {

        // Must equal the number of valid view types (header, text input, footer, toggle, terminal
        // ID input); the invalid type -1 is not counted.
        return 5;
    }

    /**
     * Tags set on the two EditTexts, also used as keys into inputTextFields.
     */
    private final int TEXTVIEW_TAG_POS_URL = 12;
    private final int TEXTVIEW_TAG_TERMINAL_ID = 13;
    /**
     * The terminal ID length limit, also quoted in that row's footer text.
     */
    private final int TEXTVIEW_MAX_CHARACTERS_TERMINAL_ID = 2;

    /**
     * The two EditTexts by tag, as last bound at their rows. The list detaches a row scrolled off
     * screen, where findViewWithTag no longer finds it, and builds no row it has not shown yet.
     */
    private final SparseArray<EditText> inputTextFields = new SparseArray<EditText>();

    /**
     * The EditText tagged tag, with what the user typed in it; a row the list has not built yet
     * is built here, showing the stored value.
     */
    public EditText getInputTextField(int tag, ViewGroup parent) {

        if (inputTextFields.get(tag) == null) {

            // Tag 12 builds row 1, and any other tag builds row 4. The null convertView forces a
            // fresh inflate, which bindData then registers. A tag other than 12 or 13 still
            // returns null below.
            getView((tag == TEXTVIEW_TAG_POS_URL) ? 1 : 4, null, parent);
        }

        return inputTextFields.get(tag);
    }

    /**
     * Sets each row's text and state by position. A recycled view is filled again on every call,
     * so each branch sets everything that row shows.
     */
    public View bindData(View convertView, int position) {

        if (position == 0) {

            TextView textView = (TextView)convertView.findViewById(R.id.SettingsGroupHeaderTextItem);
            textView.setText("POS URL");
        }
        else if (position == 1) {

            EditText editTextField = (EditText)convertView.findViewById(R.id.SettingsInputTextItem);
            editTextField.setTag(TEXTVIEW_TAG_POS_URL);
            // Overwrites any earlier entry, so the map holds the field from this row's latest
            // bind.
            inputTextFields.put(TEXTVIEW_TAG_POS_URL, editTextField);

            // The stored URL is written only into an empty field, so rebinding keeps what the user
            // has typed instead of resetting it. A field the user has cleared gets the stored
            // value back on its next bind.
            if  (editTextField.getText().length() == 0) {

                editTextField.setText(AppManager.getJCM_POSonBrowser_BaseUrl());
            }

            // Places the cursor after the last character.
            editTextField.setSelection(editTextField.getText().length());
        }
        else if (position == 2) {

            TextView textView = (TextView)convertView.findViewById(R.id.SettingsGroupFooterTextItem);
            textView.setText("Allow clubs to specify the URL by way of which the POS will be displayed in the browser");
        }
        else if (position == 3) {

            TextView textView = (TextView)convertView.findViewById(R.id.SettingsGroupHeaderTextItem);
            textView.setText("TERMINAL ID");
        }
        else if (position == 4) {

            EditText editTextField = (EditText)convertView.findViewById(R.id.SettingsInputTextItem);
            // Filters are replaced rather than added to. This row has a view type of its own, so
            // the 2-character limit never reaches the POS URL field.
            editTextField.setFilters(new InputFilter[]{new InputFilter.LengthFilter(TEXTVIEW_MAX_CHARACTERS_TERMINAL_ID)});
            editTextField.setTag(TEXTVIEW_TAG_TERMINAL_ID);
            // Same rule as the POS URL field: the latest bind wins, and the stored terminal ID
            // fills the field only when it is empty.
            inputTextFields.put(TEXTVIEW_TAG_TERMINAL_ID, editTextField);

            if  (editTextField.getText().length() == 0) {

                editTextField.setText(AppManager.getJCM_POSonBrowser_TerminalID());
            }

            editTextField.setSelection(editTextField.getText().length());
        }
        else if (position == 5) {

            TextView textView = (TextView)convertView.findViewById(R.id.SettingsGroupFooterTextItem);
            textView.setText("Allow users to specify the Terminal ID by way of which they will launch JCM in a browser (Max of " + TEXTVIEW_MAX_CHARACTERS_TERMINAL_ID + " characters)");
        }
        else if (position == 6) {

            TextView textView = (TextView)convertView.findViewById(R.id.SettingsGroupHeaderTextItem);
            // The empty header leaves a gap above the switch row.
            textView.setText("");
        }
        else if (position == 7) {

            Switch toggle_switch = (Switch)convertView.findViewById(R.id.SettingsInputToggleItem);
            toggle_switch.setText("Enable Landscape Orientation Only");
            Boolean appOrientationStateValue = false;

            // The switch shows checked only for SENSOR_LANDSCAPE. Any other mask shows it
            // unchecked.
            if (AppManager.getAppOrientationMask() == ActivityInfo.SCREEN_ORIENTATION_SENSOR_LANDSCAPE) {

                appOrientationStateValue = true;
            }

            toggle_switch.setChecked(appOrientationStateValue);
            // The delegate is told the start value on every bind, so it holds the switch state
            // before the user touches it.
            settingsWithToggleInterface.didChangeValueTo(toggle_switch, appOrientationStateValue);

            // A new listener replaces the one from any earlier bind of this view, so one listener
            // reports each user change.
            toggle_switch.setOnCheckedChangeListener(new CompoundButton.OnCheckedChangeListener() {
                @Override
                public void onCheckedChanged(CompoundButton buttonView, boolean isChecked) {

                    settingsWithToggleInterface.didChangeValueTo(toggle_switch, isChecked);
                }
            });
        }
        else if (position == 8) {

            TextView textView = (TextView)convertView.findViewById(R.id.SettingsGroupFooterTextItem);
            textView.setText("Allow landscape orientation only within the app. When disabled, app will allow both portrait and landscape orientations.");
        }

        return convertView;
    }
}
