/*
 * Checks that the "kangaroo-test" file in the app's storage directory, read when the application
 * is created again, turns on the global debug flags and the test hosts. inTest=true enables Volley
 * and StorageUtil logging. inTestNetwork selects the test server for "true" or "TRUE", but not for
 * "1", and "yes" does not enable inTest. restartWith writes the file and reruns onCreate, and
 * resetFlags restores the global flags after each test.
 */
package com.obsavio.litb.config;

import static org.junit.Assert.*;
import static org.robolectric.Shadows.shadowOf;

import android.os.Environment;
import android.widget.ListView;

import com.android.volley.VolleyLog;
import com.obsavio.litb.AppTest;
import com.obsavio.litb.R;
import com.obsavio.litb.application.BoxApplication;
import com.obsavio.litb.log.LoggerFactory;
import com.obsavio.litb.request.Host;
import com.obsavio.litb.request.HttpManager;
import com.obsavio.litb.ui.activity.CityListActivity;
import com.obsavio.litb.util.StorageUtil;

import org.junit.After;
import org.junit.Test;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowEnvironment;
import org.robolectric.shadows.ShadowLog;

import java.io.File;
import java.io.FileWriter;

public class TestConfigurationTest extends AppTest {
    private final BoxApplication app = (BoxApplication) RuntimeEnvironment.getApplication();

    /**
     * Storage is mounted and the write permission granted first, so
     * StorageUtil.getStorageDirectory gives a folder the file can be written to. Forcing the test
     * network off and clearing the log means the assertions after onCreate can only see what the
     * file turned on.
     */
    private void restartWith(String config) throws Exception {
        ShadowEnvironment.setExternalStorageState(Environment.MEDIA_MOUNTED);
        shadowOf(app).grantPermissions("android.permission.WRITE_EXTERNAL_STORAGE");
        try (FileWriter w = new FileWriter(new File(StorageUtil.getStorageDirectory(app), "kangaroo-test"))) {
            w.write(config);
        }
        HttpManager.getInstance().setInTestNetwork(false);
        ShadowLog.clear();
        app.onCreate();
    }

    @After
    public void resetFlags() {
        // These flags are static or singleton state that outlives a test, so each one is put back
        // here, with the HttpManager left in test-network mode.
        LoggerFactory.setLoggable(false);
        VolleyLog.DEBUG = false;
        HttpManager.getInstance().setInTestNetwork(true);
    }

    @Test
    public void testFileTurnsOnLoggingAndTestHosts() throws Exception {
        restartWith("inTest=true\ninTestNetwork=true\n");
        assertTrue(VolleyLog.DEBUG);
        assertFalse(ShadowLog.getLogsForTag("StorageUtil").isEmpty());
        assertTrue(HttpManager.getInstance().isInTestNetwork());
        // Opening the city list shows that requests really reach the test server, because the list
        // fills with a city it serves.
        ListView list = start(CityListActivity.class, null).findViewById(R.id.city_list);
        waitFor(() -> visibleText(list).contains("东京"));
    }

    @Test
    public void otherValuesChangeNothing() throws Exception {
        // Neither "yes" nor "1" counts as true, so logging stays off and the host stays the
        // production URL.
        restartWith("inTest=yes\ninTestNetwork=1\n");
        assertFalse(VolleyLog.DEBUG);
        assertTrue(ShadowLog.getLogsForTag("StorageUtil").isEmpty());
        assertEquals("https://api.shop.example/v110", Host.getKangarooHost());
        // Upper-case TRUE still switches the host to the test server, and with no inTest key,
        // logging stays off.
        restartWith("inTestNetwork=TRUE\n");
        assertTrue(Host.getKangarooHost().startsWith(server.baseUrl()));
        assertFalse(VolleyLog.DEBUG);
    }
}
