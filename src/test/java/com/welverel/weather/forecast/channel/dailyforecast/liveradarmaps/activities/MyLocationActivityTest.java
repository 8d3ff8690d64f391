/*
 * Tests the screen that manages saved places. Typed text searches the famous and local city lists
 * kept by GeoPlaceStore, and the search button asks online and reports failures by toast. Tapped
 * results join the saved list that Preference and ApplicationModules read, rows are deleted after
 * a confirming dialog, and a chosen row goes back to the home screen as the activity's result.
 * Each helper sets text or taps, then waits with await on a visible outcome, such as a result name
 * or a new toast, rather than assuming the answer is there when the call returns.
 */
package com.welverel.weather.forecast.channel.dailyforecast.liveradarmaps.activities;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.os.Looper;
import android.support.v7.widget.RecyclerView;
import android.view.MotionEvent;
import android.view.View;
import android.widget.EditText;
import android.widget.ListAdapter;
import android.widget.ListView;

import com.google.gson.Gson;
import com.welverel.weather.forecast.channel.dailyforecast.liveradarmaps.BaseApplication;
import com.welverel.weather.forecast.channel.dailyforecast.liveradarmaps.R;
import com.welverel.weather.forecast.channel.dailyforecast.liveradarmaps.database.ApplicationModules;
import com.welverel.weather.forecast.channel.dailyforecast.liveradarmaps.database.Preference;
import com.welverel.weather.forecast.channel.dailyforecast.liveradarmaps.helpers.AppUtils;
import com.welverel.weather.forecast.channel.dailyforecast.liveradarmaps.helpers.GeoPlaceStore;
import com.welverel.weather.forecast.channel.dailyforecast.liveradarmaps.helpers.WeatherFormatter;
import com.welverel.weather.forecast.channel.dailyforecast.liveradarmaps.models.LocationNetwork;
import com.welverel.weather.forecast.channel.dailyforecast.liveradarmaps.models.location.Address;
import com.welverel.weather.forecast.channel.dailyforecast.liveradarmaps.network.CurrentLocationFetcher;
import com.welverel.weather.forecast.channel.dailyforecast.liveradarmaps.network.WeatherProxyTestBase;
import com.utility.SharedPreference;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.Config;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowToast;

import java.util.ArrayList;
import java.util.List;

@RunWith(RobolectricTestRunner.class)
@Config(application = BaseApplication.class)
public class MyLocationActivityTest extends WeatherProxyTestBase {

    /** The seeding MainActivity does: famous cities from the asset, local cities of the IP's country. */
    private void seedCities() throws InterruptedException {
        GeoPlaceStore.saveFamousCities(context, WeatherFormatter.readAssetFile(context, "Famous_Cities"));
        Answers answers = new Answers();
        new CurrentLocationFetcher(answers).fetch(context);
        // Waits for one recorded answer, since all.get(0) below needs it.
        await(answers, 1);
        // The first answer's second element is a JSON string; its country_code selects which local
        // cities are loaded.
        GeoPlaceStore.loadLocalCitiesForCountry(context, new Gson().fromJson((String) answers.all.get(0)[1], LocationNetwork.class).country_code);
        // Both stored lists must read back non-empty before the test builds an activity, so its
        // first search already has them.
        await(() -> !ApplicationModules.getInstants().getFamousCities(context).isEmpty()
                && !ApplicationModules.getInstants().getLocalCities(context).isEmpty());
    }

    private static ListView results(Activity activity) {
        return activity.findViewById(R.id.lv_search_location);
    }

    /**
     * Names of the adapter's items in adapter order, read as Address formatted addresses; empty
     * when the adapter holds nothing.
     */
    private static List<String> shownResults(Activity activity) {
        List<String> names = new ArrayList<>();
        ListAdapter adapter = results(activity).getAdapter();
        for (int i = 0; i < adapter.getCount(); i++) {
            names.add(((Address) adapter.getItem(i)).getFormatted_address());
        }
        return names;
    }

    /** Types the text and waits for the local matches to include the expected one. */
    private static void type(Activity activity, String text, String expected) throws InterruptedException {
        ((EditText) activity.findViewById(R.id.edt_search_location)).setText(text);
        // Ends once the expected name appears; other matches may still be listed, so callers
        // compare the whole list afterwards.
        await(() -> shownResults(activity).contains(expected));
    }

    /** Types the text, lets its local search answer, then sends the search and waits for an answer. */
    private static void searchOnline(Activity activity, String text, String expected) throws InterruptedException {
        ((EditText) activity.findViewById(R.id.edt_search_location)).setText(text);
        // Waits for the local results to show first, so the online answer is the last to fill the
        // list and is not replaced by a late local one.
        await(() -> results(activity).getVisibility() == View.VISIBLE);
        // Toast count before the click; a higher count later marks an answer that came as a
        // message, such as not found.
        int toasts = ShadowToast.shownToastCount();
        activity.findViewById(R.id.btn_search_location).performClick();
        // With expected "" this can end only on a new toast, unless some result is the empty
        // string.
        await(() -> shownResults(activity).contains(expected) || ShadowToast.shownToastCount() > toasts);
    }

    /** Taps the search result with this name, through the adapter's own row. */
    private static void tapResult(Activity activity, String name) {
        ListView list = results(activity);
        int position = shownResults(activity).indexOf(name);
        // getView with no view to reuse builds a fresh row bound to this position, and its click
        // runs the adapter's own handler; a name not listed gives position -1.
        list.getAdapter().getView(position, null, list).performClick();
    }

    /** The saved list's row at this position, bound by the screen's adapter. */
    private static View savedRow(Activity activity, int position) {
        RecyclerView list = activity.findViewById(R.id.rv_my_location);
        // A new holder of view type 0, bound to the position but never attached to the list;
        // clicks on it still reach the handlers the adapter sets when binding.
        RecyclerView.ViewHolder holder = list.getAdapter().createViewHolder(list, 0);
        list.getAdapter().bindViewHolder(holder, position);
        return holder.itemView;
    }

    private static List<String> saved(Context context) {
        List<String> names = new ArrayList<>();
        // Names of the saved places as Preference stores them, in stored order.
        for (Address address : Preference.getAddressList(context)) {
            names.add(address.getFormatted_address());
        }
        return names;
    }

    @Test
    public void typingFindsFamousAndLocalCities() throws Exception {
        seedCities();
        Activity activity = Robolectric.buildActivity(MyLocationActivity.class).setup().get();

        type(activity, "da", "Da Nang, Vietnam");
        // Exact list: both Vietnamese matches, in this order, and nothing else.
        assertEquals(List.of("Da Nang, Vietnam", "Da Lat, Vietnam"), shownResults(activity));
        assertEquals(View.VISIBLE, results(activity).getVisibility());

        type(activity, "sao", "São Paulo, Brazil");
        // "sao" typed without its accent still matches São Paulo.
        assertEquals(List.of("São Paulo, Brazil"), shownResults(activity));

        ((EditText) activity.findViewById(R.id.edt_search_location)).setText("");
        // Clearing the box hides the result list and brings back the saved list.
        assertEquals(View.GONE, results(activity).getVisibility());
        assertEquals(View.VISIBLE, activity.findViewById(R.id.rv_my_location).getVisibility());
    }

    @Test
    public void aShortCityRecordIsSkippedAndTheOthersAreFound() throws Exception {
        // A list ending in a separator leaves a last record of one field.
        GeoPlaceStore.saveFamousCities(context, WeatherFormatter.readAssetFile(context, "Famous_Cities") + "[dev]\n");
        // Local cities for "VN" are read and stored directly, without the location fetch
        // seedCities makes.
        GeoPlaceStore.saveLocalCities(context, AppUtils.getLocalCitiesData(context, "VN") + "[dev]\n");
        Activity activity = Robolectric.buildActivity(MyLocationActivity.class).setup().get();

        type(activity, "da", "Da Nang, Vietnam");
        type(activity, "sao", "São Paulo, Brazil");
    }

    @Test
    public void onlineSearchShowsGeocodedPlacesAndRemembersThem() throws Exception {
        Activity activity = Robolectric.buildActivity(MyLocationActivity.class).setup().get();

        searchOnline(activity, "Cairo", "Cairo, Cairo Governorate, Egypt");
        // The online answer replaces the list with exactly one geocoded place.
        assertEquals(List.of("Cairo, Cairo Governorate, Egypt"), shownResults(activity));

        // A later local search finds the place searched before, by name or by the words typed.
        await(() -> !SharedPreference.getString(context, "ADDRESS_SEARCHED", "{}").equals("{}"));
        // The wait above ends once ADDRESS_SEARCHED holds more than its default "{}"; only then is
        // a second screen built, and its local search finds Cairo by "egypt", a word never typed
        // in the first search.
        Activity again = Robolectric.buildActivity(MyLocationActivity.class).setup().get();
        type(again, "egypt", "Cairo, Cairo Governorate, Egypt");
        assertEquals(List.of("Cairo, Cairo Governorate, Egypt"), shownResults(again));
    }

    @Test
    public void addedResultsJoinTheSavedListTheHomePagerReads() throws Exception {
        seedCities();
        MyLocationActivity activity = Robolectric.buildActivity(MyLocationActivity.class).setup().get();

        type(activity, "hanoi", "Hanoi, Vietnam");
        // Hanoi comes from a local match and Tokyo from the online search, so both kinds of result
        // are added.
        tapResult(activity, "Hanoi, Vietnam");
        searchOnline(activity, "Tokyo", "Tokyo, Tokyo, Japan");
        tapResult(activity, "Tokyo, Tokyo, Japan");

        // Saved in the order they were tapped.
        assertEquals(List.of("Hanoi, Vietnam", "Tokyo, Tokyo, Japan"), saved(activity));
        // ApplicationModules' list, the one the home pager reads, ends with Tokyo, checked by its
        // longitude.
        List<Address> pages = ApplicationModules.getAddressList(activity);
        assertEquals(139.6503, pages.get(pages.size() - 1).getGeometry().getLocation().getLng(), 1e-9);
        assertEquals(2, ((RecyclerView) activity.findViewById(R.id.rv_my_location)).getAdapter().getItemCount());
        // Adding a result clears the search box, and the result intent marks the saved list as
        // changed for the home screen.
        assertEquals("", ((EditText) activity.findViewById(R.id.edt_search_location)).getText().toString());
        assertEquals(Activity.RESULT_OK, shadowOf(activity).getResultCode());
        assertTrue(shadowOf(activity).getResultIntent().hasExtra("KEY_ADDRESS_LIST_BE_CHANGED"));
    }

    @Test
    public void deletingOneAsksFirstThenRemovesIt() throws Exception {
        saveAddress("Paris, France", 48.8566, 2.3522);
        saveAddress("Cairo, Egypt", 30.0444, 31.2357);
        MyLocationActivity activity = Robolectric.buildActivity(MyLocationActivity.class).setup().get();

        savedRow(activity, 0).findViewById(R.id.ivDelete).performClick();
        AlertDialog dialog = ShadowAlertDialog.getLatestAlertDialog();
        dialog.getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        // Idling the main looper runs whatever the dialog's click left queued before the checks.
        shadowOf(Looper.getMainLooper()).idle();

        assertEquals(List.of("Cairo, Egypt"), saved(activity));
        assertEquals(1, ((RecyclerView) activity.findViewById(R.id.rv_my_location)).getAdapter().getItemCount());
        // Deleting also marks the saved list as changed in the result intent.
        assertTrue(shadowOf(activity).getResultIntent().hasExtra("KEY_ADDRESS_LIST_BE_CHANGED"));
    }

    @Test
    public void editModeDeletesTheSelectedAddresses() throws Exception {
        saveAddress("Paris, France", 48.8566, 2.3522);
        saveAddress("Cairo, Egypt", 30.0444, 31.2357);
        saveAddress("Tokyo, Japan", 35.6762, 139.6503);
        MyLocationActivity activity = Robolectric.buildActivity(MyLocationActivity.class).setup().get();

        activity.findViewById(R.id.btn_edit_location).performClick();
        View delete = activity.findViewById(R.id.btn_delete_location);
        assertEquals(View.VISIBLE, delete.getVisibility());
        // Delete with nothing selected only shows a toast asking for a selection.
        delete.performClick();
        assertEquals(activity.getString(R.string.my_location_msg_select_to_delete), ShadowToast.getTextOfLatestToast());

        // Rows 0 and 2, Paris and Tokyo, are selected through fresh holders, so the selection is
        // kept outside these row views.
        savedRow(activity, 0).performClick();
        savedRow(activity, 2).performClick();
        delete.performClick();
        ShadowAlertDialog.getLatestAlertDialog().getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        shadowOf(Looper.getMainLooper()).idle();

        assertEquals(List.of("Cairo, Egypt"), saved(activity));
        assertEquals(1, ((RecyclerView) activity.findViewById(R.id.rv_my_location)).getAdapter().getItemCount());
        // After deleting, the delete button is hidden again.
        assertEquals(View.GONE, delete.getVisibility());
    }

    @Test
    public void choosingAnAddressReturnsItsNameToTheHomeScreen() throws Exception {
        saveAddress("Paris, France", 48.8566, 2.3522);
        saveAddress("Cairo, Egypt", 30.0444, 31.2357);
        MyLocationActivity activity = Robolectric.buildActivity(MyLocationActivity.class).setup().get();

        savedRow(activity, 1).performClick();

        // Choosing a saved row finishes the screen with the chosen name; the list did not change,
        // so the list-changed extra is absent.
        assertTrue(activity.isFinishing());
        assertEquals(Activity.RESULT_OK, shadowOf(activity).getResultCode());
        Intent data = shadowOf(activity).getResultIntent();
        assertEquals("Cairo, Egypt", data.getStringExtra("KEY_FORMATTED_ADDRESS"));
        assertFalse(data.hasExtra("KEY_ADDRESS_LIST_BE_CHANGED"));
    }

    @Test
    public void aTouchThatTakesFocusFromTheSearchBoxIsHandled() {
        Activity activity = Robolectric.buildActivity(MyLocationActivity.class).setup().get();
        // Robolectric's activity reports the focus it is given: the search box, until the touch.
        shadowOf(activity).setCurrentFocus(activity.findViewById(R.id.edt_search_location));
        View edit = activity.findViewById(R.id.btn_edit_location);
        // The listener takes the focus away at the moment of the touch and returns false, so the
        // event is not consumed and the button still handles it.
        edit.setOnTouchListener((v, event) -> {
            shadowOf(activity).setCurrentFocus(null);
            return false;
        });
        int[] at = new int[2];
        edit.getLocationInWindow(at);
        // A down and an up one pixel inside the button's top-left corner in window coordinates,
        // both at time 0 with no meta state.
        for (int action : new int[] {MotionEvent.ACTION_DOWN, MotionEvent.ACTION_UP}) {
            activity.dispatchTouchEvent(MotionEvent.obtain(0, 0, action, at[0] + 1, at[1] + 1, 0));
        }
        // The test passes only if both events are dispatched without an exception and no focus is
        // left.
        assertNull(activity.getCurrentFocus());
    }

    @Test
    public void emptySearchOrUnknownNameTellsTheUser() throws Exception {
        Activity activity = Robolectric.buildActivity(MyLocationActivity.class).setup().get();

        // With an empty box the toast comes at once, with no wait.
        activity.findViewById(R.id.btn_search_location).performClick();
        assertEquals(activity.getString(R.string.my_location_msg_enter_name), ShadowToast.getTextOfLatestToast());

        // Expected is "", so searchOnline returns on the not-found toast and the list stays empty.
        searchOnline(activity, "Atlantis", "");
        assertEquals(activity.getString(R.string.lbl_location_not_found), ShadowToast.getTextOfLatestToast());
        assertTrue(shownResults(activity).isEmpty());
    }
}
