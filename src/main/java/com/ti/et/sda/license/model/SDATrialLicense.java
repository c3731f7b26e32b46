/*
 * The constructor sets the inherited trial flag, so isTrial() reports true. trialPeriod starts at
 * 0 until setTrialPeriod stores a length in days.
 */
package com.ti.et.sda.license.model;

/**
 * POJO which represents a trial SDA license 
 */
public final class SDATrialLicense extends SDASingleLicense {
  public SDATrialLicense(){
    this.trial = true;
  }

  @Override
  public void setTrialPeriod(long trialPeriod) {
    this.trialPeriod = trialPeriod;
  }
  
  @Override
  public long getTrialPeriod() {
    return this.trialPeriod;
  }  
}
