/*
 * Checks that AttractionAdapter hides the name, address and category views of a row whose fields
 * are empty, and that handing that row back for a filled attraction makes those views visible
 * again with a numbered name.
 */
package galvodex.hotspots;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertSame;

import android.content.Context;
import android.view.View;
import android.widget.ListView;
import android.widget.TextView;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import java.util.Arrays;

@RunWith(RobolectricTestRunner.class)
public class AttractionAdapterTest {
    @Test
    public void emptyFieldsHideTheirViewsAndARecycledRowShowsThemAgain() {
        Context context = RuntimeEnvironment.getApplication();
        AttractionAdapter adapter = new AttractionAdapter(context, Arrays.asList(
                new Attraction("", "", "", "", 3, "", "", 0, 0),
                new Attraction("", "Park", "1 Main St", "", 3, "Parks", "", 0, 0)));
        ListView list = new ListView(context);
        // A null convertView makes the adapter build a new row, here for the first attraction,
        // whose strings are all empty.
        View row = adapter.getView(0, null, list);
        int[] optional = {R.id.name, R.id.address, R.id.category};
        for (int id : optional) {
            assertEquals(View.INVISIBLE, row.findViewById(id).getVisibility());
        }
        // The same view must come back when passed as convertView, so the checks below prove the
        // adapter makes views it hid earlier visible again instead of only setting new rows.
        assertSame(row, adapter.getView(1, row, list));
        for (int id : optional) {
            assertEquals(View.VISIBLE, row.findViewById(id).getVisibility());
        }
        // Position 1 is shown as "2. " plus the name, so row numbers count from one.
        assertEquals("2. Park", ((TextView) row.findViewById(R.id.name)).getText().toString());
    }
}
