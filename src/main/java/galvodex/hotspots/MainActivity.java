/*
 * Lets the user pick a location, either in a start-up dialog that can't be dismissed or in the
 * action-bar search view, then runs five category searches (landmarks, parks, restaurants,
 * shopping, hotels) through the Yelp client library on a background task. The results go into
 * public static lists that the tab fragments read, and the pager adapter is attached once the task
 * finishes. The lists, mLocation, mState and the timer fields are shared between the UI callbacks
 * and the task. Order matters: init must run before the parameter maps are filled, and a search's
 * fresh lists must exist before its task is built, because each task captures the lists at
 * construction. A once-a-second handler tick shows a toast when a search runs long, and
 * cancelSearch shows an empty-state message chosen by mState.
 */
package galvodex.hotspots;

import android.app.SearchManager;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.net.Uri;
import android.os.AsyncTask;
import android.os.Bundle;
import android.os.Handler;
import android.os.SystemClock;
import android.support.design.widget.TabLayout;
import android.support.v4.content.ContextCompat;
import android.support.v4.view.MenuItemCompat;
import android.support.v4.view.ViewPager;
import android.support.v7.app.AlertDialog;
import android.support.v7.app.AppCompatActivity;
import android.support.v7.widget.SearchView;
import android.text.InputType;
import android.view.Menu;
import android.view.MenuItem;
import android.view.View;
import android.widget.EditText;
import android.widget.LinearLayout;
import android.widget.ProgressBar;
import android.widget.TextView;
import android.widget.Toast;

import com.yelp.clientlib.connection.YelpAPI;
import com.yelp.clientlib.connection.YelpAPIFactory;
import com.yelp.clientlib.entities.Business;
import com.yelp.clientlib.entities.Category;
import com.yelp.clientlib.entities.SearchResponse;

import java.io.IOException;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import retrofit2.Call;
import retrofit2.Response;

public class MainActivity extends AppCompatActivity
{
    private static final String LOG_TAG = MainActivity.class.getSimpleName();
    /**
     * Read directly by the tab fragments, such as MainActivity.mParks in ParksFragment; each
     * submitted search swaps in new empty lists.
     */
    public static List<Attraction> mLandmarks, mParks, mRestaurants, mShops, mHotels;
    private AttractionPagerAdapter mAttPagerAdapter;

    private ConnectivityManager mConnManager;
    private YelpAPIFactory mApiFactory;
    private YelpAPI mYelpAPI;
    /**
     * Each map holds the term and result limit for one category; the maps are filled once in
     * onCreate and reused by every task.
     */
    private Map<String, String> mParamsLandmarks, mParamsParks, mParamsRestaurants, mParamsShops, mParamsHotels;

    private String mLocation;
    /**
     * The current search task; loadTasks cancels it before starting another, and onCancelled
     * compares itself against it.
     */
    private AsyncTask<Void, Void, Void> mQueryAttractions;
    private ViewPager mViewPager;
    private TabLayout mTabLayout;
    private TextView mEmptyStateTextView;
    private ProgressBar mLoading;

    private Handler mHandler = new Handler();
    // Ticks once a second while a search runs and shows a toast when it takes too long
    private Runnable mRunnable = new Runnable() {
        @Override
        public void run() {
            // Elapsed time since loadTasks stored startTime.
            timeInMilliseconds = SystemClock.uptimeMillis() - startTime ;
            int secs = 0;
            updatedTimeInMS = timeSwapBuff + timeInMilliseconds;
            // For example, 9,400 ms gives 9 seconds; the modulo keeps the value in 0 to 59.
            secs += (int) (updatedTimeInMS / 1000);
            secs = secs % 60;
            // Re-posts before the check, so the removeCallbacks below drops that pending tick and
            // the timer stops after a single toast.
            mHandler.postDelayed(this, 1000);
            // Ticks land near 0, 1, 2 … seconds, so the toast comes on the tick near 9 s unless
            // onPostExecute or cancelSearch removed the callbacks first; the toast does not stop
            // the task.
            if (secs == 9) {
                mHandler.removeCallbacks(mRunnable);
                Toast.makeText(getApplicationContext(), "Trouble connecting to our servers.", Toast.LENGTH_SHORT).show();
            }
        }
    };

    /**
     * Set to "location" when a search call throws and to "network" when there is no connection;
     * cancelSearch picks its message from it.
     */
    private String mState;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_main);
        // Must run first, because it creates the parameter maps filled below and the pager and
        // tabs linked on the next line.
        init();
        mTabLayout.setupWithViewPager(mViewPager);
        // Each category asks for at most 20 businesses under its own search term.
        mParamsLandmarks.put("term", "Landmarks");
        mParamsLandmarks.put("limit", "20");
        mParamsParks.put("term", "Parks");
        mParamsParks.put("limit", "20");
        mParamsRestaurants.put("term", "Restaurants");
        mParamsRestaurants.put("limit", "20");
        mParamsShops.put("term", "Shopping");
        mParamsShops.put("limit", "20");
        mParamsHotels.put("term", "Hotels");
        mParamsHotels.put("limit", "20");
        // Called last so the parameters are ready before the dialog's button can start a search.
        beginSearchQuery();
    }

    @Override
    public boolean onCreateOptionsMenu(Menu menu) {
        // Both menu resources are inflated into the same menu, so the search item and the options
        // items appear together.
        getMenuInflater().inflate(R.menu.location_search, menu);
        getMenuInflater().inflate(R.menu.menu_options, menu);
        MenuItem searchItem = menu.findItem(R.id.location_search);
        if (searchItem != null) {
            SearchView searchView = (SearchView) MenuItemCompat.getActionView(searchItem);
            searchView.setOnCloseListener(new SearchView.OnCloseListener() {
                @Override
                public boolean onClose() {
                    return false;
                }
            });
            searchView.setOnSearchClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {

                }
            });
            // The search view's inner text field is found by its support-library id so the hint
            // and input type can be set on it.
            EditText searchPlate = (EditText) searchView.findViewById(R.id.search_src_text);
            searchPlate.setHint("Enter location here");
            searchPlate.setInputType(InputType.TYPE_TEXT_FLAG_NO_SUGGESTIONS);
            View searchPlateView = searchView.findViewById(R.id.search_plate);
            searchPlateView.setBackgroundColor(ContextCompat.getColor(this, android.R.color.transparent));
            searchView.setOnQueryTextListener(new SearchView.OnQueryTextListener() {
                @Override
                public boolean onQueryTextSubmit(String query) {
                    // Hides the previous empty-state message and the old pages while the new
                    // search loads.
                    if (mEmptyStateTextView.getVisibility() == View.VISIBLE)
                        mEmptyStateTextView.setVisibility(View.INVISIBLE);
                    mViewPager.setVisibility(View.INVISIBLE);
                    mLocation = query;
                    // The new lists must exist before loadTasks builds the task, since the task
                    // captures the static lists at construction; a cancelled older task keeps
                    // appending only to its own lists.
                    mLandmarks = new ArrayList<>();
                    mParks = new ArrayList<>();
                    mRestaurants = new ArrayList<>();
                    mShops = new ArrayList<>();
                    mHotels = new ArrayList<>();
                    loadTasks();
                    // Returning false leaves the submission to the SearchView's default handling.
                    return false;
                }

                @Override
                public boolean onQueryTextChange(String newText) {
                    return false;
                }
            });
            SearchManager searchManager = (SearchManager) getSystemService(Context.SEARCH_SERVICE);
            searchView.setSearchableInfo(searchManager.getSearchableInfo(getComponentName()));
        }
        return super.onCreateOptionsMenu(menu);
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        // The rate item opens the app's store page through an ACTION_VIEW intent; any other item
        // goes to the superclass.
        if (item.getItemId() == R.id.rate_app) {
            Uri address = Uri.parse("https://play.google.com/store/apps/details?id=galvodex.hotspots");
            Intent browser = new Intent(Intent.ACTION_VIEW, address);
            startActivity(browser);
            return true;
        }
        return super.onOptionsItemSelected(item);
    }

    /**
     * Initializes any variables (views, lists, api factories, etc.) needed by app
     */
    private void init() {
        mLoading = (ProgressBar) findViewById(R.id.loading);
        mEmptyStateTextView = (TextView) findViewById(R.id.empty_view);
        mConnManager = (ConnectivityManager) getSystemService(Context.CONNECTIVITY_SERVICE);
        mViewPager = (ViewPager) findViewById(R.id.viewpager);
        mTabLayout = (TabLayout) findViewById(R.id.tabs);
        mAttPagerAdapter = new AttractionPagerAdapter(this, getSupportFragmentManager());
        mLandmarks = new ArrayList<>();
        mParks = new ArrayList<>();
        mRestaurants = new ArrayList<>();
        mShops = new ArrayList<>();
        mHotels = new ArrayList<>();
        // The four credentials come from string resources, and the single API object made from
        // them serves every search.
        mApiFactory = new YelpAPIFactory(
                getString(R.string.consumer_key),
                getString(R.string.consumer_secret),
                getString(R.string.token),
                getString(R.string.token_secret));
        mYelpAPI = mApiFactory.createAPI();
        mParamsLandmarks = new HashMap<>();
        mParamsParks = new HashMap<>();
        mParamsRestaurants = new HashMap<>();
        mParamsShops = new HashMap<>();
        mParamsHotels = new HashMap<>();
    }

    /**
     * Displays AlertDialog when app is first opened. AlertDialog prompts user
     * to enter location that will be sent to Yelp API Search request
     */
    private void beginSearchQuery() {
        // The dialog has no cancel path (setCancelable false), so the only way out is Search,
        // which passes even an empty entry on to loadTasks.
        final EditText input = new EditText(this);
        input.setHint("e.g. Great Falls, VA");
        input.setInputType(InputType. TYPE_TEXT_FLAG_NO_SUGGESTIONS);
        LinearLayout.LayoutParams lp = new LinearLayout.LayoutParams(
                LinearLayout.LayoutParams.MATCH_PARENT,
                LinearLayout.LayoutParams.MATCH_PARENT);
        input.setLayoutParams(lp);
        final AlertDialog.Builder alertDialog = new AlertDialog.Builder(this);
        alertDialog.setTitle("Hot Spots");
        alertDialog.setMessage("Enter a location (city, state) to find the hottest places in the area!");
        alertDialog.setCancelable(false);
        alertDialog.setView(input);
        alertDialog.setPositiveButton("Search", new DialogInterface.OnClickListener() {
            public void onClick(DialogInterface dialog,int which) {
                // doInBackground reads mLocation, so it is set before the task starts.
                mLocation = input.getText().toString();
                loadTasks();
            }
        });
        alertDialog.create().show();
    }

    /**
     * Checks connectivity status. If successful, data is loaded in onPostExecute()
     */
    private void loadTasks() {
        // A null result means no active network, and null or not-connected are both treated as
        // offline.
        NetworkInfo networkInfo = mConnManager.getActiveNetworkInfo();
        // A search still running for an earlier location is cancelled, so its end doesn't show
        // this search's lists early.
        if (mQueryAttractions != null)
            mQueryAttractions.cancel(true);
        if (networkInfo != null && networkInfo.isConnected()) {
            // The new task captures the current static lists and mLocation's search parameters
            // when it is constructed here.
            mQueryAttractions = new QueryAttractions().execute();
            mLoading.setVisibility(View.VISIBLE);
            // startTime feeds mRunnable's elapsed time; posting with no delay makes the first tick
            // run at once.
            startTime = SystemClock.uptimeMillis();
            mHandler.postDelayed(mRunnable, 0);
        } else {
            // mState is set before cancelSearch because that method picks its message from it.
            mState = "network";
            cancelSearch();
        }
    }

    /**
     * Cancels the mHandler/runnable that shows the toast. It also manipulates the empty view
     * depending on why the cancel occurred (either user's location search was invalid or the
     * device didn't have an Internet connection).
     */
    private void cancelSearch() {
        // If mState holds neither value, for example null, the text is left as it is and only the
        // visibility changes.
        if ("location".equals(mState)) {
            mEmptyStateTextView.setText("Sorry! We couldn't find any results for \"" + mLocation + "\".");
        } else if ("network".equals(mState)) {
            mEmptyStateTextView.setText(R.string.network_issue);
        }
        mEmptyStateTextView.setVisibility(View.VISIBLE);
        // Stops the timer so no toast appears after the search has ended.
        mHandler.removeCallbacks(mRunnable);
        mLoading.setVisibility(View.INVISIBLE);
        mViewPager.setVisibility(View.INVISIBLE);
    }

    /**
     * Null becomes "", which the fragments rely on: a null mobile URL turns into "" and hides the
     * "Open Yelp page" menu item.
     */
    private String addressImgUrl(String imgUrl) {
        if (imgUrl == null)
            return "";
        return imgUrl;
    }

    private String addressName(String name) {
        if (name == null)
            return "";
        return name;
    }

    private String addressMobileUrl(String mobileUrl) {
        if (mobileUrl == null)
            return "";
        return mobileUrl;
    }

    /**
     * A missing coordinate gives 0.0, and the fragments offer the map item only when both latitude
     * and longitude are non-zero.
     */
    private Double addressLatitude(Business b) {
        Double latitude;
        if (b.location().coordinate() == null)
            latitude = 0.0;
        else
            latitude = b.location().coordinate().latitude();
        return latitude;
    }

    private Double addressLongitude(Business b) {
        Double longitude;
        if (b.location().coordinate() == null)
            longitude = 0.0;
        else
            longitude = b.location().coordinate().longitude();
        return longitude;
    }

    /**
     * Joins the address lines with ", ": ["1 Main St", "Great Falls, VA"] gives "1 Main St, Great
     * Falls, VA"; a null or empty list gives "".
     */
    private String formatStrLocation(ArrayList<String> addresses) {
        StringBuilder addressesSB = new StringBuilder();
        if (addresses != null) {
            for (int i = 0; i < addresses.size(); i++) {
                addressesSB.append(addresses.get(i));
                if (i != (addresses.size() - 1)) {
                    addressesSB.append(", ");
                }
            }
        }
        return addressesSB.toString();
    }

    /**
     * Joins the category names the same way, with no separator after the last one; for example
     * "Parks, Hiking".
     */
    private String categoriesToString(ArrayList<Category> categories) {
        StringBuilder categoriesSB = new StringBuilder();
        if (categories != null) {
            for (int i = 0; i < categories.size(); i++) {
                Category c = categories.get(i);
                categoriesSB.append(c.name());
                if (i != (categories.size() - 1)) {
                    categoriesSB.append(", ");
                }
            }
        }
        return categoriesSB.toString();
    }

    /**
     * Runs the five searches off the UI thread and appends the results to the static lists that
     * its search started with.
     */
    private class QueryAttractions extends AsyncTask<Void, Void, Void> {
        // The lists of the search that started this task. A newer search replaces the static
        // lists, so a task that it cancelled fills only its own.
        private final List<Attraction> landmarks = mLandmarks, parks = mParks,
                restaurants = mRestaurants, shops = mShops, hotels = mHotels;

        @Override
        protected Void doInBackground(Void... calls) {
            // The five calls are built first and then executed one after another, synchronously,
            // on this background thread.
            Call<SearchResponse> landmarksCall = mYelpAPI.search(mLocation, mParamsLandmarks);
            Call<SearchResponse> parksCall = mYelpAPI.search(mLocation, mParamsParks);
            Call<SearchResponse> restaurantsCall = mYelpAPI.search(mLocation, mParamsRestaurants);
            Call<SearchResponse> shopsCall = mYelpAPI.search(mLocation, mParamsShops);
            Call<SearchResponse> hotelsCall = mYelpAPI.search(mLocation, mParamsHotels);
            Response<SearchResponse> landmarksResponse = null;
            Response<SearchResponse> parksResponse = null;
            Response<SearchResponse> restaurantsResponse = null;
            Response<SearchResponse> shopsResponse = null;
            Response<SearchResponse> hotelsResponse = null;
            // An IOException on any call skips the calls after it, leaving their responses null;
            // results that already arrived are still added below, but cancel(true) makes
            // onCancelled run instead of onPostExecute.
            try {
                landmarksResponse = landmarksCall.execute();
                parksResponse = parksCall.execute();
                restaurantsResponse = restaurantsCall.execute();
                shopsResponse = shopsCall.execute();
                hotelsResponse = hotelsCall.execute();
            } catch (IOException e) {
                e.printStackTrace();
                mState = "location";
                cancel(true);
            }
            // Each block turns every business into an Attraction, using the helpers to replace
            // null fields with "" or 0.0; the five blocks differ only in which response and list
            // they use.
            if (landmarksResponse != null) {
                List<Business> businessList = landmarksResponse.body().businesses();
                for (Business b : businessList) {
                    landmarks.add(new Attraction(
                            /* image */ addressImgUrl(b.imageUrl()),
                            /* name */ addressName(b.name()),
                            /* address */ formatStrLocation(b.location().displayAddress()),
                            /* ratingImgUrl */ b.ratingImgUrlLarge(),
                            /* reviews */ b.reviewCount(),
                            /* category */ categoriesToString(b.categories()),
                            /* mobileUrl */ addressMobileUrl(b.mobileUrl()),
                            /* latitude */ addressLatitude(b),
                            /* longitude */ addressLongitude(b)
                    ));
                }
            }
            if (parksResponse != null) {
                List<Business> businessList = parksResponse.body().businesses();
                for (Business b : businessList) {
                    parks.add(new Attraction(
                            /* image */ addressImgUrl(b.imageUrl()),
                            /* name */ addressName(b.name()),
                            /* address */ formatStrLocation(b.location().displayAddress()),
                            /* ratingImgUrl */ b.ratingImgUrlLarge(),
                            /* reviews */ b.reviewCount(),
                            /* category */ categoriesToString(b.categories()),
                            /* mobileUrl */ addressMobileUrl(b.mobileUrl()),
                            /* latitude */ addressLatitude(b),
                            /* longitude */ addressLongitude(b)
                    ));
                }
            }
            if (restaurantsResponse != null) {
                List<Business> businessList = restaurantsResponse.body().businesses();
                for (Business b : businessList) {
                    restaurants.add(new Attraction(
                            /* image */ addressImgUrl(b.imageUrl()),
                            /* name */ addressName(b.name()),
                            /* address */ formatStrLocation(b.location().displayAddress()),
                            /* ratingImgUrl */ b.ratingImgUrlLarge(),
                            /* reviews */ b.reviewCount(),
                            /* category */ categoriesToString(b.categories()),
                            /* mobileUrl */ addressMobileUrl(b.mobileUrl()),
                            /* latitude */ addressLatitude(b),
                            /* longitude */ addressLongitude(b)
                    ));
                }
            }
            if (shopsResponse != null) {
                List<Business> businessList = shopsResponse.body().businesses();
                for (Business b : businessList) {
                    shops.add(new Attraction(
                            /* image */ addressImgUrl(b.imageUrl()),
                            /* name */ addressName(b.name()),
                            /* address */ formatStrLocation(b.location().displayAddress()),
                            /* ratingImgUrl */ b.ratingImgUrlLarge(),
                            /* reviews */ b.reviewCount(),
                            /* category */ categoriesToString(b.categories()),
                            /* mobileUrl */ addressMobileUrl(b.mobileUrl()),
                            /* latitude */ addressLatitude(b),
                            /* longitude */ addressLongitude(b)
                    ));
                }
            }
            if (hotelsResponse != null) {
                List<Business> businessList = hotelsResponse.body().businesses();
                for (Business b : businessList) {
                    hotels.add(new Attraction(
                            /* image */ addressImgUrl(b.imageUrl()),
                            /* name */ addressName(b.name()),
                            /* address */ formatStrLocation(b.location().displayAddress()),
                            /* ratingImgUrl */ b.ratingImgUrlLarge(),
                            /* reviews */ b.reviewCount(),
                            /* category */ categoriesToString(b.categories()),
                            /* mobileUrl */ addressMobileUrl(b.mobileUrl()),
                            /* latitude */ addressLatitude(b),
                            /* longitude */ addressLongitude(b)
                    ));
                }
            }
            return null;
        }

        @Override
        protected void onPostExecute(Void vd) {
            // Runs on the UI thread only when the task was not cancelled: it stops the timer,
            // hides the spinner and attaches the adapter, so the fragments are built after the
            // lists are filled.
            mHandler.removeCallbacks(mRunnable);
            mLoading.setVisibility(View.INVISIBLE);
            mViewPager.setAdapter(mAttPagerAdapter);
            mViewPager.setVisibility(View.VISIBLE);
        }

        @Override
        protected void onCancelled(Void vd) {
            super.onCancelled(vd);
            // A task cancelled by a newer search leaves the screen to that search.
            if (mQueryAttractions == this)
                cancelSearch();
        }
    }

    // Timer state used by mRunnable
    private long startTime = 0;
    /**
     * timeSwapBuff is never reassigned, so updatedTimeInMS equals the uptime elapsed since
     * startTime.
     */
    private long timeInMilliseconds = 0;
    private long updatedTimeInMS = 0;
    private long timeSwapBuff = 0;

    @Override
    public void onBackPressed() {
        // Asks before exiting. "Yes" cancels any running task, whose onCancelled then calls
        // cancelSearch because it is still the current task, and then performs the default back
        // action.
        new AlertDialog.Builder(this)
            .setTitle("Hot Spots")
            .setMessage("Are you sure you want to exit the app?")
            .setNegativeButton(android.R.string.no, null)
            .setPositiveButton(android.R.string.yes, new DialogInterface.OnClickListener() {
            public void onClick(DialogInterface arg0, int arg1) {
                if (mQueryAttractions != null)
                    mQueryAttractions.cancel(true);
                MainActivity.super.onBackPressed();
            }
        }).create().show();
    }
}
