package com.velvalia.wizard;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.Context;
import android.content.Intent;
import android.net.wifi.WifiManager;
import android.os.Looper;
import android.widget.EditText;

import com.torriza.sighthd.R;
import com.velvalia.P2PDev;
import com.velvalia.app02hd.AppTestSupport;
import com.velvalia.helper.DatabaseHelper;
import com.velvalia.helper.NetworkHelper;
import com.velvalia.helper.P2PDevHelper;
import com.velvalia.helper.ServerUtilities;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowAlertDialog;

import java.lang.reflect.Field;
import java.time.Duration;
import java.util.ArrayList;
import java.util.List;
import java.util.function.BooleanSupplier;

import standin.DeviceStandIn;

/**
 * The wizard's LAN-search add. The menu's IP camera, then "add from LAN": the LAN search finds
 * the device stand-in's camera, the wizard connects with the default password, the user sets a new
 * one, and the camera is saved with it.
 */
@RunWith(RobolectricTestRunner.class)
public class LanSearchAddTest {
    private static final String DID = "HD-00123456-ABCDE";

    private final Context app = RuntimeEnvironment.getApplication();
    private final DeviceStandIn devices = new DeviceStandIn();
    private DeviceStandIn.Device camera;
    private P2PDevHelper helper;

    @Before
    public void setUp() throws Exception {
        // the helpers are process-wide singletons; the test starts as a fresh app would
        AppTestSupport.reset(P2PDevHelper.class, DatabaseHelper.class, NetworkHelper.class,
                ServerUtilities.class, WizardHelper.class);
        camera = devices.add(DID, "Cam", app.getString(R.string.device_default_security_psw), "DC-X2");
        devices.start(0);
        // no camera access point around: the camera is found on the LAN
        shadowOf((WifiManager) app.getSystemService(Context.WIFI_SERVICE)).setScanResults(new ArrayList<>());
        helper = P2PDevHelper.getInstance(app);
        helper.initAll(null, "local");
    }

    @After
    public void tearDown() throws Exception {
        helper.releaseDevs();
        devices.stop();
    }

    private static void waitFor(BooleanSupplier condition) throws InterruptedException {
        for (int i = 0; i < 1000 && !condition.getAsBoolean(); i++) {
            shadowOf(Looper.getMainLooper()).idle();
            Thread.sleep(10);
        }
        assertTrue(condition.getAsBoolean());
    }

    private static void click(Activity activity, int id) {
        activity.findViewById(id).performClick();
        shadowOf(Looper.getMainLooper()).idle();
    }

    @Test
    public void lanSearchFindsConnectsSetsPasswordAndSaves() throws Exception {
        FragmentActivityWizard wizard = Robolectric.buildActivity(FragmentActivityWizard.class).setup().get();
        click(wizard, R.id.btnWizardMenuIpCam);
        click(wizard, R.id.btnWizardAddDeviceFromLan);

        // the search runs on its own thread; the wizard's 2 s timer then connects to the one camera found
        Field results = FragmentActivityWizard.class.getDeclaredField("searchResults");
        results.setAccessible(true);
        waitFor(() -> {
            try {
                return !((List<?>) results.get(wizard)).isEmpty();
            } catch (IllegalAccessException e) {
                throw new AssertionError(e);
            }
        });
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(2));

        // connected and the camera's Wi-Fi list read: the found-device page asks for a new password
        waitFor(() -> wizard.findViewById(R.id.tvSettingWizardPageFoundDeviceTipsToLive) != null
                && ShadowAlertDialog.getLatestDialog() != null && ShadowAlertDialog.getLatestDialog().isShowing());
        AlertDialog passwordDialog = (AlertDialog) ShadowAlertDialog.getLatestDialog();
        ((EditText) passwordDialog.findViewById(R.id.edtNewPassword)).setText("secret77");
        ((EditText) passwordDialog.findViewById(R.id.edtConfirmPassword)).setText("secret77");
        passwordDialog.findViewById(R.id.btnOK).performClick();
        click(wizard, R.id.tvSettingWizardPageFoundDeviceTipsToLive);

        waitFor(wizard::isFinishing);
        assertEquals(Activity.RESULT_OK, shadowOf(wizard).getResultCode());
        Intent result = shadowOf(wizard).getResultIntent();
        P2PDev saved = helper.getDeviceFromDatabase(result.getLongExtra("P2PDev_id", -1));
        assertEquals(DID + " HD-00123456 secret77", saved.getDev_id1() + " " + saved.getCam_name() + " " + saved.getView_pwd());
        assertEquals("secret77", camera.camera.password());
    }
}
