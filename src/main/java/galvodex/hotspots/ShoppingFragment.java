/*
 * Lists the shops held in MainActivity.mShops and offers, for each row, a context menu to open the
 * shop's mobile web page or get map directions to its coordinates. A tap or long press stores the
 * row index in attractionPos. onCreateContextMenu builds the menu from that entry, and
 * onContextItemSelected matches the chosen item by its title text and starts a view intent. The
 * titles are compared as strings, so the labels in both methods must stay identical.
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

public class ShoppingFragment extends Fragment {

    /**
     * Index into MainActivity.mShops of the last tapped or long-pressed row; both menu methods
     * read it, so it must be set before the menu opens.
     */
    private int attractionPos;

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container,
                             Bundle savedInstanceState)
    {
        View mView = inflater.inflate(R.layout.attraction_list, container, false);

        AttractionAdapter attractionAdapter = new AttractionAdapter(mView.getContext(), MainActivity.mShops);
        final ListView shopsList = (ListView) mView.findViewById(R.id.attraction_list);
        shopsList.setAdapter(attractionAdapter);
        registerForContextMenu(shopsList);

        // when an item is clicked, remember it and open the context menu
        shopsList.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> adapterView, View view, int position, long l) {
                attractionPos = position;
                getActivity().openContextMenu(shopsList);
            }
        });
        shopsList.setOnItemLongClickListener(new AdapterView.OnItemLongClickListener() {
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
    public void onCreateContextMenu(ContextMenu menu, View v, ContextMenu.ContextMenuInfo menuInfo){
        super.onCreateContextMenu(menu,v,menuInfo);
        Attraction attraction = MainActivity.mShops.get(attractionPos);
        menu.setHeaderTitle(MainActivity.mShops.get(attractionPos).getName());
        // The web item is added only when the mobile URL is non-empty, and the map item is skipped
        // when either coordinate is exactly 0. Both items carry the list's view id, so only their
        // titles tell them apart.
        if(!attraction.getMobileUrl().equals("")) menu.add(Menu.NONE, v.getId(), Menu.NONE, "Open Yelp page");
        if(attraction.getLatitude() != 0 && attraction.getLongitude() != 0) menu.add(Menu.NONE, v.getId(), Menu.NONE, "Google Maps");
    }


    @Override
    public boolean onContextItemSelected(MenuItem item){

        // Every attached fragment receives this callback; returning false when this page is not
        // visible lets another fragment handle the selection.
        if(!getUserVisibleHint()) return false;
        Attraction attraction = MainActivity.mShops.get(attractionPos);
        if(item.getTitle().equals("Open Yelp page")){
            Uri myMobileUri = Uri.parse(attraction.getMobileUrl());
            Intent yelpPage = new Intent(Intent.ACTION_VIEW,myMobileUri);
            startActivity(yelpPage);
            return true;
        }else if(item.getTitle().equals("Google Maps")){
            // Locale.ENGLISH keeps a dot as the decimal separator, and %f gives six decimals, so
            // 40.5 and -3.25 become daddr=40.500000,-3.250000.
            String url = String.format(Locale.ENGLISH,
                    "http://maps.google.com/maps?daddr=" + "%f,%f",
                    attraction.getLatitude(), attraction.getLongitude());
            Intent intent = new Intent(Intent.ACTION_VIEW,
                    Uri.parse(url));
            // Names the maps activity directly, so the intent resolves only to that component.
            intent.setClassName("com.google.android.apps.maps",
                    "com.google.android.maps.MapsActivity");
            startActivity(intent);
            return true;
        }else{
            // Any other item is reported as handled without doing anything.
            return true;
        }
    }
}
