/*
 * Contract for the component that performs license activation. ActivationAPI forwards its static
 * calls to one registered instance and returns fallback values (false, null, an empty string or
 * "##") when none is registered.
 */
package com.ti.et.sda.activation;

import java.io.File;

public interface ActivationHandler {

  public boolean isInternetEnabled();

  public boolean isWebServiceEnabled();

  public boolean isRegistrationAvailable();

  public boolean doActivation();

  public boolean doSilentActivation();

  public void setContinuingTrial(boolean value);

  public boolean isContinuingTrial();

  boolean validateWebPortalFileContents(final File file);

  /**
   * ActivationAPI does not forward this query; its own isConcurrentActivation returns false.
   */
  public boolean isConcurrentActivation();

  public void setConcurrentActivation(final boolean value);

  public void setLicenseNumber(final String licenseNumber);

  public String getLicenseNumber();

  public boolean isLicenseNumerValid(final String licenseNumber);

  public boolean isMALEnabled();

  public boolean isCompanionActivation();

  public void setCompanionActivation(boolean value);

  public String getHandheldId();

  public void setHandheldId(String value);

  public String getHandheldOS();

  public void setHandheldOS(String value);

  public String getLicenseData(String sName);

  public boolean saveWebFormFile(File outputFile);

  public boolean readFromWebFile(final File file);

  public boolean installLicenseFromWebFile(File webServerFile);

  /**
   * ActivationAPI returns "##" in place of this result when no handler is registered.
   */
  public String pIDToStringCode(final int nProductID);

}
