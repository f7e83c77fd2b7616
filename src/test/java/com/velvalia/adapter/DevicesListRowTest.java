/*
 * Checks how DevicesListRecycleAdapter builds rows. One test fills P2PDevHelper's shared list
 * after the adapter is attached and scrolls to see which devices are marked visible. The others
 * connect a P2PDev to a DeviceStandIn camera, wait for a given m_nConnInfo and bind one row to
 * read its name, status text and colour, tags and delete button. The adapter reads
 * P2PDevHelper.getList(), so bind resets that list and tearDown clears it before deinitAll.
 */
package com.velvalia.adapter;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Context;
import android.os.Looper;
import android.view.View;
import android.widget.TextView;

import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import com.torriza.sighthd.R;
import com.velvalia.P2PDev;
import com.velvalia.helper.P2PDevHelper;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import java.lang.reflect.Proxy;
import java.util.ArrayList;
import java.util.List;

import standin.DeviceStandIn;

/**
 * A device row shows the camera's name and its connection status as the connection sets it,
 * bound by DevicesListRecycleAdapter.
 */
@RunWith(RobolectricTestRunner.class)
public class DevicesListRowTest {
    private static final String DID = "TEST-000002-ABCDE";

    private final Context context = RuntimeEnvironment.getApplication();
    private final List<P2PDev> devices = new ArrayList<>();
    private DeviceStandIn standIn;

    @Before
    public void setUp() throws Exception {
        standIn = new DeviceStandIn();
        standIn.add(DID, "IPCAM", "secret1", "WAPP");
        standIn.start(0);
        P2PDev.initAll("local");
    }

    @After
    public void tearDown() throws Exception {
        for (P2PDev dev : devices) {
            dev.stopConn(true);
        }
        P2PDevHelper.getList().clear();
        P2PDev.deinitAll();
        standIn.stop();
    }

    private P2PDev connect(String password, int status) throws InterruptedException {
        // The name and password are set before startConn, and the device is recorded so tearDown
        // stops it.
        P2PDev dev = P2PDev.getInstance(context, DID);
        dev.setCam_name("Porch");
        dev.setView_pwd(password);
        devices.add(dev);
        dev.startConn(0);
        // Polls m_nConnInfo for the wanted status up to 500 times, 10 ms apart, idling the main
        // looper each time; the assertion then fails if the status never came.
        for (int i = 0; i < 500 && dev.m_nConnInfo != status; i++) {
            shadowOf(Looper.getMainLooper()).idle();
            Thread.sleep(10);
        }
        assertEquals(status, dev.m_nConnInfo);
        return dev;
    }

    /** The adapter over P2PDevHelper's list, with a listener that does nothing. */
    private DevicesListRecycleAdapter newAdapter() {
        // A dynamic proxy returns null from every call, which covers listener methods that return
        // void or an object.
        DevicesListRecycleAdapter adapter = new DevicesListRecycleAdapter(context, (DevicesListListener) Proxy.newProxyInstance(
                getClass().getClassLoader(), new Class<?>[]{DevicesListListener.class}, (proxy, method, args) -> null));
        adapter.setDevicesList(P2PDevHelper.getList());
        return adapter;
    }

    // bound by DevicesListRecycleAdapter, which finds the device at its position in P2PDevHelper's list
    private View bind(P2PDev dev) {
        // Clearing before adding puts the device at position 0, the one the holder is bound to.
        P2PDevHelper.getList().clear();
        P2PDevHelper.getList().add(dev);
        DevicesListRecycleAdapter adapter = newAdapter();
        RecyclerView list = new RecyclerView(context);
        list.setLayoutManager(new LinearLayoutManager(context));
        // The holder is created and bound straight through the adapter, with no layout pass, and
        // rowView is read from it.
        DevicesListViewHolder holder = adapter.createViewHolder(list, 0);
        adapter.bindViewHolder(holder, 0);
        return holder.rowView;
    }

    @Test
    public void rowsScrolledToInAListFilledAfterItsAdapterAreMarkedVisible() {
        RecyclerView list = new RecyclerView(context);
        list.setLayoutManager(new LinearLayoutManager(context));
        DevicesListRecycleAdapter adapter = newAdapter();
        // attached while the list is empty, then the cameras come
        list.setAdapter(adapter);
        for (int i = 0; i < 20; i++) {
            // DIDs run from TEST-000010-ABCDE for i = 0 to TEST-000029-ABCDE for i = 19.
            P2PDev dev = P2PDev.getInstance(context, "TEST-0000" + (10 + i) + "-ABCDE");
            dev.setCam_name("Camera " + i);
            P2PDevHelper.getList().add(dev);
        }
        adapter.notifyDataSetChanged();
        // Measures and lays out at 480 by 800, then scrolls far past the end, so the last row is
        // on screen and the first is not.
        list.measure(View.MeasureSpec.makeMeasureSpec(480, View.MeasureSpec.EXACTLY),
                View.MeasureSpec.makeMeasureSpec(800, View.MeasureSpec.EXACTLY));
        list.layout(0, 0, 480, 800);
        list.scrollBy(0, 100000);
        assertFalse(P2PDevHelper.getList().get(0).isVisibleOnScreen());
        assertTrue(P2PDevHelper.getList().get(19).isVisibleOnScreen());
    }

    private void assertStatus(View row, int text, int color) {
        // Text and colour both come from resources, so the expected values follow the app's
        // strings and colours.
        TextView status = row.findViewById(R.id.cam_status1);
        assertEquals(context.getString(text), status.getText().toString());
        assertEquals(context.getResources().getColor(color), status.getCurrentTextColor());
    }

    @Test
    public void rowShowsNameAndConnectionStatus() throws Exception {
        View row = bind(connect("secret1", 5099));
        assertEquals("Porch", ((TextView) row.findViewById(R.id.cam_name)).getText().toString());
        assertStatus(row, R.string.info_connected, R.color.status_connected);
        // the listener finds the device by the row's position; ActivityMain's ListView path by layout_cam_info
        assertEquals(0, row.findViewById(R.id.snapshot).getTag());
        assertEquals(0, row.findViewById(R.id.layout_cam_info).getTag());
        // Outside edit mode the delete button stays hidden.
        assertEquals(View.GONE, row.findViewById(R.id.dev_btn_delete).getVisibility());
    }

    @Test
    public void rejectedPasswordShowsAsWrongPassword() throws Exception {
        View row = bind(connect("wrong", 5004));
        // After a rejected password isViewPwdOK is above 0, and the row shows the wrong-password
        // text in the disconnected colour.
        assertTrue(devices.get(0).isViewPwdOK() > 0);
        assertStatus(row, R.string.info_connect_wrong_pwd, R.color.status_disconnected);
    }
}
