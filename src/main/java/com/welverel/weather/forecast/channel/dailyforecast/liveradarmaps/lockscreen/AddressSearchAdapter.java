/*
 * Backs a ListView of address search results: each row shows one Address's formatted text, and
 * tapping it passes the row's position to listener. Rows are recycled through convertView, with a
 * SearchViewHolder kept in the row's tag.
 */
package com.welverel.weather.forecast.channel.dailyforecast.liveradarmaps.lockscreen;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.welverel.weather.forecast.channel.dailyforecast.liveradarmaps.R;
import com.welverel.weather.forecast.channel.dailyforecast.liveradarmaps.models.location.Address;
import com.welverel.weather.forecast.channel.dailyforecast.liveradarmaps.weather.listeners.OnItemClickListener;

import java.util.ArrayList;

public class AddressSearchAdapter extends BaseAdapter {
    private Context context;
    private ArrayList<Address> addresses;
    private OnItemClickListener listener;

    public AddressSearchAdapter(Context context, ArrayList<Address> addresses, OnItemClickListener listener) {
        this.context = context;
        this.addresses = addresses;
        this.listener = listener;
    }

    @Override
    public int getCount() {
        return addresses.size();
    }

    @Override
    public Object getItem(int position) {
        return addresses.get(position);
    }

    @Override
    public long getItemId(int position) {
        // The row position doubles as its id.
        return position;
    }

    @Override
    public View getView(final int position, View convertView, ViewGroup parent) {
        View row = convertView;
        SearchViewHolder holder;
        // A row is inflated only when there is none to recycle; its holder goes into the tag so
        // recycled rows skip the view lookups.
        if (convertView == null) {
            holder = new SearchViewHolder();
            LayoutInflater inflater = (LayoutInflater) context.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
            row = inflater.inflate(R.layout.item_search_location, null);
            holder.addressText = row.findViewById(R.id.tv_info_location_search);
            holder.container = row.findViewById(R.id.ll_item_search);
            row.setTag(holder);
        } else {
            holder = (SearchViewHolder) row.getTag();
        }

        Address address = addresses.get(position);
        holder.addressText.setText(address.getFormatted_address());

        // The listener is set again on each bind, so a recycled row reports its current position.
        holder.container.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                listener.onItemClick(v, position, false);
            }
        });

        return row;
    }

    public class SearchViewHolder {
        TextView addressText;
        LinearLayout container;
    }

}
