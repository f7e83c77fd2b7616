/*
 * Binds the four views of a QR-code scanning screen, whose root is a LinearLayout, into final
 * fields: a frame, the DecoratedBarcodeView, a cancel button and a title. inflate builds the
 * layout and passes its root to bind, and bind can also wrap a view inflated elsewhere. Every
 * child is required, and bind throws on the first one it cannot find, so a returned instance has
 * every field non-null.
 */
package com.torriza.sighthd.databinding;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.FrameLayout;
import android.widget.LinearLayout;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.viewbinding.ViewBinding;

import com.torriza.sighthd.R;
import com.journeyapps.barcodescanner.DecoratedBarcodeView;

public final class SettingsScanQrCodeBinding implements ViewBinding {
  @NonNull
  private final LinearLayout rootView;

  @NonNull
  public final FrameLayout FrameLayoutBarcodeScanner;

  @NonNull
  public final DecoratedBarcodeView barcodeScanner;

  @NonNull
  public final Button btnCancelBarcodeScanner;

  @NonNull
  public final TextView tvQrCodeTiTle;

  private SettingsScanQrCodeBinding(@NonNull LinearLayout rootView,
      @NonNull FrameLayout FrameLayoutBarcodeScanner,
      @NonNull DecoratedBarcodeView barcodeScanner,
      @NonNull Button btnCancelBarcodeScanner,
      @NonNull TextView tvQrCodeTiTle) {
    this.rootView = rootView;
    this.FrameLayoutBarcodeScanner = FrameLayoutBarcodeScanner;
    this.barcodeScanner = barcodeScanner;
    this.btnCancelBarcodeScanner = btnCancelBarcodeScanner;
    this.tvQrCodeTiTle = tvQrCodeTiTle;
  }

  @Override
  @NonNull
  public LinearLayout getRoot() {
    return rootView;
  }

  @NonNull
  public static SettingsScanQrCodeBinding inflate(@NonNull LayoutInflater inflater) {
    return inflate(inflater, null, false);
  }

  @NonNull
  public static SettingsScanQrCodeBinding inflate(@NonNull LayoutInflater inflater,
      @Nullable ViewGroup parent, boolean attachToParent) {
    // The parent is given only for layout params; attaching is done separately, and attachToParent
    // true needs a non-null parent.
    View root = inflater.inflate(R.layout.settings_scan_qr_code, parent, false);
    if (attachToParent) {
      parent.addView(root);
    }
    return bind(root);
  }

  @NonNull
  public static SettingsScanQrCodeBinding bind(@NonNull View rootView) {
    // Breaks out to the error below at the first missing required view.
    int id;
    // Lookups run in field order, so with several views absent the error names the first of them,
    // starting with the frame.
    missingId: {
      id = R.id.FrameLayoutBarcodeScanner;
      FrameLayout FrameLayoutBarcodeScanner = rootView.findViewById(id);
      if (FrameLayoutBarcodeScanner == null) {
        break missingId;
      }

      id = R.id.barcode_scanner;
      DecoratedBarcodeView barcodeScanner = rootView.findViewById(id);
      if (barcodeScanner == null) {
        break missingId;
      }

      id = R.id.btn_cancel_barcode_scanner;
      Button btnCancelBarcodeScanner = rootView.findViewById(id);
      if (btnCancelBarcodeScanner == null) {
        break missingId;
      }

      id = R.id.tvQrCodeTiTle;
      TextView tvQrCodeTiTle = rootView.findViewById(id);
      if (tvQrCodeTiTle == null) {
        break missingId;
      }

      // The cast assumes the layout root is a LinearLayout; any other root throws
      // ClassCastException here.
      return new SettingsScanQrCodeBinding((LinearLayout) rootView, FrameLayoutBarcodeScanner,
          barcodeScanner, btnCancelBarcodeScanner, tvQrCodeTiTle);
    }
    // id still holds the ID of the lookup that failed, which becomes the resource name in the
    // message.
    String missingId = rootView.getResources().getResourceName(id);
    throw new NullPointerException("Missing required view with ID: ".concat(missingId));
  }
}
