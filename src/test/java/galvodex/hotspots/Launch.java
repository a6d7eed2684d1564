/*
 * Runs the whole app once against a local search server and shows its result on the console and as
 * a picture. The server's address goes to the Yelp client through a system property; the activity
 * is started, a location is entered in its prompt, and either the empty-view message or every
 * tab's rows are printed. The UI is then given time to settle, and the window is drawn into a
 * bitmap saved as target/screen.png.
 */
package galvodex.hotspots;

import static android.os.Looper.getMainLooper;
import static org.robolectric.Shadows.shadowOf;

import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.support.design.widget.TabLayout;
import android.view.View;
import android.widget.ListView;
import android.widget.TextView;

import com.yelp.clientlib.connection.YelpAPIFactory;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.GraphicsMode;

import java.io.File;
import java.io.FileOutputStream;
import java.time.Duration;

import yelpstandin.YelpSearchServer;

/**
 * The app's start: launches MainActivity under Robolectric, types the location (system property
 * "location") into its prompt, and prints what each tab shows. Run it with the README's command;
 * `mvn test` leaves it out.
 */
@RunWith(RobolectricTestRunner.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
public class Launch {
    @Test
    public void start() throws Exception {
        // Port 0 lets the server take any free loopback port; url() then reports the address it
        // got.
        YelpSearchServer server = new YelpSearchServer(0);
        // Set before the activity starts, so the client that YelpAPIFactory.createAPI builds reads
        // this server's address instead of its default.
        System.setProperty(YelpAPIFactory.URL_PROPERTY, server.url());
        try {
            MainActivity activity = Robolectric.setupActivity(MainActivity.class);
            User.enterLocation(System.getProperty("location", "Great Falls, VA"));
            User.awaitSearch(activity);
            TextView empty = activity.findViewById(R.id.empty_view);
            // A visible empty view means there are no result tabs to list, so only its message is
            // printed.
            if (empty.getVisibility() == View.VISIBLE) {
                System.out.println(empty.getText());
            } else {
                TabLayout tabs = activity.findViewById(R.id.tabs);
                for (int tab = 0; tab < tabs.getTabCount(); tab++) {
                    ListView list = User.showTab(activity, tab);
                    System.out.println("== " + tabs.getTabAt(tab).getText());
                    for (int i = 0; i < list.getCount(); i++) {
                        System.out.println("  " + User.rowText(User.row(list, i)));
                    }
                }
                // The first tab is selected again so that the saved picture shows it.
                User.showTab(activity, 0);
            }
            // Lets the tab scroll and the images that AQuery loads settle before the picture.
            for (int i = 0; i < 20; i++) {
                // Each round moves the paused main looper's clock 100 ms and runs what falls due,
                // while the sleep gives background loads real time; 20 rounds give 2 s of looper
                // time and about 1 s of wall time.
                shadowOf(getMainLooper()).idleFor(Duration.ofMillis(100));
                Thread.sleep(50);
            }
            View screen = activity.getWindow().getDecorView();
            // The decor view's laid-out size sets the bitmap's size; NATIVE graphics mode lets
            // draw() paint real pixels into it.
            Bitmap picture = Bitmap.createBitmap(screen.getWidth(), screen.getHeight(),
                    Bitmap.Config.ARGB_8888);
            screen.draw(new Canvas(picture));
            File file = new File("target/screen.png");
            try (FileOutputStream out = new FileOutputStream(file)) {
                picture.compress(Bitmap.CompressFormat.PNG, 100, out);
            }
            System.out.println("Screen: " + file.getAbsolutePath());
        } finally {
            // Stopping in finally frees the port even when a step above throws.
            server.stop();
        }
    }
}
