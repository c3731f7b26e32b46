package com.ti.et.sda.sfnt;

import com.ti.et.utils.PlatformManager;
import com.ti.et.utils.SDAUtil;

import java.io.File;
import java.nio.file.Files;
import java.nio.file.LinkOption;
import java.nio.file.Paths;
import java.util.Properties;
import java.util.StringTokenizer;

/**
 * Returns the libraries for the current machine architecture<br>
 * <b>Windows systems</b><br>
 * lsapiw32.dll<br>
 * lsdcod32.dll<br>
 * lsinit32.dll<br>
 * <b>Macintosh</b><br>
 * liblssrv.dylib<br>
 * libdecod.dylib<br>
 * liblsinit.dylib
 */

public final class SfntProperties {

    /**
     * Holds the three library keys; it is filled once in the constructor and handed out by
     * reference from getProperties, so every caller shares this one object.
     */
    private final Properties properties = new Properties();
    
    /**
     * Decoding key
     */
    protected static final String DECODE_LIBRARY_KEY = "rms.decode.library.name";
    
    /**
     * Client key 
     */
    protected static final String CLIENT_LIBRARY_KEY = "rms.client.library.name";
    
    /**
     * Initialization key
     */
    protected static final String INIT_LIBRARY_KEY = "rms.Initialization.library.name";

    
    /*MAC*/
    
    /**
     * MAC Decoding library
     */
    private static final String OS_DECODE_LIBRARY = "libdecod.dylib";

    /**
     * MAC Client library
     */
    private static final String OS_CLIENTLIBRARY = "liblssrv.dylib";
    
    /**
     * MAC Initialization library
     */
    private static final String OS_INIT_LIBRARY = "liblsinit.dylib";

    
    /*PC*/
    
    /**
     * PC Decoding library
     */
    private static final String PC_DECODE_LIBRARY = "lsdcod32.dll";

    /**
     * PC Client library
     */
    private static final String PC_CLIENTLIBRARY = "lsapiw32.dll";
    
    /**
     * PC Initialization library
     */
    private static final String PC_INIT_LIBRARY = "lsinit32.dll";
    

    /**
     * Current Decode Library in use
     */
    private String currentDecodLibrary;
    
    /**
     * Current Client Library in use
     */
    private String currentClientLibrary;
    
    /**
     * Current Initialization Library in use
     */
    private String currentInitLibrary;
    
    /**
     * Absolute library path for MAC
     */
    private String absoluteLibraryPathForMac;
    
    /**
     * Absolute library path for PC
     */
    private String absoluteLibraryPathForPc;

    /**
     * Created lazily by createSfntProperties; every caller gets this one instance, so the library
     * paths are resolved only once.
     */
    private static SfntProperties instance = null;

    // Hide the class constructor
    /**
     * Creates SfntProperties
     */
    private SfntProperties() {
        // Order matters: the folder must be resolved before the library names are built from it,
        // and the names must be set before populateProperties copies them into properties.
        setCurrentImplmentation();
        loadSfntPropertiesWithFullPath();
        populateProperties();
    }

    /**
     * Sets the current library implementation based on rms.library.path and java.library.path
     * system properties
     */
    private void setCurrentImplmentation() {
        // A non-empty rms.library.path wins over both java.library.path and the Java home folder.
        final String rmsLibraryPath = getRmsLibraryPath();
        if (PlatformManager.isMac()) {
            // On Mac, java.library.path is tried first, and the Java home folder only when that
            // left no path.
            convertAbsolutesPathToRmsLibraryPathsForMac(getJavaLibraryPath(), rmsLibraryPath);
            
            /* if it couldn't resolve the full path from java.library.path for MAC,
             * try resolving it from current java.home
             * Example: iDisk/Database/<filename.jar>:.Frameworks/Java
             */
            if (absoluteLibraryPathForMac == null) {
                // absoluteLibraryPathForMac is null only when resolveMacPath found no .app part;
                // empty inputs give "./" instead.
                convertAbsolutesPathToRmsLibraryPathsForMac(SDAUtil.getJavaFolderHome(), rmsLibraryPath);
            }
        } else {
            // On PC the only fallback is the Java home folder; java.library.path is not consulted.
            convertAbsolutesPathToRmsLibraryPathsForPc(SDAUtil.getJavaFolderHome(), rmsLibraryPath);
        }
    }

    /**
     * Resolves and returns the rms.library.path
     * 
     * @return the rms.library.path system property
     */
    private String getRmsLibraryPath() {
        return System.getProperty("rms.library.path");
    }

    /**
     * Returns the java.library.path system property
     * 
     * @return the java.library.path system property
     */
    private String getJavaLibraryPath() {
        return System.getProperty("java.library.path");
    }

    /**
     * Translates the full library path for PC libraries with the form Drive Letter:\Folder Name\
     * @param javaPath the fallback path, used only when rmsLibraryPath is empty
     * @param rmsLibraryPath the rms.library.path value  <b>Note:</b> takes precedence over javaPath when set
     */
    private void convertAbsolutesPathToRmsLibraryPathsForPc(final String javaPath,
            final String rmsLibraryPath) {
        if (rmsLibraryPath != null && rmsLibraryPath.length() > 0) {
            // If rmsLibraryPath lacks the decode library, the Java home folder is not tried; the
            // path stays null and bare file names are used.
            resolveWindowsPath(rmsLibraryPath);

        } else if (javaPath != null && javaPath.length() > 0) {
            resolveWindowsPath(javaPath);
        }
    }

    private void resolveWindowsPath(String absoluteLibraryPathForPc) {
        // Only the decode library's presence is checked; the client and init libraries are taken
        // to sit in the same folder.
        if (Files.exists(Paths.get(absoluteLibraryPathForPc).resolve(PC_DECODE_LIBRARY),
                LinkOption.NOFOLLOW_LINKS)) {
            this.absoluteLibraryPathForPc = absoluteLibraryPathForPc;
        }        
    }

    /**
     * Translates the full library path for MAC libraries joined by : any Folder-Name.App included
     * on the value will be returned by this method Example: iDisk:Database.App
     * @param javaPath the fallback path, used only when rmsLibraryPath is empty
     * @param rmsLibraryPath the rms.library.path value  <b>Note:</b> takes precedence over javaPath when set
     */
    private void convertAbsolutesPathToRmsLibraryPathsForMac(final String javaPath,
            final String rmsLibraryPath) {
        if (rmsLibraryPath != null && rmsLibraryPath.length() > 0) {

            // Unlike the PC branch, no file existence check is made, and the result may be null.
            absoluteLibraryPathForMac = resolveMacPath(rmsLibraryPath);

        } else if (javaPath != null && javaPath.length() > 0) {
            absoluteLibraryPathForMac = resolveMacPath(javaPath);

        } else {
            /* It is on current path */
            absoluteLibraryPathForMac = "./";
        }
    }
    
    /**
     * Returns the last ':'-separated part that contains .app or .App, or null if none does.
     * A path without ':' is returned unchanged.
     * @param path is the full raw path
     * @return the full path for MAC
     */
    private String resolveMacPath(final String path) {
        String result = null;

        // Example: "/usr/lib:/Apps/Tool.app/Contents:/x" gives "/Apps/Tool.app/Contents", with the
        // last matching part winning. "/usr/lib" has no ':' and is returned as is, even without
        // .app.
        if (path.contains(":")) {
            // StringTokenizer skips empty parts, so "a::b" yields just "a" and "b".
            final StringTokenizer tokenizer = new StringTokenizer(path, ":");

            while (tokenizer.hasMoreTokens()) {
                final String token = tokenizer.nextToken();

                if (token.contains(".app") || token.contains(".App")) {
                    result = token;
                }
            }
        } else {
            result = path;
        }

        return result;
    }

    /**
     * Sets the Sfnt libraries for the current architecture based on the resolved full path
     */
    private void loadSfntPropertiesWithFullPath() {

        if (PlatformManager.isMac()) {
            setLibrariesForMac();
        }else{
            setLibrariesForPc();
        }
    }

    /**
     * Sets the architecture and library for PC
     */
    private void setLibrariesForPc() {

        if (absoluteLibraryPathForPc != null && absoluteLibraryPathForPc.length() > 0) {

            // Avoids a doubled separator: "C:\rms\" and "C:\rms" both give "C:\rms\lsapiw32.dll".
            if (absoluteLibraryPathForPc.endsWith(File.separator)) {
                currentClientLibrary = absoluteLibraryPathForPc + PC_CLIENTLIBRARY;
                currentDecodLibrary = absoluteLibraryPathForPc + PC_DECODE_LIBRARY;
                currentInitLibrary = absoluteLibraryPathForPc + PC_INIT_LIBRARY;

            } else {
                currentClientLibrary = absoluteLibraryPathForPc + File.separator + PC_CLIENTLIBRARY;
                currentDecodLibrary = absoluteLibraryPathForPc + File.separator + PC_DECODE_LIBRARY;
                currentInitLibrary = absoluteLibraryPathForPc + File.separator + PC_INIT_LIBRARY;
            }

        } else {
            // With no resolved folder, the bare file names are stored with no path.
            currentClientLibrary = PC_CLIENTLIBRARY;
            currentDecodLibrary = PC_DECODE_LIBRARY;
            currentInitLibrary = PC_INIT_LIBRARY;
        }
    }

    /**
     * Sets the architecture and library for MAC
     */
    private void setLibrariesForMac() {

        if (absoluteLibraryPathForMac != null && absoluteLibraryPathForMac.length() > 0) {

            // The test uses File.separator but the join uses "/"; both are "/" on Mac. Example:
            // "./" gives "./liblssrv.dylib".
            if (absoluteLibraryPathForMac.endsWith(File.separator)) {
                currentClientLibrary = absoluteLibraryPathForMac + OS_CLIENTLIBRARY;
                currentInitLibrary = absoluteLibraryPathForMac + OS_INIT_LIBRARY;
                currentDecodLibrary = absoluteLibraryPathForMac + OS_DECODE_LIBRARY;

            } else {
                currentClientLibrary = absoluteLibraryPathForMac + "/" + OS_CLIENTLIBRARY;
                currentInitLibrary = absoluteLibraryPathForMac + "/" + OS_INIT_LIBRARY;
                currentDecodLibrary = absoluteLibraryPathForMac + "/" + OS_DECODE_LIBRARY;
            }

        } else {
            currentClientLibrary = OS_CLIENTLIBRARY;
            currentInitLibrary = OS_INIT_LIBRARY;
            currentDecodLibrary = OS_DECODE_LIBRARY;
        }
    }

    /**
     * Populates the properties with the decoding, client and initialization library names.
     */
    private void populateProperties() {

        properties.setProperty(DECODE_LIBRARY_KEY, currentDecodLibrary);
        properties.setProperty(CLIENT_LIBRARY_KEY, currentClientLibrary);
        properties.setProperty(INIT_LIBRARY_KEY, currentInitLibrary);
    }

    
    /**
     * Gets the singleton instance SfntProperties synchronized
     * @return the SfntProperties instance object
     */
    public static synchronized SfntProperties createSfntProperties() {
        // Synchronized on the class, so concurrent first calls build only one instance.
        if (instance == null) {
            instance = new SfntProperties();
        }

        return instance;
    }

    /**
     * returns the Properties with the Decoding, Client and Initialization keys-values
     * @return the Properties instance
     */
    public Properties getProperties() {
        // The internal object itself is returned; a change by one caller is seen by all users of
        // the singleton.
        return this.properties;
    }
}
