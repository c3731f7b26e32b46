package com.ti.et.sda.license.model;

import java.util.Calendar;
import java.util.Date;

/**
 * POJO which represents a SDA license 
 */
public abstract class SDALicense {
  /** True for a companion license, false otherwise */
  protected boolean companion = false;
  /** True if it is a floating/concurrent license, false otherwise */
  protected boolean concurrent = false;
  /** True if it is a permanent license, false otherwise */
  protected boolean permanent = false;
  /** True if it is a single seat license, false otherwise */
  protected boolean singleSeat = false;
  /** True it is a subscription-based license, false otherwise */
  protected boolean subscription = false;
  /** True if it is a trial license, false otherwise */
  protected boolean trial = false;
  /** True if it is a volume license, false otherwise */
  protected boolean volume = false;
  /** Flag that indicates whether the license is borrowed */
  protected boolean borrowed = false;
  /** Flag that indicates whether the license is a grace license. */
  protected boolean grace = false;
  /** The device serial number for which the license was generated */
  protected String deviceNumber = null;
  /** The device version for that the license was generated */
  protected String deviceVersion = null;
  /** Trial length period in days (Trial only). */
  protected long trialPeriod = 0;
  /** Name of the license server. */
  protected String server = null;
  /**
   * The only flag that defaults to true, so a new license counts as active until setActive(false)
   * is called.
   */
  protected boolean active = true;

  
  /**
   * Private, so subclasses reach it only through the final accessors. Null means no expiry:
   * isExpired, isExpiring and isSubscription then return false, and getExpirationDays returns 0.
   */
  private Date expirationDate = null;
  
  /**
   * Protected empty constructor
   */
  protected SDALicense(){}
  
  /**
   * Set device serial number
   * @param deviceNumber: String representing the device serial number
   */
  public void setDeviceNumber(String deviceNumber){
    this.deviceNumber = deviceNumber;
  }

  /**
   * Get device serial number
   * @return String representing the device serial number
   */
  public String getDeviceNumber(){
    return this.deviceNumber;
  }

  /**
   * Set device version
   * @param deviceVersion: String representing the device version
   */
  public void setDeviceVersion(String  deviceVersion){
    this.deviceVersion = deviceVersion;
  }

  /**
   * Set the borrowed flag for the current license
   * @param borrowed: True if it's a borrowed license, false otherwise
   */
  public void setBorrowedLicense(boolean borrowed){
    this.borrowed = borrowed;
  }

  /**
   * Set the permanent flag for the current license
   * @param permanent: True if it's a permanent license, false otherwise
   */
  public void setPermanent(boolean permanent){
    this.permanent = permanent;
  }

  
  /**
   * Get device version
   * @return String representing the device version
   */
  public String getDeviceVersion(){
    return this.deviceVersion;
  }

  /**
   * Set license server name
   * @param server: String representing the server name where the licensing system is running
   */
  public void setLicenseServer(String server) {
    this.server = server;
  }
  
  /**
   * Get license server name
   * @return String representing the server name where the licensing system is running
   */
  public String getLicenseServer() {
    return this.server;
  }
  
  /**
   * Set license expiration date
   * @param expirationDate: Expiration date of the current license
   */
  public final void setExpirationDate(Date expirationDate){
    // Keeps the caller's Date reference. Mutating that object later moves this license's expiry.
    this.expirationDate = expirationDate;
  }

  /**
   * Get license expiration date
   * @return Expiration date of the current license
   */
  public final Date getExpirationDate(){
    return this.expirationDate;
  }
  
  /**
   * Get license expiration days from current day
   * @return Number of whole days until expiration, 0 if none or already expired
   */
  public final int getExpirationDays()
  {
	  int expirationDays = 0;
	  
	  Date currentdate = new Date();
	  if (null != expirationDate)
	  {
		  // At or past the expiry instant the result is 0, so this method never returns a negative
		  // count.
		  if (!currentdate.before(expirationDate))
		  {
			  return 0;
		  }
		  
		  // The millisecond gap is divided by 86,400,000 in floating point and truncated. For
		  // example, 36 hours left gives 1, and 23 hours gives 0.
		  expirationDays = (int) ((expirationDate.getTime() - currentdate.getTime()) / 24.0 / 60.0/60.0/1000.0);
		  return expirationDays;
	  }
	  else
	  {
		  return 0;
	  }
  }
  
  
  /**
   * Set the trial length period in days
   * @param trialPeriod: Length period in days
   */
  public void setTrialPeriod(long trialPeriod) {
    this.trialPeriod = trialPeriod;
  }
   
  /**
   * Get the trial length period in days
   * @return Length period in days
   */
  public long getTrialPeriod() {
    return this.trialPeriod;
  }
  
  /**
   * Is companion license
   * @return Returns true if it's a companion license, false otherwise
   */
  public boolean isCompanion(){
    return this.companion;
  }
  
  /**
   * Is concurrent
   * @return Returns true if it's a concurrent license, false other wise
   */
  public boolean isConcurrent(){
    return this.concurrent;
  }
  
  /**
   * Is license borrowed
   * @return Returns true if the license is borrowed, false otherwise
   */
  public boolean isBorrowed(){
    return this.borrowed;
  }
  
  /**
   * Is license expired
   * @return Returns true if the license is expired, false otherwise
   */
  public final boolean isExpired(){
    boolean expired = false;
    // Uses a strict before, so at the exact expiry instant the license is not yet expired. A null
    // date never counts as expired.
    if ( (this.expirationDate != null) &&
         (this.expirationDate.before(new Date()) == true) ){
      expired = true;
    }
    return expired;
  }

  /**
   * Is license expiring
   * @return Returns true if the license is expiring withing the exposed number of days, false otherwise
   */
  public final boolean isExpiring(int days){
    boolean expiring = false;
    Date currentDate = new Date();
    // Only expiry dates strictly in the future can be expiring. An already expired license returns
    // false.
    if ( (this.expirationDate != null) && 
    	 (currentDate.before(this.expirationDate) == true) ){
      Calendar expirationCalendar = Calendar.getInstance();
      // Truncates the expiry to midnight of its day in the default time zone before shifting. This
      // makes the window depend on calendar days, not on the expiry time of day.
      expirationCalendar.setTime(expirationDate);
      expirationCalendar.set(Calendar.HOUR_OF_DAY,0);
      expirationCalendar.set(Calendar.MINUTE,0);
      expirationCalendar.set(Calendar.SECOND,0);
      expirationCalendar.set(Calendar.HOUR_OF_DAY,0);
      expirationCalendar.set(Calendar.MILLISECOND,0);
      // Any nonzero days moves the date back by its magnitude, so 3 and -3 act alike. With expiry
      // at noon on the 10th and days 3, the threshold is midnight on the 7th, and from then on the
      // result is true. With days 0 the threshold is midnight on the expiry day itself.
      expirationCalendar.add(Calendar.DATE, (days > 0) ? -days : days );
      if ( expirationCalendar.getTime().before(currentDate) == true ) {
        expiring = true;
      }
    }
    return expiring;
  }
  
  /**
   * Is license Permanent
   * @return Returns true if it's a permanent license, false otherwise
   */
  public boolean isPermanent(){
    return this.permanent;
  }

  /**
   * Is license subscription
   * @return Returns true if it's a subscription license, false otherwise
   */
  public final boolean isSubscription(){
    // Derived only from the expiry date and the borrowed flag. A borrowed license with a date is
    // not a subscription.
    return (this.expirationDate != null && !borrowed);
  }
  
  /**
   * Is trial license
   * @return Returns true if it's a trial license, false otherwise
   */
  public boolean isTrial() {
    return this.trial;
  }

  /**
   * Is volume license
   * @return Returns true if it's a volume license, false otherwise
   */
  public boolean isVolume() {
    return this.volume;
  }
  
  /**
   * Is single seat license
   * @return Returns true if it's a single seat license, false otherwise
   */
  public boolean isSingleSeat() {
    return this.singleSeat;
  }
  
  /**
   * Sets the subscription on or off
   * @param subscription: True to enable subscription mode, false otherwise
   */
  public void setSubscription(boolean subscription){
	this.subscription = subscription;
  }  
  
  /**
   * Is grace license
   * @return Returns true if it's a grace license, false otherwise
   */
  public boolean isGrace() {
    return this.grace;
  }

  public boolean isActive() {
    return this.active;
  }
  
  public void setActive(boolean active) {
    this.active = active;
  }
  
}
