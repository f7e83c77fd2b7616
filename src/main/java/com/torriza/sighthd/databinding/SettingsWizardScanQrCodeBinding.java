/*
 * Binds the views of the wizard's QR-code scanning screen: the same frame, barcode scanner, cancel
 * button and title IDs as the settings scanner binding, plus btnBarcodeScannerManually. Callers
 * obtain an instance through inflate, which inflates the layout and delegates to bind, or by
 * calling bind on an existing root. bind requires all five children to be present and the root to
 * be a LinearLayout, and throws naming the first missing view.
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

public final class SettingsWizardScanQrCodeBinding implements ViewBinding {
  @NonNull
  private final LinearLayout rootView;

  @NonNull
  public final FrameLayout FrameLayoutBarcodeScanner;

  @NonNull
  public final DecoratedBarcodeView barcodeScanner;

  @NonNull
  public final Button btnBarcodeScannerManually;

  @NonNull
  public final Button btnCancelBarcodeScanner;

  @NonNull
  public final TextView tvQrCodeTiTle;

  private SettingsWizardScanQrCodeBinding(@NonNull LinearLayout rootView,
      @NonNull FrameLayout FrameLayoutBarcodeScanner,
      @NonNull DecoratedBarcodeView barcodeScanner,
      @NonNull Button btnBarcodeScannerManually,
      @NonNull Button btnCancelBarcodeScanner,
      @NonNull TextView tvQrCodeTiTle) {
    this.rootView = rootView;
    this.FrameLayoutBarcodeScanner = FrameLayoutBarcodeScanner;
    this.barcodeScanner = barcodeScanner;
    this.btnBarcodeScannerManually = btnBarcodeScannerManually;
    this.btnCancelBarcodeScanner = btnCancelBarcodeScanner;
    this.tvQrCodeTiTle = tvQrCodeTiTle;
  }

  @Override
  @NonNull
  public LinearLayout getRoot() {
    return rootView;
  }

  @NonNull
  public static SettingsWizardScanQrCodeBinding inflate(@NonNull LayoutInflater inflater) {
    // Inflates without a parent; the returned root is detached and carries no parent-derived
    // layout params.
    return inflate(inflater, null, false);
  }

  @NonNull
  public static SettingsWizardScanQrCodeBinding inflate(@NonNull LayoutInflater inflater,
      @Nullable ViewGroup parent, boolean attachToParent) {
    // Attach is always false here so inflation never attaches the view itself; the addView below
    // does it when asked, and throws if parent is null.
    View root = inflater.inflate(R.layout.settings_wizard_scan_qr_code, parent, false);
    if (attachToParent) {
      parent.addView(root);
    }
    return bind(root);
  }

  @NonNull
  public static SettingsWizardScanQrCodeBinding bind(@NonNull View rootView) {
    // Breaks out to the error below at the first missing required view.
    int id;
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

      // Checked third, between the scanner and the cancel button, so if both buttons are absent
      // the error names this one.
      id = R.id.btn_barcode_scanner_manually;
      Button btnBarcodeScannerManually = rootView.findViewById(id);
      if (btnBarcodeScannerManually == null) {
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

      // Reached only when all five lookups returned views; the LinearLayout cast throws if the
      // root has another type.
      return new SettingsWizardScanQrCodeBinding((LinearLayout) rootView,
          FrameLayoutBarcodeScanner, barcodeScanner, btnBarcodeScannerManually,
          btnCancelBarcodeScanner, tvQrCodeTiTle);
    }
    // Uses the id left from the failed lookup to build a readable resource name for the error.
    String missingId = rootView.getResources().getResourceName(id);
    throw new NullPointerException("Missing required view with ID: ".concat(missingId));
  }
}
