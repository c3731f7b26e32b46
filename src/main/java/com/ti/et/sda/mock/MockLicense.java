/*
 * Answers every LicenseHandler query with a constant, logging most calls through TILogger. It is
 * meant to be installed with LicenseAPI.init so that the static LicenseAPI methods reach it.
 * Trial, subscription and perpetual all report true at once, so callers see overlapping license
 * kinds. For example, LicenseAPI.getLicenseDescription finds isInitialized true, VM and concurrent
 * false, and takes the subscription branch first, giving "Subscription license".
 */
package com.ti.et.sda.mock;

import com.ti.et.sda.license.LicenseHandler;
import com.ti.et.sda.sfnt.SDAValidationListener;
import com.ti.et.utils.TILogger;

import java.util.Date;

public class MockLicense implements LicenseHandler {
	/**
	 * Package-private; set once by the constructor.
	 */
	SDAValidationListener listener;

    public MockLicense(SDAValidationListener listener){
        this.listener = listener;
    }

    @Override
    public long getLicenseRemainingDays() {
        TILogger.logInfo(MockLicense.class.getSimpleName(), "Remaining Days");
        // Fixed at 30 days, whatever getExpirationDate returns.
        return 30;
    }

    @Override
    public boolean isSubscriptionLicenseExpiring(int days) {
        TILogger.logInfo(MockLicense.class.getSimpleName(), "is subscription license expiring");
        // True for any days argument, including zero or negative values.
        return true;
    }

    @Override
    public boolean hasVolumeLicense() {
        // Together with hasSingleLicense, this makes LicenseAPI.isVolumeLicense false and
        // isSingleLicense true.
        return false;
    }

    @Override
    public boolean hasSingleLicense() {
        return true;
    }

    @Override
    public boolean addLicenseToFile(String newLicense) {
        TILogger.logInfo(MockLicense.class.getSimpleName(), "Adding license to file: " + newLicense);
        return true;
    }

    @Override
    public boolean isLicenseWriteable() {
        TILogger.logInfo(MockLicense.class.getSimpleName(), "Is License Writeable");
        return true;
    }

    @Override
    public boolean isGraceLicense() {
        TILogger.logInfo(MockLicense.class.getSimpleName(), "Is Grace License");
        return false;
    }

    @Override
    public boolean isCompanionLicense() {
        TILogger.logInfo(MockLicense.class.getSimpleName(), "Is Companion License");
        return false;
    }

    @Override
    public boolean isTrialLicense() {
        TILogger.logInfo(MockLicense.class.getSimpleName(), "Is trial License");
        // Reported together with subscription and perpetual. getLicenseDescription never reaches
        // its Trial branch, because the subscription branch is checked first.
        return true;
    }

    @Override
    public boolean isConcurrentLicense() {
        TILogger.logInfo(MockLicense.class.getSimpleName(), "Is Concurrent License");
        return false;
    }

    @Override
    public String getLicenseNumber() {
        TILogger.logInfo(MockLicense.class.getSimpleName(), "License Number");
        // The same fixed string is returned on every call; nothing sets it.
        return "AAASDFASDFASDFASDFASDAERTGBGFDERT";
    }

    @Override
    public boolean isSubscriptionLicense() {
        TILogger.logInfo(MockLicense.class.getSimpleName(), "Subscription License");
        return true;
    }

    @Override
    public boolean initializeLicense() {
        TILogger.logInfo(MockLicense.class.getSimpleName(), "Initializing License");
        return true;
    }

    @Override
    public void shutdownLicense() {
        TILogger.logInfo(MockLicense.class.getSimpleName(), "Shutdown license");
    }

    @Override
    public void loadLicense() {
        TILogger.logInfo(MockLicense.class.getSimpleName(), "Loading current License");
    }

    @Override
    public boolean isPerpetualLicense() {
        TILogger.logInfo(MockLicense.class.getSimpleName(), "Is perpetual license");
        return true;
    }

    @Override
    public boolean isBorrowLicense() {
        TILogger.logInfo(MockLicense.class.getSimpleName(), "Is borrow license");
        return false;
    }

    @Override
    public void releaseLicense() {
        TILogger.logInfo(MockLicense.class.getSimpleName(), "Releasing license");
    }

    @Override
    public String getLockingCodeString(boolean includeLptEnable) {
        TILogger.logInfo(MockActivation.class.getSimpleName(), "Get Locking Codes");
        // Chooses between two fixed semicolon-separated strings of three codes each.
        // MockActivation.doActivation passes false and so receives the second string.
        if(includeLptEnable){
            TILogger.logInfo(MockActivation.class.getSimpleName(), "=>" + "0xAAAAAAAA;0xBBBBBBBB;0xCCCCCCCC");
            return "0xAAAAAAAA;0xBBBBBBBB;0xCCCCCCCC";
        }
        TILogger.logInfo(MockActivation.class.getSimpleName(), "=>" + "0xDDDDDDDD;0xEEEEEEEE;0xFFFFFFFF");
        return "0xDDDDDDDD;0xEEEEEEEE;0xFFFFFFFF";
    }

    @Override
    public boolean isConnectedToServer() {
        return false;
    }
    
    @Override
    public Date getExpirationDate() {
        TILogger.logInfo(MockLicense.class.getSimpleName(), "Expiration Date set to today");
        // A new Date on each call, so the value is the moment of the call. isExpired still reports
        // false independently of it.
        return new Date();
    }

    @Override
    public boolean isExpired() {
        TILogger.logInfo(MockLicense.class.getSimpleName(), "Is license expired");
        return false;
    }

    @Override
    public boolean isActiveLicense() {
        return true;
    }

    @Override
    public boolean hasMacAddress() {
        return false;
    }

	@Override
	public boolean isRunningOnVM() {
		return false;
	}

	@Override
	public boolean isInitialized() {
		// Returning true lets LicenseAPI.getLicenseDescription add its qualifiers instead of
		// producing just "license".
		return true;
	}

    @Override
    public boolean isChineseLicense() {
        return false;
    }

	@Override
	public int getLicenseHandle() {
		// A constant handle of 1 on every call.
		return 1;
	}
}
