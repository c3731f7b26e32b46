/*
 * Checks that DeploymentPreferences reads res/deployment.properties from the shared folder. It
 * also checks that SDAUtil uses those values for the activation URL, the HTTP proxy system
 * properties and a deployment log marker. DeploymentPreferences is a singleton, so each test calls
 * cleanInstance before writing the file, which lets the next getInstance read that file.
 */
package com.ti.et.sda.properties;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;

import com.ti.et.TestSupport;
import com.ti.et.utils.SDAUtil;

import java.io.File;
import java.nio.file.Files;
import java.nio.file.Path;
import java.util.List;

import org.junit.ClassRule;
import org.junit.Test;
import org.junit.rules.TemporaryFolder;

public class DeploymentTest {
    @ClassRule
    public static TemporaryFolder shared = new TemporaryFolder();

    @Test
    public void deploymentSettingsAreReadAndFollowed() throws Exception {
        TestSupport.initProduct(shared.getRoot());
        Path res = Files.createDirectories(shared.getRoot().toPath().resolve("res"));
        // The folder name holds '=' and '#', so the value of deploy.log.dir must be read whole.
        File logs = shared.newFolder("logs=#1");
        DeploymentPreferences.getInstance().cleanInstance();
        Files.write(res.resolve("deployment.properties"), List.of("license.number=" + TestSupport.licenseNumber(34, 1),
                "http.proxy.server=proxy.example", "http.proxy.port=3128", "activation.url=DEV",
                "activation.time.limit=120", "deploy.log.dir=" + logs));

        DeploymentPreferences deployment = DeploymentPreferences.getInstance();
        assertTrue(deployment.isLicenseFound());
        assertEquals("proxy.example", deployment.getProxy());
        assertEquals("3128", deployment.getPort());
        assertEquals(120, deployment.getActivationTimeLimit());
        assertEquals(logs.toString(), deployment.getDeployLogDir());
        // The DEV activation URL setting selects the localhost address.
        assertEquals("http://localhost:8099/soap/servlet/rpcrouter", SDAUtil.selectActivationUrl().toString());

        // setHttpProxy is expected to replace this earlier host, and removeHttpProxy to restore it
        // and clear the port that was not set before.
        System.setProperty("http.proxyHost", "old.example");
        SDAUtil.setHttpProxy();
        assertEquals("proxy.example", System.getProperty("http.proxyHost"));
        assertEquals("3128", System.getProperty("http.proxyPort"));
        SDAUtil.removeHttpProxy();
        assertEquals("old.example", System.getProperty("http.proxyHost"));
        assertNull(System.getProperty("http.proxyPort"));

        // logDeployment(true) leaves one marker file whose name begins with the product name,
        // SUCCESS and the host name.
        SDAUtil.logDeployment(true);
        String[] markers = logs.list();
        assertEquals(1, markers.length);
        assertTrue(markers[0], markers[0].startsWith("TI-Nspire CAS Student Software-SUCCESS-" + SDAUtil.getHostName()));
    }

    @Test
    public void shortLicenseNumberDeletesTheFile() throws Exception {
        TestSupport.initProduct(shared.getRoot());
        Path file = Files.createDirectories(shared.getRoot().toPath().resolve("res")).resolve("deployment.properties");
        DeploymentPreferences.getInstance().cleanInstance();
        // A license number this short is not accepted and makes DeploymentPreferences delete the
        // file, and an empty time limit falls back to 600.
        Files.write(file, List.of("license.number=SHORT", "activation.time.limit="));
        DeploymentPreferences deployment = DeploymentPreferences.getInstance();
        assertFalse(deployment.isLicenseFound());
        assertTrue(deployment.isFileDeleted());
        assertFalse(Files.exists(file));
        assertEquals(600, deployment.getActivationTimeLimit());
    }
}
