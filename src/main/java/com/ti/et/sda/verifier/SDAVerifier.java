package com.ti.et.sda.verifier;

import com.ti.et.utils.TILogger;

import java.io.FileInputStream;
import java.io.IOException;
import java.net.URISyntaxException;
import java.nio.file.Files;
import java.nio.file.LinkOption;
import java.nio.file.Path;
import java.nio.file.Paths;
import java.security.AccessController;
import java.security.KeyStore;
import java.security.KeyStoreException;
import java.security.PrivilegedActionException;
import java.security.PrivilegedExceptionAction;
import java.security.PublicKey;
import java.security.cert.Certificate;
import java.security.cert.CertificateException;
import java.util.ArrayList;
import java.util.Enumeration;
import java.util.List;
import java.util.jar.JarEntry;
import java.util.jar.JarFile;

/**
 * This is the main entry for SDA to load all SDA classes Each class will be verified using
 * SDA digital signature
 */
public final class SDAVerifier {

    /**
     * Alias for Certificate Authentication
     */
    protected static final String CERT_ALIAS = "ca";

    /**
     * Key Store File Name
     */
    protected static final String KS_FILE_NAME = "sda-dist.store";
    
    /**
     * Key Store Path Name
     */
    protected static final String KS_PATH_NAME = "ks";


    /**
     * Jars list to be verified
     */
    private final List<String> jarListToVerify;

    /**
     * Class exception list
     */
    private static final List<String> CLASS_EXCEPTIONS = new ArrayList<String>();

    /**
     * The path to the java
     */
    private Path javaPath;

    /**
     * Creates the SDAVerifier with the jarList to be verified
     * @param list the jar list to be verified against one public key (sda-dist.store KS)
     */
    public SDAVerifier(final List<String> list) {
        // Stored by reference; the entries are jar names resolved against the folder holding the
        // location SDAVerifier was loaded from.
        this.jarListToVerify = list;
    }

    /**
     * Resolves the path for the KS
     * 
     * @return the path for the KS
     */
    protected String resolveKSPath() {
        // The key store lives in ks/ next to the location this class was loaded from
        String ksPath = "";
        try {
            // The code source is the jar or folder holding SDAVerifier; its parent folder holds
            // both ks/ and the listed jars.
            Path ksRootPath = Paths.get(SDAVerifier.class.getProtectionDomain().getCodeSource()
                    .getLocation().toURI());

            if (ksRootPath != null && Files.exists(ksRootPath, LinkOption.NOFOLLOW_LINKS)) {
                // javaPath is assigned only here, so resolveKSPath must run before getFullJarPath.
                javaPath = ksRootPath.getParent();
                Path ksJarToLoadPath =
                        javaPath.resolve(KS_PATH_NAME).resolve(KS_FILE_NAME);

                if (ksJarToLoadPath != null && Files.exists(ksJarToLoadPath, LinkOption.NOFOLLOW_LINKS)) {
                    // When the store is absent an empty string is returned, and
                    // getPublicKeyByAlias then fails with "Invalid keystore".
                    ksPath = ksJarToLoadPath.toString();
                }
            }
        } catch (URISyntaxException e) {
            TILogger.logError(SDAVerifier.class.getName(), "Error loading the ks store: " + e.getMessage());
        }

        return ksPath;
    }

    /**
     * Loads and verifies the SDA classes
     * 
     * @throws SecurityException
     */
    public void verifyClasses() throws SecurityException {
        try {

            String name = null;
            JarEntry entry = null;
            String certificatePath = null;
            TILogger.logInfo(getClass().getName(), "Load and verify SDA classes");

            // Must precede getFullJarPath, which depends on the javaPath set here.
            certificatePath = resolveKSPath();

            // get the certificate based on the specified alias
            // and create new instance of verification class
            final PublicKey publicKey = getPublicKeyByAlias(certificatePath, CERT_ALIAS);

            // Under a security manager, creating a class loader needs permission; doPrivileged
            // uses this code's own permissions for that step.
            final SDAVerificationClassLoader loaderWithCerts =
                AccessController.doPrivileged(new PrivilegedExceptionAction<SDAVerificationClassLoader>() {
                    @Override
                    public SDAVerificationClassLoader run() throws IOException, CertificateException {
                        return new SDAVerificationClassLoader(publicKey);
                    }
                });

            // Each call appends the five entries again; duplicates match the same names, so
            // results do not change.
            SDAVerifier .addJarClassExceptions();

            List<Path> jarList = getFullJarPath();

            // Finding no listed jar is fatal, but a jar that exists and cannot be opened is only
            // logged and skipped.
            if (jarList.isEmpty()) {
                throw new SecurityException("jar classpath entry is not found.");
            }

            for (Path jarPath : jarList) {
                JarFile jfd;

                try {
                    jfd = new JarFile(jarPath.toFile());
                } catch (IOException e) {
                    TILogger.logDetail(getClass().getName(), "JarFile not found. Unable to load from: "
                        + jarPath);
                    continue;
                }

                try {
                    TILogger.logDetail(getClass().getName(), "----- Verifying  " + jfd.getName());

                    Enumeration<?> enu = jfd.entries();
                    while (enu.hasMoreElements()) {
                        entry = (JarEntry) enu.nextElement();
                        name = entry.getName();
                        // Convert the entry path into a class name
                        final String jarExceptionFileSpecNameFormat =
                                name.replace('/', '.').replaceAll(".class$", "");

                        // Nested and anonymous classes (names containing '$') are not loaded
                        // directly here.
                        if (!entry.isDirectory() && entry.getName().toLowerCase().endsWith(".class")
                                && !jarExceptionFileSpecNameFormat.contains("$")) {

                            // The match is a substring anywhere in the name, so "com.ti.util" also
                            // covers "com.ti.utils.X", and "IAssessmentAnalysisTool" matches in
                            // any package.
                            if (!isClassFlaggedAsException(jarExceptionFileSpecNameFormat)) {
                                TILogger.logDetail(getClass().getName(), "verifying --->" + jarExceptionFileSpecNameFormat);

                                try {
                                    // Loading through the verifying loader is the check: an
                                    // unsigned com.ti.et class throws ClassNotFoundException,
                                    // which ends the whole run as a SecurityException.
                                    loaderWithCerts.loadClass(jarExceptionFileSpecNameFormat, false);
                                } catch (NoClassDefFoundError ncdfe) {

                                    // A class whose dependencies cannot be linked is logged and
                                    // skipped, and verification goes on with the next entry.
                                    TILogger.logDetail(getClass().getName(),"Unable to link dependencies imported by class: "
                                                    + jarExceptionFileSpecNameFormat);
                                }
                            } else {

                                TILogger.logDetail(getClass().getName(), "skipping --->"
                                        + jarExceptionFileSpecNameFormat);
                            }
                        }
                    }
                } finally {
                    // jfd is always set here, since a failed open skipped to the next jar above.
                    if(jfd != null){
                        try {
                            jfd.close();
                        } catch (IOException e) {
                            TILogger.logDetail(getClass().getName(), "JarFile not found. Unable to load from: "
                                + jarPath);
                        }
                    }
                    
                }
            }

        } catch (CertificateException e) {
            TILogger.logError(getClass().getName(), "Class failed verification: " + e.getMessage());
            throw new SecurityException(e);

        } catch (PrivilegedActionException pae) {
            TILogger.logError(getClass().getName(), "Error opening/closing InputStream." + pae.getMessage());
            throw new SecurityException(pae);
        } catch (ClassNotFoundException cnf) {
            // Raised by the loader for an unsigned or unloadable class; one failure stops
            // verification of all remaining classes and jars.
            TILogger.logError(getClass().getName(), "Class not found: " + cnf.getMessage());
            throw new SecurityException(cnf);
        } catch (IOException e) {
            TILogger.logError(getClass().getName(), "Error obtaining the Public Key certificate. " + e.getMessage());
            throw new SecurityException(e);
        } 
    }
    
    /**
     * Determines if supplied className is flagged as an exception
     * 
     * @param jarExceptionFileSpecNameFormat
     * @return isFlagged
     */
    private static boolean isClassFlaggedAsException(final String jarExceptionFileSpecNameFormat) {
        boolean isFlagged = false;

        for (String exceptionSpec : CLASS_EXCEPTIONS) {
            if (null != jarExceptionFileSpecNameFormat && jarExceptionFileSpecNameFormat.contains(exceptionSpec)) {
                isFlagged = true;
                break;
            }
        }
        return isFlagged;
    }

    /**
     * gets the jar list to be verified
     * @return jar filenames
     */
    private List<String> getJarsToVerifyList() {
        return this.jarListToVerify;
    }

    /**
     * Gets the public key from the keystore and certificate store by the specified alias
     * 
     * @param storeFullPath the name keystore and certificate store.
     * @param alias the alias to be used for certificate admin.
     * @return the public key.
     * @throws CertificateException if the key store is invalid or cannot be found, or if the
     * certificate cannot be found.
     * @throws IOException - if the keystore stream cannot be closed.
     */
    protected PublicKey getPublicKeyByAlias(final String storeFullPath, final String alias)
            throws CertificateException, IOException {

        PublicKey pk = null;
        KeyStore ks = null;

        TILogger.logDetail(getClass().getName(), "Loading from path: " + storeFullPath);
        TILogger.logDetail(getClass().getName(), "Get public key for alias");

        // alias cannot be null
        if (alias == null || alias.length() == 0) {
            // Thrown before the store is opened; verifyClasses does not catch
            // IllegalArgumentException.
            throw new IllegalArgumentException("alias must be specified");
        }

        // Open the keystore
        FileInputStream ksfis = null;
        try {

            ks = KeyStore.getInstance(KeyStore.getDefaultType());
            ksfis = new FileInputStream(storeFullPath);
            // Load the keystore
            ks.load(ksfis, null);
        } catch (Exception e) {

            // Any failure to open or parse the store, including a missing file or an empty path,
            // becomes a CertificateException.
            throw new CertificateException("Invalid keystore", e);
        } finally {

            if (null != ksfis) {
                ksfis.close();
            }
        }

        try {

            // obtain the certificate for the alias
            final Certificate cert = ks.getCertificate(alias);
            if (cert != null) {

                // get the public key for the alias
                final PublicKey publicKey = cert.getPublicKey();
                if (publicKey != null) {

                    pk = publicKey;
                    TILogger.logDetail(getClass().getName(), "Public key for alias: " + pk);
                }
            }

            if (pk == null) {

                // Both a missing alias and a certificate without a public key end here.
                throw new CertificateException("Certificate not found for alias");
            }

            return pk;

        } catch (KeyStoreException e) {

            throw new CertificateException("Invalid keystore", e);
        }
    }

    /**
     * Gets the Full jar path
     * @return the full path
     */
    private List<Path> getFullJarPath() {

        List<Path> jarsToVerify = new ArrayList<Path>();

        for (String jarLabel : this.getJarsToVerifyList()) {

            // Path.resolve returns jarLabel itself when it is absolute; a relative name is placed
            // under javaPath.
            Path jarRootPath = javaPath.resolve(jarLabel);

            if (jarRootPath != null && Files.exists(jarRootPath, LinkOption.NOFOLLOW_LINKS)) {
                TILogger.logDetail(getClass().getName(), "adding classpath entry for:" + jarRootPath.toString());
                jarsToVerify.add(jarRootPath);
            } else {

                TILogger.logError(getClass().getName(), "Unable to add classpath entry for: " + jarRootPath.toString());
            }
        }
        return jarsToVerify;
    }

    /**
     * Adds the Jar Class exceptions
     */
    private static void addJarClassExceptions() {
        // These are matched as substrings of class names by isClassFlaggedAsException, not as
        // exact package names.
        CLASS_EXCEPTIONS.add("com.ti.utils");
        CLASS_EXCEPTIONS.add("com.ti.util");
        CLASS_EXCEPTIONS.add("com.ti.et.lb.actions.LBActionOpenFile");
        CLASS_EXCEPTIONS.add("IAssessmentAnalysisTool");
        CLASS_EXCEPTIONS.add("com.ti.eps.nav.hostlink");
    }
}
