package com.ti.et.sda.activation;

import com.ti.et.sda.SDAParentWindow;
import com.ti.et.sda.sfnt.SDAValidationListener;

/**
 * Implemented by the calling application to receive activation and license results.
 */
public interface ActivationListener extends SDAValidationListener {

  public void validateLicenseResult(ActivationResultEvent event);

  public SDAParentWindow getParentWindow();
}
