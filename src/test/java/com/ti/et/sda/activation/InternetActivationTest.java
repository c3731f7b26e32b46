package com.ti.et.sda.activation;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;

import activationserver.ActivationServer;

import com.sun.net.httpserver.HttpServer;
import com.ti.et.TestSupport;
import com.ti.et.sda.Application;
import com.ti.et.sda.activation.ActivationResultEvent.StatusCode;
import com.ti.et.sda.license.LicenseAPI;
import com.ti.et.sda.sfnt.ClientInitialization;
import com.ti.et.sda.sfnt.SafenetLicense;

import java.nio.file.Files;
import java.nio.file.Path;
import java.util.List;

import org.junit.Before;
import org.junit.BeforeClass;
import org.junit.ClassRule;
import org.junit.Test;
import org.junit.rules.TemporaryFolder;

/** Against the activation server stand-in, reached through the proxy of deployment.properties. */
public class InternetActivationTest {
    @ClassRule
    public static TemporaryFolder shared = new TemporaryFolder();
    /**
     * Static, because nothingListening stops and restarts it and the later tests need the new
     * instance.
     */
    private static HttpServer server;
    private final Application app = new Application();

    @BeforeClass
    public static void setUp() throws Exception {
        // Port 0 lets the system choose a free port, which is then read back for the proxy
        // setting.
        server = ActivationServer.start(0);
        TestSupport.initProduct(shared.getRoot());
        Path res = Files.createDirectories(shared.getRoot().toPath().resolve("res"));
        Files.write(res.resolve("deployment.properties"), List.of("license.number=" + TestSupport.licenseNumber(34, 1),
                "http.proxy.server=127.0.0.1", "http.proxy.port=" + server.getAddress().getPort(),
                "activation.url=DEV"));
        LicenseAPI.init(new SafenetLicense(new Application(), new ClientInitialization()));
    }

    @Before
    public void install() {
        ActivationAPI.init(new SDAActivation(app));
        // Set again for every test, because install replaces the activation handler that holds the
        // number.
        ActivationAPI.setLicenseNumber(TestSupport.licenseNumber(34, 1));
    }

    @Test
    public void activationIsRefusedByTheServer() {
        assertTrue(ActivationAPI.isWebServiceEnabled());
        assertFalse(ActivationAPI.doActivation());
        // the stand-in refuses with a code the bundle has no text for
        assertEquals("A2", app.getEvent().getResultCode());
        assertEquals(StatusCode.SERVER_ERROR, app.getEvent().getStatusCode());
        assertTrue(ActivationAPI.isInternetEnabled());
        // Expects inventory to fail while the server refuses requests.
        assertFalse(SDAActivation.doInventory("handheld"));
    }

    @Test
    public void silentActivationReportsOnItsThirdAttempt() {
        try {
            // The first two silent attempts fail without publishing any event; only the third one
            // reports the server's refusal.
            assertFalse(ActivationAPI.doSilentActivation());
            assertFalse(ActivationAPI.doSilentActivation());
            assertNull(app.getEvent());
            assertFalse(ActivationAPI.doSilentActivation());
            assertEquals("A2", app.getEvent().getResultCode());
            assertEquals(StatusCode.SERVER_ERROR, app.getEvent().getStatusCode());
        } finally {
            // Silent mode is a static setting, so it is switched off here to keep it from leaking
            // into other tests.
            SDAActivation.setSilentActivation(false);
        }
    }

    @Test
    public void nothingListening() throws Exception {
        int port = server.getAddress().getPort();
        // With the server stopped, connecting through the proxy fails, and the expected result
        // code changes from A2 to A14.
        server.stop(0);
        try {
            assertFalse(ActivationAPI.isWebServiceEnabled());
            assertFalse(ActivationAPI.doActivation());
            assertEquals("A14", app.getEvent().getResultCode());
        } finally {
            // Restarts the server on the same port, because deployment.properties is written only
            // once and still names that port.
            server = ActivationServer.start(port);
        }
    }
}
