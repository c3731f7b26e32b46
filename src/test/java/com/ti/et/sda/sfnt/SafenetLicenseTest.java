/*
 * Exercises LicenseAPI backed by a SafenetLicense on a temporary shared folder. The folder, the
 * Application and the LicenseAPI setup are created once for the whole class, so all tests share
 * one license state, and each test reads the last event recorded on app. One test checks the
 * locking code string against the machine's network interfaces. Another drives initialization, two
 * failed loads, a write to the license file and shutdown. The third writes an admin license line
 * to lservrc in the working directory.
 */
package com.ti.et.sda.sfnt;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import com.ti.et.TestSupport;
import com.ti.et.sda.Application;
import com.ti.et.sda.activation.ActivationResultEvent.StatusCode;
import com.ti.et.sda.license.LicenseAPI;
import com.ti.et.sda.properties.SettingPreferences;

import java.net.NetworkInterface;
import java.nio.file.Files;
import java.nio.file.Paths;
import java.util.Collections;

import org.junit.BeforeClass;
import org.junit.ClassRule;
import org.junit.Test;
import org.junit.rules.TemporaryFolder;

public class SafenetLicenseTest {
    @ClassRule
    public static TemporaryFolder shared = new TemporaryFolder();
    /**
     * Static so the same Application both receives the events of the license set up in setUp and
     * is read by the tests.
     */
    private static final Application app = new Application();

    @BeforeClass
    public static void setUp() {
        TestSupport.initProduct(shared.getRoot());
        LicenseAPI.init(new SafenetLicense(app, new ClientInitialization()));
    }

    @Test
    public void lockingCodesOfThisMachine() throws Exception {
        String codes = LicenseAPI.getLockingCodeString(false);
        String[] parts = codes.split(";");
        // The first field counts the codes that follow. For example,
        // "2;0x10:0A1B2C3D;0x800:11223344" splits into 3 parts, with a count of 2.
        assertEquals(codes, Integer.parseInt(parts[0]), parts.length - 1);
        for (int i = 1; i < parts.length; i++) {
            // Each code is one of the selectors 0x10, 0x4 or 0x800, a colon and eight upper-case
            // hex digits.
            assertTrue(codes, parts[i].matches("0x(10|4|800):[0-9A-F]{8}"));
        }
        boolean hasMac = Collections.list(NetworkInterface.getNetworkInterfaces()).stream()
                .anyMatch(ni -> hasHardwareAddress(ni));
        // A 0x10 code is expected exactly when some interface reports a non-empty hardware
        // address.
        assertEquals(hasMac, codes.contains(";0x10:"));
        // hasMacAddress is expected to be true whenever any code is present, not only a 0x10 one.
        assertEquals(parts.length > 1, LicenseAPI.hasMacAddress());
        assertEquals(codes, LicenseAPI.getLockingCodeString(false));
        // Passing true gives a single code with the 0x400 selector instead.
        assertTrue(LicenseAPI.getLockingCodeString(true).matches("1;0x400:[0-9A-F]{8}"));
    }

    /**
     * getHardwareAddress can throw for an interface, and such an interface counts as having no
     * address.
     */
    private static boolean hasHardwareAddress(NetworkInterface ni) {
        try {
            return ni.getHardwareAddress() != null && ni.getHardwareAddress().length > 0;
        } catch (Exception e) {
            return false;
        }
    }

    @Test
    public void lifeCycleEndsWithoutLicense() throws Exception {
        // This assumes no earlier test in this class has initialized the license.
        assertFalse(LicenseAPI.isInitialized());
        assertEquals("license", LicenseAPI.getLicenseDescription());
        assertTrue(LicenseAPI.initializeLicense());

        // no license file: the load fails before any license server is asked
        LicenseAPI.loadLicense();
        assertEquals("c01", app.getEvent().getResultCode());
        assertEquals(StatusCode.ACTIVATION_ERROR, app.getEvent().getStatusCode());
        // The description gains a prefix only when running on a virtual machine.
        assertEquals((LicenseAPI.isRunningOnVM() ? "Virtual Machine " : "") + "license",
                LicenseAPI.getLicenseDescription());

        // a license server named in the settings is asked, and refuses
        SettingPreferences.getInstance().setLicenseServer("license-server.example");
        LicenseAPI.loadLicense();
        // Once a server is named in the settings, the load fails with c17 and LICENSE_ERROR, not
        // c01.
        assertEquals("c17", app.getEvent().getResultCode());
        assertEquals(StatusCode.LICENSE_ERROR, app.getEvent().getStatusCode());
        assertFalse(LicenseAPI.isConcurrentLicense());
        assertFalse(LicenseAPI.isConnectedToServer());
        assertEquals(-1, LicenseAPI.getLicenseHandle());

        assertFalse(LicenseAPI.isLicenseWriteable());
        // The writeability check itself records event c01, which replaces the c17 left by the
        // second load.
        assertEquals("c01", app.getEvent().getResultCode());
        assertTrue(LicenseAPI.addLicenseToFile("*B1234 ABCD"));
        // Adding a line creates the license file, after which it is expected to be writeable.
        assertTrue(LicenseAPI.isLicenseWriteable());

        LicenseAPI.releaseLicense();
        LicenseAPI.shutdownLicense();
        // The license server set earlier is expected to persist in shared/res after shutdown.
        assertEquals("license-server.example", new SettingPreferences(shared.getRoot() + "/res").getLicenseServer());
    }

    @Test
    public void adminInitializationAddsToLicenseFile() throws Exception {
        TIAdminInitialization admin = new TIAdminInitialization();
        admin.rmsInit("lib", "config", "options");
        assertEquals(0, admin.addLicense("*CADMIN KEY"));
        assertTrue(Files.readAllLines(Paths.get("lservrc")).contains("*CADMIN KEY"));
        // lservrc is resolved against the working directory, so it is deleted here so that a later
        // run starts without it.
        Files.delete(Paths.get("lservrc"));
    }
}
