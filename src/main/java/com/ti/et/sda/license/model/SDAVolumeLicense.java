package com.ti.et.sda.license.model;

/**
 * POJO which represents a volume SDA license
 */
public final class SDAVolumeLicense extends SDALocalLicense {
  public SDAVolumeLicense() {
    this.volume = true;
  }
}
