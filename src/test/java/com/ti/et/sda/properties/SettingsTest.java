/*
 * Checks SettingPreferences, which creates res/settings.properties under the folder it is given
 * when the file is missing. It reads typed values from the file, marks unsaved changes with a
 * dirty flag and writes them on save. getInstance uses the shared folder installed by
 * TestSupport.initProduct, while the constructor reads any folder it is given. That lets a second
 * instance reread what the first one saved.
 */
package com.ti.et.sda.properties;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import com.ti.et.TestSupport;

import java.nio.file.Files;
import java.nio.file.Path;
import java.util.List;

import org.junit.Rule;
import org.junit.Test;
import org.junit.rules.TemporaryFolder;

public class SettingsTest {
    @Rule
    public TemporaryFolder shared = new TemporaryFolder();

    @Test
    public void createdWithKeysThenChangedAndSaved() throws Exception {
        TestSupport.initProduct(shared.getRoot());
        SettingPreferences settings = SettingPreferences.getInstance();
        Path file = shared.getRoot().toPath().resolve("res").resolve("settings.properties");
        String created = Files.readString(file);
        for (String key : new String[] {"license.server=", "first.trial=", "subscription.warning.days=",
                "max.days.borrow.license=", "heartbeat.life=", "heartbeat.period="}) {
            // The "\n" prefix makes each key match only at the start of a line after the first,
            // not as the tail of a longer key.
            assertTrue(key, created.contains("\n" + key));
        }
        assertTrue(settings.isFirstTrial());
        assertTrue(settings.isAllowSubscriptionWarning());
        assertEquals(30, settings.getSubscriptionWarningDays());
        // Three server slots exist even when none is configured, each one empty.
        assertArrayEquals(new String[] {"", "", ""}, settings.getLicenseServers());
        assertFalse(settings.isDirty());

        // Each setter marks the settings dirty until save writes them.
        settings.setAllowSubscriptionWarning(false);
        settings.setSubscriptionWarningDays(10);
        settings.setLicenseServer("server-1.example");
        settings.setFirstTrial(false);
        settings.setAllowBorrowLicense(true);
        assertTrue(settings.isDirty());
        settings.save();
        // Booleans are written as Yes or No.
        assertTrue(Files.readString(file).contains("allow.subscription.warning=No"));

        SettingPreferences reread = new SettingPreferences(file.getParent().toString());
        assertFalse(reread.isAllowSubscriptionWarning());
        assertTrue(reread.isAllowBorrowLicense());
        assertEquals(10, reread.getSubscriptionWarningDays());
        assertEquals("server-1.example", reread.getLicenseServer());
        assertFalse(reread.isFirstTrial());
    }

    @Test
    public void relativeFolderIsCreated() throws Exception {
        // A relative folder that does not exist yet is created along with the file.
        Path res = Path.of("target", "settings-relative", "res");
        new SettingPreferences(res.toString());
        assertTrue(Files.readString(res.resolve("settings.properties")).contains("\nheartbeat.period="));
    }

    @Test
    public void heartbeatValuesOutsideTheirRanges() throws Exception {
        Path res = shared.newFolder("res").toPath();
        Files.write(res.resolve("settings.properties"),
                List.of("heartbeat.life=20", "heartbeat.attempts=0", "heartbeat.period=9"));
        SettingPreferences settings = new SettingPreferences(res.toString());
        assertEquals(15 * 60 * 1000, settings.getHeartbeatLife());
        assertEquals(3, settings.getHeartbeatAttempts());
        assertEquals(4 * 60 * 1000, settings.getHeartbeatPeriod());

        // Life 5, attempts 1 and period 2 are kept, and the getters turn minutes into
        // milliseconds; for example, 5 minutes becomes 5 * 60 * 1000 = 300000.
        Files.write(res.resolve("settings.properties"),
                List.of("heartbeat.life=5", "heartbeat.attempts=1", "heartbeat.period=2"));
        settings = new SettingPreferences(res.toString());
        assertEquals(5 * 60 * 1000, settings.getHeartbeatLife());
        assertEquals(1, settings.getHeartbeatAttempts());
        assertEquals(2 * 60 * 1000, settings.getHeartbeatPeriod());
    }
}
