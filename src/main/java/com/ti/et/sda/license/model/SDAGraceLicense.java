package com.ti.et.sda.license.model;

/**
 * POJO which represents a grace SDA license
 */
public final class SDAGraceLicense extends SDARemoteLicense {
  public SDAGraceLicense() {
    this.grace = true;
  }
}
