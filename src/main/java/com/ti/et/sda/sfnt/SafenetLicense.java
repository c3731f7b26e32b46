/*
 * Adapts an SDAVendor1Impl license manager to the LicenseHandler interface. loadLicense stores the
 * manager's SDALicense in license, and most queries read that field, logging an error and
 * returning false, zero or null while it is still null. When loading fails, some message codes
 * install placeholder licenses and pick the status sent to the listener. Other manager failures
 * are logged and passed to the listener as ActivationResultEvents instead of being thrown.
 * initialized turns true after the first loadLicense attempt, whether or not it succeeded.
 */
package com.ti.et.sda.sfnt;

import com.sfnt.rms.exception.LicenseEnforcementException;
import com.ti.et.sda.activation.ActivationException;
import com.ti.et.sda.activation.ActivationListener;
import com.ti.et.sda.activation.ActivationResultEvent;
import com.ti.et.sda.license.LicenseHandler;
import com.ti.et.sda.license.model.SDAEmptyLicense;
import com.ti.et.sda.license.model.SDALicense;
import com.ti.et.sda.license.model.SDASingleLicense;
import com.ti.et.sda.license.model.SDATrialLicense;
import com.ti.et.sda.product.ProductInfo;
import com.ti.et.sda.properties.SettingPreferences;
import com.ti.et.utils.TILogger;

import java.util.Date;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

public class SafenetLicense implements LicenseHandler {
	
	/**
	 * Set in the constructor for the product's feature name; every manager-based call below goes
	 * through it.
	 */
	SDALicenseMgr licenseManager;
	/**
	 * Null until loadLicense succeeds or a failure installs a placeholder; releaseLicense sets it
	 * back to null.
	 */
	SDALicense license;
	
	ActivationListener listener;
	/**
	 * volatile so that a value written by the thread running loadLicense is seen by other threads
	 * calling isInitialized.
	 */
	private volatile boolean initialized=false;
	
	public SafenetLicense (ActivationListener listener, RMSInitialization rmsInitialization) {
		this.listener = listener;
		this.licenseManager = new SDAVendor1Impl (ProductInfo.getFeatureName(), listener, rmsInitialization);
	}
	
	@Override
	public long getLicenseRemainingDays () {		
		// Returns the license's trial period value, or 0 with a logged error when no license is
		// loaded.
		long trialPeriod = 0;
		
		if (license != null) {
			trialPeriod = license.getTrialPeriod();
		} else {
			TILogger.logError(SafenetLicense.class.getSimpleName(), "License not initialized");
		}
		
		return trialPeriod;
	}
	
	@Override	
	public boolean isActiveLicense () {
		boolean active = false;
		
		if (license != null) {
			active = license.isActive();
		} else {
			TILogger.logError(SafenetLicense.class.getSimpleName(), "License not initialized");
		}
		
		return active;		
	}
	
	@Override
	public boolean isLicenseWriteable () {
		// On ActivationException the error is logged and its message code sent to the listener,
		// then false is returned.
		try {
			return licenseManager.isLicenseWriteable();			
		} catch (ActivationException e) {
			TILogger.logError(SafenetLicense.class.getSimpleName(), e.getError());
			listener.validateLicenseResult(new ActivationResultEvent(e.getMsgCode()));	
		}

		return false;
	}
	
	@Override
	public boolean isTrialLicense() {
		
		if (license != null) {
			return license.isTrial();
		} else {
			TILogger.logError(SafenetLicense.class.getSimpleName(), "License not initialized");
		}
		
		return false;
	}
	
	@Override
	public boolean isConcurrentLicense() {
		
		if (license != null) {
			return license.isConcurrent();
		} else {
			TILogger.logError(SafenetLicense.class.getSimpleName(), "License not initialized");
		}
		
    	return false;
	}
	
	@Override
    public String getLicenseNumber(){
		// Same format check as SDALicenseMgr.getSingleMigrationLicense, but a mismatch is logged
		// as a warning; only a matching string is returned, otherwise an empty one.
		String licenseNumber = "";
		try {
			String license = SettingPreferences.getInstance()
					.getSingleMigrationLicense();

			// check for a valid license string
			String pattern = "^(\\w{5}-){5}(\\w{6})$";
			Pattern r = Pattern.compile(pattern);
			Matcher m = r.matcher(license);

			// if we have a valid license and matched the regex, show it on
			// about
			if (m.find()) {
				licenseNumber = license;

			}
			else if (!license.isEmpty())
				TILogger.logWarning(SafenetLicense.class.getSimpleName(),"License Number found but it " +"doesn't match a valid serial number format");

		} catch (ActivationException ae) {
			TILogger.logError(SafenetLicense.class.getSimpleName(), "License not initialized");
		}

		return licenseNumber;
	}
	
	@Override
	public boolean isSubscriptionLicense() {
		
		if (license != null) {
			return license.isSubscription();
		} else {
			TILogger.logError(SafenetLicense.class.getSimpleName(), "License not initialized");
		}
		
		return false;
	}
	
	@Override  
	public boolean isGraceLicense() {
		
		if (license != null) {
			return license.isGrace();
		} else {
			TILogger.logError(SafenetLicense.class.getSimpleName(), "License not initialized");
		}
		
		return false;		
	}
	
	@Override
	public boolean isPerpetualLicense() {
		
		if (license != null) {
			return license.isPermanent();
		} else {
			TILogger.logError(SafenetLicense.class.getSimpleName(), "License not initialized");
		}
		
		return false;
	}

	@Override
	public boolean isCompanionLicense() {
		
		if (license != null) {
			return license.isCompanion();
		} else {
			TILogger.logError(SafenetLicense.class.getSimpleName(), "License not initialized");
		}
		
		return false;
	}

	@Override
    public boolean isBorrowLicense() {
        // Always false here, whatever license is loaded.
        return false;
    }
	
	@Override
	public boolean initializeLicense () {
		// True only when initialize finishes without an ActivationException; its int result is
		// ignored.
		try {
			licenseManager.initialize();
			return true;
		} catch (ActivationException e) {
			TILogger.logError(SafenetLicense.class.getSimpleName(), e.getError());
			listener.validateLicenseResult(new ActivationResultEvent(e.getMsgCode()));
		}

		return false;
	}
	
	@Override
	public void shutdownLicense () {
		try {
			licenseManager.shutdown();			
		} catch (ActivationException e) {
			TILogger.logError(SafenetLicense.class.getSimpleName(), e.getError());
			listener.validateLicenseResult(new ActivationResultEvent(e.getMsgCode()));	
		}	
	}
	
	/**
	 * On success the loaded license replaces the field. On failure the code checks run before the
	 * listener is told, so any placeholder license is already set when the listener reacts.
	 */
	@Override
	public void loadLicense () {
		try {
			this.license = licenseManager.loadLicense();
		} catch (ActivationException e) {

			// Flags for identifying exceptions that should be handled at Program Side
			boolean ignoreException = checkForExpiredTrialLicense(e);
			boolean maxSeatsException = checkForMaxSeats(e);
			boolean systemFailure = checkForSystemFailure(e);
			
			// an expired subscription gets a placeholder subscription license
			checkForExpiredSubscriptionLicense(e);

			TILogger.logError(SafenetLicense.class.getSimpleName(), e.getError());

			// Status starts as LICENSE_ERROR; c18 turns it into IGNORE, and c01 or c14 into
			// ACTIVATION_ERROR. For example, c14 installs an SDAEmptyLicense and reports
			// ACTIVATION_ERROR, while c02 installs a subscription placeholder and keeps
			// LICENSE_ERROR.
			ActivationResultEvent.StatusCode status = ActivationResultEvent.StatusCode.LICENSE_ERROR;

			if (ignoreException) {
				status = ActivationResultEvent.StatusCode.IGNORE;
			} else if (systemFailure || maxSeatsException) {
				status = ActivationResultEvent.StatusCode.ACTIVATION_ERROR;
			} 
			
			listener.validateLicenseResult(new ActivationResultEvent(e.getMsgCode(), status));	
                                                     
		} finally {
			// Set in finally so isInitialized turns true after the first attempt even when loading
			// failed.
			setInitialized(true);
		}
	}

	private boolean checkForSystemFailure(ActivationException e) {
		boolean systemFailure = false;
		// Message codes are compared ignoring case, so 'C01' also matches.
		if (e.getMsgCode().equalsIgnoreCase("c01")) {
			systemFailure = true;
		}
		return systemFailure;
	}

	private void checkForExpiredSubscriptionLicense(ActivationException e) {
		// Placeholder single-seat license marked active and subscription, with an expiration date
		// 100 ms after the 1970 epoch, far in the past.
		if (e.getMsgCode().equalsIgnoreCase("c02")) {
				license = new SDASingleLicense();
				license.setSubscription(true);
				license.setActive(true);
				license.setExpirationDate(new Date(100));
				
				}
		}				
	/**
	 * Delegates to the manager, and returns null rather than an empty string when there is no
	 * manager.
	 */
	protected String retrieveSerialNumberFromMALLicense( String filePath, String sProductNumber ){
		if (licenseManager != null) {
			return licenseManager.retrieveSerialNumberFromMALLicense(filePath, sProductNumber);
		} else {
			TILogger.logError(SafenetLicense.class.getSimpleName(), "License not initialized");
		}
		return null;
	}
	
	private boolean checkForExpiredTrialLicense(ActivationException e) {
		boolean ignoreException = false;
		if (e.getMsgCode().equalsIgnoreCase("c18")) {
			// Trial placeholder with a zero trial period, so getLicenseRemainingDays reports 0
			// after this failure.
			license = new SDATrialLicense();
			license.setTrialPeriod(0);
			ignoreException = true;			
		}
		return ignoreException;
	}
	
	/**
	 * With c14 an SDAEmptyLicense is installed, so later queries answer from it instead of logging
	 * a missing license.
	 */
	private boolean checkForMaxSeats(ActivationException e) {
		
		boolean maxSeatsException = false;
		if (e.getMsgCode().equalsIgnoreCase("c14")) {
			// create a dummy license
			license =  new SDAEmptyLicense();
			maxSeatsException = true;		
		}
		return maxSeatsException;
	}
    
	@Override
	public boolean isSubscriptionLicenseExpiring (int days) {
		
		if (license != null) {
			return license.isExpiring(days);
		} else {
			TILogger.logError(SafenetLicense.class.getSimpleName(), "License not initialized");
		}		
		
		return false;
	}
	
	@Override
	public Date getExpirationDate () {
		
		if (license != null) {
			return license.getExpirationDate();
		} else {
			TILogger.logError(SafenetLicense.class.getSimpleName(), "License not initialized");
		}		
		
		return null;		
	}

	@Override
	public boolean isExpired () {
		
		if (license != null) {
			return license.isExpired();
		} else {
			TILogger.logError(SafenetLicense.class.getSimpleName(), "License not initialized");
		}		
		
		return false;		
	}

	@Override
	public boolean hasSingleLicense() {
		if (license != null) {
			return license.isSingleSeat();
		} else {
			TILogger.logError(SafenetLicense.class.getSimpleName(), "License not initialized");
		}
		
		return false;
	}

	@Override
	public boolean hasVolumeLicense() {
		
		if (license != null) {
			return license.isVolume();
		} else {
			TILogger.logError(SafenetLicense.class.getSimpleName(), "License not initialized");
		}
		
		return false;
	}

	@Override
	public void releaseLicense () {
		try {
			licenseManager.releaseLicense();
			// Cleared only after a successful release; on failure the old license stays loaded.
			license = null;

		} catch (ActivationException e) {
			TILogger.logError(SafenetLicense.class.getSimpleName(), e.getError());
			listener.validateLicenseResult(new ActivationResultEvent(e.getMsgCode(), ActivationResultEvent.StatusCode.LICENSE_ERROR));	
		}		
	}
	
	@Override 
	public boolean addLicenseToFile(String licenseString) {
		// Preferences are saved only after addLicense succeeds, and true is returned only if both
		// steps complete.
		boolean result = false;
		try {
			licenseManager.addLicense(licenseString);
			SettingPreferences.getInstance().save();
			result = true;
		} catch (ActivationException e) {
			// This branch has no error code to map, so it reports A0.
			String statusCode = "A0";
			TILogger.logError(SafenetLicense.class.getSimpleName(), e.getMessage());
			listener.validateLicenseResult(new ActivationResultEvent(statusCode, ActivationResultEvent.StatusCode.LICENSE_ERROR));	

		} catch (LicenseEnforcementException lee) {
			// The enforcement error code is translated by validateStatusResult before it reaches
			// the listener.
			String resultCode = validateStatusResult(lee.getErrorCode());
			TILogger.logError(SafenetLicense.class.getSimpleName(), lee.getMessage());
			listener.validateLicenseResult(new ActivationResultEvent(resultCode, ActivationResultEvent.StatusCode.LICENSE_ERROR));	
		}
		return result;
	}
	
	// maps license enforcement error codes to status message codes
	private String validateStatusResult (int statusCode) {
		// Five codes have fixed message codes; any other code is logged and mapped to A0, the same
		// code addLicenseToFile uses for an ActivationException.
		String retStatus = "";
		
		switch (statusCode) {

		case -939519987:
			retStatus = "S30";
			break;
		case 5:
			retStatus = "A5";
			break;
		case 93:
			retStatus = "A18";
			break;
		case 150:
			retStatus = "A10";
			break;
		case 165:
			retStatus = "S27";
			break;
		default:
			TILogger.logError(SafenetLicense.class.getSimpleName(), "Error status code is:"+statusCode);
			retStatus = "A0";
			break;
		}

		return retStatus;
	}

	@Override
	public boolean isInitialized() {
		return initialized;
	}

	/**
	 * Public, so code outside loadLicense can also change the flag.
	 */
	public void setInitialized(boolean initialized) {
		this.initialized = initialized;
	}
	
	@Override
	public String getLockingCodeString(boolean isShortLockingCode){
		// This, hasMacAddress and getLicenseHandle call the manager set in the constructor
		// directly, while the next three return false if it is null.
		return licenseManager.getLockingCodeString(isShortLockingCode);
	}

	@Override
	public boolean hasMacAddress() {
		return licenseManager.hasMacAddress();
	}
	
	@Override
	public boolean isRunningOnVM() {
		if (licenseManager != null)
			return licenseManager.isRunningOnVM();
		else
			return false;
	}
	
	@Override
	public boolean isConnectedToServer(){
		if (licenseManager != null)
			return licenseManager.isConnectedToServer();
		else 
			return false;
	}
	
	@Override
	public boolean isChineseLicense() 
	{
		if (licenseManager != null)
			return licenseManager.isChineseLicense();
		else
			return false;
	}

	@Override
	public int getLicenseHandle(){
		// Returns the manager's handle, which is -1 unless its class overrides
		// SDALicenseMgr.getLicenseHandle.
		return licenseManager.getLicenseHandle();
	}
	
}
