/*
 * Abstract base for a license manager bound to one feature name. The constructor builds a
 * heartbeat thread from the stored heartbeat period and attempt count and registers the activation
 * listener on it. Subclasses supply loading, release, revalidation and the native classroom calls.
 * Once a subclass stores an SDALicense in license, the final has... and get... queries read it,
 * falling back to false, empty strings, null or zero while it is null. Helpers read a claim's
 * serial number from a license file under the shared data folder, parse seat counts from vendor
 * info strings, and fill the static seats and logins counters that getNavseats divides.
 */
package com.ti.et.sda.sfnt;

import com.sfnt.rms.exception.LicenseEnforcementException;
import com.sfnt.rms.structs.BaseStruct;
import com.sfnt.rms.structs.FeatureInfo;
import com.sfnt.rms.structs.VLSLicenseInfo;
import com.ti.et.sda.activation.ActivationAPI;
import com.ti.et.sda.activation.ActivationException;
import com.ti.et.sda.activation.ActivationListener;
import com.ti.et.sda.license.model.SDALicense;
import com.ti.et.sda.product.ProductFeatureNames;
import com.ti.et.sda.properties.SettingPreferences;
import com.ti.et.utils.TILogger;

import java.io.BufferedReader;
import java.io.DataInputStream;
import java.io.File;
import java.io.FileInputStream;
import java.io.FileNotFoundException;
import java.io.IOException;
import java.io.InputStreamReader;
import java.util.Date;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

public abstract class SDALicenseMgr {

	/**
	 * Feature name given at construction; returned by getFeature and, unless a subclass overrides
	 * it, by getLastFeatureName.
	 */
	protected String feature = null;

	/**
	 * Built once in the constructor with this manager and the listener, and never replaced in this
	 * class.
	 */
	protected SDAHeartbeatThread hbt = null;
	/**
	 * Null until a subclass loads a license; every has... and get... query below checks it for
	 * null before reading it.
	 */
	protected SDALicense license = null;
	protected ActivationListener listener = null;
	
	/**
	 * Static, so shared by every manager instance: getClassroomBorrowedInfo resets and refills
	 * seats and logins, and getNavseats divides them.
	 */
	protected static int seats = 0;
	protected static int logins = 0;
	/**
	 * Only ever set to true, through setMigrationEnabled; nothing in this class clears it again.
	 */
	private boolean isMigrationEnabled = false;
	
	/**
	 * Plain flag set through setLicenseFileNameDifferent; nothing in this class reads it besides
	 * its getter.
	 */
	private boolean licenseFileNameDifferent = false;
	
	/*
	 * Base constructor to be used to pass the feature value and a reference to the activation listener.
	 * The Heartbeat parameters are read from the preferences, during the initialization of the LicenseMgr
	 * objects, and applied to the constructed Heartbeat Thread objects.
	 */
	public SDALicenseMgr(String feature, ActivationListener listener) {
		super();
		
		this.feature = feature;
		this.listener = listener;

		// read the settings for the heartbeat thread, then create it 
		int heartbeatPeriod = SettingPreferences.getInstance().getHeartbeatPeriod();
		int heartbeatAttempts = SettingPreferences.getInstance().getHeartbeatAttempts();
		// Period and attempts are passed to the thread unchecked, so any range rules belong to
		// SDAHeartbeatThread.
		hbt = new SDAHeartbeatThread(this, heartbeatPeriod, heartbeatAttempts);  
		
		// assign the listener to the heartbeat thread
		hbt.addValidationListener(listener);
	}
	
	/**
	 * SafenetLicense calls this from initializeLicense, ignores the int result and treats an
	 * ActivationException as failure.
	 */
	abstract public int initialize() throws ActivationException;
	
	
	/*
	 * Method to return whether or not a license is close to expiring for subscription 
	 * licenses.
	 */
	final public boolean isExpirationPending() {
		// Stays false when no license is loaded, when warnings are turned off in the settings, or
		// when reading the settings or the expiry throws.
		boolean isExpiring = false;
		
		if (license != null) {
			try {
				// check first if subscription warning feature is enabled
				if (SettingPreferences.getInstance().isAllowSubscriptionWarning()) {
					// get the number of days prior to warn about subscription renewal
					int expiringDays = SettingPreferences.getInstance().getSubscriptionWarningDays();
					
					// check if the current sub license expiration is within the expiringDays
					isExpiring = this.license.isExpiring(expiringDays);
				}			
		
			} catch (ActivationException ae) {
				// The exception is logged and swallowed, so the caller just sees false.
				TILogger.logError(this.getClass().getName(), "Error getting subscription information", ae);
			}
		}
		
		return isExpiring;
	}


	/*
	 * Method to force the reset of the subscription warning flag in the settings file.
	 */
	final public void resetSubscriptionWarnedAlready() {		
		SettingPreferences.getInstance().setSubscriptionWarnedAlready(false);
	}
	
	public boolean isMigrationEnabled(){
		return isMigrationEnabled;
	}
	
	public void setMigrationEnabled(){
		isMigrationEnabled=true;
	}
	
	/*
	 * Method to enable flag in the settings file when warning has been issued for the first time.
	 */	
	final public void setSubscriptionWarnedAlready() {
		SettingPreferences.getInstance().setSubscriptionWarnedAlready(true);
	}
	
	/**
	 * SafenetLicense stores what loadLicense returns and, on ActivationException, chooses a
	 * placeholder license and listener status from its message code.
	 */
	abstract public SDALicense loadLicense() throws ActivationException;
	
	abstract public SDALicense loadLocalLicense() throws ActivationException;
    
    abstract public SDALicense loadTrialLicense() throws ActivationException;
	
	abstract public void releaseLicense() throws ActivationException;
	
	abstract public void loadBorrowLicense() throws ActivationException;
	
	abstract public boolean revalidateLicense() throws ActivationException;
	
    /**
     * Each has...License query delegates to the matching SDALicense flag and answers false when no
     * license is loaded.
     */
    final public boolean hasConcurrentLicense() {
        boolean isValid = false;
        
        if (license != null) {
        	isValid = license.isConcurrent();
       	}
        
        return isValid;
    }

    final public boolean hasCompanionLicense() {
        boolean isValid = false;
        
        if (license != null) {
        	isValid = license.isCompanion();
       	}
        
        return isValid;
    }
    
    final public boolean hasSingleLicense() {
        boolean isValid = false;
        
        if (license != null) {
        	isValid = license.isSingleSeat();
       	}
        
        return isValid;
    }
	
    final public boolean hasSubscriptionLicense() {
        boolean isValid = false;
        
        if (license != null) {
        	isValid = license.isSubscription();
       	}
        
        return isValid;
    }

    final public boolean hasTrialLicense() {
        boolean isValid = false;
        
        if (license != null) {
        	isValid = license.isTrial();
       	}
        
        return isValid;
    }

    final public boolean hasVolumeLicense() {
        boolean isValid = false;
        
        if (license != null) {
        	isValid = license.isVolume();
       	}        
        
        return isValid;
    }
	
    final public boolean hasBorrowedLicense() {
        boolean isValid = false;
        
        if (license != null) {
        	isValid = license.isBorrowed();
       	}        
        
        return isValid;
    }
    
	abstract public boolean isValidLicense();

	/**
	 * Returns -1 unless a subclass overrides it.
	 */
	public int getLicenseHandle(){
		return -1;
	}
	
	abstract public String getVersionString();
	
    final public String getDeviceNumber() {
    	// Device number is reported only for companion licenses; any other type, or no license,
    	// gives an empty string rather than null.
    	String number = "";
    	
    	
    	if (license != null) {
    		if (license.isCompanion()) {
    			number = license.getDeviceNumber();
    		}
    	}
    	
        return number;
    }
    
    final public String getDeviceVersion() {
    	String version = "";
    	
    	if (license != null) {
    		if (license.isCompanion()) {
    			version = license.getDeviceVersion();
    		}
    	}
    	
        return version;
    }

    final public String getLicenseServer() {
        // Server host is reported only for concurrent licenses; other types and no license give an
        // empty string.
        String host = "";
    	
        if (license != null) {
    		if (license.isConcurrent()) {
    			host = license.getLicenseServer();
    		}
    	}

        return host;
    }    
    
    
    final public String getFeature() {
        return feature;
    }
    
    /*
     * Returns the feature name that was read or acquired in the activation module.
     * By default this is the feature initialized in the SDALicenseMgr.
     */
    public String getLastFeatureName() throws IOException, ActivationException {
        // This base version never throws the exceptions in its signature; it just returns the
        // constructor's feature.
        return feature;

        }
    
    
    final public Date getLicenseExpirationDate () {
    	// Null when no license is loaded, so callers must check before using the date.
    	Date expirationDate = null;
    	
    	if (license != null) {
    		expirationDate = license.getExpirationDate();
    	}
    	
    	return expirationDate;
    }
    
    final public int getLicenseExpirationDays() {
    	// Zero both when no license is loaded and when the license reports zero days, so the two
    	// cases can't be told apart here.
    	int remainingDays = 0;
    	
    	if (license != null) {
    		remainingDays = license.getExpirationDays();
    	}
    	
    	return remainingDays;
    }
    
    final public long getTrialPeriod() {
    	long trialPeriod = 0;
    	
    	if (license != null) {
    		trialPeriod = license.getTrialPeriod();
    	}
    	
    	return trialPeriod;
    }
   
   abstract public int getTrialRemainingDays();    
    
    /**
     * Only writes preferences that are marked dirty; an ActivationException from this path reaches
     * the caller, which SafenetLicense.shutdownLicense logs and forwards to its listener.
     */
    public void shutdown() throws ActivationException {
    	// first check if the setting preferences are dirty to save the cached values
    	if (SettingPreferences.getInstance().isDirty()) {
    		SettingPreferences.getInstance().save();
    	}
    }

	abstract public boolean isLicenseWriteable() throws ActivationException;

	/**
	 * This and isBorrowingEnabled return false unless a subclass overrides them.
	 */
	public boolean isConnectedToServer(){
		return false;
	}

	 public boolean isBorrowingEnabled() {
	        return false;
	    }

	public boolean isLicenseFileNameDifferent() {
		return licenseFileNameDifferent;
	}

	public void setLicenseFileNameDifferent(boolean licenseFileNameDifferent) {
		this.licenseFileNameDifferent = licenseFileNameDifferent;
	}

	/**
	 * Native methods need their library loaded before first use, otherwise the JVM throws
	 * UnsatisfiedLinkError; retrieveClassroom fills the Classroom passed in, and its int result is
	 * only logged by getClassroomBorrowedInfo.
	 */
	protected native int initClassroom(String newFeature,
			int selector);

	protected native int retrieveClassroom(int selector, Classroom classRoom);

	protected native int verifyClassroom(int selector);

	protected native int cleanClassroom();
	
	/**
	 * Looks up the serial for a claim number in the lservrc file under the license subfolder of
	 * the shared data folder; the result is an empty string if the folder is null, the file is
	 * missing or no line matches.
	 */
	protected String claimLookup(String claimNumber){
		String shareDataFolder = ProductFeatureNames.getFullShareDataFolder();
		String serialNumber="";

		if (shareDataFolder != null) {
			String licenseFile = shareDataFolder + File.separator + "license" + File.separator + "lservrc";
			serialNumber = retrieveSerialNumberFromMALLicense(licenseFile, claimNumber);
		}
		return serialNumber;
	}

	/**
	 * Scans '#' lines of the file, split on ':'. The first piece minus its first seven characters
	 * must equal the product number, and the second piece must pass isClaimSerialValid; the serial
	 * is that piece minus its first three characters. Example: '#prefixP100:abcQUJD' with product
	 * 'P100' gives 'QUJD', provided getLicenseData returns data for it.
	 */
	public String retrieveSerialNumberFromMALLicense( String filePath, String sProductNumber ){

		String sSerialNumber = "";
		String[] serviceRC;
		DataInputStream in = null;
		BufferedReader br = null;
		File fileObj = new File(filePath);
		int licLine=0;

		if (!fileObj.exists() ){

			return sSerialNumber; // return empty serial number
		}

		
			// read the MAL license file for finding product number
			try{
				in = new DataInputStream(new FileInputStream(fileObj));
				br = new BufferedReader(new InputStreamReader(in));
				String strLine;

				//read trough the MAL License file
				strLine = br.readLine();

				// Caps the scan at 400 lines, since licLine counts from 0 and rises once per line
				// read.
				while( strLine != null && licLine < 400)
				{
					if (strLine.startsWith("#")) {
						
						// Split based on the delimiter ":"
						
						serviceRC = strLine.split(":");
						// Lines without a ':' are skipped.
						if (serviceRC.length >= 2) {
							// The seven dropped characters include the leading '#'.
							if (sProductNumber.equals(serviceRC[0].substring(7))){
								if (isClaimSerialValid(serviceRC[1])) {
									// A later matching line overwrites an earlier one, so the last
									// valid match wins.
									sSerialNumber = serviceRC[1].substring(3);
								}
							}
						}
					}

					strLine = br.readLine();
					licLine++;
				}
			}

			catch (FileNotFoundException e)
			{
				// Read failures are logged, and any serial found before the failure is still
				// returned.
				TILogger.logError(getClass().getName(),"Error getting MAL license",e);
			} catch (IOException e) {
				TILogger.logError(getClass().getName(),"Error getting MAL license",e);
			} finally {
				//close the streams
				if (in != null){
					try{
						// Each close has its own try, so a failure closing the data stream is
						// logged and the reader is still closed.
						in.close();
					} catch (IOException e) {
						TILogger.logError(getClass().getName(),"Error closing data stream",e);
					}
				}
				if(br != null) {
					try {
						br.close();
					} catch (IOException e) {
						TILogger.logError(getClass().getName(),"Error closing buffer reader",e);
					}
				}
			}        

		

		return sSerialNumber;
	}
		
	/**
	 * Accepts 4 to 512 characters whose part after the first three is base64-shaped text, in
	 * groups of four with optional '=' padding, that ActivationAPI.getLicenseData maps to
	 * non-empty data. For example, 'abcQUJD' passes the length and pattern tests because 'QUJD' is
	 * one full group.
	 */
	private boolean isClaimSerialValid(String string) {
		String base64Pattern = "^(?:[A-Za-z0-9+/]{4})*(?:[A-Za-z0-9+/]{2}==|[A-Za-z0-9+/]{3}=)?$";
		
		boolean isValid = (string.length() > 3) & (string.length() <= 512);
		isValid = isValid && string.substring(3).matches(base64Pattern);
		// The && chain stops once an earlier check fails, so substring and getLicenseData only run
		// on strings that passed the length and pattern tests.
		isValid = isValid && !ActivationAPI.getLicenseData(string.substring(3)).isEmpty();
		
		return isValid;
	}

	/**
	 * Reads vendor info from a FeatureInfo or a VLSLicenseInfo and parses it with parseLogins; any
	 * other BaseStruct type parses an empty string and yields 0, as does null info.
	 */
	protected int retrieveLoginsFromLicense(BaseStruct info){

		String vendorInfo="";
		int totalLogins=0;

		if (info != null) {

			//ensure this is the correct info type
			if (info instanceof FeatureInfo) {
				// A non-zero lic_type is only logged; the vendor info is still read and parsed.
				if(((FeatureInfo)info).lic_type.get()!=0){
					TILogger.logDetail(getClass().getName(),"No Seats, Trial License Found");
				}
				vendorInfo= ((FeatureInfo)info).vendor_info.get();
			} else if (info instanceof VLSLicenseInfo) {
				vendorInfo=((VLSLicenseInfo)info).vendor_info.get();
			}
			totalLogins = parseLogins(vendorInfo);

		} else {
			TILogger.logDetail(getClass().getName(),"No feature info available");
		}

		return totalLogins;
	}

	/**
	 * Returns the third ':'-separated field of the trimmed string as an int, so 'a:b:25' gives 25;
	 * fewer than three fields, a non-number or null input is logged and gives 0. The local seats
	 * hides the static field, which this method leaves unchanged.
	 */
	protected int parseLogins(String vendorString){

		String[] bInfo;
		int seats=0;
		try{
			bInfo = vendorString.trim().split(":");
			seats=Integer.parseInt(bInfo[2]);
			TILogger.logDetail(getClass().getName(),"The number of seats in the license are:"+seats);
			
		}
		catch(Exception e)
		{
			TILogger.logDetail(getClass().getName(),"Error retrieving the number of seats from license");
		}

		return seats;
	}

	/**
	 * Returns the stored migration license only when it is five groups of five word characters,
	 * each followed by '-', and then six more, e.g. 'ABCDE-FGHIJ-KLMNO-PQRST-UVWXY-Z12345'.
	 * Anything else gives an empty string, and a non-empty mismatch is logged.
	 */
	public String getSingleMigrationLicense() {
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
				TILogger.logError(
						getClass().getName(),
						"License Number cannot be display on AboutDialog, string does not match to a serial number format");

		} catch (ActivationException ae) {
			TILogger.logError(getClass().getName(),
					"Could not retrieve serial string number "
							+ ae.getMessage());
		}

		return licenseNumber;
	}

	/**
	 * Integer division of the static counters: 25 logins over 5 seats gives 5, and 7 over 2 gives
	 * 3. If either counter is zero or negative the result is 0, which also avoids dividing by
	 * zero.
	 */
	public static int getNavseats(){
		if(logins>0 && seats>0)
		{
			return 	logins/seats;
		}
		else 
		{
			return 0;
		}	
	}

	/**
	 * Expects the native Classroom value as 'seats:a,b,c'; seats takes the first field and logins
	 * the sum of the comma list, so '4:3,5,2' gives 4 seats and 10 logins. A parse failure is
	 * logged and leaves seats at 0, or logins at the sum reached so far.
	 */
	protected void getClassroomBorrowedInfo(){
		Classroom classRoom =new Classroom();
		String result="";
		// Reset first so a failed parse can't leave counts from an earlier call.
		logins=0;
		seats=0;
		// The selector comes from SDAVendor1Impl; the returned int is only used in the log line at
		// the end.
		result = ""+retrieveClassroom(SDAVendor1Impl.getClassroomSelector(), classRoom);
		String returnedClassRoomseats ="";
		
		String[] SeatsCount = null;
		try {
			SeatsCount = classRoom.getValue().split(":");
			seats = Integer.parseInt(SeatsCount[0]);
		} catch (Exception e) {
			TILogger.logError(getClass().getName(), "Error while retrieving Borrow Seats");
		}

		try {
			// The value is split again here, so a missing second field only affects logins and not
			// the seats already parsed.
			returnedClassRoomseats = classRoom.getValue().split(":")[1];
			String navseats[] = returnedClassRoomseats.split(",");
			for (int i = 0; i < navseats.length; i++) {
				logins += Integer.parseInt(navseats[i]);
			}
		} catch (Exception e) {
			TILogger.logError(getClass().getName(), "Error while retrieving Borrow Logins");
		}
		TILogger.logDetail(getClass().getName(),"Result of retrieving seats:"+result);
	}

	/**
	 * SafenetLicense forwards its calls with these names to the manager's implementations.
	 */
	public abstract String getLockingCodeString(boolean isShortLockingCode);
	public abstract boolean hasMacAddress();
	public abstract int addLicense(String license) throws LicenseEnforcementException;
	public abstract boolean isRunningOnVM();
	public abstract boolean isChineseLicense();

}
