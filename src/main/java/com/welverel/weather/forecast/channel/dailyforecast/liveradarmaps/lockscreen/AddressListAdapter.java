/*
 * Lists saved addresses in a RecyclerView, in one of two modes. In normal mode, each row shows a
 * delete button, and tapping the row passes its position to listener. In edit mode, the delete
 * buttons are hidden, and tapping a row toggles its formatted address in selectedAddresses and
 * highlights it. The confirmation dialog deletes either the whole selection, by address text, or
 * the single row at a position; either way deleteListener is told afterwards. Selection is keyed
 * by text, so two addresses with the same formatted text highlight and toggle together.
 */
package com.welverel.weather.forecast.channel.dailyforecast.liveradarmaps.lockscreen;

import android.app.AlertDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.graphics.Color;
import android.support.v7.widget.RecyclerView;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.welverel.weather.forecast.channel.dailyforecast.liveradarmaps.R;
import com.welverel.weather.forecast.channel.dailyforecast.liveradarmaps.database.Preference;
import com.welverel.weather.forecast.channel.dailyforecast.liveradarmaps.models.location.Address;
import com.welverel.weather.forecast.channel.dailyforecast.liveradarmaps.weather.listeners.OnItemClickListener;

import java.util.ArrayList;
import java.util.List;

public class AddressListAdapter extends RecyclerView.Adapter<AddressListAdapter.LocationViewHolder> {
    private boolean editMode = false;
    /**
     * This is the caller's list, and deleteAddressAt removes entries from it directly.
     */
    private ArrayList<Address> addresses = new ArrayList<>();
    private Context context;
    private OnItemClickListener listener;
    private OnAddressChangeListener deleteListener;
    /**
     * Holds formatted address strings, not positions; toggleSelection never adds the same string
     * twice.
     */
    private List<String> selectedAddresses = new ArrayList<>();

    public AddressListAdapter(Context context, ArrayList<Address> addresses, boolean editMode, OnItemClickListener listener, OnAddressChangeListener deleteListener) {
        this.context = context;
        this.addresses = addresses;
        this.editMode = editMode;
        this.listener = listener;
        this.deleteListener = deleteListener;
    }

    public List<String> getSelectedAddresses() {
        return selectedAddresses;
    }

    /**
     * The caller's list becomes the selection, so later clear and add calls change that list.
     */
    public void setSelectedAddresses(List<String> selectedAddresses) {
        this.selectedAddresses = selectedAddresses;
    }

    /**
     * Switching mode drops any selection and rebinds every row to show or hide the delete buttons.
     */
    public void setEditMode(boolean editMode) {
        this.editMode = editMode;
        selectedAddresses.clear();
        notifyDataSetChanged();
    }

    public boolean isSelectionEmpty() {
        return selectedAddresses.isEmpty();
    }

    @Override
    public LocationViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        View view = LayoutInflater.from(parent.getContext()).inflate(R.layout.item_location, parent, false);
        return new LocationViewHolder(view);
    }

    @Override
    public void onBindViewHolder(final LocationViewHolder holder, final int position) {
        // Holders are recycled, so the background is reset first; otherwise a highlight from an
        // earlier row would remain.
        holder.container.setBackgroundColor(Color.parseColor("#00000000"));

        if (editMode) {
            // With the buttons hidden, deletion in edit mode comes only from outside calls to
            // showDeleteDialog.
            holder.deleteButton.setVisibility(View.GONE);

            if (selectedAddresses.contains(addresses.get(position).getFormatted_address())) {
                holder.container.setBackgroundColor(Color.parseColor("#81BEF7"));
            }
        } else {
            holder.deleteButton.setVisibility(View.VISIBLE);
        }

        holder.infoText.setText(addresses.get(position).getFormatted_address());

        // Both click listeners capture the position at bind time; rows rebound after a change pick
        // up their new positions.
        holder.deleteButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                showDeleteDialog(position);
            }
        });

        holder.container.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if (editMode) {
                    toggleSelection(addresses.get(position).getFormatted_address());
                } else {
                    listener.onItemClick(v, position, false);
                }
            }
        });
    }

    private void toggleSelection(String address) {
        if (selectedAddresses.contains(address)) {
            selectedAddresses.remove(address);
        } else {
            selectedAddresses.add(address);
        }
        // Every row is rebound so that the highlight follows the selection.
        notifyDataSetChanged();
    }

    /**
     * In edit mode the position argument is ignored and the whole selection is deleted.
     */
    public void showDeleteDialog(final int position) {

        AlertDialog.Builder builder = new AlertDialog.Builder(context);
        builder.setTitle(R.string.dialog_delete_address);
        builder.setMessage(R.string.dialog_msg_delete_address);
        builder.setPositiveButton(R.string.dialog_button_delete, new DialogInterface.OnClickListener() {
            @Override
            public void onClick(DialogInterface dialog, int which) {
                if (editMode) {
                    deleteSelectedAddresses();
                } else {
                    deleteAddressAt(position);
                }
            }
        });

        builder.setNegativeButton(R.string.dialog_button_cancel, new DialogInterface.OnClickListener() {
            @Override
            public void onClick(DialogInterface dialog, int which) {

            }
        });
        builder.show();

    }

    /**
     * Entries are removed from storage by text only; the adapter's own list is not changed here,
     * and deleteListener is told so that the owner can reload.
     */
    private void deleteSelectedAddresses() {
        for (int i = 0; i < selectedAddresses.size(); i++) {
            Preference.removeAddressInDB(context, selectedAddresses.get(i));
        }
        selectedAddresses.clear();
        deleteListener.onDataChanged();
    }

    /**
     * The list and the stored entry are removed by the same index, so both must be in the same
     * order. The rows after it are rebound so their listeners capture the shifted positions; for
     * example, deleting index 1 of 4 moves old rows 2 and 3 to 1 and 2.
     */
    private void deleteAddressAt(int position) {
        addresses.remove(position);
        Preference.removeAddressAt(context, position);
        notifyItemRemoved(position);
        notifyItemRangeChanged(position, addresses.size());
        deleteListener.onDataChanged();
    }

    @Override
    public int getItemCount() {
        return addresses.size();
    }

    public static class LocationViewHolder extends RecyclerView.ViewHolder {
        private TextView infoText;
        private ImageView deleteButton;
        private LinearLayout container;

        public LocationViewHolder(View v) {
            super(v);
            infoText = v.findViewById(R.id.tvInfoLocation);
            deleteButton = v.findViewById(R.id.ivDelete);
            container = v.findViewById(R.id.ll_my_location);
        }
    }

    public interface OnAddressChangeListener {
        void onDataChanged();
    }
}
