/*
 * Shows the saved favourite locations in a list, or an empty-state layout when none are saved,
 * with a banner ad and pull-to-refresh. On each resume it registers two broadcast receivers, turns
 * the spinner on and asks WeatherRequester to refresh the saved places. The update receiver then
 * stops the spinner and reloads the list, while the error receiver only stops the spinner. Swipe
 * refreshes go through RefreshListener3 the same way. Receivers are unregistered on pause, so
 * registration and unregistration must stay paired across resume and pause.
 */
package in.bribenex.climeit;

import android.app.Activity;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.IntentFilter;
import android.os.Bundle;
import android.support.v4.widget.SwipeRefreshLayout;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.support.v7.widget.DefaultItemAnimator;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.RelativeLayout;

import com.google.android.gms.ads.AdView;
import com.google.android.gms.ads.AdRequest;

/**
 * Fragment listing the saved favourite locations with their current weather.
 */
public class FavoriteFragment extends android.support.v4.app.Fragment{

    private View rootView;
    private Activity activity;
    Context context;
    /**
     * Shared with the listener and receiver classes, which start and stop its spinner; it is set
     * in onCreateView, so those classes rely on that having run first.
     */
    SwipeRefreshLayout refreshLayout;
    private BroadcastReceiver updateReceiver;
    private BroadcastReceiver errorReceiver;
    AdView adView;
    private AdRequest adRequest;
    private com.google.android.gms.ads.AdListener adListener;

    /**
     * Creates new receivers on every call and overwrites the fields, so onPause must unregister
     * the previous pair before the next onResume calls this again.
     */
    private void registerReceivers()
    {
        updateReceiver = new FavoriteUpdateReceiver(FavoriteFragment.this);
        IntentFilter filter = new IntentFilter();
        filter.addAction("favorite_weather_update");
        getActivity().registerReceiver(updateReceiver, filter);

        errorReceiver = new ErrorReceiver(FavoriteFragment.this);
        IntentFilter errorIntentFilter = new IntentFilter();
        errorIntentFilter.addAction("error_in_request");
        getActivity().registerReceiver(errorReceiver, errorIntentFilter);
    }

    /**
     * Rebuilds the list from the database on each call: a new adapter is set when at least one
     * favourite is saved, otherwise the list is hidden and the empty-state layout shown.
     */
    final void loadFavorites()
    {
        RecyclerView recyclerView = (RecyclerView) rootView.findViewById(R.id.favorite_recycler);
        recyclerView.setItemAnimator(new DefaultItemAnimator());
        recyclerView.setLayoutManager(new LinearLayoutManager(activity));
        RelativeLayout noFavoriteLayout = (RelativeLayout) rootView.findViewById(R.id.no_favorite_error);
        WeatherTableHandler database = new WeatherTableHandler(context);
        if(database.countFavoriteWeather() > 0)
        {
            noFavoriteLayout.setVisibility(View.GONE);
            recyclerView.setVisibility(View.VISIBLE);
            recyclerView.setAdapter(new FavoriteAdapter(context, database.getFavoriteWeathers(), R.layout.adapter_favorite_weather));
        }
        else
        {
            recyclerView.setVisibility(View.GONE);
            noFavoriteLayout.setVisibility(View.VISIBLE);
        }
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        rootView = inflater.inflate(R.layout.fragment_favourite, container, false);
        activity = getActivity();
        // Used as the context for the database, the adapter and WeatherRequester.
        context = activity.getBaseContext();

        refreshLayout = (SwipeRefreshLayout) rootView.findViewById(R.id.favorite_swipe_refresh);
        refreshLayout.setOnRefreshListener(new RefreshListener3(this));

        adView = (AdView) rootView.findViewById(R.id.ads_favorite_fragment);
        adRequest = new AdRequest.Builder().addTestDevice(getString(R.string.ad_test_device_1)).addTestDevice(getString(R.string.ad_test_device_2)).build();
        adView.loadAd(adRequest);
        adView.loadAd(adRequest);
        adListener = new AdLoadListener2(FavoriteFragment.this);
        adView.setAdListener(adListener);

        return rootView;
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
    }

    @Override
    public void onResume() {
        super.onResume();
        registerReceivers();
        // The spinner stays on until a receiver clears it, unless requestSavedPlaces() returns
        // false, in which case it is cleared right away.
        refreshLayout.setRefreshing(true);
        WeatherRequester updater = new WeatherRequester(context);
        if(!updater.requestSavedPlaces())
        {
            refreshLayout.setRefreshing(false);
        }
        // Draws the list from what the database holds right now; the update receiver draws it
        // again when the update broadcast arrives.
        loadFavorites();
    }

    @Override
    public void onPause() {
        super.onPause();
        // Unregistering a receiver that is not registered throws IllegalArgumentException, so
        // failures are caught and only logged, letting the pause finish.
        try
        {
            getActivity().unregisterReceiver(updateReceiver);
            getActivity().unregisterReceiver(errorReceiver);
        }
        catch (Exception e)
        {
            e.printStackTrace();
        }
    }
}
