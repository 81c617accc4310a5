/*
 * Feeds a ViewPager from two parallel lists, fragments and their tab titles, matched by position.
 */
package unnamed;

import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentManager;
import android.support.v4.app.FragmentPagerAdapter;

import java.util.ArrayList;
import java.util.List;

public class VideoPagerAdapter extends FragmentPagerAdapter {

    private List<Fragment> fragments = new ArrayList<>();
    private List<String> titles = new ArrayList<>();

    public VideoPagerAdapter(FragmentManager fm) {
        super(fm);
    }

    @Override
    public Fragment getItem(int position) {
        return fragments.get(position);
    }

    @Override
    public int getCount() {
        return fragments.size();
    }

    /**
     * Replaces both lists. titles needs an entry for each fragment position, or it can be null to
     * use the default title.
     */
    public void setItems(List<Fragment> fragments, List<String> titles){
        this.fragments = fragments;
        this.titles = titles;
    }

    @Override
    public CharSequence getPageTitle(int position) {
        // When titles is null, the base PagerAdapter behavior applies, which returns null.
        if (titles!=null){
            return titles.get(position);
        }
        return super.getPageTitle(position);
    }
}
