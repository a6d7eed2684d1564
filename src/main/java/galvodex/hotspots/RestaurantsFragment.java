/*
 * Shows the restaurants list from MainActivity.mRestaurants in a ListView through
 * AttractionAdapter. A tap or long press stores the row in attractionPos, and a context menu then
 * offers that restaurant's Yelp page and a Google Maps directions link, each added only when its
 * data is present. The click listeners and the menu callbacks share attractionPos, so it must be
 * written before the menu is built.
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

public class RestaurantsFragment extends Fragment {

    private int attractionPos;

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        View mView = inflater.inflate(R.layout.attraction_list, container, false);
        // The adapter wraps the static list that MainActivity.mRestaurants holds when this view is
        // created.
        AttractionAdapter attractionAdapter = new AttractionAdapter(mView.getContext(), MainActivity.mRestaurants);
        final ListView restaurantsList = (ListView) mView.findViewById(R.id.attraction_list);
        restaurantsList.setAdapter(attractionAdapter);
        // Registering makes a long press open the context menu and allows openContextMenu below to
        // open it for a plain tap.
        registerForContextMenu(restaurantsList);
        restaurantsList.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> adapterView, View view, int position, long l) {
                // The row is stored before the menu opens because onCreateContextMenu reads
                // attractionPos to choose the restaurant.
                attractionPos = position;
                getActivity().openContextMenu(restaurantsList);
            }
        });
        restaurantsList.setOnItemLongClickListener(new AdapterView.OnItemLongClickListener() {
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
        // attractionPos was set by the tap or long-press listener just before this callback.
        Attraction attraction = MainActivity.mRestaurants.get(attractionPos);
        menu.setHeaderTitle(MainActivity.mRestaurants.get(attractionPos).getName());
        // "" stands for no URL, since MainActivity replaces a null mobile URL with "".
        if (!attraction.getMobileUrl().equals(""))
            menu.add(Menu.NONE, v.getId(), Menu.NONE, "Open Yelp page");
        // The map entry needs both values non-zero, because MainActivity stores 0.0 when the
        // coordinate is missing.
        if (attraction.getLatitude() != 0.0 && attraction.getLongitude() != 0.0)
            menu.add(Menu.NONE, v.getId(), Menu.NONE, "Google Maps");
    }

    @Override
    public boolean onContextItemSelected(MenuItem item) {
        boolean didSelect = true;
        // Every fragment in the activity is offered the selected context item, so only the one
        // marked visible handles it, and the others return false to let it pass on.
        if (getUserVisibleHint()) {
            Attraction attraction = MainActivity.mRestaurants.get(attractionPos);
            // Titles distinguish the items, because both were added with the list view's id.
            if (item.getTitle().equals("Open Yelp page")) {
                Uri address = Uri.parse(attraction.getMobileUrl());
                Intent browser = new Intent(Intent.ACTION_VIEW, address);
                startActivity(browser);
            } else if (item.getTitle().equals("Google Maps")) {
                // Locale.ENGLISH keeps a dot as the decimal separator; for example, 40.7128 and
                // -74.006 become daddr=40.712800,-74.006000.
                String uri = String.format(Locale.ENGLISH, "http://maps.google.com/maps?daddr=%f,%f", attraction.getLatitude(), attraction.getLongitude());
                Intent intent = new Intent(Intent.ACTION_VIEW, Uri.parse(uri));
                // Naming the class directs the intent to the maps app's activity rather than to
                // any viewer of the link.
                intent.setClassName("com.google.android.apps.maps", "com.google.android.maps.MapsActivity");
                startActivity(intent);
            }
        } else {
            didSelect = false;
        }
        return didSelect;
    }
}
