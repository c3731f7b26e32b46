/*
 * Reads deployment settings from one properties file under the shared data folder: license number,
 * proxy host and port, activation delay, log directory, distributor id and activation URL. A
 * single lazily built instance passes the file path to SDALicensePrefs, registers the parallel
 * key, default and description arrays, and then runs init. init loads the file if it exists and
 * deletes it when the license is missing or shorter than 30 characters. Getters go through the
 * base class lookups, which load the file on first use and fall back to defaults. setLicenseNumber
 * and setDeployLogDir change only the in-memory values until save writes them back, and
 * createDeploymentFileTemplate has PropertiesCreator write a new file from the arrays.
 */
package com.ti.et.sda.properties;

import com.ti.et.sda.activation.ActivationException;
import com.ti.et.sda.activation.ActivationProcessId;
import com.ti.et.sda.product.ProductInfo;
import com.ti.et.utils.TILogger;

import java.io.BufferedOutputStream;
import java.io.File;
import java.io.FileNotFoundException;
import java.io.FileOutputStream;
import java.io.IOException;

public class DeploymentPreferences extends SDALicensePrefs {
	//COMMENTS OF THE PROPERTIES
	private static final String DESC_LICENSE_NUMBER =
		"#License Number of the TI software to be activated on the client computer.";
	
	/**
	 * The embedded line break makes this description two '#' lines in the file; SDAProperties
	 * matches a file comment against either half, so both lines count as known descriptions and
	 * are not kept as extra comments.
	 */
	private static final String DESC_ACT_TIME_LIMIT =
			"#Fixed amount of time (in seconds) to wait before beginning the (randomly delayed) up to 3 attempts" +
			" at silent activation.  The default value is set to 600 seconds (10 minutes)." + 
			"\n#Values: 0 - 600 Default=600";
	
	private static final String DESC_DEPLOY_LOG_DIR =
			"#Directory to write a marker file indicating silent client activation success/failure.";
	
	private static final String DESC_DISTRIBUTOR_ID =
			"#The distributors ID functionality";
	//COMMENTS OF THE PROPERTIES
	
	private static final String DESC_PROXY =
			"#Proxy host to use for silent activation."
					+ "\n#Values: host Default: (Empty)";
	
	private static final String DESC_PORT =
			"#Proxy port to use for silent activation."
					+ "\n#Values: port(Number) Default: (Empty)";
	
	//VALUES OF THE PROPERTIES
	private static final String DEF_LICENSE_NUMBER = "";
	/**
	 * Held as an Integer so it fits the Object defaults array; the template writes it through
	 * toString as 600, and getActivationTimeLimit unboxes it as the fallback.
	 */
	private static final Integer DEF_ACT_TIME_LIMIT = 600;
	private static final String DEF_DEPLOY_LOG_DIR = "";
	private static final String DEF_DISTRIBUTOR_ID = "";
	//VALUES OF THE PROPERTIES
	
	
	private static final String DEF_PROXY = "";
	private static final String DEF_PORT = "";
	private static final String DEF_ACT_URL = "";
	
	//KEYS OF THE PROPERTIES
	private static final String KEY_LICENSE_NUMBER = "license.number";
	private static final String KEY_ACT_TIME_LIMIT = "activation.time.limit";
	private static final String KEY_DEPLOY_LOG_DIR = "deploy.log.dir";
	private static final String KEY_DISTRIBUTOR_ID = "distributor.id";
	//KEYS OF THE PROPERTIES
	
	private static final String KEY_PROXY = "http.proxy.server";
	private static final String KEY_PORT = "http.proxy.port";
	private static final String KEY_ACT_URL = "activation.url";

	public static final String FILE_COMMENT = "Deployment Properties File";
	public static final String DEPLOY_FILE_NAME = "deployment.properties";
	
	//ARRAYS THAT BROKER INFO
	private static final String PROPERTY_DESCRIPTIONS[] = { 
		DESC_LICENSE_NUMBER,
		DESC_PROXY,
		DESC_PORT,
		DESC_ACT_TIME_LIMIT,
		DESC_DEPLOY_LOG_DIR,
		DESC_DISTRIBUTOR_ID
	};

    /**
     * Index i of the key, default and description arrays must describe the same property, because
     * PropertiesCreator writes them by shared index; reordering one array alone mismatches the
     * template lines.
     */
    private static final Object PROPERTY_DEFAULT_VALUES[] = { 
        DEF_LICENSE_NUMBER, 
        DEF_PROXY, 
        DEF_PORT,
        DEF_ACT_TIME_LIMIT,
        DEF_DEPLOY_LOG_DIR,
        DEF_DISTRIBUTOR_ID
    };

    private static final String PROPERTY_KEY_VALUES[] = {
            KEY_LICENSE_NUMBER,
            KEY_PROXY,
            KEY_PORT,
            KEY_ACT_TIME_LIMIT,
            KEY_DEPLOY_LOG_DIR,
            KEY_DISTRIBUTOR_ID };
    //ARRAYS THAT BROKER THE INFO
	private static final String DEF_PATH_DEPREFS = "res" + File.separator + DEPLOY_FILE_NAME;
	/**
	 * Computed once when the class loads as shared folder, separator, res, separator,
	 * deployment.properties; every instance reads and writes this one path.
	 */
	private static final String DEPLOYMENT_FILE_PATH = ProductInfo.getSharedDataFolder()
			+ File.separator + DEF_PATH_DEPREFS;
	
	private static final String TAG = "DeploymentPreferences";
	
	
	private File deploymentFile;
	private boolean isDeploymentFileAvailable = false;
	
	private boolean isLicenseFound = false;
	private boolean isFileDeleted = false;
	/**
	 * Stays null if the constructor threw, so getInstance then returns null and tries again on its
	 * next call.
	 */
	private static DeploymentPreferences instance = null;
	
	/**
	 * Synchronized so concurrent first calls build only one instance.
	 */
	public static synchronized DeploymentPreferences getInstance(){
		if(instance == null){
			try {
				instance = new DeploymentPreferences();
			} catch (ActivationException e) {
				TILogger.logError(TAG, "Error creating singleton instance", e);
			}
		}
		return instance;
	}

	
	/**
	 * Runs from the base class constructor, before this class's constructor body, so it uses only
	 * static constants and the inherited map.
	 */
	@Override
	public void initializeKeysAndcommentsMap() {
		
	      keyAndComments.put(KEY_PROXY, DESC_PROXY);
	        keyAndComments.put(KEY_PORT, DESC_PORT);
	        keyAndComments.put(KEY_LICENSE_NUMBER, DESC_LICENSE_NUMBER);
	        keyAndComments.put(KEY_ACT_TIME_LIMIT, DESC_ACT_TIME_LIMIT);
	        keyAndComments.put(KEY_DEPLOY_LOG_DIR, DESC_DEPLOY_LOG_DIR);
	        keyAndComments.put(KEY_DISTRIBUTOR_ID, DESC_DISTRIBUTOR_ID);
	        
	}
	
	private DeploymentPreferences() throws ActivationException{
		super(DEPLOYMENT_FILE_PATH);
		// Nothing reads these arrays during init; they are used later when
		// createDeploymentFileTemplate writes a template.
		super.setPropertiesValues(PROPERTY_KEY_VALUES, PROPERTY_DEFAULT_VALUES, PROPERTY_DESCRIPTIONS);
		init();
	}
	
	/**
	 * Loads the file only if it exists; a license of at least 30 characters sets isLicenseFound,
	 * while a shorter or missing one deletes the file but leaves its values loaded in memory.
	 */
	private void init(){
		
		deploymentFile = new File(DEPLOYMENT_FILE_PATH);
		
		if (deploymentFile.exists()) {
			TILogger.logInfo(DeploymentPreferences.class.getSimpleName(),
					"Deployment file Available in: " + DEPLOYMENT_FILE_PATH);
			isDeploymentFileAvailable = true;

			try {
				super.loadPreferences();
				String license = getLicenseNumber();
				// getLicenseNumber yields "" when the key is missing or empty, so such a file
				// fails the length test; a 29-character license deletes the file, a 30-character
				// one is accepted.
				if (license != null && license.length() >= 30
						&& !license.equalsIgnoreCase("")) {
					isLicenseFound = true;
				} else {
					deleteDeploymentFile();
				}
			} catch (ActivationException e) {
				// On a load failure the file is neither marked as licensed nor deleted, and
				// isDeploymentFileAvailable stays true.
				TILogger.logError(TAG, "Error getting license number", e);
			}
		} else {
			TILogger.logInfo(DeploymentPreferences.class.getSimpleName(),
					"Deployment file not found in: " + DEPLOYMENT_FILE_PATH);
		}
	}
	
	public String getLicenseNumber() throws ActivationException {
    	return this.getString(KEY_LICENSE_NUMBER);
    }
	
	/**
	 * A missing or empty value gives 600, and so does a file that can't be loaded, but a
	 * non-numeric value throws.
	 */
	public int getActivationTimeLimit() throws ActivationException {
    	return this.getInt(KEY_ACT_TIME_LIMIT, DEF_ACT_TIME_LIMIT);
    }
	
	public String getDeployLogDir() throws ActivationException {
    	return this.getString(KEY_DEPLOY_LOG_DIR, DEF_DEPLOY_LOG_DIR);
    }
	
	/**
	 * Lets the caller choose the fallback for a missing or empty directory.
	 */
	public String getDeployLogDir(String defaultValue) throws ActivationException {
    	return this.getString(KEY_DEPLOY_LOG_DIR, defaultValue);
    }
	
	public String getDisctributorId() throws ActivationException {
		return this.getString(KEY_DISTRIBUTOR_ID, DEF_DISTRIBUTOR_ID);
	}
	
	/**
	 * activation.url is not among the registered keys, so a template never contains it; only a
	 * file that already has the key supplies a value, otherwise the empty default is returned.
	 */
	public String getActivationUrl() throws ActivationException {
		return this.getString(KEY_ACT_URL, DEF_ACT_URL);
	}


	/**
	 * Acts only when init found the file; if File.delete returns false the flags stay unchanged,
	 * so isFileDeleted reports only a delete that succeeded.
	 */
	public void deleteDeploymentFile() {
		if(isDeploymentFileAvailable){
			if(deploymentFile.delete()){
				isFileDeleted = true;
				isDeploymentFileAvailable = false;
			}
		}
	}
	
	public String getProxy() throws ActivationException {
        String proxy = this.getString(KEY_PROXY, DEF_PROXY);
        // Empty, which is also the default for a missing key, becomes null so callers can test for
        // null; the port is returned as unparsed text.
        return proxy.isEmpty() ? null : proxy;
    }
	
	public String getPort() throws ActivationException {
        String port = this.getString(KEY_PORT, DEF_PORT);
        return port.isEmpty() ? null : port;
    }
	
	/**
	 * Overwrites the file at filepath with all in-memory properties; SDAProperties.store writes
	 * each key's description above it and does not use the header argument.
	 */
	void save() throws ActivationException {
        FileOutputStream fileStream = null;
        BufferedOutputStream bufferedStream = null;
        try {
            fileStream = new FileOutputStream(filepath);
            bufferedStream = new BufferedOutputStream(fileStream);
            properties.store(bufferedStream, FILE_COMMENT);
        } catch (ClassCastException e) {
            throw new ActivationException(e, ActivationProcessId.PROPERTIES, "c01", "invalida property type");
        } catch (FileNotFoundException e) {
            throw new ActivationException(e, ActivationProcessId.PROPERTIES, "c01", "invalid output file");
        } catch (IOException e) {
            throw new ActivationException(e, ActivationProcessId.PROPERTIES, "c01", "Write failure");
        } catch (SecurityException e) {
            throw new ActivationException(e, ActivationProcessId.PROPERTIES, "c01", "invalid access permission");
        } catch (Exception e) {
            throw new ActivationException(e, ActivationProcessId.PROPERTIES, "c01", e.getMessage());
        } finally {
            // Each stream is closed in its own try, so a failure closing one still lets the other
            // close; close errors are logged, not thrown.
            if (fileStream != null) {
                try {
                    fileStream.close();
                } catch (IOException e) {
                    TILogger.logError(TAG, "Error closing file stream", e);
                }
                fileStream = null;
            }
            if (bufferedStream != null) {
                try {
                    bufferedStream.close();
                } catch (IOException e) {
                    TILogger.logError(TAG, "Error closing output stream", e);
                }
                bufferedStream = null;
            }
        }
        
    }
	
	/**
	 * Changes only the in-memory value; call save to write it to the file.
	 */
	protected void setLicenseNumber(String license){
		properties.setProperty(KEY_LICENSE_NUMBER, license);
		
	}
	
	/**
	 * Drops the shared instance so the next getInstance builds a new one and re-reads the file
	 * from disk.
	 */
	protected void cleanInstance(){
		instance = null;
	}
	
	/**
	 * Writes a template only when no file exists at the path, filling each key with its default;
	 * an existing file is left untouched.
	 */
	protected void createDeploymentFileTemplate(){
		PropertiesCreator creator = new PropertiesCreator(this);
		creator.createPropertiesFileWithKeys(true);
	}
	
	
	protected void setDeployLogDir(String logDir) {
		properties.setProperty(KEY_DEPLOY_LOG_DIR, logDir);
	}
	
	/**
	 * Logs on every call; after a successful deleteDeploymentFile this returns false.
	 */
	public boolean isDeploymentFileAvailable(){
		TILogger.logInfo(DeploymentPreferences.class.getSimpleName(), "IsDeployment file Available: " + isDeploymentFileAvailable);
		return isDeploymentFileAvailable;
	}
	
	public boolean isLicenseFound(){
		return isLicenseFound;
	}
	
	public boolean isFileDeleted(){
		return isFileDeleted;
	}
}
