/*
 * Lists the hotels from the shared MainActivity.mHotels list and offers actions for a chosen
 * hotel. A tap or a long press stores the row index, and the context menu then reads it to build
 * its title and entries. The mobile-page entry appears only when a URL exists, and the directions
 * entry only when both coordinates are nonzero. Picking an entry starts an ACTION_VIEW intent, and
 * only the fragment the user sees acts on it.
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

public class HotelsFragment extends Fragment {

    /**
     * The row chosen by the last tap or long press. It is read when the menu is built and when an
     * item is picked, because menu items carry only the list's view id.
     */
    private int attractionPos;

    /**
     * Fragments need a public no-argument constructor so the system can recreate them.
     */
    public HotelsFragment() {}

    @Override
    public View onCreateView(final LayoutInflater inflater, final ViewGroup container,
                             final Bundle savedInstanceState) {

        // Inflate the layout for the fragment which displays the hotels.
        final View mView = inflater.inflate(R.layout.attraction_list, container, false);

        // The adapter reads rows straight from the shared hotel list, and the menu code indexes
        // that same list by row position.
        AttractionAdapter attractionAdapter = new AttractionAdapter(mView.getContext(),
                MainActivity.mHotels);

        final ListView hotelsList = (ListView) mView.findViewById(R.id.attraction_list);
        hotelsList.setAdapter(attractionAdapter);
        // Registering lets a long press open the menu and lets openContextMenu show it for the
        // list.
        registerForContextMenu(hotelsList);

        hotelsList.setOnItemClickListener(new AdapterView.OnItemClickListener() {

            @Override
            public void onItemClick(AdapterView<?> adapter, View view, int position, long id) {

                attractionPos = position;
                // A plain tap opens the same menu, after attractionPos has been set for
                // onCreateContextMenu to read.
                getActivity().openContextMenu(hotelsList);
            }
        });

        hotelsList.setOnItemLongClickListener(new AdapterView.OnItemLongClickListener() {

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
    public void onCreateContextMenu(ContextMenu contextMenu, View v, ContextMenu.ContextMenuInfo menuInfo) {
        super.onCreateContextMenu(contextMenu, v, menuInfo);
        Attraction attraction = MainActivity.mHotels.get(attractionPos);

        contextMenu.setHeaderTitle(MainActivity.mHotels.get(attractionPos).getName());

        // Both entries share the list's view id, so onContextItemSelected tells them apart by
        // title, and the titles must match those strings exactly.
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

        // Menu selections are offered to each fragment in turn. A pager keeps nearby pages alive,
        // so only the visible page acts, and the others return false so the choice passes on.
        if (HotelsFragment.this.getUserVisibleHint()) {
            Attraction attraction = MainActivity.mHotels.get(attractionPos);
            Intent intent;

            if (item.getTitle().equals("Open Yelp page")) {
                Uri mobileUrl = Uri.parse(attraction.getMobileUrl());
                intent = new Intent(Intent.ACTION_VIEW, mobileUrl);
                startActivity(intent);
            } else if (item.getTitle().equals("Google Maps")) {
                // Locale.ENGLISH keeps a decimal point in every locale, and %f writes six
                // decimals: 51.5 becomes "51.500000".
                String uri = String.format(Locale.ENGLISH, "http://maps.google.com/maps?daddr=%f,%f",
                        attraction.getLatitude(), attraction.getLongitude());
                intent = new Intent(android.content.Intent.ACTION_VIEW,
                        Uri.parse(uri));
                // Naming the maps activity sends the intent straight to that app rather than
                // offering a chooser.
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
