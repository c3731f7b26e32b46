/*
 * Listener that keeps only the latest activation result for later reading through getEvent;
 * validation notifications are ignored and no parent window is supplied.
 */
package com.ti.et.sda;

import com.ti.et.sda.activation.ActivationListener;
import com.ti.et.sda.activation.ActivationResultEvent;
import com.ti.et.sda.sfnt.SDAValidationEvent;

public class Application implements ActivationListener {

  private ActivationResultEvent event = null;

  @Override
  public void validationPerformed(final SDAValidationEvent event) {
  }

  @Override
  public void validateLicenseResult(final ActivationResultEvent event) {
    // Replaces any earlier result; getEvent stays null until this is first called.
    this.event = event;
  }

  /**
   * @return the event
   */
  public ActivationResultEvent getEvent() {
    return this.event;
  }

  @Override
  public SDAParentWindow getParentWindow() {
    return null;
  }

}
