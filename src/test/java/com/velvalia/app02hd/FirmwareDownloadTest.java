package com.velvalia.app02hd;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Application;
import android.content.Context;
import android.net.Uri;
import android.os.Looper;

import com.lorsatec.utility.VerifyMD5;
import com.torriza.sighthd.R;

import org.junit.After;
import org.junit.Before;
import org.junit.Rule;
import org.junit.Test;
import org.junit.rules.TemporaryFolder;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import java.io.File;
import java.nio.file.Files;
import java.security.MessageDigest;
import java.util.Random;

import standin.FirmwareHostStandIn;

@RunWith(RobolectricTestRunner.class)
public class FirmwareDownloadTest {
    @Rule
    public TemporaryFolder folder = new TemporaryFolder();

    private final Context context = RuntimeEnvironment.getApplication();
    private FirmwareHostStandIn host;
    private File hostRoot;
    private String url;

    private static class Download extends DownloadFileAsyncTask {
        Integer result;
        int progress;

        Download(Context context, String fileName) {
            super(context, fileName);
        }

        @Override
        protected void onProgressUpdate(Integer... values) {
            progress = values[0];
        }

        @Override
        protected void onPostExecute(Integer result) {
            this.result = result;
        }
    }

    @Before
    public void setUp() throws Exception {
        hostRoot = folder.newFolder("host");
        host = new FirmwareHostStandIn(hostRoot);
        url = context.getString(R.string.firmware_server_url);
        host.start(Uri.parse(url).getPort());
    }

    @After
    public void tearDown() {
        host.stop();
    }

    private Download download(String path, File to) throws Exception {
        Download task = new Download(context, to.getPath());
        task.execute(url + path);
        task.get();
        shadowOf(Looper.getMainLooper()).idle();
        return task;
    }

    private void serve(String path, byte[] data) throws Exception {
        File file = new File(hostRoot, path);
        file.getParentFile().mkdirs();
        Files.write(file.toPath(), data);
    }

    @Test
    public void versionFile_downloads_missingOneIs404() throws Exception {
        byte[] version = "<firmware><version>702</version></firmware>".getBytes("UTF-8");
        serve("fw/DCX5/version.xml", version);
        File local = new File(folder.getRoot(), "version.xml");
        assertEquals(Integer.valueOf(0), download("fw/DCX5/version.xml", local).result);
        assertArrayEquals(version, Files.readAllBytes(local.toPath()));

        assertEquals(Integer.valueOf(404), download("fw/NONE/version.xml", new File(folder.getRoot(), "none.xml")).result);
    }

    @Test
    public void image_passesVerifyMd5_corruptedOneFails() throws Exception {
        byte[] image = new byte[300 * 1024];
        new Random(7).nextBytes(image);
        StringBuilder md5 = new StringBuilder();
        for (byte b : MessageDigest.getInstance("MD5").digest(image)) {
            md5.append(String.format("%02x", b));
        }
        serve("fw/DCX5/FW.BIN", image);
        serve("fw/DCX5/FW.BIN.md5", (md5 + "  FW.BIN\n").getBytes("UTF-8"));

        File md5File = new File(folder.getRoot(), "FW.BIN.md5");
        assertEquals(Integer.valueOf(0), download("fw/DCX5/FW.BIN.md5", md5File).result);
        String expectedMd5 = Files.readAllLines(md5File.toPath()).get(0).substring(0, 32);

        File local = new File(folder.getRoot(), "FW.BIN");
        Download task = download("fw/DCX5/FW.BIN", local);
        assertEquals(Integer.valueOf(0), task.result);
        assertEquals(100, task.progress);
        assertTrue(VerifyMD5.checkMD5(expectedMd5, local));
        // The MD5 may not have arrived yet when the image is checked.
        assertFalse(VerifyMD5.checkMD5(null, local));

        image[1000] ^= 1;
        serve("fw/DCX5/FW.BIN", image);
        assertEquals(Integer.valueOf(0), download("fw/DCX5/FW.BIN", local).result);
        assertFalse(VerifyMD5.checkMD5(expectedMd5, local));
    }
}
