/*
 * Loads the native slas-admin library once, when the class is first initialized, and exposes three
 * native static entry points into it. Loading tries java.library.path first, then the directory
 * holding this class's code source. If both fail the process exits with status 1, so the natives
 * are never reached without a loaded library.
 */
package com.ti.et.sda.activation;

import com.ti.et.utils.TILogger;

import java.io.File;
import java.io.UnsupportedEncodingException;
import java.net.URL;
import java.net.URLDecoder;
import java.security.CodeSource;

/**
 * Java interface to S.L.A.S. functionality. S.L.A.S. is implemented in C++.
 */
public class ActivationJNI {

  static {

    final String LIB_NAME = "slas-admin";

    try {
      System.loadLibrary(LIB_NAME);
      TILogger.logInfo(ActivationJNI.class.getName(), LIB_NAME + " library successfully loaded");
    } catch (final UnsatisfiedLinkError e) {

      // Converts the bare name to the platform file name, for example libslas-admin.so on Linux or
      // slas-admin.dll on Windows, so it can be joined to a directory.
      final String libNameLoc = System.mapLibraryName(LIB_NAME);
      TILogger.logError(
          ActivationJNI.class.getSimpleName(),
          "Failed to load library " + libNameLoc + " using java.library.path of '"
              + System.getProperty("java.library.path") + "' message=" + e.getMessage());

      // Fall back to the directory that contains this class's code source
      final CodeSource codeSource = ActivationJNI.class.getProtectionDomain().getCodeSource();
      final URL location = codeSource.getLocation();
      try {
        // The code source URL is percent-decoded so that a path containing %20 becomes a real
        // space. The parent of the jar or class directory becomes the search folder.
        final File libPath = new File(URLDecoder.decode(location.getFile(), "UTF-8")).getParentFile();
        final File libFile = new File(libPath, libNameLoc);
        final String libAbsLoc = libFile.getAbsolutePath();
        TILogger.logInfo(ActivationJNI.class.getSimpleName(), "attempting to load " + LIB_NAME + " library from "
            + libAbsLoc);

        try {
          System.load(libAbsLoc);
          TILogger.logInfo(ActivationJNI.class.getSimpleName(), "successfully loaded " + LIB_NAME + " library");
        } catch (final UnsatisfiedLinkError ex) {
          TILogger.logError(ActivationJNI.class.getSimpleName(),
              "Failed to load library from absolute path " + libAbsLoc, ex);
          System.exit(1);
        }
      } catch (final UnsupportedEncodingException ex) {
        TILogger.logError(ActivationJNI.class.getSimpleName(), "Failed to convert code source to file path", ex);
        System.exit(1);
      }
    }

  }

  public native static void initS();

  public native static void doInventory(String jarDir);

  public native static String getLicenseData(String sName);
}
