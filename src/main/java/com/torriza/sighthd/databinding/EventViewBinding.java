/*
 * Wraps the event_view layout: a LinearLayout root holding a bar chart from the MPAndroidChart
 * library, a list, a spinner, buttons, a check box, text views and grouping LinearLayouts. It also
 * holds two included sub-layouts bound through their own binding classes. inflate creates the
 * layout and passes the root to bind, which looks up each child by id in declaration order. A
 * missing required child ends binding with a NullPointerException naming it. layoutBar and
 * searchLayout are looked up without a check, so they may be null in a built instance and callers
 * must test them before use.
 */
package com.torriza.sighthd.databinding;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.CheckBox;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.Spinner;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.viewbinding.ViewBinding;

import com.torriza.sighthd.R;
import com.github.mikephil.charting.charts.BarChart;

public final class EventViewBinding implements ViewBinding {
  @NonNull
  private final LinearLayout rootView;

  @NonNull
  public final ImageView ImageViewBarChart;

  @NonNull
  public final LinearLayout LinearLayoutEventChart;

  /**
   * BarChart comes from the MPAndroidChart library imported above; bind finds it by id like any
   * other view.
   */
  @NonNull
  public final BarChart chart1;

  @NonNull
  public final CheckBox checkBoxSelectAllEvent;

  @NonNull
  public final Button delConfirmBtn;

  @NonNull
  public final Button delRecfileBtn;

  /**
   * Nullable because bind stores whatever the lookup of layout_bar returns without checking it, so
   * callers must null-check before use.
   */
  @Nullable
  public final LinearLayout layoutBar;

  @NonNull
  public final LinearLayout layoutBarText;

  @NonNull
  public final LinearLayout linoutDelRecFile;

  @NonNull
  public final LinearLayout linoutDelectConfirm;

  @NonNull
  public final LinearLayout linoutDeleteAllFiles;

  @NonNull
  public final LinearLayout linoutSearchEvent;

  @NonNull
  public final LinearLayout linoutSelectAllFiles;

  @NonNull
  public final ListView lstEventList;

  /**
   * Holds the binding object of the included layout found under noCloudStorage rather than the
   * View itself. Views inside that include are reached through this object.
   */
  @NonNull
  public final ScNoCloudStorageBinding noCloudStorage;

  @NonNull
  public final ScNoConnectionDetectedBinding noConnectionDetected;

  @NonNull
  public final Button searchBtn;

  /**
   * Like layoutBar, this may be null, because bind does not require search_layout to exist.
   */
  @Nullable
  public final LinearLayout searchLayout;

  @NonNull
  public final Spinner spinnerCamIndex;

  @NonNull
  public final TextView textDelConfirmBtn;

  @NonNull
  public final TextView textDelSelallBtn;

  @NonNull
  public final TextView textRecfileBtn;

  @NonNull
  public final TextView txtFilter;

  @NonNull
  public final TextView txtSystemName;

  private EventViewBinding(@NonNull LinearLayout rootView, @NonNull ImageView ImageViewBarChart,
      @NonNull LinearLayout LinearLayoutEventChart, @NonNull BarChart chart1,
      @NonNull CheckBox checkBoxSelectAllEvent, @NonNull Button delConfirmBtn,
      @NonNull Button delRecfileBtn, @Nullable LinearLayout layoutBar,
      @NonNull LinearLayout layoutBarText, @NonNull LinearLayout linoutDelRecFile,
      @NonNull LinearLayout linoutDelectConfirm, @NonNull LinearLayout linoutDeleteAllFiles,
      @NonNull LinearLayout linoutSearchEvent, @NonNull LinearLayout linoutSelectAllFiles,
      @NonNull ListView lstEventList, @NonNull ScNoCloudStorageBinding noCloudStorage,
      @NonNull ScNoConnectionDetectedBinding noConnectionDetected, @NonNull Button searchBtn,
      @Nullable LinearLayout searchLayout, @NonNull Spinner spinnerCamIndex,
      @NonNull TextView textDelConfirmBtn, @NonNull TextView textDelSelallBtn,
      @NonNull TextView textRecfileBtn, @NonNull TextView txtFilter,
      @NonNull TextView txtSystemName) {
    this.rootView = rootView;
    this.ImageViewBarChart = ImageViewBarChart;
    this.LinearLayoutEventChart = LinearLayoutEventChart;
    this.chart1 = chart1;
    this.checkBoxSelectAllEvent = checkBoxSelectAllEvent;
    this.delConfirmBtn = delConfirmBtn;
    this.delRecfileBtn = delRecfileBtn;
    this.layoutBar = layoutBar;
    this.layoutBarText = layoutBarText;
    this.linoutDelRecFile = linoutDelRecFile;
    this.linoutDelectConfirm = linoutDelectConfirm;
    this.linoutDeleteAllFiles = linoutDeleteAllFiles;
    this.linoutSearchEvent = linoutSearchEvent;
    this.linoutSelectAllFiles = linoutSelectAllFiles;
    this.lstEventList = lstEventList;
    this.noCloudStorage = noCloudStorage;
    this.noConnectionDetected = noConnectionDetected;
    this.searchBtn = searchBtn;
    this.searchLayout = searchLayout;
    this.spinnerCamIndex = spinnerCamIndex;
    this.textDelConfirmBtn = textDelConfirmBtn;
    this.textDelSelallBtn = textDelSelallBtn;
    this.textRecfileBtn = textRecfileBtn;
    this.txtFilter = txtFilter;
    this.txtSystemName = txtSystemName;
  }

  @Override
  @NonNull
  public LinearLayout getRoot() {
    return rootView;
  }

  @NonNull
  public static EventViewBinding inflate(@NonNull LayoutInflater inflater) {
    // No parent is given, so the root gets no layout parameters from one and stays detached.
    return inflate(inflater, null, false);
  }

  @NonNull
  public static EventViewBinding inflate(@NonNull LayoutInflater inflater,
      @Nullable ViewGroup parent, boolean attachToParent) {
    // false makes inflate return the event_view root rather than parent, which bind needs for its
    // LinearLayout cast. Attachment follows only on request and needs a non-null parent.
    View root = inflater.inflate(R.layout.event_view, parent, false);
    if (attachToParent) {
      parent.addView(root);
    }
    return bind(root);
  }

  @NonNull
  public static EventViewBinding bind(@NonNull View rootView) {
    // Each lookup records its id so that a missing view can be reported by name.
    int id;
    // Any break jumps past the constructor to the throw below, with id holding the failed lookup.
    // Lookups run in field order, so when several views are missing only the earliest is reported.
    // If chart1 and txt_filter are both absent, the message names chart1.
    missingId: {
      id = R.id.ImageViewBarChart;
      ImageView ImageViewBarChart = rootView.findViewById(id);
      if (ImageViewBarChart == null) {
        break missingId;
      }

      id = R.id.LinearLayoutEventChart;
      LinearLayout LinearLayoutEventChart = rootView.findViewById(id);
      if (LinearLayoutEventChart == null) {
        break missingId;
      }

      id = R.id.chart1;
      BarChart chart1 = rootView.findViewById(id);
      if (chart1 == null) {
        break missingId;
      }

      id = R.id.checkBoxSelectAllEvent;
      CheckBox checkBoxSelectAllEvent = rootView.findViewById(id);
      if (checkBoxSelectAllEvent == null) {
        break missingId;
      }

      id = R.id.del_confirm_btn;
      Button delConfirmBtn = rootView.findViewById(id);
      if (delConfirmBtn == null) {
        break missingId;
      }

      id = R.id.del_recfile_btn;
      Button delRecfileBtn = rootView.findViewById(id);
      if (delRecfileBtn == null) {
        break missingId;
      }

      id = R.id.layout_bar;
      // No null check here, so a missing layout_bar is stored as null rather than ending the bind.
      // id is reassigned on the next line before any break can happen, so a missing layout_bar is
      // never the id reported. If layout_bar and layout_bar_text are both absent, the message
      // names layout_bar_text.
      LinearLayout layoutBar = rootView.findViewById(id);

      id = R.id.layout_bar_text;
      LinearLayout layoutBarText = rootView.findViewById(id);
      if (layoutBarText == null) {
        break missingId;
      }

      id = R.id.linoutDelRecFile;
      LinearLayout linoutDelRecFile = rootView.findViewById(id);
      if (linoutDelRecFile == null) {
        break missingId;
      }

      id = R.id.linoutDelectConfirm;
      LinearLayout linoutDelectConfirm = rootView.findViewById(id);
      if (linoutDelectConfirm == null) {
        break missingId;
      }

      id = R.id.linoutDeleteAllFiles;
      LinearLayout linoutDeleteAllFiles = rootView.findViewById(id);
      if (linoutDeleteAllFiles == null) {
        break missingId;
      }

      id = R.id.linoutSearchEvent;
      LinearLayout linoutSearchEvent = rootView.findViewById(id);
      if (linoutSearchEvent == null) {
        break missingId;
      }

      id = R.id.linoutSelectAllFiles;
      LinearLayout linoutSelectAllFiles = rootView.findViewById(id);
      if (linoutSelectAllFiles == null) {
        break missingId;
      }

      id = R.id.lstEventList;
      ListView lstEventList = rootView.findViewById(id);
      if (lstEventList == null) {
        break missingId;
      }

      id = R.id.noCloudStorage;
      // The included layout is fetched as a plain View and is required like the other children.
      // Its own children are bound by ScNoCloudStorageBinding.bind on the next line, before later
      // lookups in this block run.
      View noCloudStorage = rootView.findViewById(id);
      if (noCloudStorage == null) {
        break missingId;
      }
      ScNoCloudStorageBinding binding_noCloudStorage = ScNoCloudStorageBinding.bind(noCloudStorage);

      id = R.id.noConnectionDetected;
      View noConnectionDetected = rootView.findViewById(id);
      if (noConnectionDetected == null) {
        break missingId;
      }
      // Same handling as noCloudStorage: the View under noConnectionDetected is required and then
      // wrapped by its own binding class.
      ScNoConnectionDetectedBinding binding_noConnectionDetected = ScNoConnectionDetectedBinding.bind(noConnectionDetected);

      id = R.id.search_btn;
      Button searchBtn = rootView.findViewById(id);
      if (searchBtn == null) {
        break missingId;
      }

      id = R.id.search_layout;
      // Unchecked like layout_bar, so a missing search_layout yields null. id moves on to
      // spinner_cam_index before any break, so search_layout is not the id reported.
      LinearLayout searchLayout = rootView.findViewById(id);

      id = R.id.spinner_cam_index;
      Spinner spinnerCamIndex = rootView.findViewById(id);
      if (spinnerCamIndex == null) {
        break missingId;
      }

      id = R.id.text_del_confirm_btn;
      TextView textDelConfirmBtn = rootView.findViewById(id);
      if (textDelConfirmBtn == null) {
        break missingId;
      }

      id = R.id.text_del_selall_btn;
      TextView textDelSelallBtn = rootView.findViewById(id);
      if (textDelSelallBtn == null) {
        break missingId;
      }

      id = R.id.text_recfile_btn;
      TextView textRecfileBtn = rootView.findViewById(id);
      if (textRecfileBtn == null) {
        break missingId;
      }

      id = R.id.txt_filter;
      TextView txtFilter = rootView.findViewById(id);
      if (txtFilter == null) {
        break missingId;
      }

      id = R.id.txt_system_name;
      TextView txtSystemName = rootView.findViewById(id);
      if (txtSystemName == null) {
        break missingId;
      }

      // All required locals are non-null here. layoutBar and searchLayout pass through as found,
      // and the two included views enter as their binding objects.
      return new EventViewBinding((LinearLayout) rootView, ImageViewBarChart, LinearLayoutEventChart,
          chart1, checkBoxSelectAllEvent, delConfirmBtn, delRecfileBtn, layoutBar, layoutBarText,
          linoutDelRecFile, linoutDelectConfirm, linoutDeleteAllFiles, linoutSearchEvent,
          linoutSelectAllFiles, lstEventList, binding_noCloudStorage, binding_noConnectionDetected,
          searchBtn, searchLayout, spinnerCamIndex, textDelConfirmBtn, textDelSelallBtn,
          textRecfileBtn, txtFilter, txtSystemName);
    }
    // Resolves the id that failed into its resource name for the NullPointerException message.
    String missingId = rootView.getResources().getResourceName(id);
    throw new NullPointerException("Missing required view with ID: ".concat(missingId));
  }
}
