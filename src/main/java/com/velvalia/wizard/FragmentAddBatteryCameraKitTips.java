/*
 * Runs the tips step for adding a battery camera kit. It shows three swipeable tip pages behind a
 * full-screen tips dialog that must be answered first. onCreateView builds the pager from three
 * prebuilt page views and links the dots indicator. onResume opens the tips dialog whenever it is
 * not already showing, and its buttons lead to finishing, a troubleshooting dialog, or
 * confirmation. Confirmation sets continueConfirmed, which changes what the back button does.
 * Wizard outcomes go to the host activity as a Bundle holding an integer "action", through the
 * callback stored in onAttach.
 */
package com.velvalia.wizard;

import android.annotation.SuppressLint;
import android.app.Activity;
import android.app.AlertDialog;
import android.content.Context;
import android.graphics.drawable.Drawable;
import android.os.Build;
import android.os.Bundle;
import android.os.Parcelable;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.core.content.ContextCompat;
import androidx.fragment.app.Fragment;
import androidx.viewpager.widget.PagerAdapter;
import androidx.viewpager.widget.ViewPager;

import com.torriza.sighthd.R;
import com.velvalia.utility.AlertDialogCreater;
import com.tbuonomo.viewpagerdotsindicator.SpringDotsIndicator;

import java.util.ArrayList;
import java.util.List;

/**
 * Shows the tips pages for adding a battery camera kit.
 */
public class FragmentAddBatteryCameraKitTips extends Fragment {
    private ViewPager viewPager;
    /**
     * The same list object is handed to MyPagerAdapter, so the adapter always sees these three
     * views. The page listener also uses its size to recognise the last page.
     */
    private final List<View> pageViews = new ArrayList<>();
    /**
     * Index of the selected page. It is written by MyOnPageChangeListener and stepped down by
     * onBackClicked.
     */
    private int pageIndex = 0;
    private SpringDotsIndicator dotsIndicator;

    private Button okButton;
    private ImageView backButton;
    private FragmentCallBack callBack = null;

    /**
     * Set by onContinueClicked. Until then, back ends the step instead of paging backwards.
     */
    private boolean continueConfirmed = false;
    /**
     * Read from the "wifi_pairing" argument in onActivityCreated. When true, confirming the tips
     * dialog also sends the reset action.
     */
    private boolean wifiPairing = false;
    /**
     * The most recent tips dialog, kept so onResume can avoid opening a second one on top of a
     * dialog that is still showing.
     */
    private AlertDialog tipsDialog = null;

    private void sendFinishAction() {
        sendAction(34);
    }

    /**
     * Every outgoing action passes through here as a Bundle with the code under "action". It
     * relies on callBack having been assigned in onAttach.
     */
    private void sendAction(int action) {
        Bundle data = new Bundle();
        data.putInt("action", action);
        callBack.fragmentCallBack(data);
    }

    private void sendSkipAction() {
        sendAction(3);
    }

    private void sendResetAction() {
        sendAction(12);
    }

    @SuppressLint("InflateParams")
    @Override
    public View onCreateView(@NonNull LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        View view = inflater.inflate(R.layout.setting_wizard_page_add_battery_camera_kit_tips, container, false);

        backButton = (ImageView) view.findViewById(R.id.actionBarBtnBack);

        TextView actionBarTitleView = (TextView) view.findViewById(R.id.actionBarTitle);
        actionBarTitleView.setText(R.string.sc_title_setup);

        //Click this button go to the next step
        okButton = (Button) view.findViewById(R.id.btnOK);
        // Hidden until the pager reaches the last page; see MyOnPageChangeListener.onPageSelected.
        okButton.setVisibility(View.INVISIBLE);

        //Add view pages to adapter
        LayoutInflater viewInflater = getLayoutInflater();
        // Inflated without a parent because the pager attaches each page itself in
        // MyPagerAdapter.instantiateItem.
        View pageView0 = viewInflater.inflate(R.layout.setting_wizard_page_add_battery_camera_kit_tips_view0, null);
        View pageView1 = viewInflater.inflate(R.layout.setting_wizard_page_add_battery_camera_kit_tips_view1, null);
        View pageView2 = viewInflater.inflate(R.layout.setting_wizard_page_add_battery_camera_kit_tips_view2, null);
        // pageViews is a field that outlives the fragment's view. Clearing it first stops a second
        // onCreateView from growing the list to six pages.
        pageViews.clear();
        pageViews.add(pageView0);
        pageViews.add(pageView1);
        pageViews.add(pageView2);

        //Add adapter to page view
        viewPager = (ViewPager) view.findViewById(R.id.viewPagerBatCamKit);
        MyPagerAdapter myPagerAdapter = new MyPagerAdapter(pageViews);
        viewPager.setAdapter(myPagerAdapter);
        viewPager.setCurrentItem(0);

        // Removing earlier listeners leaves exactly one listener updating pageIndex and the OK
        // button.
        viewPager.clearOnPageChangeListeners();
        viewPager.addOnPageChangeListener(new MyOnPageChangeListener());

        dotsIndicator = (SpringDotsIndicator) view.findViewById(R.id.spring_dots_indicator);
        // The indicator follows the pager set up above, drawing one dot per page.
        dotsIndicator.setViewPager(viewPager);

        return view;
    }

    /**
     * Example after confirmation on page 2: back goes to page 1, then page 0, and the next press
     * reopens the tips dialog. Before confirmation, back sends the finish action at once.
     */
    private void onBackClicked(View view) {
        // after confirmation, back steps through the tips pages before reopening the tips dialog
        if (continueConfirmed) {
            if (pageIndex > 0) {
                pageIndex--;
                viewPager.setCurrentItem(pageIndex);
            } else {
                showTipsDialog();
            }
        } else {
            sendFinishAction();
        }
    }

    private void onNextClicked(View view) {
        sendSkipAction();
    }

    /**
     * The finish action is sent before the dialog is dismissed.
     */
    private void onCloseClicked(AlertDialog dialog, View view) {
        sendFinishAction();
        dialog.dismiss();
    }

    /**
     * Replaces the tips dialog with the reset dialog. Confirming that dialog in
     * onResetConfirmClicked brings a new tips dialog back.
     */
    private void onTroubleshootingClicked(AlertDialog dialog, View view) {
        showResetDialog();
        dialog.dismiss();
    }

    /**
     * Only this path lets the user into the tip pages. Without wifiPairing nothing is sent to the
     * activity here.
     */
    private void onContinueClicked(AlertDialog dialog, View view) {
        continueConfirmed = true;

        dialog.dismiss();

        if (wifiPairing) sendResetAction();
    }

    private void onResetConfirmClicked(AlertDialog dialog, View view) {
        showTipsDialog();
        dialog.dismiss();
    }

    /**
     * Builds a new dialog on every call. It is not cancelable, so it closes only through close,
     * troubleshooting or continue. Each view is null-checked before use, and a missing one is
     * simply skipped.
     */
    private void showTipsDialog() {
        if (getActivity() == null) return; // not attached to an activity
        AlertDialog infoDialog = AlertDialogCreater.getFullScreenAlertDialog(
                getContext(),
                R.layout.setting_wizard_page_add_battery_camera_kit_tips_view
        );
        tipsDialog = infoDialog;
        infoDialog.setCancelable(false);

        // screen main panel top title
        TextView topTitle = (TextView) infoDialog.findViewById(R.id.wizardTopTitle);
        if (topTitle != null) {
            topTitle.setText(R.string.sc_title_sensor);
            topTitle.setTextColor(this.getActivity().getResources().getColor(R.color.white));
        }

        ImageView topLeftBtn = (ImageView) infoDialog.findViewById(R.id.wizardTopLeftBtn);
        if (topLeftBtn != null) {
            topLeftBtn.setOnClickListener((v) -> onCloseClicked(infoDialog, v));
        }

        ImageView topRightBtn = (ImageView) infoDialog.findViewById(R.id.wizardTopRightBtn);
        if (topRightBtn != null) {
            // The right-hand header button has no role in this dialog.
            topRightBtn.setVisibility(View.INVISIBLE);
        }

        // trouble shooting
        TextView troubleshootingTV = (TextView) infoDialog.findViewById(R.id.textViewGuideTroubleshooting);
        if (troubleshootingTV != null) {
            troubleshootingTV.setOnClickListener(v -> onTroubleshootingClicked(infoDialog, v));
        }

        // handles confirmation
        Button dismissBtn = (Button) infoDialog.findViewById(R.id.btnYesAndContinue);
        if (dismissBtn != null) {
            dismissBtn.setOnClickListener((v) -> onContinueClicked(infoDialog, v));
        }
    }

    /**
     * Shows the troubleshooting dialog with a fixed model image and name, and it is not
     * cancelable.
     */
    private void showResetDialog() {
        if (getActivity() == null) return; // not attached to an activity

        AlertDialog dialog = WizardHelper.createTroubleshootingDialog(getContext());
        dialog.setCancelable(false);

        // supported device image
        ImageView imageView = (ImageView) dialog.findViewById(R.id.imageViewTroubleshottingModel);
        if (imageView != null) {
            Drawable resetImages;
            resetImages = ContextCompat.getDrawable(this.getActivity(), R.mipmap.img_reset_smh_t1r);
            imageView.setImageDrawable(resetImages);
        }

        // supported device name
        TextView textView = (TextView) dialog.findViewById(R.id.textViewTroubleshottingSubject);
        if (textView != null)  textView.setText(R.string.wizard_guide_troubleshooting_smh_t1r);

        View dismissBtn = dialog.findViewById(R.id.btnOkAndReset);
        // The confirm button leads back to the tips dialog rather than closing the step.
        dismissBtn.setOnClickListener((v) -> onResetConfirmClicked(dialog, v));
    }

    /**
     * This runs after onCreateView, so backButton and okButton already exist when their listeners
     * are attached here.
     */
    @Override
    public void onActivityCreated(Bundle savedInstanceState) {
        super.onActivityCreated(savedInstanceState);
        Bundle bundle = getArguments();

        if (bundle != null) {
            wifiPairing = bundle.getBoolean("wifi_pairing");
        }

        backButton.setOnClickListener(this::onBackClicked);
        okButton.setOnClickListener(this::onNextClicked);
    }

    @Override
    public void onAttach(@NonNull Context context) {
        if (context instanceof Activity){
            // The host must be a FragmentActivityWizard, or this cast throws ClassCastException.
            callBack = (FragmentActivityWizard) context;
        }
        super.onAttach(context);
    }

    @Override
    public void onResume() {
        super.onResume();

        // show the tips dialog each time the page resumes, unless it is still showing
        if (tipsDialog == null || !tipsDialog.isShowing()) showTipsDialog();
    }

    @Override
    public void onAttach(@NonNull Activity activity) {
        // The callback is assigned here only below API level M. At M and above the Context
        // overload is relied on.
        if (Build.VERSION.SDK_INT < Build.VERSION_CODES.M) {
            this.callBack = (FragmentActivityWizard) activity;
        }

        super.onAttach(activity);
    }

    /**
     * Serves a fixed list of prebuilt views that are never recreated. Each page's key object is
     * the view itself, so isViewFromObject compares by identity.
     */
    public static class MyPagerAdapter extends PagerAdapter {
        List<View> pages;

        MyPagerAdapter(List<View> pages) {
            this.pages = pages;
        }

        @Override
        public int getCount() {
            return pages.size();
        }

        @Override
        public boolean isViewFromObject(@NonNull View view, @NonNull Object o) {
            return view == o;
        }

        @Override
        public Parcelable saveState() {
            // Returns null, so the pager keeps no adapter state across saves.
            return null;
        }

        @NonNull
        @Override
        public Object instantiateItem(@NonNull ViewGroup container, int position) {
            container.addView(pages.get(position), 0);
            return pages.get(position);
        }

        @Override
        public void destroyItem(@NonNull ViewGroup container, int position, @NonNull Object object) {
            // The view leaves the container but stays in pages, so instantiateItem can add it back
            // later.
            container.removeView(pages.get(position));
        }
    }

    public class MyOnPageChangeListener implements ViewPager.OnPageChangeListener {
        @Override
        public void onPageScrolled(int i, float v, int i1) {
        }

        @Override
        public void onPageSelected(int i) {
            // With three pages, selecting index 2 shows OK, and indexes 0 and 1 hide it again.
            pageIndex = i;
            okButton.setVisibility(i == pageViews.size() - 1 ? View.VISIBLE : View.INVISIBLE);
        }

        @Override
        public void onPageScrollStateChanged(int i) {
        }
    }
}
