/*
 * Checks the file exchange of web activation. saveWebFormFile writes a request file, and a portal
 * file is taken back in through readFromWebFile, validateWebPortalFileContents and
 * installLicenseFromWebFile. The facades are set up and the license is initialized once for the
 * class, so the locking code can be read for the request check. All tests share one temporary
 * folder, so files one test writes stay in place for the others.
 */
package com.ti.et.sda.activation;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import com.ti.et.TestSupport;
import com.ti.et.sda.Application;
import com.ti.et.sda.license.LicenseAPI;
import com.ti.et.sda.sfnt.ClientInitialization;
import com.ti.et.sda.sfnt.SafenetLicense;
import com.ti.et.utils.SDAUtil;

import java.io.File;
import java.nio.file.Files;
import java.nio.file.Path;
import java.util.List;

import org.junit.BeforeClass;
import org.junit.ClassRule;
import org.junit.Test;
import org.junit.rules.TemporaryFolder;

public class WebPortalTest {
    @ClassRule
    public static TemporaryFolder shared = new TemporaryFolder();
    /**
     * A configuration-1 number for product 34, the product initProduct installs.
     */
    private static final String NUMBER = TestSupport.licenseNumber(34, 1);

    @BeforeClass
    public static void setUp() {
        TestSupport.initProduct(shared.getRoot());
        Application app = new Application();
        LicenseAPI.init(new SafenetLicense(app, new ClientInitialization()));
        ActivationAPI.init(new SDAActivation(app));
        LicenseAPI.initializeLicense();
    }

    @Test
    public void requestFileHoldsTheActivationData() throws Exception {
        File request = new File(shared.getRoot(), "request.txt");
        ActivationAPI.setLicenseNumber(NUMBER);
        assertTrue(ActivationAPI.saveWebFormFile(request));
        List<String> lines = Files.readAllLines(request.toPath());
        // The request is expected as fixed lines in this order: number, installation id (the
        // locking code), host, OS, product id and version.
        assertEquals("#_License.Number = " + NUMBER, lines.get(0));
        assertEquals("#_Installation.ID = " + LicenseAPI.getLockingCodeString(false), lines.get(1));
        assertEquals("#_Host.Name = " + SDAUtil.getHostName(), lines.get(2));
        assertEquals("#_OS = " + SDAUtil.getOS(), lines.get(3));
        // Product id 34 and version 6.0.1 come from TestSupport.initProduct, and these two lines
        // have no spaces around '='.
        assertEquals("#_Product.ID=34", lines.get(4));
        assertEquals("#_Version=6.0.1", lines.get(5));
    }

    @Test
    public void portalFileInstallsItsKey() throws Exception {
        // The portal file carries number, host and OS lines and one key line starting with '*'.
        File portal = portalFile("portal.acv", NUMBER);
        assertTrue(ActivationAPI.readFromWebFile(portal));
        assertTrue(ActivationAPI.validateWebPortalFileContents(portal));
        assertTrue(ActivationAPI.installLicenseFromWebFile(portal));
        Path licenseFile = shared.getRoot().toPath().resolve("license").resolve("lservrc");
        // Only the '*' key line is written to license/lservrc under the shared folder, and
        // installing also leaves res/settings.properties behind.
        assertEquals(List.of("*BKEY1234 5678"), Files.readAllLines(licenseFile));
        assertTrue(Files.exists(shared.getRoot().toPath().resolve("res").resolve("settings.properties")));

        // a number of another product installs nothing
        assertFalse(ActivationAPI.installLicenseFromWebFile(portalFile("other.acv", TestSupport.licenseNumber(33, 1))));
        assertEquals(1, Files.readAllLines(licenseFile).size());
    }

    @Test
    public void portalFileChecks() throws Exception {
        // A portal file named with an .exe extension is refused, even though its contents are
        // valid, and so is a file that does not exist.
        assertFalse(ActivationAPI.readFromWebFile(portalFile("portal.exe", NUMBER)));
        assertFalse(ActivationAPI.readFromWebFile(new File(shared.getRoot(), "missing.acv")));
        File big = portalFile("big.txt", NUMBER);
        // Overwriting the file with 1100 bytes makes it too large to be read.
        Files.write(big.toPath(), new byte[1100]);
        assertFalse(ActivationAPI.readFromWebFile(big));

        // The contents check fails when no '*' key line is present.
        File noKey = shared.newFile("nokey.acv");
        Files.write(noKey.toPath(), List.of("#_License.Number = " + NUMBER, "#_OS = Linux", "#_Host.Name = h"));
        assertFalse(ActivationAPI.validateWebPortalFileContents(noKey));
    }

    private static File portalFile(String name, String number) throws Exception {
        File file = new File(shared.getRoot(), name);
        Files.write(file.toPath(), List.of("#_License.Number = " + number, "#_Host.Name = host", "#_OS = Linux",
                "*BKEY1234 5678"));
        return file;
    }
}
