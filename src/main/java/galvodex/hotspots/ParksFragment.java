/*
 * Shows the parks list from MainActivity.mParks in a ListView through AttractionAdapter. A tap or
 * long press records the row in attractionPos, and a context menu then offers that park's Yelp
 * page and a Google Maps directions link, each only when the data for it exists. attractionPos
 * links the click listeners to the menu callbacks, so it must be set before the menu is built.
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

public class ParksFragment extends Fragment {

    private int attractionPos;

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        View mView = inflater.inflate(R.layout.attraction_list, container, false);
        // The adapter is given the static list that MainActivity.mParks holds at the moment this
        // view is created.
        AttractionAdapter attractionAdapter = new AttractionAdapter(mView.getContext(), MainActivity.mParks);
        final ListView parksList = (ListView) mView.findViewById(R.id.attraction_list);
        parksList.setAdapter(attractionAdapter);
        // Registering lets a long press open the context menu and lets openContextMenu below open
        // it for a tap.
        registerForContextMenu(parksList);
        parksList.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> adapterView, View view, int position, long l) {
                // A tap records the row first, because onCreateContextMenu reads attractionPos to
                // build the menu.
                attractionPos = position;
                getActivity().openContextMenu(parksList);
            }
        });
        parksList.setOnItemLongClickListener(new AdapterView.OnItemLongClickListener() {
            @Override
            public boolean onItemLongClick(AdapterView<?> adapterView, View view, int position, long l) {
                // A long press opens the registered menu by itself, so the pressed row is recorded
                // here too. Returning false lets the list go on and open it.
                attractionPos = position;
                return false;
            }
        });
        return mView;
    }

    @Override
    public void onCreateContextMenu(ContextMenu menu, View v, ContextMenu.ContextMenuInfo menuInfo) {
        super.onCreateContextMenu(menu, v, menuInfo);
        // The row comes from attractionPos, which a listener set just before the menu opened.
        Attraction attraction = MainActivity.mParks.get(attractionPos);
        menu.setHeaderTitle(MainActivity.mParks.get(attractionPos).getName());
        // An empty URL means the business had none, since MainActivity turns a null URL into "".
        if (!attraction.getMobileUrl().equals(""))
            menu.add(Menu.NONE, v.getId(), Menu.NONE, "Open Yelp page");
        // Both values must be non-zero, because 0.0 is what MainActivity stores when a coordinate
        // is missing.
        if (attraction.getLatitude() != 0.0 && attraction.getLongitude() != 0.0)
            menu.add(Menu.NONE, v.getId(), Menu.NONE, "Google Maps");
    }

    @Override
    public boolean onContextItemSelected(MenuItem item) {
        boolean didSelect = true;
        // Context item selections are offered to each fragment in the activity, so only the
        // fragment marked visible acts, and returning false lets the selection move on to the
        // others.
        if (getUserVisibleHint()) {
            Attraction attraction = MainActivity.mParks.get(attractionPos);
            // Items are told apart by title, because both share the list view's id.
            if (item.getTitle().equals("Open Yelp page")) {
                Uri address = Uri.parse(attraction.getMobileUrl());
                Intent browser = new Intent(Intent.ACTION_VIEW, address);
                startActivity(browser);
            } else if (item.getTitle().equals("Google Maps")) {
                // Locale.ENGLISH keeps the decimal point; for example, 38.9982 and -77.2883 give
                // daddr=38.998200,-77.288300.
                String uri = String.format(Locale.ENGLISH, "http://maps.google.com/maps?daddr=%f,%f", attraction.getLatitude(), attraction.getLongitude());
                Intent intent = new Intent(Intent.ACTION_VIEW, Uri.parse(uri));
                // The class name sends the intent straight to the maps app's activity.
                intent.setClassName("com.google.android.apps.maps", "com.google.android.maps.MapsActivity");
                startActivity(intent);
            }
        } else {
            didSelect = false;
        }
        return didSelect;
    }
}
