package com.velvalia.wizard;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import android.app.Activity;
import android.app.AlertDialog;

import com.google.zxing.BarcodeFormat;
import com.google.zxing.Result;
import com.journeyapps.barcodescanner.BarcodeCallback;
import com.journeyapps.barcodescanner.BarcodeResult;
import com.journeyapps.barcodescanner.BarcodeView;
import com.journeyapps.barcodescanner.DecoratedBarcodeView;
import com.torriza.sighthd.R;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowAlertDialog;

import java.lang.reflect.Field;

/**
 * What the wizard reads from the QR request that ActivityMain's scanner leaves in WizardHelper.
 */
@RunWith(RobolectricTestRunner.class)
public class WizardHelperTest {
    private final Activity activity = Robolectric.buildActivity(Activity.class).setup().get();

    @Before
    public void setUp() throws Exception {
        // a process-wide singleton: the helper of this test's screen, as after a fresh start
        Field instance = WizardHelper.class.getDeclaredField("instance");
        instance.setAccessible(true);
        instance.set(null, null);
        // no wizard has chosen a camera kind yet (a wired camera's Wi-Fi setup is optional)
        FragmentActivityWizard.CAMERA_TYPE = FragmentActivityWizard.SELECT_IP_CAM;
    }

    private static AlertDialog latestDialog() {
        return (AlertDialog) ShadowAlertDialog.getLatestDialog();
    }

    private static void click(int id) {
        latestDialog().findViewById(id).performClick();
    }

    /** Opens the scanner and lets its camera decode the code. */
    private WizardHelper scan(String code) throws Exception {
        WizardHelper helper = WizardHelper.getInstance(activity);
        helper.showQrCodeScanner();
        BarcodeView barcodeView = ((DecoratedBarcodeView) latestDialog().findViewById(R.id.barcode_scanner)).getBarcodeView();
        Field callback = BarcodeView.class.getDeclaredField("callback");
        callback.setAccessible(true);
        ((BarcodeCallback) callback.get(barcodeView)).barcodeResult(
                new BarcodeResult(new Result(code, null, null, BarcodeFormat.QR_CODE), null));
        return helper;
    }

    private static void assertRequest(WizardHelper helper, boolean request, int actionType, boolean networkCheckSkipped,
                                      boolean wifiSetupOptional, boolean bleGuideSkipped) {
        assertEquals(request, helper.hasDeviceRequest());
        if (request) {
            assertEquals(actionType, helper.getActionType());
        }
        assertEquals(networkCheckSkipped, helper.isNetworkCheckSkipped());
        assertEquals(wifiSetupOptional, helper.isWifiSetupOptional());
        assertEquals(bleGuideSkipped, helper.isBleGuideSkipped());
    }

    @Test
    public void qrV3Request_byConnectMethod() throws Exception {
        // ethernet: the camera is wired to the router
        WizardHelper helper = scan("ABCD-123456-EFGHI,DC-X1L");
        click(R.id.btnEthernetConnection);
        click(R.id.btnYesAndContinue);
        assertRequest(helper, true, 2001, true, true, false);

        // wireless: the model's Bluetooth tutorial has been shown already
        scan("ABCD-123456-EFGHI,DC-X1L");
        click(R.id.btnWirelessConnection);
        click(R.id.btnYesAndContinue);
        click(R.id.doorbellBtnNext);
        assertRequest(helper, true, 2002, false, true, true);

        // ultrasonic models skip the connect-method choice; no ethernet port
        scan("ABCD-123456-EFGHI,SMH-T1R");
        assertRequest(helper, true, 2003, false, false, false);

        // a v2 code (DID only) and a model outside the lists are no request: the wizard shows its menu
        scan("ABCD-123456-EFGHI");
        assertRequest(helper, false, 0, false, false, false);
        scan("ABCD-123456-EFGHI,XY-Z9");
        assertRequest(helper, false, 0, false, false, false);
    }
}
