/*
 * Checks that running one heartbeat timer task without a successful revalidation sends an invalid
 * validation event to every registered listener and leaves the license manager without a valid
 * license.
 */
package com.ti.et.sda.sfnt;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;

import com.ti.et.TestSupport;
import com.ti.et.sda.Application;
import com.ti.et.sda.properties.SettingPreferences;

import java.util.ArrayList;
import java.util.List;

import org.junit.Rule;
import org.junit.Test;
import org.junit.rules.TemporaryFolder;

public class HeartbeatTest {
    @Rule
    public TemporaryFolder shared = new TemporaryFolder();

    @Test
    public void lapsedLicenseIsReportedToListeners() {
        TestSupport.initProduct(shared.getRoot());
        SDALicenseMgr manager = new SDAVendor1Impl("TI-NspireCASSE", new Application(), new ClientInitialization());
        SettingPreferences settings = SettingPreferences.getInstance();
        // The heartbeat period and the number of attempts come from the settings of the product
        // initialized just above.
        SDAHeartbeatThread heartbeat = new SDAHeartbeatThread(manager, settings.getHeartbeatPeriod(),
                settings.getHeartbeatAttempts());
        List<String> told = new ArrayList<>();
        heartbeat.addValidationListener(e -> told.add("first " + e.isValid()));
        heartbeat.addValidationListener(e -> told.add("second " + e.isValid()));

        // the lifetime timer expires without a successful revalidation
        new SDAHeartbeatTimerTask(heartbeat).run();
        // The expected order is the reverse of registration: the listener added second is told
        // first.
        assertEquals(List.of("second false", "first false"), told);
        assertFalse(manager.isValidLicense());
    }
}
