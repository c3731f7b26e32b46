package com.ti.et.sda.license;

import java.util.Date;

/**
 * Static facade over one LicenseHandler. Every method except isLicenseCheckEnabled delegates to
 * the handler, including getLicenseDescription through isInitialized. init must therefore run
 * first, or those calls throw NullPointerException.
 */
public class LicenseAPI {
    // Instance of the platform specific implementation of the license handler
    public static LicenseHandler handler;
    
    // Private constructor (can't be instantiated)
    private LicenseAPI(){}
    
    /**
     * Initializes the platform specific license handler 
     * @param handler: Platform specific implementation of the license handler
     */
    public static void init( LicenseHandler handler ){
      // Overwrites any handler installed earlier, and null is accepted. With null, every later
      // delegating call throws.
      LicenseAPI.handler = handler;
    }
    
    /**
     * Returns the number of days left on the license
     * @return The number of days left on the license
     */
    public static long getLicenseRemainingDays() {
        return handler.getLicenseRemainingDays();
    }

    /**
     * Returns whether the license is writeable
     * @return Returns true if writable, false otherwise
     */
    public static boolean isLicenseWriteable(){
        return handler.isLicenseWriteable();
    }

    /**
     * Returns whether this is a trial license
     * @return Returns true if it's a trial license, false otherwise
     */
    public static boolean isTrialLicense() {
        return handler.isTrialLicense();
    }

    /**
     * Returns whether this is a companion license
     * @return Returns true if it's a companion license, false otherwise
     */
    public static boolean isCompanionLicense() {
        return handler.isCompanionLicense();
    }

    /**
     * Returns whether this is a grace license
     * @return Returns true if it's a grace license, false otherwise
     */
    public static boolean isGraceLicense() {
        return handler.isGraceLicense();
    }

    /**
     * Returns whether this is a concurrent license
     * @return Returns true if it's a concurrent license, false otherwise
     */
    public static boolean isConcurrentLicense() {
        return handler.isConcurrentLicense();
    }

    /**
     * Returns the license number
     * @return The license number
     */
    public static String getLicenseNumber() {
        return handler.getLicenseNumber();
    }

    /**
     * Returns whether this is a perpetual license
     * @return Returns true if it's a perpetual license, false otherwise
     */
    public static boolean isPerpetualLicense() {
        return handler.isPerpetualLicense();
    }

    /**
     * Returns whether this is a subscription license 
     * @return Returns true if it's a subscription license, false otherwise
     */
    public static boolean isSubscriptionLicense() {
        return handler.isSubscriptionLicense();
    }

    /**
     * Initializes the license system
     * @return True if the license system was initialized, false otherwise
     */
    public static boolean initializeLicense() {
        return handler.initializeLicense();
    }

    /**
     *  Shuts down the license system
     */
    public static void shutdownLicense() {
        handler.shutdownLicense();
    }

    /**
     *  Loads the current license
     */
    public static void loadLicense() {
        handler.loadLicense();
    }

    /**
     * Returns whether this is a borrowed license
     * @return Returns true if it's a borrow, false otherwise
     */
    public static boolean isBorrowLicense() {
        return handler.isBorrowLicense();
    }

    /**
     * Returns the string containing the array of locking codes separated by semicolons
     * @param includeLptEnable If true, the LPT port is included in the locking codes
     * @return String representing the array of available locking codes
     */
    public static String getLockingCodeString(boolean includeLptEnable){
        return handler.getLockingCodeString(includeLptEnable);
    }    

    /**
     * Adds the given license to the local license file
     * @param newLicense: new license string to be added 
     * @return True if the new license was added successfully, false otherwise 
     */
    public static boolean addLicenseToFile(String newLicense) {
    	return handler.addLicenseToFile(newLicense);
    }

    /**
     * Releases the current license
     */
    public static void releaseLicense() {
        handler.releaseLicense();
    }

    /**
     * Returns whether the current subscription license is expiring within the specified number of days
     * @param days: Maximum number of days to check
     * @return Returns true it's a subscription license expiring withing the exposed number of days, false otherwise
     */
    public static boolean isSubscriptionLicenseExpiring(int days){
        return handler.isSubscriptionLicenseExpiring(days);
    }

    /**
     * Returns true if the license is active
     * @return True if the license is active, false otherwise
     */
    public static boolean isActiveLicense() {
        return handler.isActiveLicense();
    }

    public static Date getExpirationDate() {
        return handler.getExpirationDate();
    }

    public static boolean isExpired() {
        return handler.isExpired();
    }

    public static boolean isRunningOnVM() {
        return handler.isRunningOnVM();
    }

    public static boolean isInitialized() {
        return handler.isInitialized();
    }

    /**
     * Checks if license check is enabled (always disabled)
     * @return Always false
     */
    public static boolean isLicenseCheckEnabled(){
        // Constant result that never consults the handler, so it stays false whichever handler
        // init installed.
        return false;
    }

    /**
     * Returns whether the license handler is connected to the server
     * @return True if the license handler is connected to the server, false otherwise
     */
    public static boolean isConnectedToServer() {
        return handler.isConnectedToServer();
    }
    
    /**
     * Returns whether the current license supports Chinese LPL
     * @return True it's a Chinese license, false otherwise
     */
    public static boolean isChineseLicense(){
        return handler.isChineseLicense();
    }

	public static boolean isVolumeLicense() {
		// The handler names this hasVolumeLicense; only the is/has prefix differs between the two
		// layers.
		return handler.hasVolumeLicense();
	}

	public static boolean isSingleLicense() {
		// Forwards to hasSingleLicense on the handler, with the same is/has renaming as
		// isVolumeLicense.
		return handler.hasSingleLicense();
	}
	
	public static boolean hasMacAddress(){
		return handler.hasMacAddress();
	}
	
	public static int getLicenseHandle() {
	    return handler.getLicenseHandle();
	}
    
    /**
     * Builds a label from words that each end in a space, so the fixed "license" suffix joins
     * cleanly, for example "Virtual Machine Concurrent Subscription license". When isInitialized
     * is false, the result is just "license" and no other flag is queried.
     */
    public static String getLicenseDescription(){
        StringBuilder description = new StringBuilder("");
        if ( LicenseAPI.isInitialized() == true ){
            // The VM and concurrent words are independent prefixes, and either or both can appear.
            if ( LicenseAPI.isRunningOnVM() == true ){
                description.append("Virtual Machine ");
            }
            if (LicenseAPI.isConcurrentLicense() == true){
                description.append("Concurrent ");
            }
            // At most one type word is added. Subscription wins over perpetual, perpetual over
            // grace, and grace over trial. With MockLicense, which reports subscription, perpetual
            // and trial all true, the result is "Subscription license".
            if (LicenseAPI.isSubscriptionLicense() == true){
                description.append("Subscription ");
            } else if (LicenseAPI.isPerpetualLicense() == true){
                description.append("Perpetual ");
            } else if (LicenseAPI.isGraceLicense() == true) {
                description.append("Grace ");
            } else if (LicenseAPI.isTrialLicense() == true) {
                description.append("Trial ");
            }
        }
        description.append("license");
        return description.toString();
    }
    
}
