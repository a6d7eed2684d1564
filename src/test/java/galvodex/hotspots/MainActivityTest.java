/*
 * Drives MainActivity as a user would, through the User helpers, against one local search server
 * that all its tests share. Each test launches the activity with that server's address in a system
 * property, enters a location, waits for the search, and then checks tabs, rows, context menus,
 * started intents, toasts and dialogs. Failure paths use an empty location, one the server does
 * not cover, no active network, or a socket that accepts connections and never answers.
 */
package galvodex.hotspots;

import static android.os.Looper.getMainLooper;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Dialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.drawable.BitmapDrawable;
import android.net.ConnectivityManager;
import android.os.AsyncTask;
import android.support.design.widget.TabLayout;
import android.support.v7.app.AlertDialog;
import android.support.v7.widget.SearchView;
import android.support.v7.widget.Toolbar;
import android.view.MenuItem;
import android.view.View;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.ListAdapter;
import android.widget.ListView;
import android.widget.TextView;

import com.yelp.clientlib.connection.YelpAPIFactory;

import org.junit.After;
import org.junit.AfterClass;
import org.junit.BeforeClass;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.android.util.concurrent.PausedExecutorService;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowPausedAsyncTask;
import org.robolectric.shadows.ShadowToast;
import org.robolectric.util.ReflectionHelpers;

import java.io.IOException;
import java.net.InetAddress;
import java.net.ServerSocket;
import java.time.Duration;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Collections;
import java.util.List;

import yelpstandin.YelpSearchServer;

/** What a user does with the app, run as a user does it, against the stand-in search server. */
@RunWith(RobolectricTestRunner.class)
public class MainActivityTest {
    private static YelpSearchServer server;
    /** A loopback socket that takes connections and never answers. */
    private ServerSocket silentServer;

    @BeforeClass
    public static void startServer() throws IOException {
        server = new YelpSearchServer(0);
    }

    @AfterClass
    public static void stopServer() {
        server.stop();
    }

    /**
     * Runs after every test; only tests that called launchWithSilentServer leave a socket to
     * close.
     */
    @After
    public void closeSilentServer() throws IOException {
        if (silentServer != null) {
            silentServer.close();
        }
    }

    private static MainActivity launch(String url) {
        // Set before setupActivity so each launch can point the client at a different server.
        System.setProperty(YelpAPIFactory.URL_PROPERTY, url);
        return Robolectric.setupActivity(MainActivity.class);
    }

    private static MainActivity searchFor(String location) throws InterruptedException {
        MainActivity activity = launch(server.url());
        User.enterLocation(location);
        User.awaitSearch(activity);
        return activity;
    }

    private MainActivity launchWithSilentServer() throws IOException {
        // Bound to loopback with a backlog of 50; connections are accepted by the system but
        // nothing reads or replies, so a search stays running until the test ends.
        silentServer = new ServerSocket(0, 50, InetAddress.getLoopbackAddress());
        return launch("http://" + silentServer.getInetAddress().getHostAddress() + ":"
                + silentServer.getLocalPort() + "/");
    }

    private static SearchView searchView(MainActivity activity) {
        // The location_search item's action view is the SearchView, reached through the toolbar's
        // menu.
        return (SearchView) menu(activity, R.id.location_search).getActionView();
    }

    private static MenuItem menu(MainActivity activity, int id) {
        return ((Toolbar) activity.findViewById(R.id.action_bar)).getMenu().findItem(id);
    }

    /**
     * Rows come from User.row, which asks the adapter for a new view, so rows that are off screen
     * are counted too.
     */
    private static List<String> names(ListView list) {
        List<String> names = new ArrayList<>();
        for (int i = 0; i < list.getCount(); i++) {
            names.add(((TextView) User.row(list, i).findViewById(R.id.name)).getText().toString());
        }
        return names;
    }

    private static List<String> entries(Dialog menu) {
        // The row menu is cast to the framework AlertDialog, while the start prompt elsewhere is
        // the support AlertDialog.
        ListAdapter adapter = ((android.app.AlertDialog) menu).getListView().getAdapter();
        List<String> entries = new ArrayList<>();
        for (int i = 0; i < adapter.getCount(); i++) {
            // Each adapter item is a MenuItem, so its title is the text the user sees.
            entries.add(((MenuItem) adapter.getItem(i)).getTitle().toString());
        }
        return entries;
    }

    private static Intent choose(MainActivity activity, Dialog menu, String entry) {
        // The entry is found by its title so the test does not rely on the menu's order.
        int position = entries(menu).indexOf(entry);
        ((android.app.AlertDialog) menu).getListView().performItemClick(null, position, position);
        // Idling runs the click handler before the started intent is read; getNextStartedActivity
        // also takes that intent off the queue, so a later choose sees only its own.
        shadowOf(getMainLooper()).idle();
        return shadowOf(activity).getNextStartedActivity();
    }

    private static Bitmap awaitBitmap(ImageView view) throws InterruptedException {
        // Up to 500 rounds of 20 ms, about 10 s, for the image download to finish and its
        // callback, run by idle(), to set a BitmapDrawable.
        for (int i = 0; i < 500 && !(view.getDrawable() instanceof BitmapDrawable); i++) {
            shadowOf(getMainLooper()).idle();
            Thread.sleep(20);
        }
        return ((BitmapDrawable) view.getDrawable()).getBitmap();
    }

    private static void assertEmptyView(MainActivity activity, String message) {
        TextView empty = activity.findViewById(R.id.empty_view);
        assertEquals(message, empty.getText().toString());
        assertEquals(View.VISIBLE, empty.getVisibility());
        // Both the loading bar and the tab pager must be hidden while the message shows.
        assertEquals(View.INVISIBLE, activity.findViewById(R.id.loading).getVisibility());
        assertEquals(View.INVISIBLE, activity.findViewById(R.id.viewpager).getVisibility());
    }

    @Test
    public void launchAsksForLocationAndCannotBeCancelled() {
        launch(server.url());
        // The prompt appears at launch with no user action.
        AlertDialog prompt = (AlertDialog) ShadowDialog.getLatestDialog();
        assertEquals("Hot Spots", ((TextView) prompt.findViewById(R.id.alertTitle)).getText().toString());
        assertEquals("e.g. Great Falls, VA",
                User.find(prompt.getWindow().getDecorView(), EditText.class).getHint().toString());
        // Back is pressed on the prompt itself, which must stay open, so a location must always be
        // given.
        prompt.onBackPressed();
        assertTrue(prompt.isShowing());
    }

    @Test
    public void searchFromPromptListsEachTermInItsTab() throws InterruptedException {
        MainActivity activity = launch(server.url());
        User.enterLocation("Great Falls, VA");
        // The loading bar must show as soon as Search is pressed, before any reply arrives.
        assertEquals(View.VISIBLE, activity.findViewById(R.id.loading).getVisibility());
        User.awaitSearch(activity);
        assertEquals(View.INVISIBLE, activity.findViewById(R.id.loading).getVisibility());
        assertEquals(View.VISIBLE, activity.findViewById(R.id.viewpager).getVisibility());
        // The first column is the tab title and the rest are the tab's first two rows in order,
        // numbered from 1.
        String[][] tabs = {
                {"Landmarks", "1. Colvin Run Mill", "2. Patowmack Canal Ruins"},
                {"Parks", "1. Great Falls Park", "2. Riverbend Park"},
                {"Restaurants", "1. L'Auberge Chez Francois", "2. Old Brogue Irish Pub"},
                {"Shopping", "1. Great Falls Village Centre", "2. Falls Book Nook"},
                {"Hotels", "1. Great Falls Inn", "2. Riverside Bed & Breakfast"}};
        TabLayout tabLayout = activity.findViewById(R.id.tabs);
        assertEquals(tabs.length, tabLayout.getTabCount());
        for (int tab = 0; tab < tabs.length; tab++) {
            assertEquals(tabs[tab][0], tabLayout.getTabAt(tab).getText().toString());
            // subList(1, 3) drops the title and keeps the two names.
            assertEquals(Arrays.asList(tabs[tab]).subList(1, 3), names(User.showTab(activity, tab)));
        }
    }

    @Test
    public void rowShowsBusinessAndItsImages() throws InterruptedException {
        MainActivity activity = searchFor("Great Falls, VA");
        ListView restaurants = User.showTab(activity, 2);
        View withImage = User.row(restaurants, 0);
        assertEquals("1. L'Auberge Chez Francois | 332 Springvale Rd, Great Falls, VA 22066 | "
                + "240 reviews | Restaurants, French", User.rowText(withImage));
        // Waits for the downloaded photo and rating image to replace their placeholders, then
        // checks their widths.
        assertEquals(64, awaitBitmap(withImage.findViewById(R.id.image)).getWidth());
        assertEquals(84, awaitBitmap(withImage.findViewById(R.id.reviews)).getWidth());
        ImageView noImage = User.row(restaurants, 1).findViewById(R.id.image);
        // The second restaurant's row has no photo and shows the no_image resource instead.
        assertEquals(R.drawable.no_image, shadowOf(noImage.getDrawable()).getCreatedFromResId());
        View oneReview = User.row(User.showTab(activity, 4), 0);
        // A count of 1 is shown in the singular, beside "240 reviews" above.
        assertEquals("1 review", ((TextView) oneReview.findViewById(R.id.review_count)).getText());
    }

    @Test
    public void tappingRowInEachTabOffersYelpPageAndMaps() throws InterruptedException {
        MainActivity activity = searchFor("Great Falls, VA");
        // Columns: the row to tap, the menu title expected, the Yelp page's path, the coordinates
        // with six decimals, and the other row's name.
        String[][] rows = {
                {"0", "Colvin Run Mill", "colvin-run-mill-great-falls", "38.968500,-77.293300", "Patowmack Canal Ruins"},
                {"1", "Riverbend Park", "riverbend-park-great-falls", "39.017600,-77.246900", "Great Falls Park"},
                {"0", "L'Auberge Chez Francois", "lauberge-chez-francois-great-falls", "39.005700,-77.303700", "Old Brogue Irish Pub"},
                {"1", "Falls Book Nook", "falls-book-nook-great-falls", "38.999000,-77.288000", "Great Falls Village Centre"},
                {"1", "Riverside Bed & Breakfast", "riverside-bed-and-breakfast-great-falls", "39.010200,-77.279000", "Great Falls Inn"}};
        for (int tab = 0; tab < rows.length; tab++) {
            ListView list = User.showTab(activity, tab);
            // The row is 0 or 1, so 1 - row below is always the other row of the two.
            int row = Integer.parseInt(rows[tab][0]);
            Dialog menu = User.tap(list, row);
            assertEquals(rows[tab][1], shadowOf((android.app.AlertDialog) menu).getTitle().toString());
            assertEquals(Arrays.asList("Open Yelp page", "Google Maps"), entries(menu));
            Intent yelp = choose(activity, menu, "Open Yelp page");
            assertEquals(Intent.ACTION_VIEW, yelp.getAction());
            assertEquals("https://m.yelp.com/biz/" + rows[tab][2], yelp.getDataString());
            // A new menu is opened by tapping again for the second choice.
            Intent maps = choose(activity, User.tap(list, row), "Google Maps");
            assertEquals(Intent.ACTION_VIEW, maps.getAction());
            // The coordinates go in daddr with six decimals, e.g. 38.968500,-77.293300 for Colvin
            // Run Mill.
            assertEquals("http://maps.google.com/maps?daddr=" + rows[tab][3], maps.getDataString());
            // The intent names the Google Maps package, not only the link.
            assertEquals("com.google.android.apps.maps", maps.getComponent().getPackageName());
            // A long press on the other row opens that row's menu, not the tapped row's.
            Dialog pressed = User.longPress(list, 1 - row);
            assertEquals(rows[tab][4], shadowOf((android.app.AlertDialog) pressed).getTitle().toString());
            pressed.dismiss();
        }
        // Great Falls Village Centre has no mobile URL, Patowmack Canal Ruins no coordinates.
        assertEquals(Collections.singletonList("Google Maps"), entries(User.tap(User.showTab(activity, 3), 0)));
        // A missing mobile URL drops the Yelp entry and missing coordinates drop the maps entry,
        // leaving a single entry each.
        assertEquals(Collections.singletonList("Open Yelp page"), entries(User.tap(User.showTab(activity, 0), 1)));
    }

    @Test
    public void searchViewReplacesEveryTabsRows() throws InterruptedException {
        MainActivity activity = searchFor("Great Falls, VA");
        SearchView searchView = searchView(activity);
        assertEquals("Enter location here",
                ((EditText) searchView.findViewById(R.id.search_src_text)).getHint().toString());
        // Passing true submits the query, just as pressing search on the keyboard would.
        searchView.setQuery("Reston, VA", true);
        User.awaitSearch(activity);
        // Every tab has exactly one Reston result, so any row left from Great Falls would show up
        // as a second name.
        String[] names = {"Lake Anne Plaza", "Lake Fairfax Park", "Reston Bistro", "Reston Town Center", "Reston Lodge"};
        for (int tab = 0; tab < names.length; tab++) {
            assertEquals(Collections.singletonList("1. " + names[tab]), names(User.showTab(activity, tab)));
        }
    }

    @Test
    public void searchViewDuringRunningSearchShowsOnlyNewRows() throws InterruptedException {
        // The paused executor holds the AsyncTask work until runAll, so both searches are queued
        // and neither has run when the second one starts.
        PausedExecutorService searches = new PausedExecutorService();
        ShadowPausedAsyncTask.overrideExecutor(searches);
        MainActivity activity = launch(server.url());
        User.enterLocation("Great Falls, VA");
        searchView(activity).setQuery("Reston, VA", true);
        shadowOf(getMainLooper()).idle();
        // The loading bar still shows, since neither queued search has run.
        assertEquals(View.VISIBLE, activity.findViewById(R.id.loading).getVisibility());
        // Both searches run here; only the single Reston row may show, so the older Great Falls
        // reply must neither add rows nor replace them.
        searches.runAll();
        shadowOf(getMainLooper()).idle();
        assertEquals(View.INVISIBLE, activity.findViewById(R.id.empty_view).getVisibility());
        assertEquals(Collections.singletonList("1. Lake Anne Plaza"), names(User.showTab(activity, 0)));
    }

    @Test
    public void emptyOrUnservedLocationSaysNoResults() throws InterruptedException {
        // An empty location gets HTTP 400 from the server and the message quotes the empty text as
        // "".
        MainActivity activity = searchFor("");
        assertEmptyView(activity, "Sorry! We couldn't find any results for \"\".");
        // A location outside the server's data also gets 400, and the message quotes it.
        searchView(activity).setQuery("Springfield, IL", true);
        User.awaitSearch(activity);
        assertEmptyView(activity, "Sorry! We couldn't find any results for \"Springfield, IL\".");
    }

    @Test
    public void noNetworkShowsMessageAndSearchesNothing() {
        MainActivity activity = launch(server.url());
        ConnectivityManager connectivity = (ConnectivityManager) activity.getSystemService(Context.CONNECTIVITY_SERVICE);
        // No active network info means no connection, so the activity must not search at all.
        shadowOf(connectivity).setActiveNetworkInfo(null);
        User.enterLocation("Great Falls, VA");
        assertEmptyView(activity, activity.getString(R.string.network_issue));
        // The field stays null, so no search task was ever made.
        assertNull(ReflectionHelpers.getField(activity, "mQueryAttractions"));
    }

    @Test
    public void slowSearchShowsToastAboutNineSecondsIn() throws IOException {
        launchWithSilentServer();
        User.enterLocation("Great Falls, VA");
        // On the looper clock no toast has shown at 8.9 s, one has by 9.1 s, and after 5 s more
        // the count is still 1, so the toast shows once for a search.
        shadowOf(getMainLooper()).idleFor(Duration.ofMillis(8900));
        assertEquals(0, ShadowToast.shownToastCount());
        shadowOf(getMainLooper()).idleFor(Duration.ofMillis(200));
        assertEquals("Trouble connecting to our servers.", ShadowToast.getTextOfLatestToast());
        shadowOf(getMainLooper()).idleFor(Duration.ofSeconds(5));
        assertEquals(1, ShadowToast.shownToastCount());
    }

    @Test
    public void rateEntryOpensStorePage() {
        MainActivity activity = launch(server.url());
        ((Toolbar) activity.findViewById(R.id.action_bar)).getMenu().performIdentifierAction(R.id.rate_app, 0);
        Intent store = shadowOf(activity).getNextStartedActivity();
        assertEquals(Intent.ACTION_VIEW, store.getAction());
        // The store page is found by the app's package name.
        assertEquals("https://play.google.com/store/apps/details?id=galvodex.hotspots", store.getDataString());
    }

    @Test
    public void backAsksBeforeLeavingAndYesCancelsSearch() throws IOException {
        // The silent socket keeps the search running, so there is a live task for Yes to cancel.
        MainActivity activity = launchWithSilentServer();
        User.enterLocation("Great Falls, VA");
        activity.onBackPressed();
        AlertDialog exit = (AlertDialog) ShadowDialog.getLatestDialog();
        assertEquals("Are you sure you want to exit the app?",
                ((TextView) exit.findViewById(android.R.id.message)).getText().toString());
        // The negative button must close the dialog and leave the activity running.
        exit.getButton(DialogInterface.BUTTON_NEGATIVE).performClick();
        shadowOf(getMainLooper()).idle();
        assertFalse(activity.isFinishing());
        activity.onBackPressed();
        ((AlertDialog) ShadowDialog.getLatestDialog()).getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        shadowOf(getMainLooper()).idle();
        assertTrue(activity.isFinishing());
        // Yes must both finish the activity and cancel the search still waiting on the silent
        // socket.
        assertTrue(((AsyncTask<?, ?, ?>) ReflectionHelpers.getField(activity, "mQueryAttractions")).isCancelled());
    }
}
