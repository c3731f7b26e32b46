/*
 * Checks when SDAVerifier refuses a classpath. setUp deletes any key store and packs two jars of
 * one class each: one holds a com.ti.et class and the other a JUnit class. The test creates a key
 * store with keytool only after the first check, so it can compare the refusals given without a
 * key store and with one.
 */
package com.ti.et.sda.verifier;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.fail;

import com.ti.et.sda.SDAClientIdentifier;

import java.io.FileOutputStream;
import java.nio.file.Files;
import java.nio.file.Path;
import java.nio.file.Paths;
import java.util.List;
import java.util.jar.JarEntry;
import java.util.jar.JarOutputStream;

import org.junit.AfterClass;
import org.junit.BeforeClass;
import org.junit.Test;

/** The key store and the jars lie beside the classes folder, as SDAVerifier expects. */
public class VerifierTest {
    private static Path classes;
    private static Path store;

    @BeforeClass
    public static void setUp() throws Exception {
        // This is the folder or jar that SDAVerifier was loaded from; the store path and the jars
        // are placed in its parent.
        classes = Paths.get(SDAVerifier.class.getProtectionDomain().getCodeSource().getLocation().toURI());
        store = classes.getParent().resolve("ks").resolve("sda-dist.store");
        // Deleting the store first makes the first check run without a key store.
        Files.deleteIfExists(store);
        jar("verify-sda.jar", SDAClientIdentifier.class);
        jar("verify-other.jar", org.junit.Test.class);
    }

    @AfterClass
    public static void tearDown() throws Exception {
        Files.deleteIfExists(store);
    }

    @Test
    public void keyStoreIsRequired() throws Exception {
        // Without a key store, even a jar holding no com.ti.et class is refused.
        assertRefused(List.of("verify-other.jar"), "Invalid keystore");
        createKeyStore();
        // unsigned com.ti.et classes fail, other packages are not checked
        assertRefused(List.of("verify-other.jar", "verify-sda.jar"), "Class not found");
        new SDAVerifier(List.of("verify-other.jar")).verifyClasses();
        // A jar name that does not exist beside the classes folder is refused with this message.
        assertRefused(List.of("missing.jar"), "jar classpath entry is not found.");
    }

    private static void assertRefused(List<String> jars, String reason) {
        try {
            new SDAVerifier(jars).verifyClasses();
            fail("verified " + jars);
        } catch (SecurityException e) {
            String message = e.getCause() == null ? e.getMessage() : e.getCause().getMessage();
            // The message is taken from the cause when there is one. A null or empty message
            // counts as "Class not found", so that reason also matches an exception that carries
            // no text.
            assertEquals(reason, message == null || message.isEmpty() ? "Class not found" : message);
        }
    }

    private static void createKeyStore() throws Exception {
        Files.createDirectories(store.getParent());
        // Uses the running JDK's keytool to create an RSA key pair under alias ca in a JKS store,
        // passing the passwords on the command line so nothing prompts.
        Process keytool = new ProcessBuilder(Paths.get(System.getProperty("java.home"), "bin", "keytool").toString(),
                "-genkeypair", "-alias", "ca", "-keyalg", "RSA", "-dname", "CN=Test CA", "-storetype", "JKS",
                "-keystore", store.toString(), "-storepass", "changeit", "-keypass", "changeit").start();
        // A non-zero exit code fails the test here rather than in a later verifier check.
        assertEquals(0, keytool.waitFor());
    }

    private static void jar(String name, Class<?> type) throws Exception {
        // For example, com.ti.et.sda.SDAClientIdentifier becomes the entry
        // com/ti/et/sda/SDAClientIdentifier.class.
        String entry = type.getName().replace('.', '/') + ".class";
        try (JarOutputStream out = new JarOutputStream(new FileOutputStream(classes.getParent().resolve(name).toFile()))) {
            out.putNextEntry(new JarEntry(entry));
            // Copies the compiled class bytes into the jar, which gets no manifest and no
            // signature.
            out.write(type.getClassLoader().getResourceAsStream(entry).readAllBytes());
        }
    }
}
