package com.velvalia.sensor;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Context;
import android.content.Intent;
import android.os.Looper;
import android.widget.ListView;
import android.widget.TextView;

import com.p2p.extend.SensorInfo;
import com.torriza.sighthd.R;
import com.velvalia.P2PDev;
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

import java.lang.reflect.Field;
import java.util.ArrayList;
import java.util.List;
import java.util.function.BooleanSupplier;

import standin.DeviceStandIn;

/**
 * J45: the sensor setup screen of a connected camera lists the sensors that the camera reports.
 */
@RunWith(RobolectricTestRunner.class)
public class SensorSetupTest {
    private static final String DID = "HD-00778899-KLMNO";

    private final Context app = RuntimeEnvironment.getApplication();
    private final DeviceStandIn devices = new DeviceStandIn();
    private P2PDevHelper helper;

    @Before
    public void setUp() throws Exception {
        // the helpers are process-wide singletons; the test starts as a fresh app would
        for (Class<?> c : new Class<?>[]{P2PDevHelper.class, DatabaseHelper.class, NetworkHelper.class, ServerUtilities.class}) {
            Field f = c.getDeclaredField(c == DatabaseHelper.class ? "__instance" : "instance");
            f.setAccessible(true);
            f.set(null, null);
        }
        DeviceStandIn.Device camera = devices.add(DID, "Hall", "123456", "DC-X2");
        camera.camera.sensors.add(new SensorInfo(3, new byte[]{1, 0, 0, 0}, (byte) 1, SensorInfo.RF_PIR,
                (byte) 0, (byte) 0, (byte) 0, (byte) 0, "Hall PIR"));
        camera.camera.sensors.add(new SensorInfo(5, new byte[]{2, 0, 0, 0}, (byte) 1, SensorInfo.RF_MAGNETIC,
                (byte) 0, (byte) 0, (byte) 0, (byte) 0, "Back door"));
        devices.start(0);
        helper = P2PDevHelper.getInstance(app);
        helper.initAll(null, "local");
    }

    @After
    public void tearDown() throws Exception {
        helper.releaseDevs();
        devices.stop();
    }

    private static void waitFor(BooleanSupplier condition) throws InterruptedException {
        for (int i = 0; i < 500 && !condition.getAsBoolean(); i++) {
            shadowOf(Looper.getMainLooper()).idle();
            Thread.sleep(10);
        }
        assertTrue(condition.getAsBoolean());
    }

    @Test
    public void sensorListOfTheCamera() throws Exception {
        assertTrue(helper.addDeviceToDbAndList(DID, "Hall", "123456"));
        P2PDev dev = P2PDevHelper.getP2PDev(DID);
        dev.startConn(0);
        waitFor(dev::isConnected);

        FragmentActivitySensorSetup activity = Robolectric.buildActivity(FragmentActivitySensorSetup.class,
                new Intent(app, FragmentActivitySensorSetup.class).putExtra("P2PDev_index", 0)).setup().get();
        waitFor(() -> activity.findViewById(R.id.list_sensor) != null
                && ((ListView) activity.findViewById(R.id.list_sensor)).getCount() == 2);

        ListView list = activity.findViewById(R.id.list_sensor);
        List<String> names = new ArrayList<>();
        for (int i = 0; i < list.getCount(); i++) {
            TextView name = list.getAdapter().getView(i, null, list).findViewById(R.id.sensor_name);
            names.add(name.getText().toString());
        }
        assertEquals(List.of("Hall PIR", "Back door"), names);
        assertEquals(activity.getString(R.string.SS_Title_SensorSetup),
                ((TextView) activity.findViewById(R.id.sensor_setup_page_title)).getText().toString());
    }
}
