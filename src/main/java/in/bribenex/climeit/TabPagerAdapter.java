/*
 * Supplies a ViewPager with pages held in two parallel lists, titles and fragments, filled only
 * through addFragment. Index i in both lists belongs to the same page, and getCount follows the
 * fragment list.
 */
package in.bribenex.climeit;

import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentManager;
import android.support.v4.app.FragmentPagerAdapter;

import java.util.ArrayList;
import java.util.List;

class TabPagerAdapter extends FragmentPagerAdapter {


    private final List titles = new ArrayList();
    private final List fragments = new ArrayList();

    WeatherPanel panel;

    public TabPagerAdapter(WeatherPanel panel, FragmentManager fragmentManager){
        super(fragmentManager);
        this.panel = panel;
    }

    @Override
    public Fragment getItem(int position) {
        // position must be below getCount(), or get throws IndexOutOfBoundsException.
        return ((Fragment) fragments.get(position));
    }

    /**
     * Adding title and fragment together keeps the two lists the same length and aligned by index.
     */
    public void addFragment(String title, Fragment fragment){
        titles.add(title);
        fragments.add(fragment);
    }

    @Override
    public int getCount() {
        return fragments.size();
    }

    @Override
    public CharSequence getPageTitle(int position) {
        // Uses the same index as getItem, so it is valid only for positions below getCount().
        return (CharSequence) titles.get(position);
    }
}
