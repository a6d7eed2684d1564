package galvodex.hotspots;

import static android.os.Looper.getMainLooper;
import static org.robolectric.Shadows.shadowOf;

import android.app.Dialog;
import android.content.DialogInterface;
import android.support.design.widget.TabLayout;
import android.support.v7.app.AlertDialog;
import android.view.View;
import android.view.ViewGroup;
import android.widget.EditText;
import android.widget.ListView;
import android.widget.TextView;

import org.robolectric.shadows.ShadowDialog;

/** What a user does and sees on the screen, shared by the tests and the launcher. */
final class User {
    private User() { }

    /** Types the location into the "Hot Spots" prompt and presses Search. */
    static void enterLocation(String location) {
        AlertDialog prompt = (AlertDialog) ShadowDialog.getLatestDialog();
        find(prompt.getWindow().getDecorView(), EditText.class).setText(location);
        prompt.getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        shadowOf(getMainLooper()).idle();
    }

    /** Waits while the progress bar shows, running what the searches post to the UI thread. */
    static void awaitSearch(MainActivity activity) throws InterruptedException {
        View loading = activity.findViewById(R.id.loading);
        for (int i = 0; i < 1000 && loading.getVisibility() == View.VISIBLE; i++) {
            shadowOf(getMainLooper()).idle();
            Thread.sleep(20);
        }
        shadowOf(getMainLooper()).idle();
    }

    /** Selects a tab and returns the list that its page shows. */
    static ListView showTab(MainActivity activity, int tab) {
        ((TabLayout) activity.findViewById(R.id.tabs)).getTabAt(tab).select();
        shadowOf(getMainLooper()).idle();
        return activity.getSupportFragmentManager()
                .findFragmentByTag("android:switcher:" + R.id.viewpager + ":" + tab)
                .getView().findViewById(R.id.attraction_list);
    }

    /** The list's row as it shows it. */
    static View row(ListView list, int position) {
        return list.getAdapter().getView(position, null, list);
    }

    /** A row's shown texts, joined with " | ". */
    static String rowText(View row) {
        StringBuilder text = new StringBuilder();
        for (int id : new int[] {R.id.name, R.id.address, R.id.review_count, R.id.category}) {
            TextView view = row.findViewById(id);
            if (view.getVisibility() == View.VISIBLE) {
                text.append(text.length() == 0 ? "" : " | ").append(view.getText());
            }
        }
        return text.toString();
    }

    /** Taps a row, which opens its context menu, and returns that menu's dialog. */
    static Dialog tap(ListView list, int position) {
        list.performItemClick(row(list, position), position, position);
        shadowOf(getMainLooper()).idle();
        return ShadowDialog.getLatestDialog();
    }

    /** Long-presses a row as the list shows it, which opens its context menu, and returns that menu's dialog. */
    static Dialog longPress(ListView list, int position) {
        list.getChildAt(position - list.getFirstVisiblePosition()).performLongClick();
        shadowOf(getMainLooper()).idle();
        return ShadowDialog.getLatestDialog();
    }

    static <T extends View> T find(View view, Class<T> type) {
        if (type.isInstance(view)) {
            return type.cast(view);
        }
        if (view instanceof ViewGroup) {
            for (int i = 0; i < ((ViewGroup) view).getChildCount(); i++) {
                T found = find(((ViewGroup) view).getChildAt(i), type);
                if (found != null) {
                    return found;
                }
            }
        }
        return null;
    }
}
