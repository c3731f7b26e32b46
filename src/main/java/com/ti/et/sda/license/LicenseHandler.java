package com.ti.et.sda.license;

import java.util.Date;

/**
 * Contract for the platform implementation that LicenseAPI.init installs. LicenseAPI forwards each
 * call to that single instance. getLicenseDescription reads isInitialized, isRunningOnVM,
 * isConcurrentLicense and the subscription, perpetual, grace and trial checks, in that order of
 * precedence.
 */
public interface LicenseHandler {

    /**
     * Returns the number of days left on the license
     * @return The number of days left on the license
     */
    public long getLicenseRemainingDays();

    /**
     * Returns whether the license is writeable
     * @return Returns true if writable, false otherwise
     */
    public boolean isLicenseWriteable();

    /**
     * Returns whether this is a trial license
     * @return Returns true if it's a trial license, false otherwise
     */
    public boolean isTrialLicense();

    /**
     * Returns whether this is a concurrent license
     * @return Returns true if it's a concurrent license, false otherwise
     */
    public boolean isConcurrentLicense();

    /**
     * Returns whether this is a grace license
     * @return Returns true if it's a grace license, false otherwise
     */
    public boolean isGraceLicense();

    /**
     * Returns whether this is a companion license
     * @return Returns true if it's a companion license, false otherwise
     */
    public boolean isCompanionLicense();

    /**
     * Returns the license number
     * @return The license number
     */
    public String getLicenseNumber();

    /**
     * Returns whether this is a subscription license 
     * @return Returns true if it's a subscription license, false otherwise
     */
    public boolean isSubscriptionLicense();

    /**
     * Returns whether this is a perpetual license
     * @return Returns true if it's a perpetual license, false otherwise
     */
    public boolean isPerpetualLicense();

    /**
     * Returns whether this is a borrowed license
     * @return Returns true if it's a borrow, false otherwise
     */
    public boolean isBorrowLicense();

    /**
     * Initializes the license system
     * @return True if the license system was initialized, false otherwise
     */
    public boolean initializeLicense();

    /**
     *  Shuts down the license system
     */
    public void shutdownLicense();

    /**
     *  Loads the current license
     */
    public void loadLicense();

    /**
     * Returns the string containing the array of locking codes separated by semicolons
     * @param includeLptEnable If true, the LPT port is included in the locking codes
     * @return String representing the array of available locking codes
     */
    public String getLockingCodeString( boolean includeLptEnable );    

    /**
     * Whether a MAC address is available
     * @return True if a MAC address is available on the local computer, false otherwise
     */
    public boolean hasMacAddress();
    
    /**
     * Adds the given license to the local license file
     * @param newLicense: new license string to be added 
     * @return True if the new license was added successfully, false otherwise 
     */
    public boolean addLicenseToFile(String newLicense);

    /**
     * Releases the current license
     */
    public void releaseLicense();

    /**
     * Returns whether the current subscription license is expiring within the specified number of days
     * @param days: Maximum number of days to check
     * @return Returns true it's a subscription license expiring withing the exposed number of days, false otherwise
     */
    public boolean isSubscriptionLicenseExpiring(int days);

    /**
     * Returns true if the license is active
     * @return True if the license is active, false otherwise
     */
    public boolean isActiveLicense();

    public Date getExpirationDate();

    public boolean isExpired();

    /**
     * Decides whether LicenseAPI.getLicenseDescription starts with "Virtual Machine ".
     */
    public boolean isRunningOnVM();

    /**
     * Checked first by LicenseAPI.getLicenseDescription. When it is false, no other license flag
     * is read there.
     */
    public boolean isInitialized();

    /**
     * Returns whether the license handler is connected to the server
     * @return True if the license handler is connected to the server, false otherwise
     */
    public boolean isConnectedToServer();
    
    /**
     * Returns whether the current license supports Chinese LPL
     * @return True it's a Chinese license, false otherwise
     */
    public boolean isChineseLicense();

	/**
	 * Reached through LicenseAPI.isVolumeLicense, which renames has to is.
	 */
	public boolean hasVolumeLicense();

	/**
	 * Reached through LicenseAPI.isSingleLicense, which renames has to is.
	 */
	public boolean hasSingleLicense();
	
	/**
	 * Passed through unchanged by LicenseAPI.getLicenseHandle. MockLicense returns 1.
	 */
	public int getLicenseHandle( );
	
}
