/*
 * Runs under Robolectric. It wraps five names in an ArrayAdapter and builds a SectionedListAdapter
 * that groups them by first letter, sorting section keys and values. It then walks every row to
 * check the order of titles and items, which rows are enabled, and what views the title and item
 * rows produce.
 */
package com.talneria.supersaiyan;

import static java.util.Arrays.asList;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import android.widget.ArrayAdapter;
import android.widget.FrameLayout;
import android.widget.TextView;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import java.util.ArrayList;
import java.util.List;

/** L1: the builder puts each item under its section title, keys and values sorted; title rows are not clickable. */
@RunWith(RobolectricTestRunner.class)
public class SectionedListAdapterTest {
    @Test
    public void itemsUnderTheirSortedTitlesAndTitlesNotClickable() {
        ArrayAdapter<String> names = new ArrayAdapter<>(RuntimeEnvironment.getApplication(), android.R.layout.simple_list_item_1,
                asList("Smith", "brown", "Chen", "Baker", "Stone"));
        SectionedListAdapter<ArrayAdapter<String>> sections = SectionedListAdapter.Builder.create(RuntimeEnvironment.getApplication(), names)
                .setSectionizer(Sectionizers.UsingFirstLetterOfToString)
                .sortKeys()
                .sortValues((String a, String b) -> a.compareToIgnoreCase(b))
                .build();

        List<Object> rows = new ArrayList<>();
        for (int i = 0; i < sections.getCount(); i++) {
            rows.add(sections.getItem(i));
            // A row must be disabled exactly when its item is one of the titles B, C or S, so
            // every title row is unclickable and every name row clickable.
            assertEquals(asList("B", "C", "S").contains(sections.getItem(i)), !sections.isEnabled(i));
        }
        // Eight rows: three titles plus five names, each title just ahead of its names; "brown" is
        // expected under "B" alongside "Baker".
        assertEquals(asList("B", "Baker", "brown", "C", "Chen", "S", "Smith", "Stone"), rows);
        assertFalse(sections.areAllItemsEnabled());
        FrameLayout parent = new FrameLayout(RuntimeEnvironment.getApplication());
        // Row 3 is the "C" title (after B, Baker, brown), and its view shows the title in
        // list_header_title.
        assertEquals("C", ((TextView) sections.getView(3, null, parent).findViewById(R.id.list_header_title)).getText().toString());
        // Row 4 is "Chen", a name row, whose view comes back as the TextView that
        // simple_list_item_1 gives.
        assertTrue(sections.getView(4, null, parent) instanceof TextView);
    }
}
