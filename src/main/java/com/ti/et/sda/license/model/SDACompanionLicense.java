/*
 * The constructor sets the inherited companion flag, so isCompanion() reports true. The overrides
 * read and write the inherited protected deviceNumber and deviceVersion fields directly.
 */
package com.ti.et.sda.license.model;

/**
 * POJO which represents a companion SDA license 
 */
public final class SDACompanionLicense extends SDASingleLicense {
  public SDACompanionLicense(){
    this.companion = true;
  }
  
  @Override
  public void setDeviceNumber(String deviceNumber) {
    this.deviceNumber = deviceNumber;
  }

  @Override
  public String getDeviceNumber() {
    return this.deviceNumber;
  }

  @Override
  public void setDeviceVersion(String deviceVersion) {
    this.deviceVersion = deviceVersion;
  }

  @Override
  public String getDeviceVersion() {
    return this.deviceVersion;
  }
}
