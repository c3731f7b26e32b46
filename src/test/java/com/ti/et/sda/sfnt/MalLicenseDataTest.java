/*
 * Checks that in MAL activation mode the installation license data is empty, and that no serial
 * number is read from an lservrc file, whether the file is absent or holds a claim line for the
 * requested id.
 */
package com.ti.et.sda.sfnt;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import com.ti.et.TestSupport;
import com.ti.et.sda.Application;
import com.ti.et.sda.activation.ActivationAPI;
import com.ti.et.sda.activation.SDAActivation;

import java.io.File;
import java.nio.file.Files;
import java.util.List;

import org.junit.Rule;
import org.junit.Test;
import org.junit.rules.TemporaryFolder;

public class MalLicenseDataTest {
    @Rule
    public TemporaryFolder shared = new TemporaryFolder();

    @Test
    public void licenseDataComesFromTheNativeLibrary() throws Exception {
        TestSupport.initProduct(shared.getRoot());
        Application app = new Application();
        ActivationAPI.init(new SDAActivation(app));
        // An empty string is expected for the installation license data right after ActivationAPI
        // is initialized.
        assertEquals("", ActivationAPI.getLicenseData("installation"));
        assertTrue(SDAActivation.isMALActivation());

        SDALicenseMgr manager = new SDAVendor1Impl("TI-NspireCASSE", app, new ClientInitialization());
        File lservrc = new File(shared.getRoot(), "lservrc");
        // At this point the lservrc file has not been created yet, and an empty serial number is
        // expected.
        assertEquals("", manager.retrieveSerialNumberFromMALLicense(lservrc.getPath(), "12345"));
        Files.write(lservrc.toPath(), List.of("*BKEY 1", "#CLAIM_12345:abcQUJD"));
        // the claim line matches, but no license data backs its serial
        assertEquals("", manager.retrieveSerialNumberFromMALLicense(lservrc.getPath(), "12345"));
    }
}
