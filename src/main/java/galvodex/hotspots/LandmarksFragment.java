/*
 * Shows the landmarks from the shared MainActivity.mLandmarks list and offers actions for a chosen
 * one. The row index is stored on a tap or a long press. onCreateContextMenu then uses it for the
 * header and for which entries to add, and onContextItemSelected uses it for the intent target.
 * Entries appear only for data that exists: a nonempty mobile URL, or two nonzero coordinates. A
 * selection is handled only while this page is the one shown.
 */
package galvodex.hotspots;

import android.content.Intent;
import android.net.Uri;
import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.view.ContextMenu;
import android.view.LayoutInflater;
import android.view.Menu;
import android.view.MenuItem;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.ListView;

import java.util.Locale;

public class LandmarksFragment extends Fragment {

    /**
     * The last tapped or long-pressed row. Menu items hold only the list's view id, so the chosen
     * landmark is kept here between the tap or press and the item callback.
     */
    private int attractionPos;

    /**
     * Kept public and empty so the system can rebuild the fragment on recreation.
     */
    public LandmarksFragment() { }

    @Override
    public View onCreateView(final LayoutInflater inflater, final ViewGroup container,
                             final Bundle savedInstanceState) {

        // Inflate the layout for the fragment which displays the landmarks.
        final View mView = inflater.inflate(R.layout.attraction_list, container, false);

        // Rows come straight from the shared landmark list, and attractionPos indexes that same
        // list later.
        AttractionAdapter attractionAdapter = new AttractionAdapter(mView.getContext(),
                MainActivity.mLandmarks);

        final ListView landmarksList = (ListView) mView.findViewById(R.id.attraction_list);
        landmarksList.setAdapter(attractionAdapter);
        // Registration makes a long press open the menu and allows openContextMenu to target this
        // list.
        registerForContextMenu(landmarksList);

        landmarksList.setOnItemClickListener(new AdapterView.OnItemClickListener() {

            @Override
            public void onItemClick(AdapterView<?> adapter, View view, int position, long id) {

                attractionPos = position;
                // The row index is saved first because onCreateContextMenu reads it as soon as the
                // menu opens.
                getActivity().openContextMenu(landmarksList);
            }
        });

        landmarksList.setOnItemLongClickListener(new AdapterView.OnItemLongClickListener() {

            @Override
            public boolean onItemLongClick(AdapterView<?> adapter, View view, int position, long id) {

                // A long press opens the registered menu by itself, so the pressed row is recorded
                // here too. Returning false lets the list go on and open it.
                attractionPos = position;
                return false;
            }
        });

        return mView;
    }

    @Override
    public void onCreateContextMenu(ContextMenu contextMenu, View v,
                                    ContextMenu.ContextMenuInfo menuInfo) {
        super.onCreateContextMenu(contextMenu, v, menuInfo);
        Attraction attraction = MainActivity.mLandmarks.get(attractionPos);

        contextMenu.setHeaderTitle(attraction.getName());

        // An entry is added only when its data exists. A landmark with no URL and a zero
        // coordinate gets a menu with just its name as header.
        if(!attraction.getMobileUrl().equals("")) {
            contextMenu.add(Menu.NONE, v.getId(), Menu.NONE, "Open Yelp page");
        }

        if(attraction.getLatitude() != 0 && attraction.getLongitude() != 0) {
            contextMenu.add(Menu.NONE, v.getId(), Menu.NONE, "Google Maps");
        }
    }

    @Override
    public boolean onContextItemSelected(MenuItem item) {
        boolean handled = true;

        // Each live fragment receives the selection in turn, and off-screen pager pages are alive
        // too. Returning false from a hidden page lets the shown page handle it.
        if (LandmarksFragment.this.getUserVisibleHint()) {
            Attraction attraction = MainActivity.mLandmarks.get(attractionPos);
            Intent intent;

            // Entries carry the same id, so the title text is the only thing that tells them
            // apart.
            if (item.getTitle().equals("Open Yelp page")) {
                Uri mobileUrl = Uri.parse(attraction.getMobileUrl());
                intent = new Intent(Intent.ACTION_VIEW, mobileUrl);
                startActivity(intent);
            } else if (item.getTitle().equals("Google Maps")) {
                // Uses an English locale so the coordinates keep a '.' decimal separator, six
                // digits after it, e.g. "48.858400".
                String uri = String.format(Locale.ENGLISH, "http://maps.google.com/maps?daddr=%f,%f",
                        attraction.getLatitude(), attraction.getLongitude());
                intent = new Intent(android.content.Intent.ACTION_VIEW,
                        Uri.parse(uri));
                // Targets the maps app's activity by class name, so the view is not offered to
                // other handlers.
                intent.setClassName("com.google.android.apps.maps",
                        "com.google.android.maps.MapsActivity");
                startActivity(intent);
            }

        } else {
            handled = false;
        }
        return handled;
    }
}
