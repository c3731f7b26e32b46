package com.ti.et.sda.properties;

import com.ti.et.sda.activation.ActivationException;
import com.ti.et.utils.SDAUtil;
import com.ti.et.utils.TILogger;

import java.io.BufferedInputStream;
import java.io.File;
import java.io.FileInputStream;
import java.io.FileNotFoundException;
import java.io.IOException;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.HashSet;
import java.util.List;
import java.util.Map;
import java.util.Properties;
import java.util.Set;

/**
 * This Singleton Class loads the user and admin license property files (when
 * present) and merges their entries into a single map. For keys present in
 * both files the admin value replaces the user value. Only entries with a
 * non-empty value are kept in the populated merged map.
 * 
 * This class offers access to utility functions to clean up the property
 * files.
 */
public class UpgradePropertiesRules {
	/**
	 * This flag is set before the file is read. If loading fails it stays true and userProperties
	 * holds only what was read before the error.
	 */
	private boolean isUserPropertiesPresent = false;
	private boolean isAdminPropertiesPresent = false;
	private static String fileSeparator = System
			.getProperty("file.separator");
	protected static final String ADMIN_FILE_NAME = "admin-license-prefs.properties";
	protected static final String USER_FILE_NAME = "user-license-prefs.properties";
	protected static final String RES_FOLDER = "res";

	/**
	 * Both Properties objects stay null when their file is absent. Read them through the getters,
	 * which return null in that case.
	 */
	private Properties userProperties;
	private Properties adminProperties;

	private List<String> mergedKeys;
	/**
	 * User entries are put first and admin entries second, so an admin value replaces the user
	 * value for the same key, even when the admin value is empty.
	 */
	private HashMap<String, String> mergedPropertiesRaw;
	private HashMap<String, String> mergedPopulatedProperties;

	private static final String LICENSE_KEY = "license.number";

	/**
	 * This class can't be instantiated outside, so a private instance variable
	 * is need it for support the singleton pattern
	 */
	private static UpgradePropertiesRules instance = null;

	/**
	 * This static method control the Singleton Access to the class
	 * 
	 * @return Current running instance of the UpgradePropertiesrules class or a
	 *         new one instance if none exists yet
	 */
	public static synchronized UpgradePropertiesRules getInstance() {
		if (instance == null) {
			instance = new UpgradePropertiesRules();
		}
		return instance;
	}

	public boolean isUserPropertiesPresent() {
		return isUserPropertiesPresent;
	}

	public boolean isAdminPropertiesPresent() {
		return isAdminPropertiesPresent;
	}
	
	/**
	 * Stores the merged license number, if present, into the given
	 * preferences and saves them.
	 * 
	 * @param preferences
	 *            The instance of preferences who'll receive the info
	 */
	public void saveUserAdminPropertiesIntoSettingsFile(
			SettingPreferences preferences) {
		// 1. If the singleMigrationLicense is NOT present in the Map do nothing
		if (mergedPopulatedProperties.containsKey(LICENSE_KEY)) {
			// 2. Populate the preferences instance and force the save
			preferences.setSingleMigrationLicense(mergedPopulatedProperties
					.get(LICENSE_KEY));
			// A save failure is logged and not rethrown, so the caller cannot tell whether the
			// license was persisted.
			try {
				preferences.save();
			} catch (ActivationException e) {
				TILogger.logError(UpgradePropertiesRules.class.getSimpleName(),
						e.getError());
			}
		}
	}

	/**
	 * The order matters: the collections must exist before the loaders fill them, and both files
	 * must be loaded before merging.
	 */
	private UpgradePropertiesRules() {
		// 1. Init the auxiliary HashMaps/Lists
		initializeHashes();

		// 2. Set the UserProperties Loader Method
		validateUserFileExistance();

		// 3. Check the admin prop file
		validateAdminFileExistance();

		// 4. Check the Keys efectively present and populated on both props
		// 5. Create the Merged Properties hash and merged keysList
		createMergedProperties();
	}

	private void initializeHashes() {
		mergedKeys = new ArrayList<>();
		mergedPropertiesRaw = new HashMap<>();
		mergedPopulatedProperties = new HashMap<>();
	}

	private void validateUserFileExistance() {
		File user_file = new File(SDAUtil.getSharedDataFolder() + fileSeparator
				+ RES_FOLDER + fileSeparator + USER_FILE_NAME);
		// 1. Check existence of user-license-prefs.properties file
		if (user_file.exists()) {
			isUserPropertiesPresent = true;
			userProperties = new Properties();
			try {
				FileInputStream fis = new FileInputStream(user_file);
				BufferedInputStream bis = new BufferedInputStream(fis);
				// Keys and values loaded from a properties file are Strings, which the casts in
				// the merge methods rely on.
				userProperties.load(bis);
			} catch (FileNotFoundException e) {
				TILogger.logError(UpgradePropertiesRules.class.getSimpleName(),
						"user_file not found");

			} catch (IOException e) {
				TILogger.logError(UpgradePropertiesRules.class.getSimpleName(),
						"Can't load user properties file.");
			}
		}
	}

	private void validateAdminFileExistance() {
		File admin_file = new File(SDAUtil.getSharedDataFolder() + fileSeparator
				+ RES_FOLDER + fileSeparator + ADMIN_FILE_NAME);
		// 1. Check existence of admin-license-prefs.properties file
		if (admin_file.exists()) {
			isAdminPropertiesPresent = true;
			adminProperties = new Properties();
			try {
				FileInputStream fis = new FileInputStream(admin_file);
				BufferedInputStream bis = new BufferedInputStream(fis);
				adminProperties.load(bis);
			} catch (FileNotFoundException e) {
				TILogger.logError(UpgradePropertiesRules.class.getSimpleName(),
						"admin_file not found");
			} catch (IOException e) {
				TILogger.logError(UpgradePropertiesRules.class.getSimpleName(),
						"Can't load admin properties file.");
			}
		}
	}

	/**
	 * The user file must be merged before the admin file so that admin values win in
	 * mergedPropertiesRaw.
	 */
	private void createMergedProperties() {
		// 1.- Populate first the hash with the keys of the users
		if (isUserPropertiesPresent) {
			getUserPopulatedKeys();
		}
		// 2.- Populate the admin keys
		if (isAdminPropertiesPresent) {
			getAdminPopulatedKeys();
		}
		mergeKeys();
		// 3. This will insert into mergedPopulatedProperties only the populated
		// keys
		createPopulatedMergedKeysHash();
	}

	private void mergeKeys() {
		// 1.- Remove possible duplicates into the Merged KeysList
		Set<String> set = new HashSet<>(mergedKeys);
		mergedKeys.clear();
		mergedKeys.addAll(set);
	}

	/**
	 * This method will create new HashMap Populated by all the KEY/VALUE pairs
	 * that are populated (value not null and not empty).
	 */
	private void createPopulatedMergedKeysHash() {
		// Keys whose final merged value is empty are left out entirely, not filled from the other
		// file.
		for (Map.Entry<String, String> entry : mergedPropertiesRaw.entrySet()) {
			if (entry.getValue() != null && !entry.getValue().equals("")
					&& (entry.getValue().length() > 0)) {
				mergedPopulatedProperties.put(entry.getKey(), entry.getValue());
			}
		}
	}

	/**
	 * Clears the singleton instance.
	 */
	protected static void cleanSingletonInstance() {
		// The next getInstance call builds a new instance and reloads both files.
		instance = null;
	}

	/**
	 * Get the list of all Keys from the Users-LicenseProperties file and add
	 * them to the merged keys and the raw merged map.
	 * 
	 * @return List<String> of User Keys.
	 */
	protected List<String> getUserPopulatedKeys() {
		List<String> populatedUserKeyList = new ArrayList<>();
		for (Map.Entry<Object, Object> entry : userProperties.entrySet()) {
			// 1. Put the String key on a temp variable with the list of
			// keys
			populatedUserKeyList.add((String) entry.getKey());
			mergedKeys.add((String) entry.getKey());
			// 2. Add all the user rules to the raw merged Properties Map
			populateRawMergedProperties(entry);
		}
		return populatedUserKeyList;
	}

	/**
	 * @return the user properties, or null if the user file is not present
	 */
	protected Properties getUserProperties() {
		if (isUserPropertiesPresent) {
			return userProperties;
		}
		return null;
	}

	/**
	 * Get the list of all Keys from the Admin-LicenseProperties file and add
	 * them to the merged keys and the raw merged map.
	 * 
	 * @return List<String> of Admin Keys.
	 */
	protected List<String> getAdminPopulatedKeys() {
		List<String> populatedAdminKeysList = new ArrayList<>();
		// 1.- Iterate over the admin Map
		for (Map.Entry<Object, Object> entry : adminProperties.entrySet()) {
			// 2.- Add the admmin keys to the list
			populatedAdminKeysList.add((String) entry.getKey());
			mergedKeys.add((String) entry.getKey());
			populateRawMergedProperties(entry);
		}
		return populatedAdminKeysList;
	}

	private void populateRawMergedProperties(Map.Entry<Object, Object> entry) {
		mergedPropertiesRaw.put((String) entry.getKey(),
				(String) entry.getValue());
	}

	/**
	 * @return the admin properties, or null if the admin file is not present
	 */
	protected Properties getAdminProperties() {
		if (isAdminPropertiesPresent) {
			return adminProperties;
		}
		return null;
	}

	/**
	 * Use this method to delete- clean-up the user properties file. Be carefull
	 * with the probabilities of err here!
	 */
	protected static boolean deleteUserPropertiesFile() {
		boolean result = false;
		File user_file = new File(SDAUtil.getSharedDataFolder() + fileSeparator
				+ RES_FOLDER + fileSeparator + USER_FILE_NAME);
		// 1. Check the file and delete is exists
		if (user_file.exists()) {
			result = user_file.delete();
		}
		return result;
	}

	/**
	 * Use this method to delete- clean-up the ADMIN properties file
	 */
	protected static boolean deleteAdminPropertiesFile() {
		boolean result = false;
		File admin_file = new File(SDAUtil.getSharedDataFolder() + fileSeparator
				+ RES_FOLDER + fileSeparator + ADMIN_FILE_NAME);
		// 1. Check the file and delete is exists
		if (admin_file.exists()) {
			result = admin_file.delete();
		}
		return result;
	}

	/**
	 * Use it to get the keys of merged Hash Only.
	 */
	protected List<String> getMergedKeys() {
		// Returns the live list, so changes made by callers alter the singleton's state.
		return mergedKeys;
	}

	/**
	 * Get the HashMap populated only for keys with vaues
	 */
	protected HashMap<String, String> getMergedPopulatedProperties() {
		// Returns the live map, so changes made by callers alter the singleton's state.
		return mergedPopulatedProperties;
	}

	/**
	 * Raw merged map of all keys and values from both files, including empty
	 * values. Admin values replace user values for the same key.
	 */
	protected HashMap<String, String> getMergedRawProperties() {
		return mergedPropertiesRaw;
	}
}
