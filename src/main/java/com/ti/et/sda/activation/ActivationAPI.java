package com.ti.et.sda.activation;

import java.io.File;

/**
 * Static facade over a single ActivationHandler. Until init is called, or after init(null),
 * queries return false, null, an empty string or "##" instead of throwing, and setters do nothing.
 */
public class ActivationAPI {

  /**
   * Flag showing if activator is launched from application or separately
   */
  private static boolean activatorLaunchedFromApp = false;
  private static ActivationHandler activationHandler = null;

  /**
   * Replaces any previously installed handler. There is one handler for the whole JVM, shared by
   * every caller of this class.
   */
  public static void init(final ActivationHandler activationHandler) {
    ActivationAPI.activationHandler = activationHandler;
  }

  public static boolean isInternetEnabled() {
    if (ActivationAPI.activationHandler != null) {
      return ActivationAPI.activationHandler.isInternetEnabled();
    } else {
      return false;
    }
  }

  /**
   * Method to check if the licensing web service is available or not.
   * 
   * @return boolean stating Web Service availability
   */
  public static boolean isWebServiceEnabled() {
    if (ActivationAPI.activationHandler != null) {
      return ActivationAPI.activationHandler.isWebServiceEnabled();
    } else {
      return false;
    }
  }

  /**
   * Method to check if the online registration is available or not.
   * 
   * @return boolean stating registration availability
   */
  public static boolean isRegistrationAvailable() {
    if (ActivationAPI.activationHandler != null) {
      return ActivationAPI.activationHandler.isRegistrationAvailable();
    } else {
      return false;
    }
  }

  public static boolean doActivation() {
    if (ActivationAPI.activationHandler != null) {
      return ActivationAPI.activationHandler.doActivation();
    } else {
      return false;
    }
  }

  public static boolean doSilentActivation() {
    if (ActivationAPI.activationHandler != null) {
      return ActivationAPI.activationHandler.doSilentActivation();
    } else {
      return false;
    }

  }

  public static void setLicenseNumber(final String licenseNumber) {
    if (ActivationAPI.activationHandler != null) {
      ActivationAPI.activationHandler.setLicenseNumber(licenseNumber);
    }
  }

  public static boolean isLicenseNumerValid(final String licenseNumber) {
    if (ActivationAPI.activationHandler != null) {
      return ActivationAPI.activationHandler.isLicenseNumerValid(licenseNumber);
    } else {
      return false;
    }
  }

  public static String pIDToStringCode(final int nProductID) {
    if (ActivationAPI.activationHandler != null) {
      return ActivationAPI.activationHandler.pIDToStringCode(nProductID);
    }
    return "##"; // mark invalid value
  }

  /**
   * Returns an empty string, not null, when no handler is installed. With a handler, its return
   * value is passed through unchanged.
   */
  public static String getLicenseData(final String sName) {
    String data = "";

    if (ActivationAPI.activationHandler != null) {
      data = ActivationAPI.activationHandler.getLicenseData(sName);
    }

    return data;

  }

  /**
   * Method to check if MAL is enabled or not.
   * 
   * @return boolean stating Versioning option
   */
  public static boolean isMALEnabled() {
    if (ActivationAPI.activationHandler != null) {
      return ActivationAPI.activationHandler.isMALEnabled();
    } else {
      return false;
    }
  }

  /**
   * Unlike getLicenseData, this returns null when no handler is installed, so callers must check
   * for null.
   */
  public static String getLicenseNumber() {
    if (ActivationAPI.activationHandler != null) {
      return ActivationAPI.activationHandler.getLicenseNumber();
    } else {
      return null;
    }
  }

  /**
   * Save the web form file contents
   * 
   * @return flag showing if file stored correctly
   */
  public static boolean saveWebFormFile(final File outputFile) {
    if (ActivationAPI.activationHandler != null) {
      return ActivationAPI.activationHandler.saveWebFormFile(outputFile);
    } else {
      return false;
    }

  }

  /**
   * Reads from a web file.
   * 
   * @param file
   *          to be read
   * @return flag showing if file read correctly
   */
  public static boolean readFromWebFile(final File file) {
    if (ActivationAPI.activationHandler != null) {
      return ActivationAPI.activationHandler.readFromWebFile(file);
    } else {
      return false;
    }
  }

  /**
   * Installs the license from a web file.
   * 
   * @param webServerFile
   *          the file to be installed
   * @return a flag showing if the installation worked
   */
  public static boolean installLicenseFromWebFile(final File webServerFile) {
    if (ActivationAPI.activationHandler != null) {
      return ActivationAPI.activationHandler.installLicenseFromWebFile(webServerFile);
    } else {
      return false;
    }
  }

  public static boolean validateWebPortalFileContents(final File file) {
    if (ActivationAPI.activationHandler != null) {
      return ActivationAPI.activationHandler.validateWebPortalFileContents(file);
    } else {
      return false;
    }
  }

  /**
   * This flag is held here and not by the handler, so it keeps its value across init calls.
   */
  public static boolean isActivatorLaunchedFromApp() {
    return ActivationAPI.activatorLaunchedFromApp;
  }

  public static void setActivatorLaunchedFromApp(final boolean activatorLaunched) {
    ActivationAPI.activatorLaunchedFromApp = activatorLaunched;
  }

  /**
   * Always returns false; the handler's own isConcurrentActivation is not consulted here.
   */
  public static boolean isConcurrentActivation() {
      return false;
  }

  public static void setContinuingTrial(final boolean value) {
    if (ActivationAPI.activationHandler != null) {
      ActivationAPI.activationHandler.setContinuingTrial(value);
    }
  }

  public static boolean isContinuingTrial() {
    if (ActivationAPI.activationHandler != null) {
      return ActivationAPI.activationHandler.isContinuingTrial();
    } else {
      return false;
    }
  }
}
