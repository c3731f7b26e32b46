/*
 * The constructor marks the license as concurrent. Setting borrowed to true also makes the
 * inherited isSubscription() return false, even when an expiration date is present.
 */
package com.ti.et.sda.license.model;

/**
 * POJO which represents a concurrent SDA license 
 */
public final class SDAConcurrentLicense extends SDARemoteLicense{
  public SDAConcurrentLicense(){
    this.concurrent = true;
  }
  
  @Override
  public void setBorrowedLicense(boolean borrowed) {
    this.borrowed = borrowed;
  }
  
  @Override
  public void setLicenseServer(String server) {
    this.server = server;
  }
  
  @Override
  public String getLicenseServer() {
    return this.server;
  }
  
}
