package com.velvalia.wizard;

import android.annotation.SuppressLint;
import android.app.Activity;
import android.app.AlertDialog;
import android.content.Context;
import android.graphics.drawable.AnimationDrawable;
import android.net.wifi.ScanResult;
import android.os.Build;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.BaseAdapter;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.fragment.app.Fragment;

import com.torriza.sighthd.R;

import java.util.List;

/**
 * Handles the device-search step. When the activity is created, it reads the host's Wi-Fi scan
 * results. With exactly one result it connects at once; with several it shows a picker dialog
 * listing their SSIDs; with none it does nothing. Connecting starts the scanning animation, sends
 * action 13 with the chosen index to the activity, and updates the status text. Backing out of the
 * picker sends action 1.
 */
public class FragmentSearchDevices extends Fragment {

    private TextView statusView;
    /**
     * Taken from the scanning image's drawable in onCreateView and started only in
     * connectToDevice.
     */
    private AnimationDrawable scanAnimation = null;
    /**
     * Shared with SearchWifiAPListAdapter. A clicked row's position is sent to the activity as
     * "index" into this list.
     */
    List<ScanResult> scanResults;

    FragmentCallBack callBack = null;

    /**
     * Examples: one result connects to index 0 without a dialog, three results show the picker,
     * and zero results leave the screen unchanged.
     */
    private void showScanResults() {
        if (getActivity() == null) return; // not attached to an activity

        scanResults = ((FragmentActivityWizard) getActivity()).getWifiScanResult();
        if(scanResults.size() > 0) {
            if(scanResults.size() == 1) {
                connectToDevice(0);
            } else {
                AlertDialog searchResultDialog = new AlertDialog.Builder(getActivity(), AlertDialog.THEME_HOLO_LIGHT).create();

                searchResultDialog.setTitle("Select Wi-Fi AP");
                searchResultDialog.setIcon(android.R.drawable.ic_menu_more);
                View viewSearchDev = searchResultDialog.getLayoutInflater().inflate(R.layout.search_dev, null);
                searchResultDialog.setView(viewSearchDev);
                ListView listSearchResult = (ListView) viewSearchDev.findViewById(R.id.lstSearchResult);
                Button btnBack = (Button) viewSearchDev.findViewById(R.id.btn_back);

                View btnAgain = viewSearchDev.findViewById(R.id.btn_again);
                // Retry is hidden, so this dialog offers only picking a network or going back.
                btnAgain.setVisibility(View.GONE);

                // The adapter reads the scanResults field directly, so its rows match the list
                // loaded just above.
                SearchWifiAPListAdapter listAdapter = new SearchWifiAPListAdapter(searchResultDialog.getLayoutInflater());
                listSearchResult.setAdapter(listAdapter);
                listSearchResult.setOnItemClickListener((parent, view, position, id) ->
                        onDeviceItemClicked(searchResultDialog, parent, view, position, id)
                );

                btnBack.setOnClickListener(v -> onCancelClicked(searchResultDialog, v));

                searchResultDialog.show();
            }
        }
    }

    /**
     * Starts the animation, then hands the index to the activity. The status text is built after
     * the callback returns, using whatever getCameraSSID reports at that point.
     */
    private void connectToDevice(int position) {
        scanAnimation.start();

        Bundle data = new Bundle();
        data.putInt("action", 13);
        data.putInt("index", position);
        callBack.fragmentCallBack(data);

        statusView.setText(FragmentActivityWizard.getCameraSSID() + " " +
                getString(R.string.tips_setting_wizard_connecting_to_device)
        );
    }

    /**
     * Lists each scan result's SSID, reusing recycled row views through the ViewHolder stored in
     * their tag.
     */
    private class SearchWifiAPListAdapter extends BaseAdapter {

        private LayoutInflater inflater;

        SearchWifiAPListAdapter(LayoutInflater layoutInflater) {
            this.inflater = layoutInflater;
        }

        @Override
        public int getCount() {
            return scanResults.size();
        }

        @Override
        public Object getItem(int position) {
            return scanResults.get(position) ;
        }

        @Override
        public long getItemId(int position) {
            return position;
        }

        @Override
        public View getView(int position, View convertView, ViewGroup parent) {
            ViewHolder holder;
            if (convertView == null) {
                // Each new row gets a holder, so recycled rows skip the findViewById lookup.
                convertView = this.inflater.inflate(R.layout.search_dev_result, null);
                holder = new ViewHolder();

                holder.did = (TextView) convertView.findViewById(R.id.did);
                convertView.setTag(holder);
            } else {
                holder = (ViewHolder) convertView.getTag();
            }
            holder.did.setText(scanResults.get(position).SSID);

            return convertView;
        }


        public final class ViewHolder {
            public TextView did;
        }
    }

    /**
     * Connects first, then closes the picker.
     */
    private void onDeviceItemClicked(AlertDialog searchResultDialog, AdapterView parent, View view, int position, long id) {
        connectToDevice(position);
        searchResultDialog.dismiss();
    }

    /**
     * This runs after onCreateView, so statusView and scanAnimation exist even when a single
     * result connects straight away.
     */
    @Override
    public void onActivityCreated(Bundle savedInstanceState) {
        super.onActivityCreated(savedInstanceState);

        showScanResults();
    }

    @Override
    public void onAttach(Context context) {
        super.onAttach(context);

        if (context instanceof Activity){
            // The host must be a FragmentActivityWizard, or this cast throws ClassCastException.
            callBack = (FragmentActivityWizard) context;
        }
    }

    @SuppressLint("InflateParams")
    @Override
    public View onCreateView(@NonNull LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        View view = inflater.inflate(R.layout.setting_wizard_page_searching_device, container, false);
        statusView = (TextView) view.findViewById(R.id.tvSettingWizardPageSearchingDeviceTitle);

        ImageView scanImageView = (ImageView) view.findViewById(R.id.ivSettingWizardPageSearchingScanning);
        scanAnimation = (AnimationDrawable) scanImageView.getDrawable();

        return view;
    }

    @Override
    public void onResume() {
        super.onResume();
    }

    @Override
    public void onAttach(Activity activity) {
        super.onAttach(activity);

        // The callback is assigned here only below API level M. At M and above the Context
        // overload is relied on.
        if (Build.VERSION.SDK_INT < Build.VERSION_CODES.M) {
            this.callBack = (FragmentActivityWizard) activity;
        }
    }

    /**
     * Closes the picker before reporting action 1 to the activity.
     */
    private void onCancelClicked(AlertDialog searchResultDialog, View v) {
        searchResultDialog.dismiss();
        Bundle data = new Bundle();
        data.putInt("action", 1);
        callBack.fragmentCallBack(data);
    }
}
