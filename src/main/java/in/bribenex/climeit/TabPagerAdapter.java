package in.bribenex.climeit;

import android.support.v4.app.aa;
import android.support.v4.app.ak;
import android.support.v4.app.av;

import java.util.ArrayList;
import java.util.List;

class TabPagerAdapter extends av {


    /**
     * titles and fragments are parallel lists; addFragment keeps index i of one matching index i
     * of the other.
     */
    private final List titles = new ArrayList();
    private final List fragments = new ArrayList();

    WeatherPanel panel;

    public TabPagerAdapter(WeatherPanel panel, ak fragmentManager){
        super(fragmentManager);
        this.panel = panel;
    }

    @Override
    public aa a(int position) {
        // position must be below b(), or get throws IndexOutOfBoundsException.
        return ((aa) fragments.get(position));
    }

    public void addFragment(String title, aa fragment){
        titles.add(title);
        fragments.add(fragment);
    }

    @Override
    public int b() {
        return fragments.size();
    }

    @Override
    public CharSequence c(int position) {
        return (CharSequence) titles.get(position);
    }
}
