package com.ti.et.sda.license.model;

/**
 * POJO which represents a single seat SDA license
 */
public class SDASingleLicense extends SDALocalLicense {
  public SDASingleLicense() {
    this.singleSeat = true;
  }
}
