/*
 * Checks how the old user and admin license preference files are merged and moved into the new
 * settings file. setUp points the shared data folder at a fresh temporary root, writes a user
 * preferences file under res, initializes the product under shared and clears the
 * UpgradePropertiesRules singleton. Each test then writes its own admin file, reads the merged
 * properties through getInstance and saves them through SettingPreferences. It checks the result
 * by reading a new SettingPreferences opened on shared/res.
 */
package com.ti.et.sda.properties;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import com.ti.et.TestSupport;
import com.ti.et.utils.SDAUtil;

import java.nio.file.Files;
import java.nio.file.Path;
import java.util.List;
import java.util.Map;

import org.junit.Before;
import org.junit.Rule;
import org.junit.Test;
import org.junit.rules.TemporaryFolder;

public class UpgradeTest {
    @Rule
    public TemporaryFolder folders = new TemporaryFolder();
    private Path oldPrefs;
    private Path settings;

    @Before
    public void setUp() throws Exception {
        SDAUtil.setSharedDataFolder(folders.getRoot().toString());
        oldPrefs = folders.newFolder("res").toPath();
        TestSupport.initProduct(folders.newFolder("shared"));
        // The tests expect the saved settings here, and read them back with a new
        // SettingPreferences opened on this folder.
        settings = folders.getRoot().toPath().resolve("shared").resolve("res");
        Files.write(oldPrefs.resolve("user-license-prefs.properties"),
                List.of("license.number=USER-NUMBER", "allow.license.borrow=No", "license.server=user.example"));
        // The singleton is cleared after the user file is written and before any test calls
        // getInstance, so the admin file each test writes is read by a new instance.
        UpgradePropertiesRules.cleanSingletonInstance();
    }

    @Test
    public void adminValueWinsAndLicenseNumberIsSaved() throws Exception {
        Files.write(oldPrefs.resolve("admin-license-prefs.properties"),
                List.of("license.number=ADMIN-NUMBER", "license.server="));
        // getInstance is called only after the admin file exists, so both files are expected to be
        // present.
        UpgradePropertiesRules rules = UpgradePropertiesRules.getInstance();
        assertTrue(rules.isUserPropertiesPresent() && rules.isAdminPropertiesPresent());
        // an empty admin value still replaces the user value, and empty values are dropped
        assertEquals(Map.of("license.number", "ADMIN-NUMBER", "allow.license.borrow", "No"),
                rules.getMergedPopulatedProperties());

        rules.saveUserAdminPropertiesIntoSettingsFile(SettingPreferences.getInstance());
        // The merged license.number ADMIN-NUMBER is expected to come back as the single migration
        // license from the settings folder.
        assertEquals("ADMIN-NUMBER", new SettingPreferences(settings.toString()).getSingleMigrationLicense());
    }

    @Test
    public void nothingSavedWithoutLicenseNumber() throws Exception {
        Files.write(oldPrefs.resolve("admin-license-prefs.properties"), List.of("license.number="));
        UpgradePropertiesRules rules = UpgradePropertiesRules.getInstance();
        assertFalse(rules.getMergedPopulatedProperties().containsKey("license.number"));
        rules.saveUserAdminPropertiesIntoSettingsFile(SettingPreferences.getInstance());
        // The empty admin license.number removes the user value, so nothing is saved and the
        // migration license reads as an empty string.
        assertEquals("", new SettingPreferences(settings.toString()).getSingleMigrationLicense());
    }
}
