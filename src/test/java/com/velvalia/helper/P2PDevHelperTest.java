package com.velvalia.helper;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Context;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;
import android.graphics.Bitmap;
import android.os.Looper;

import com.google.firebase.messaging.FirebaseMessaging;
import com.velvalia.P2PDev;
import com.velvalia.app02hd.AppTestSupport;
import com.velvalia.security.AESHelper;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import java.io.File;
import java.util.ArrayList;
import java.util.Collections;
import java.util.List;
import java.util.Set;
import java.util.function.BooleanSupplier;

import standin.DeviceStandIn;
import standin.PushServerStandIn;

/**
 * The camera database and the push token and device mappings through P2PDevHelper as ActivityMain starts it:
 * initAll, then initFcmService with the push-server stand-in's address.
 */
@RunWith(RobolectricTestRunner.class)
public class P2PDevHelperTest {
    private static final String GARAGE = "HD-00112233-ABCDE";
    private static final String PORCH = "HD-00445566-FGHIJ";

    private final Context app = RuntimeEnvironment.getApplication();
    private final PushServerStandIn pushServer = new PushServerStandIn();
    private final DeviceStandIn devices = new DeviceStandIn();
    private P2PDevHelper helper;

    @Before
    public void setUp() throws Exception {
        // the helpers are process-wide singletons; each test starts as a fresh app would
        AppTestSupport.reset(P2PDevHelper.class, DatabaseHelper.class, NetworkHelper.class, ServerUtilities.class);
        devices.add(GARAGE, "Garage", "pw1", "DC-X2");
        devices.add(PORCH, "Porch", "pw2", "DP-D2");
        devices.start(0);
        // Port 0 lets the system pick a free port; the push server returns the one it got, which
        // becomes the address given to initFcmService.
        int port = pushServer.start(0);
        helper = P2PDevHelper.getInstance(app);
        helper.initAll(null, "local");
        helper.initFcmService(app.getPackageName(), "http://127.0.0.1:" + port, "android", "phone-1", false);
    }

    @After
    public void tearDown() throws Exception {
        helper.releaseDevs();
        devices.stop();
        pushServer.stop();
    }

    /**
     * Polls up to 500 times, idling the main looper and sleeping 10 ms each round (about 5
     * seconds), then asserts, so a condition never met fails the test instead of passing
     * unnoticed.
     */
    private static void waitFor(BooleanSupplier condition) throws InterruptedException {
        for (int i = 0; i < 500 && !condition.getAsBoolean(); i++) {
            shadowOf(Looper.getMainLooper()).idle();
            Thread.sleep(10);
        }
        assertTrue(condition.getAsBoolean());
    }

    /** The cameras as loaded from the database: DID, name, view password, model, authorisation. */
    private List<String> loaded() {
        // Reloads the list from the table before reading it, so each row shows what was written
        // rather than earlier list edits; an empty model leaves two spaces, as in "Porch pw2  0".
        helper.loadCamerasFromDb(true);
        List<String> rows = new ArrayList<>();
        for (P2PDev dev : P2PDevHelper.getList()) {
            rows.add(dev.getDev_id1() + " " + dev.getCam_name() + " " + dev.getView_pwd() + " "
                    + dev.getModelName() + " " + dev.getAuthorization());
        }
        return rows;
    }

    @Test
    public void camerasAreAddedUpdatedReorderedAndRemovedEncrypted() {
        assertTrue(helper.addDeviceToDbAndList(GARAGE, "Garage", "pw1"));
        assertTrue(helper.addDeviceToDbAndList(PORCH, "Porch", "pw2"));
        // A DID already present is refused, whatever name comes with it.
        assertFalse(helper.addDeviceToDbAndList(GARAGE, "Garage again", "pw1"));
        P2PDev garage = P2PDevHelper.getP2PDev(GARAGE);
        DatabaseHelper.updateCamera(app, "Garage 2", null, "pw9", garage.get_id());
        DatabaseHelper.updateDevModel(app, "DC-X2", garage.get_id());
        DatabaseHelper.updateCameraAuthorized(app, 1, garage.get_id());
        // The bitmap is stored 320 x 180, yet the snapshot read back below is 854 wide, so the
        // helper rescales it between storing and loading.
        assertTrue(helper.updateOfflineSnapshotToDatabase(garage, Bitmap.createBitmap(320, 180, Bitmap.Config.ARGB_8888)));
        P2PDevHelper.updateAdminPassword(app, "admin1", garage);
        // Garage now carries the new name, password pw9, model DC-X2 and authorisation 1, while
        // Porch keeps an empty model and 0.
        assertEquals(List.of(GARAGE + " Garage 2 pw9 DC-X2 1", PORCH + " Porch pw2  0"), loaded());
        assertEquals(854, P2PDevHelper.getP2PDev(GARAGE).getOfflineSnapshot().getWidth());

        // dragged into a new order: the table is written again in list order, admin password and snapshot kept
        Collections.swap(P2PDevHelper.getList(), 0, 1);
        helper.sortCameraModelToDb();
        assertEquals(List.of(PORCH + " Porch pw2  0", GARAGE + " Garage 2 pw9 DC-X2 1"), loaded());
        garage = P2PDevHelper.getP2PDev(GARAGE);
        // The admin password survives the table rewrite; removing it leaves the query returning
        // null.
        assertEquals("admin1", P2PDevHelper.queryAdminPassword(app, garage));
        assertNotNull(garage.getOfflineSnapshot());
        P2PDevHelper.removeAdminPassword(app, garage);
        assertNull(P2PDevHelper.queryAdminPassword(app, garage));

        // Removal takes the camera out of both the list and the table, so the database lookup for
        // it returns null.
        assertTrue(helper.removeP2PDev(PORCH, false));
        assertEquals(List.of(GARAGE + " Garage 2 pw9 DC-X2 1"), loaded());
        assertEquals("Garage 2", helper.getDeviceFromDatabase(GARAGE).getCam_name());
        assertNull(helper.getDeviceFromDatabase(PORCH));

        // Opens the helper's file "CameraDB1" read-only with its own connection, to see the raw
        // stored column values.
        SQLiteDatabase db = SQLiteDatabase.openDatabase(app.getDatabasePath("CameraDB1").getPath(), null,
                SQLiteDatabase.OPEN_READONLY);
        try (Cursor row = db.rawQuery("SELECT cam_name, dev_id1, view_pwd, reserv1 FROM TabCameras", null)) {
            assertTrue(row.moveToFirst());
            // Each column equals the AES encoding of its plain value, and the DID column contains
            // no "HD-", so the plain DID is not stored.
            assertEquals(AESHelper.aesEncodeString("Garage 2"), row.getString(0));
            assertEquals(AESHelper.aesEncodeString(GARAGE), row.getString(1));
            assertEquals(AESHelper.aesEncodeString("pw9"), row.getString(2));
            assertEquals(AESHelper.aesEncodeString("DC-X2"), row.getString(3));
            assertFalse(row.getString(1).contains("HD-"));
        } finally {
            db.close();
        }
    }

    @Test
    public void pinCodeAndAnImportedCameraDb() {
        // first start: an empty PIN row, as ActivityMain makes it; then the lock is set ("1" + PIN)
        DatabaseHelper database = DatabaseHelper.getInstance(app);
        // A fresh database has no PIN row; setPinCode returns the row id that updatePinCode then
        // targets.
        assertEquals(0, database.getPinCodeCount());
        long pinRow = DatabaseHelper.setPinCode(app, "");
        assertEquals("", database.getPinCode().getPinCode());
        DatabaseHelper.updatePinCode(app, "11234", pinRow);
        assertEquals("11234", database.getPinCode().getPinCode());
        assertEquals(pinRow, database.getPinCode().getIndex());

        assertTrue(helper.addDeviceToDbAndList(GARAGE, "Garage", "pw1"));
        File cameraDb = new File(app.getFilesDir(), "camera.db");
        // Backs the database up to camera.db in the files directory while Garage and the PIN
        // "11234" are in it.
        database.backup(app, cameraDb.getPath());
        assertTrue(helper.removeP2PDev(GARAGE, false));
        assertEquals(List.of(), loaded());

        // Importing the backup brings Garage back with its name and password, and the PIN still
        // reads 11234 afterwards.
        assertTrue(database.importDB(app, cameraDb.getPath()));
        assertEquals(List.of(GARAGE + " Garage pw1  0"), loaded());
        assertEquals("11234", database.getPinCode().getPinCode());
    }

    @Test
    public void pushTokenRegisteredAndDevicesMappedByAuthorisation() throws Exception {
        String token = FirebaseMessaging.getInstance().getToken().getResult();
        // The token from FirebaseMessaging must reach the push server under "phone-1" and be the
        // one ServerUtilities holds.
        waitFor(() -> token.equals(pushServer.token("phone-1")));
        assertEquals(token, ServerUtilities.getInstance().getToken());
        // the start-up registration, still without cameras: the mapping of all devices and the query
        waitFor(() -> pushServer.requests.containsAll(List.of("POST /client", "POST /mapping", "GET /mapping")));
        // Runs the main-looper work posted by those replies before cameras are added, so the
        // start-up registration is finished.
        shadowOf(Looper.getMainLooper()).idle();

        assertTrue(helper.addDeviceToDbAndList(GARAGE, "Garage", "pw1"));
        assertTrue(helper.addDeviceToDbAndList(PORCH, "Porch", "pw2"));
        P2PDev garage = P2PDevHelper.getP2PDev(GARAGE);
        P2PDev porch = P2PDevHelper.getP2PDev(PORCH);

        // authorised (5009): mapped, and the database holds authorisation 1
        garage.startConn(0);
        porch.startConn(0);
        // After both connections authorise, the server maps both DIDs to the token and each row's
        // authorisation is 1.
        waitFor(() -> pushServer.mappings(token).equals(Set.of(GARAGE, PORCH)));
        waitFor(() -> DatabaseHelper.getAuthorization(app, GARAGE) == 1 && DatabaseHelper.getAuthorization(app, PORCH) == 1);

        // authorisation fails (5010), here with a changed password: unmapped
        garage.stopConn(true);
        garage.setView_pwd("wrong");
        garage.startConn(0);
        waitFor(() -> pushServer.mappings(token).equals(Set.of(PORCH)));
        waitFor(() -> DatabaseHelper.getAuthorization(app, GARAGE) == 0);

        // deleted: unmapped
        assertTrue(helper.removeP2PDev(PORCH, false));
        // Deleting Porch, the last mapped camera, leaves the token with no mappings.
        waitFor(() -> pushServer.mappings(token).isEmpty());
    }
}
