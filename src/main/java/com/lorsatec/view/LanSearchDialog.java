/*
 * Searches the local network for cameras and shows them in a pick list. showSearchDialog shows a
 * progress dialog, builds a hidden list dialog and starts the search on a new thread. Each batch
 * of results is filtered, then posted to the UI thread, where it is added to the adapter and the
 * list dialog replaces the progress dialog. A tap passes the chosen result to the
 * LanSearchCallback set through setCallback, a long press shows its IP address, and Retry runs the
 * search again into the same list. One instance is shared through getInstance, which keeps only a
 * weak reference and rebinds it to the caller's activity on every call.
 */
package com.lorsatec.view;

import android.app.Activity;
import android.app.AlertDialog;
import android.app.ProgressDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.util.Log;
import android.view.View;
import android.widget.AdapterView;
import android.widget.Button;
import android.widget.ListView;
import android.widget.Toast;

import com.torriza.sighthd.R;
import com.velvalia.SearchDID;
import com.velvalia.SearchLAN_Result;
import com.velvalia.adapter.SearchResultListAdapter;
import com.velvalia.app02hd.ActivityMain;
import com.velvalia.helper.P2PDevHelper;

import java.lang.ref.WeakReference;
import java.util.LinkedList;

/**
 * Lan Search Dialog
 */

public class LanSearchDialog {
    private final String tag = LanSearchDialog.class.getSimpleName();
    private AlertDialog alertDialog;
    private ProgressDialog progressDialog;
    private LanSearchDialog.LanSearchCallback callback;
    /**
     * Weak so the shared instance can be garbage-collected once no caller holds it; getInstance
     * then creates a fresh one.
     */
    private static WeakReference<LanSearchDialog> instanceRef;
    /**
     * Passed to each new result adapter in showSearchDialog, so it must be set before that call to
     * take effect.
     */
    private boolean encryptDeviceId = false;
    private Activity activity;

    /**
     * The search runs off the UI thread and the callback receives its results, so anything the
     * callback does to views has to be posted back, as onLanSearchResult does.
     */
    private void startLanSearchThread(SearchDID.searchLANCallback callback) {
        Log.d(this.tag, "searchDidOnLan, Run...");
        Thread thread = new Thread(() ->
                this.searchLan(callback)
        );
        thread.start();
    }

    private void setActivity(Activity activity) {
        this.activity = activity;
    }

    private void showProgressDialog(Context context) {
        this.progressDialog = new ProgressDialog(context, 3);
        this.progressDialog.setProgressStyle(0);
        this.progressDialog.setTitle(activity.getString(R.string.setting_wizard_searching_for_camera));
        this.progressDialog.setMessage(activity.getString(R.string.tips_waiting));
        this.progressDialog.show();
        this.progressDialog.setCancelable(false);
    }

    private AlertDialog createAlertDialog() {
        return (new AlertDialog.Builder(activity, 3)).setTitle(activity.getText(R.string.title_dlg_search)).setIcon(android.R.drawable.ic_menu_more).create();
    }

    private void dismissAlertDialog() {
        if (this.alertDialog != null && this.alertDialog.isShowing()) {
            this.alertDialog.dismiss();
        }

    }

    private void dismissProgressDialog() {
        if (this.progressDialog != null) {
            this.progressDialog.dismiss();
        }

    }

    private boolean isInBlacklist(String did) {
        String[] blackList = this.activity.getResources().getStringArray(R.array.device_blacklist);
        return P2PDevHelper.inBlacklist(did, blackList);
    }

    private boolean isDeviceInContainer(String did) {
        return P2PDevHelper.getInstance(activity).isInContainer(did);
    }

    private boolean isDeviceSupported(String did) {
        String[] white_dids = this.activity.getResources().getStringArray(R.array.camera_did_filter);
        return P2PDevHelper.isSupported(did, white_dids);
    }

    /**
     * Used by showSearchDeviceListDialog, so the progress dialog is closed before the caller's
     * callback sees the list.
     */
    private void dismissProgressAndDeliver(SearchDID.searchLANCallback callback, LinkedList<SearchLAN_Result> list) {
        this.dismissProgressDialog();
        callback.onFetchDeviceListCompleted(list);
    }

    public static synchronized LanSearchDialog getInstance(Activity activity) {
        // Reuses the live instance if the weak reference still holds one, otherwise creates and
        // registers a new one; synchronized so two concurrent callers cannot create two instances.
        LanSearchDialog instance = instanceRef == null ? null : instanceRef.get();
        if (instance == null) {
            instance = new LanSearchDialog();
            instanceRef = new WeakReference<>(instance);
        }
        // The activity is replaced on every call, so dialogs and resources always come from the
        // most recent caller.
        instance.setActivity(activity);
        return instance;
    }

    private void refreshSearchResults(SearchResultListAdapter searchResultListAdapter) {
        this.dismissProgressDialog();
        // The list dialog is created hidden in showSearchDialog and is first shown here when a
        // result batch arrives; later batches or a retry find it already showing.
        if (this.alertDialog != null && !this.alertDialog.isShowing()) {
            this.alertDialog.show();
        }

        searchResultListAdapter.notifyDataSetChanged();
    }

    private void searchLan(SearchDID.searchLANCallback callback) {
        // The 500 timeout is set on the shared SearchDID instance before searching, and the two
        // resource flags are passed as the last two arguments of searchLAN.
        SearchDID.geInstance(activity).setTimeout(500)
                .searchLAN(2, callback, activity.getResources().getBoolean(com.lorsatec.ipcamapi.R.bool.lan_search_unencrypted), activity.getResources().getBoolean(com.lorsatec.ipcamapi.R.bool.lan_search_encrypt));
    }

    private void searchDevicesList2(SearchDID.searchLANCallback callback) {
        // Uses a longer 2500 timeout than the LAN search, and the list goes through
        // dismissProgressAndDeliver so the progress dialog closes before the caller's callback
        // runs.
        SearchDID.geInstance(activity).setTimeout(2500).searchDevicesList(x -> dismissProgressAndDeliver(callback, x));
    }

    private void cancelSearch(DialogInterface dialogInterface) {
        // Runs when the list dialog is cancelled and stops the search on the shared SearchDID
        // instance.
        SearchDID.geInstance(activity).cancel();
    }

    private void onLanSearchResult(SearchResultListAdapter adapter, LinkedList<SearchLAN_Result> results) {
        Log.d(this.tag, "On search Lan callback, list length:" + results.size());
        // Filtering happens on the calling thread into a separate list, and only that finished
        // list is handed to the UI-thread block.
        LinkedList<SearchLAN_Result> accepted = new LinkedList<>();
        for (SearchLAN_Result _camera : results) {
            boolean isInContains = this.isDeviceInContainer(_camera.getDevId());
            Log.v(this.tag, _camera.getDeviceName() + " " + _camera.getDevId() + " isInContains=" + isInContains + " white=" + this.isDeviceSupported(_camera.getDevId()) + " bkack=" + this.isInBlacklist(_camera.getDevId()));
            // A device already in the container is always skipped. Otherwise engineering mode
            // accepts it outright, while normal mode requires a match in camera_did_filter and no
            // match in device_blacklist. For example, a new supported but blacklisted device is
            // dropped unless engineering mode is on.
            if (!isInContains && (ActivityMain.b_Engineering_type || (this.isDeviceSupported(_camera.getDevId()) && !this.isInBlacklist(_camera.getDevId())))) {
                accepted.add(_camera);
            }
        }

        // Adding the results, showing the dialog and notifying the adapter are UI work, so they
        // are posted to the activity's UI thread.
        this.activity.runOnUiThread(() ->
        {
            for (SearchLAN_Result r : accepted) {
                adapter.addSearchResult(r);
            }
            refreshSearchResults(adapter);
        });
    }

    private void onItemClick(SearchResultListAdapter adapter, AdapterView<?> adapterView, View view, int position, long id) {
        // The list dialog closes before the selection is reported; without a callback the tap only
        // closes it.
        this.dismissAlertDialog();
        if (this.callback != null) {
            this.callback.onItemSelect(adapter.getSearchResult(position));
        }
    }

    /**
     * Returns true so the long press is reported as handled.
     */
    private boolean onItemLongClick(SearchResultListAdapter adapter, AdapterView<?> adapterView, View view, int position, long id) {
        // Shows the pressed result's IP address in a toast while the list dialog stays open.
        String ip = adapter.getSearchResult(position).getIPAddress();
        Toast.makeText(this.activity, ip, 0).show();
        return true;
    }

    private void onRetryClick(SearchDID.searchLANCallback callback, View v) {
        // Uses the list dialog's window context so the progress dialog appears over the list; the
        // same callback is reused, so new results land in the same adapter.
        this.showProgressDialog(alertDialog.getWindow().getContext());
        this.startLanSearchThread(callback);
    }

    private void onBackClick(View v) {
        this.dismissAlertDialog();
    }

    public LanSearchDialog setCallback(LanSearchDialog.LanSearchCallback callback) {
        this.callback = callback;
        return this;
    }

    public LanSearchDialog setEncryptDeviceId(boolean enable) {
        this.encryptDeviceId = enable;
        return this;
    }

    public void showSearchDeviceListDialog(SearchDID.searchLANCallback callback) {
        // No list dialog is built here: the device list goes straight to the caller's callback
        // without the container, whitelist or blacklist filter.
        showProgressDialog(activity);
        new Thread(() -> this.searchDevicesList2(callback)).start();
    }

    public void showSearchDialog() {
        // Any list dialog from an earlier call is closed before a new one, with its own adapter,
        // replaces it.
        this.dismissAlertDialog();
        this.showProgressDialog(this.activity.getWindow().getContext());
        this.alertDialog = this.createAlertDialog();
        View view = alertDialog.getLayoutInflater().inflate(R.layout.search_dev, null);
        alertDialog.setView(view);
        // Only cancellation stops the search; the list's back button closes it through
        // dismissAlertDialog, which does not fire this listener.
        alertDialog.setOnCancelListener(dialog -> {
            cancelSearch(dialog);
        });
        SearchResultListAdapter adapter = new SearchResultListAdapter(alertDialog.getLayoutInflater(), this.encryptDeviceId);
        // One callback feeds every search started from this dialog, including retries.
        SearchDID.searchLANCallback callback = list -> onLanSearchResult(adapter, list);
        ListView listView = (ListView) view.findViewById(R.id.lstSearchResult);
        listView.setAdapter(adapter);
        listView.setOnItemClickListener((parent, iv, position, id) -> {
            onItemClick(adapter, parent, iv, position, id);
        });
        listView.setOnItemLongClickListener((parent, iv, position, id) -> {
            return onItemLongClick(adapter, parent, iv, position, id);
        });
        ((Button) view.findViewById(R.id.btn_again)).setOnClickListener(x -> onRetryClick(callback, x));
        ((Button) view.findViewById(R.id.btn_back)).setOnClickListener(x -> onBackClick(x));
        // Started last so the adapter and listeners are in place before any result can arrive.
        this.startLanSearchThread(callback);
    }

    public interface LanSearchCallback {
        void onItemSelect(SearchLAN_Result result);
    }
}
