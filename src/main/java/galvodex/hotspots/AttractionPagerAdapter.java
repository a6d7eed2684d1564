/*
 * Feeds a pager with five fixed tabs: landmarks, parks, restaurants, shopping and hotels, in that
 * order. getItem builds the fragment and getPageTitle the matching title for each position.
 * getCount must stay at five for the two to line up.
 */
package galvodex.hotspots;

import android.content.Context;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentManager;
import android.support.v4.app.FragmentPagerAdapter;

public class AttractionPagerAdapter extends FragmentPagerAdapter {
    /**
     * Used only to look up tab title strings.
     */
    private Context context;

    public AttractionPagerAdapter(Context context, FragmentManager fm) {
        super(fm);
        this.context = context;
    }

    @Override
    public Fragment getItem(int position) {
        // Any position other than 0 to 3 falls through to hotels, so the last tab is index 4.
        return position == 0 ? new LandmarksFragment() : position == 1 ? new ParksFragment() :
                position == 2 ? new RestaurantsFragment() : position == 3 ? new ShoppingFragment() :
                        new HotelsFragment();
    }

    @Override
    public int getCount() {
        return 5;
    }

    @Override
    public CharSequence getPageTitle(int position) {
        return position == 0 ? context.getString(R.string.landmarks) :
                position == 1 ? context.getString(R.string.parks) :
                position == 2 ? context.getString(R.string.restaurants) :
                position == 3 ? context.getString(R.string.shopping) :
                context.getString(R.string.hotels);
    }
}
