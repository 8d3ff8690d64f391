/*
 * Drop-down panel that lists radar types in a two-column grid. The constructor inflates the
 * layout, then loads the types and the saved choice, then builds the adapter. initContent must
 * follow loadRadarTypes because the adapter takes selectedType. A tap is ignored without a network
 * connection. Otherwise the choice is saved to PreferenceHelper, the highlight is moved in the
 * adapter, and the outer RadarTypeListener is told.
 */
package com.welverel.weather.forecast.channel.dailyforecast.liveradarmaps.activities.radar.menu;

import android.content.Context;
import android.support.v7.widget.DefaultItemAnimator;
import android.support.v7.widget.GridLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.view.LayoutInflater;
import android.view.View;

import com.welverel.weather.forecast.channel.dailyforecast.liveradarmaps.R;
import com.welverel.weather.forecast.channel.dailyforecast.liveradarmaps.activities.radar.RadarTypeListener;
import com.welverel.weather.forecast.channel.dailyforecast.liveradarmaps.activities.radar.adapter.RadarTypeAdapter;
import com.welverel.weather.forecast.channel.dailyforecast.liveradarmaps.base.BaseFrameView;
import com.welverel.weather.forecast.channel.dailyforecast.liveradarmaps.database.PreferenceHelper;
import com.welverel.weather.forecast.channel.dailyforecast.liveradarmaps.models.radar.RadarType;
import com.utility.UtilsLib;

import java.util.ArrayList;
import java.util.List;

public class RadarDropMenuView extends BaseFrameView implements RadarTypeSelector {

    private Context context;
    private RecyclerView recyclerView;
    private RadarTypeListener listener;
    private RadarTypeAdapter adapter;
    private List<RadarType> radarTypes = new ArrayList<>();
    /**
     * Holds "" only until loadRadarTypes sets it from preferences or from the first type.
     */
    private String selectedType = "";
    private View menuView;

    public RadarDropMenuView(Context context, RadarTypeListener listener) {
        super(context);
        this.listener = listener;
        this.context = context;
        initView();
    }

    public void initView() {
        menuView = LayoutInflater.from(context)
                .inflate(R.layout.subview_drop_menu, null);
        addView(menuView);
        loadRadarTypes();
        initContent();
    }

    private void loadRadarTypes() {
        radarTypes.clear();
        // Fully qualified because the RadarTypeSelector interface in this package has the same
        // simple name.
        radarTypes.addAll(com.welverel.weather.forecast.channel.dailyforecast.liveradarmaps.radarlayers.RadarTypeSelector.getRadarTypes(context));
        selectedType = PreferenceHelper.getRadarType(context);
        // With no saved choice, the first type becomes the default and is stored; this needs at
        // least one radar type.
        if (selectedType.isEmpty()) {
            selectedType = radarTypes.get(0).type;
            PreferenceHelper.setRadarType(context, selectedType);
        }
    }

    @Override
    protected void initContent() {
        // The adapter shares the radarTypes list; later selection changes reach it through
        // setSelectedType.
        adapter = new RadarTypeAdapter(context, radarTypes, this, selectedType);

        recyclerView = menuView.findViewById(R.id.rv_drop_menu);
        GridLayoutManager manager = new GridLayoutManager(context, 2);

        recyclerView.setLayoutManager(manager);
        recyclerView.setItemAnimator(new DefaultItemAnimator());
        recyclerView.setAdapter(adapter);
    }

    @Override
    public void onRadarTypeSelected(RadarType type) {
        // Without a network connection, the preference, the highlight and the listener are all
        // left unchanged.
        if (!UtilsLib.isNetworkConnect(context)){
            UtilsLib.showToast(context, context.getString(R.string.network_not_found));
            return;
        }
        selectedType = type.type;
        // Saves the choice first, then restyles the grid, then notifies the outer listener.
        PreferenceHelper.setRadarType(context, selectedType);
        adapter.setSelectedType(selectedType);

        listener.onRadarTypeSelected(type);
    }
}
