/*
 * Loads, exposes and writes the license settings kept in settings.properties. A synchronized lazy
 * singleton builds one instance. Its constructor gives the file location to SDALicensePrefs,
 * registers three parallel arrays of keys, defaults and comment text, and then loads the file;
 * when the superclass reports code c01, it writes a default file and loads again. Getters read
 * typed values through the inherited getString, getInt and getBoolean, passing the defaults
 * declared here. Setters write strings into the inherited properties object, and most of them
 * raise the dirty flag. Nothing reaches disk until save writes that properties object to filepath.
 */
package com.ti.et.sda.properties;

import com.ti.et.sda.activation.ActivationException;
import com.ti.et.sda.activation.ActivationProcessId;
import com.ti.et.utils.SDAUtil;
import com.ti.et.utils.TILogger;

import java.io.BufferedOutputStream;
import java.io.FileNotFoundException;
import java.io.FileOutputStream;
import java.io.IOException;

/**
 * This class represents the settings preferences stored in the
 * settings.properties file.
 */
public class SettingPreferences extends SDALicensePrefs {

	/*****************************************************************************
	 * Keys and descriptions associated with the license properties
	 *
	 * IMPORTANT NOTE: Needs to be kept synchronized with the keys and defaults
	 * 				   defined below
	 ****************************************************************************/
	protected static final String DESC_LICENSE_SERVER_NAME =
			"#Primary license server for  the client to contact for obtaining a license when using a concurrent or SML license.";
	private static final String DESC_LICENSE_SERVER_NAME2 =
			"#Secondary license server in case the primary license server is not available or cannot be contacted.";
	private static final String DESC_LICENSE_SERVER_NAME3 =
			"#Tertiary license server in case the primary and secondary license servers are not available or cannot be contacted.";
	/**
	 * Each description begins with '#' so that it is a comment line in properties format; the
	 * multi-line ones embed '\n#' so their second line is a comment as well.
	 */
	private static final String DESC_FIRST_TRIAL =
			"#Detection of first time trial.\n#Values: True/False Default=False";
	private static final String DESC_ALLOW_SUB_WARNING =
			"#Flag to enable client to be warned of pending license expiration. If set to 'YES', user will be warned.\n#Values: YES/NO Default: YES";
	private static final String DESC_SUB_WARNING_DAYS =
			"#The time (in days) prior to license expiration for user to be warned.\n#Range: 1 - 31 Default: 30";
	private static final String DESC_ALLOW_LICENSE_BORROW =
			"#Flag to allow license borrowing (local license) when using a concurrent license that has borrowing enabled.\n#Values: YES/NO Default=YES";
	private static final String DESC_LICENSE_BORROW_DAYS =
			"#The time (in days) the user is allowed to borrow a license when using a concurrent license that has borrowing enabled.\n#Values: 1 - 365 Default=14";
	private static final String DESC_SUB_WARNED_ALREADY =
			"#Flag to hide the subscription warning dialog displaying remaining active time for a subscription license.\n#Values: True/False Default=False";
	private static final String DESC_WEB_PORTAL_ACTIVATION =
			"#Flag to check if a web portal activation has been started. Possible values: true, false, Yes, No, Y, N. " +
			"Defaults to: false. " +
			"Applies to: Local single or subscription licenses.";
	private static final String DESC_MIGRATION_LICENSE =
			"#License number used to activate this software";
	private static final String DESC_LICENSE_CONF =
			"#Configuration number Used internally by TI-Diagnostics to differentiate between licenses.\n#Values:0 - 12 Default: 0";
	private static final String DESC_HEARTBEAT_LIFE =
			"#Configure how much time it takes to notify the status of the validation.\n#Values: 3-15 Default: 15 minutes";
	private static final String DESC_HEARTBEAT_ATTEMPTS =
			"#Configure how many attemps a license can validate from a server, before failling.\n#Values: 1-3 Default: 3 minutes";
	private static final String DESC_HEARTBEAT_PERIOD =
			"#Configure how much time it takes to revalidate the license with the server.\n#Values: 1-4 Default: 4 minutes";

	/*****************************************************************************
	 * Default values for the license properties
	 *
	 * IMPORTANT NOTE: Needs to be kept synchronized with the keys and descriptions
	 * 				   defined above
	 ****************************************************************************/
	protected static final String DEF_LICENSE_SERVER_NAME = "";
	/**
	 * These empty strings are the fallbacks that getLicenseServer2 and getLicenseServer3 pass to
	 * getString.
	 */
	private static final String DEF_LICENSE_SERVER_NAME2 = "";
	private static final String DEF_LICENSE_SERVER_NAME3 = "";
	private static final Boolean DEF_FIRST_TRIAL = true;
	private static final Boolean DEF_ALLOW_SUB_WARNING = true;
	public static final Integer DEF_SUB_WARNING_DAYS = 30;
	private static final boolean DEF_ALLOW_LICENSE_BORROW = true;
	private static final Integer DEF_LICENSE_BORROW_DAYS = 14;
	private static final Boolean DEF_SUB_WARNED_ALREADY = false;
    private static final Boolean DEF_WEB_PORTAL_ACTIVATION = false;
    private static final Integer DEF_WEB_PORTAL_STEP = 0;
    private static final Integer DEF_LICENSE_CONF = 0;
    // In minutes
    private static final Integer DEF_HEARTBEAT_LIFE = 15;
    /**
     * Attempts is a count, not minutes, while the period is in minutes like the life; each
     * heartbeat getter falls back to its value here when the stored number is outside its accepted
     * range.
     */
    private static final Integer DEF_HEARTBEAT_ATTEMPTS = 3;
    private static final Integer DEF_HEARTBEAT_PERIOD = 4;

    /*****************************************************************************
	 * License Property Keys
	 ****************************************************************************/
	protected static final String KEY_LICENSE_SERVER_NAME = "license.server";
	private static final String KEY_LICENSE_SERVER_NAME2 = "license.server.2";
	private static final String KEY_LICENSE_SERVER_NAME3 = "license.server.3";
	private static final String KEY_FIRST_TRIAL = "first.trial";
	private static final String KEY_ALLOW_SUB_WARNING = "allow.subscription.warning";
	protected static final String KEY_SUB_WARNING_DAYS = "subscription.warning.days";
	private static final String KEY_ALLOW_LICENSE_BORROW = "allow.license.borrow";
	private static final String KEY_LICENSE_BORROW_DAYS = "max.days.borrow.license";
	private static final String KEY_SUB_WARNED_ALREADY = "subscription.warned.already";
	private static final String KEY_WEB_PORTAL_ACTIVATION = "web.portal.activation";
	private static final String KEY_WEB_PORTAL_STEP = "web.portal.step";
	private static final String KEY_LICENSE_CONF = "license.conf";
	private static final String KEY_HEARTBEAT_LIFE = "heartbeat.life";
	private static final String KEY_HEARTBEAT_ATTEMPTS = "heartbeat.attempts";
	private static final String KEY_HEARTBEAT_PERIOD = "heartbeat.period";
	/**
	 * This key, the license.number, allow.server.config and license.conf keys and both web.portal
	 * keys have their own getters and setters, but none of them is in the three registration
	 * arrays below.
	 */
	private static final String KEY_CHECK_TO_MIGRATE = "check.to.migrate";
	private static final Boolean DEF_CHECK_TO_MIGRATE = true;
	private static final String DEF_MIGRATION_LICENSE = "";
	private static final String KEY_MIGRATION_LICENSE = "license.number";
	private static final String KEY_ALLOW_SERVER_CONFIG = "allow.server.config";
	private static final Boolean DEF_ALLOW_SERVER_CONFIG = true;

	/**
	 * File name of the setup preferences file
	 */
	public static final String SETUP_FILE_NAME = "settings.properties";

	/**
	 * Comment associated with the properties file
	 */
	private static final String FILE_COMMENT = " Setting properties";

	//Indicates if the properties have been modified since the last save
	private boolean dirty = false;

	//Arrays to allow for looping, intializing, and checking validity
	//when saving/loading properties
	private static final String[] PROPERTY_DESCRIPTIONS = {
		DESC_LICENSE_SERVER_NAME,
		DESC_LICENSE_SERVER_NAME2,
		DESC_LICENSE_SERVER_NAME3,
		DESC_FIRST_TRIAL,
		DESC_ALLOW_SUB_WARNING,
		DESC_SUB_WARNING_DAYS,
		DESC_ALLOW_LICENSE_BORROW,
		DESC_LICENSE_BORROW_DAYS,
		DESC_SUB_WARNED_ALREADY,
		DESC_HEARTBEAT_LIFE,
		DESC_HEARTBEAT_ATTEMPTS,
		DESC_HEARTBEAT_PERIOD
	};

    /**
     * Entry i here is the default for the key at index i of PROPERTY_KEY_VALUES and the comment at
     * index i of PROPERTY_DESCRIPTIONS. All three arrays hold the same twelve properties in the
     * same order, so an insertion in one must go at the same position in the other two. The values
     * mix String, Boolean and Integer, hence Object[].
     */
    private static final Object[] PROPERTY_DEFAULT_VALUES = {
		DEF_LICENSE_SERVER_NAME,
		DEF_LICENSE_SERVER_NAME2,
		DEF_LICENSE_SERVER_NAME3,
		DEF_FIRST_TRIAL,
		DEF_ALLOW_SUB_WARNING,
		DEF_SUB_WARNING_DAYS,
		DEF_ALLOW_LICENSE_BORROW,
		DEF_LICENSE_BORROW_DAYS,
		DEF_SUB_WARNED_ALREADY,
		DEF_HEARTBEAT_LIFE,
		DEF_HEARTBEAT_ATTEMPTS,
		DEF_HEARTBEAT_PERIOD
    };

	/**
	 * These twelve keys are what setPropertiesValues receives, paired by position with the
	 * defaults and descriptions above.
	 */
	private static final String[] PROPERTY_KEY_VALUES = {
		KEY_LICENSE_SERVER_NAME,
		KEY_LICENSE_SERVER_NAME2,
		KEY_LICENSE_SERVER_NAME3,
		KEY_FIRST_TRIAL,
		KEY_ALLOW_SUB_WARNING,
		KEY_SUB_WARNING_DAYS,
		KEY_ALLOW_LICENSE_BORROW,
		KEY_LICENSE_BORROW_DAYS,
	    KEY_SUB_WARNED_ALREADY,
	    KEY_HEARTBEAT_LIFE,
	    KEY_HEARTBEAT_ATTEMPTS,
	    KEY_HEARTBEAT_PERIOD
	};

	//Class names of the supported license vendor factories
	private static final String[] VENDORS = {
		"com.ti.eps.sda.vendor1.SDAVendor1FactoryImpl"
	};

	/**
	 * getLicenseVendor checks its index against this bound before reading VENDORS; it equals the
	 * array's length of one.
	 */
	private static final int VENDOR_COUNT = 1;

	/**
	 * This shared instance is created by the first successful getInstance call and stays null
	 * while construction keeps failing.
	 */
	private static SettingPreferences instance;

	/**
	 * Get the singleton instance of this class.
	 * This is a synchronized method.
	 */
    public static synchronized SettingPreferences getInstance() {
        // Construction happens once if it succeeds. If the constructor throws, the error is
        // logged, null is returned and the next call tries again.
        if (instance == null) {
        	try {
            	instance = new SettingPreferences();
			} catch (ActivationException e) {
				TILogger.logError(SettingPreferences.class.getSimpleName(),
						e.getError());
			}
        }
        return instance;
    }

	/**
	 * Resolves the file location through SDAUtil.getSetupPrefsFile and delegates to the path
	 * constructor.
	 */
	public SettingPreferences() throws ActivationException
	{
		this(SDAUtil.getSetupPrefsFile());
	}

	/**
	 * Load this property file with the specified name
	 */
	public SettingPreferences(String setupFile) throws ActivationException
	{
		// The superclass receives both the given location and the fixed file name
		// settings.properties.
		super(setupFile, SETUP_FILE_NAME);
		// The arrays are registered before loadPreferences runs, so they are in place if loading
		// falls back to createSetupPreferenceDefaultFile, which passes this object to
		// PropertiesCreator.
		super.setPropertiesValues(PROPERTY_KEY_VALUES,
							PROPERTY_DEFAULT_VALUES, PROPERTY_DESCRIPTIONS);
		loadPreferences();
	}

	/**
	 * Fills the inherited keyAndComments map with key-to-comment pairs. It includes license.conf,
	 * web.portal.activation and license.number, which the registration arrays lack, and leaves out
	 * the three heartbeat keys.
	 */
	@Override
	public void initializeKeysAndcommentsMap()
	{
		keyAndComments.put(KEY_LICENSE_CONF, DESC_LICENSE_CONF);
		keyAndComments.put(KEY_LICENSE_SERVER_NAME, DESC_LICENSE_SERVER_NAME);
		keyAndComments.put(KEY_LICENSE_SERVER_NAME2, DESC_LICENSE_SERVER_NAME2);
		keyAndComments.put(KEY_LICENSE_SERVER_NAME3, DESC_LICENSE_SERVER_NAME3);
		keyAndComments.put(KEY_FIRST_TRIAL, DESC_FIRST_TRIAL);
		keyAndComments.put(KEY_ALLOW_SUB_WARNING, DESC_ALLOW_SUB_WARNING);
		keyAndComments.put(KEY_SUB_WARNING_DAYS, DESC_SUB_WARNING_DAYS);
		keyAndComments.put(KEY_ALLOW_LICENSE_BORROW,
								DESC_ALLOW_LICENSE_BORROW);
		keyAndComments.put(KEY_LICENSE_BORROW_DAYS,
				DESC_LICENSE_BORROW_DAYS);
		keyAndComments.put(KEY_SUB_WARNED_ALREADY, DESC_SUB_WARNED_ALREADY);
		keyAndComments.put(KEY_WEB_PORTAL_ACTIVATION, DESC_WEB_PORTAL_ACTIVATION);
		keyAndComments.put(KEY_MIGRATION_LICENSE, DESC_MIGRATION_LICENSE);
	}

	@Override
	protected void loadPreferences() {
		// Only message code c01 from the superclass load leads to creating a default file; an
		// exception with any other code is caught here and nothing further is done.
		try {
			super.loadPreferences();
		} catch (ActivationException e) {
			if (e.getMsgCode().equals("c01")) {
				TILogger.logInfo(SettingPreferences.class.getSimpleName(),
						"settings.properties not found, creating properties at: " + filepath);
				// Writes a new settings.properties before the second load attempt, so the reload
				// reads the file built from this object.
				createSetupPreferenceDefaultFile();
				// The retry happens once. A second failure is logged rather than rethrown, so the
				// constructor still completes.
				try {
					super.loadPreferences();
				} catch (ActivationException e1) {
					TILogger.logError(SettingPreferences.class.getSimpleName(),
							e.getError());
				}
			}
		}
	}
	/**
	 * Builds the file by handing this object to PropertiesCreator; within this class it is called
	 * only from loadPreferences after a c01 failure.
	 */
	protected void createSetupPreferenceDefaultFile()
	{
		PropertiesCreator propertiesCreator = new PropertiesCreator(this);
		propertiesCreator.createPropertiesFileWithKeys(false);
	}

    public int getHeartbeatLife(){
    	// Starting at 0 matters: if getInt throws, 0 fails the range check below and the default
    	// is used instead.
    	int heartbeatLife = 0;
    	try {
			heartbeatLife = getInt(KEY_HEARTBEAT_LIFE, DEF_HEARTBEAT_LIFE);
		} catch (ActivationException e) {
			TILogger.logError(this.getClass().getName(), "Error reading properties file", e);
		}
    	// Only 4 to 15 are kept, so 3 itself is rejected. A stored 3 becomes 15 and returns 15 *
    	// 60 * 1000 = 900000 milliseconds, while a stored 10 returns 600000.
    	if(heartbeatLife>15 || heartbeatLife<=3)heartbeatLife = DEF_HEARTBEAT_LIFE;
		return (heartbeatLife* 60 * 1000);
    }

    /**
     * Returned as a plain count, unlike the two time getters.
     */
    public int getHeartbeatAttempts(){
    	int heartbeatAttempts = 0;
    	try {
			heartbeatAttempts = getInt(KEY_HEARTBEAT_ATTEMPTS, DEF_HEARTBEAT_ATTEMPTS);
		} catch (ActivationException e) {
			TILogger.logError(this.getClass().getName(), "Error reading properties file", e);
		}
    	// Values 1 to 3 are kept; 0, negatives, a read error that leaves 0, and anything above 3
    	// all yield 3.
    	if(heartbeatAttempts>3 || heartbeatAttempts<=0)heartbeatAttempts = DEF_HEARTBEAT_ATTEMPTS;
		return heartbeatAttempts;
    }

    /**
     * Returns the revalidation period converted from minutes to milliseconds.
     */
    public int getHeartbeatPeriod(){
    	int heartbeatPeriod = 0;
    	try {
    		heartbeatPeriod = getInt(KEY_HEARTBEAT_PERIOD, DEF_HEARTBEAT_PERIOD);
		} catch (ActivationException e) {
			TILogger.logError(this.getClass().getName(), "Error reading heartbeat period", e);
		}
    	// Accepts 1 to 4, else 4. A stored 2 returns 2 * 60 * 1000 = 120000, and a stored 9 falls
    	// back to 4 and returns 240000.
    	if(heartbeatPeriod>4 || heartbeatPeriod<=0)heartbeatPeriod = DEF_HEARTBEAT_PERIOD;
		return heartbeatPeriod*60*1000;
    }

    public boolean isAllowServerConfig() throws ActivationException{
    	return getBoolean(KEY_ALLOW_SERVER_CONFIG, DEF_ALLOW_SERVER_CONFIG);
    }

    public String getLicenseServer2() throws ActivationException{
		return getString(KEY_LICENSE_SERVER_NAME2, DEF_LICENSE_SERVER_NAME2);
	}

	public String getLicenseServer3() throws ActivationException{
		return getString(KEY_LICENSE_SERVER_NAME3, DEF_LICENSE_SERVER_NAME3);
	}

	/**
	 * The index is fixed at 0, so with VENDOR_COUNT at 1 the check passes and the first vendor
	 * factory class name is returned. The branch that throws code c04 covers an index outside
	 * VENDORS.
	 */
	public String getLicenseVendor() throws ActivationException{
		int index = 0;

		if(index>=0 && VENDOR_COUNT>index)
			return VENDORS[index];
		else
			throw new ActivationException(new Exception(),
					ActivationProcessId.PROPERTIES, "c04", "can't get license vendor");
	}

	/**
	 * Package-private; writes the license number into properties without touching the dirty flag.
	 */
	void setSingleMigrationLicense(String license)
	{
		properties.setProperty(KEY_MIGRATION_LICENSE, license);
	}

    public String getSingleMigrationLicense() throws ActivationException{
		return getString(KEY_MIGRATION_LICENSE, DEF_MIGRATION_LICENSE);
	}

	// Allow the user to config if they want a warning on subscription licenses
	public void setAllowSubscriptionWarning(boolean allow)
	{
		dirty = true;
		// Stored as the superclass YES/NO answer constants rather than true/false;
		// isAllowSubscriptionWarning reads the value back through getBoolean.
		properties.setProperty(KEY_ALLOW_SUB_WARNING,
				allow? SDALicensePrefs.YES_ANWSER : SDALicensePrefs.NO_ANWSER);
	}

	public boolean isAllowSubscriptionWarning() throws ActivationException {
		return getBoolean(KEY_ALLOW_SUB_WARNING, DEF_ALLOW_SUB_WARNING);
	}

	// Configure whether borrowing a license from a concurrent license is allowed
	void setAllowBorrowLicense(boolean allow)
	{
		dirty = true;
		// Uses the same YES/NO constants as the subscription warning flag; isAllowBorrowLicense
		// reads the value back through getBoolean.
		properties.setProperty(KEY_ALLOW_LICENSE_BORROW,
				allow? SDALicensePrefs.YES_ANWSER : SDALicensePrefs.NO_ANWSER);
	}

	public boolean isAllowBorrowLicense() throws ActivationException {
		return getBoolean(KEY_ALLOW_LICENSE_BORROW, DEF_ALLOW_LICENSE_BORROW);
	}

	// Configure whether to check for a license to migrate
	public void setCheckToMigrate(boolean check)
	{
		dirty = true;
		// Written with Boolean.toString, so the file holds 'true' or 'false', unlike the YES/NO
		// flags above.
		properties.setProperty(KEY_CHECK_TO_MIGRATE, Boolean.toString(check));
	}
	public boolean isCheckToMigrate() throws ActivationException {
		return getBoolean(KEY_CHECK_TO_MIGRATE, DEF_CHECK_TO_MIGRATE);
	}

	public boolean isFirstTrial() throws ActivationException {
		return getBoolean(KEY_FIRST_TRIAL, DEF_FIRST_TRIAL);
	}

	// Mark whether this is the first time trial
	public void setFirstTrial(boolean firstTrial) {
		dirty = true;
		properties.setProperty(KEY_FIRST_TRIAL, Boolean.toString(firstTrial));
	}

	// Return the primary license server to try and contact
	public String getLicenseServer() throws ActivationException{
		return getString(KEY_LICENSE_SERVER_NAME, DEF_LICENSE_SERVER_NAME);
	}

	public void setLicenseServer(String server) {
		dirty = true;
		properties.setProperty(KEY_LICENSE_SERVER_NAME, server);
	}

	public void setSubscriptionWarnedAlready(boolean warned){
		dirty = true;
		properties.setProperty(KEY_SUB_WARNED_ALREADY, Boolean.toString(warned));
	}

	/**
	 * Package-private counterpart of the public setter above; passes false as getBoolean's
	 * default.
	 */
	boolean isSubscriptionWarnedAlready() throws ActivationException {
		return getBoolean(KEY_SUB_WARNED_ALREADY, DEF_SUB_WARNED_ALREADY);
	}

	public void setSubscriptionWarningDays(int days) {
		dirty = true;
    	properties.setProperty(KEY_SUB_WARNING_DAYS, Integer.toString(days));
    }

	/**
	 * Returns the stored number as read, with 30 as getInt's default; unlike the heartbeat
	 * getters, it applies no range check.
	 */
	public int getSubscriptionWarningDays() throws ActivationException {
    	return getInt(KEY_SUB_WARNING_DAYS, DEF_SUB_WARNING_DAYS);
    }

    public int getLicenseConf() throws ActivationException{
    	return getInt(KEY_LICENSE_CONF, DEF_LICENSE_CONF);
    }

    /**
     * Writes the configuration number as a decimal string without raising the dirty flag, so
     * isDirty does not reflect this change.
     */
    public void setLicenseConf(int conf) throws ActivationException{
    	properties.setProperty(KEY_LICENSE_CONF, Integer.toString(conf));
    }

    void setLicenseBorrowingDays(int days) {
    	dirty = true;
    	properties.setProperty(KEY_LICENSE_BORROW_DAYS, Integer.toString(days));
    }

    int getLicenseBorrowingDays() throws ActivationException {
    	return getInt(KEY_LICENSE_BORROW_DAYS, DEF_LICENSE_BORROW_DAYS);
    }

    /**
     * The web-portal step defaults to 0; setStepFinished stores it as a decimal string.
     */
    public int getStepFinished() throws ActivationException{
    	return getInt(KEY_WEB_PORTAL_STEP, DEF_WEB_PORTAL_STEP);
    }
    public void setStepFinished(int step) throws ActivationException{
    	dirty = true;
    	properties.setProperty(KEY_WEB_PORTAL_STEP, Integer.toString(step));
    }

    public boolean isWebPortalActivation() throws ActivationException
    {
    	return getBoolean(KEY_WEB_PORTAL_ACTIVATION, DEF_WEB_PORTAL_ACTIVATION);
    }

    /**
     * Always three entries, in primary, secondary, tertiary order; a read failure in any of the
     * three getters propagates to the caller.
     */
    public String[] getLicenseServers() throws ActivationException {
    	return new String[] {getLicenseServer(), getLicenseServer2(), getLicenseServer3()};
    }

    public void setWebPortalActivation(boolean activated) throws ActivationException
    {
    	dirty = true;
    	properties.setProperty(
    			KEY_WEB_PORTAL_ACTIVATION, Boolean.toString(activated));
    }

	/**
	 * Stores the answer string exactly as given, unlike setAllowSubscriptionWarning, which picks
	 * one of the YES/NO constants.
	 */
	protected void setYesAllowSubscriptionWarning(String answer) throws ActivationException {
		dirty = true;
		properties.setProperty(KEY_ALLOW_SUB_WARNING, answer);
	}

	// Returns true IFF the user made changes and they haven't been saved
	public boolean isDirty() {
		// Starts false and is set to true by most setters; no method in this class sets it back to
		// false.
		return dirty ;
	}


    /**
	 * Write the properties to the property file.
	 * @throws ActivationException If write fails
	 */
	public void save() throws ActivationException {
		FileOutputStream fileStream = null;
		BufferedOutputStream bufferedStream = null;

		// Each failure below becomes an ActivationException with code c01 and a message for its
		// cause. FileNotFoundException is caught before IOException because it is a subclass, and
		// the final Exception catch passes on the original message.
		try{
			// Opening the stream truncates any existing file, so the whole properties object is
			// written out again, not only changed entries.
			fileStream = new FileOutputStream(filepath);
			bufferedStream = new BufferedOutputStream(fileStream);
			// SDAProperties.store does not write FILE_COMMENT, only the entries.
			properties.store(bufferedStream, FILE_COMMENT);
		}catch(ClassCastException e){
			throw new ActivationException(e, ActivationProcessId.PROPERTIES, "c01", "invalid property type");
		}catch (FileNotFoundException e) {
			throw new ActivationException(e, ActivationProcessId.PROPERTIES, "c01", "invalid output file");
		} catch (IOException e) {
			throw new ActivationException(e, ActivationProcessId.PROPERTIES, "c01", "write failute");
		} catch (SecurityException e) {
			throw new ActivationException(e, ActivationProcessId.PROPERTIES, "c01", "invalid access permission");
		} catch(Exception e){
			throw new ActivationException(e, ActivationProcessId.PROPERTIES, "c01", e.getMessage());
		}finally {
			// Close errors are logged rather than thrown, so they cannot replace an exception
			// already raised by store.
			if(fileStream!=null){
				try {
					fileStream.close();
				} catch (IOException e) {
					TILogger.logError(this.getClass().getName(), "Error closing file stream", e);
				}
			}
			if(bufferedStream!=null){
				try {
					bufferedStream.close();
				} catch (IOException e) {
					TILogger.logError(this.getClass().getName(), "Error closing buffer stream", e);
				}
			}
		}
	}
}
