package com.ti.et.sda.sfnt;

import java.util.EventListener;

/**
 * Told by the heartbeat when a held license could not be revalidated.
 */
public interface SDAValidationListener extends EventListener {

  public void validationPerformed(SDAValidationEvent event);
}
