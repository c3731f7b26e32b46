/*
 * Abstract base that holds a properties file path, parallel key, default and description arrays,
 * and a key-to-comment map, with typed lookups over an SDAProperties loaded from the file. Both
 * constructors check and set filepath and then call the subclass's initializeKeysAndcommentsMap,
 * so the override runs before the subclass constructor and may rely only on static data.
 * loadPreferences replaces the properties field with a new SDAProperties that shares the comment
 * map, and lookups call it when that field is null. getString and getInt fall back to the default
 * when loading fails, while getBoolean lets the exception through; empty values count as absent.
 */
package com.ti.et.sda.properties;

import com.ti.et.sda.activation.ActivationException;
import com.ti.et.sda.activation.ActivationProcessId;
import com.ti.et.utils.TILogger;

import java.io.BufferedInputStream;
import java.io.File;
import java.io.FileInputStream;
import java.io.FileNotFoundException;
import java.io.IOException;
import java.util.HashMap;
import java.util.Map;

abstract public class SDALicensePrefs {
    /**
     * Only the initial capacity; the buffer grows for longer paths.
     */
    private static final int BUF_SIZE = 200;
    private static final String TRUE = "true";
    private static final String Y_ANSWER = "Y";
    protected static final String YES_ANWSER = "Yes";
    protected static final String NO_ANWSER  = "No";
    protected String filepath = null;
    protected SDAProperties properties = null;
    /**
     * Passed by reference into each SDAProperties, which uses it to skip known comments when
     * reading and to write descriptions when storing.
     */
    protected Map<String, String> keyAndComments = new HashMap<String, String>();
    /**
     * The three arrays are read by shared index, and PropertiesCreator loops over keys.length to
     * index values and descriptions.
     */
    public String[] keys;
    public Object[] values;
    public String[] descriptions;
    
    public abstract void initializeKeysAndcommentsMap();

        /**
         * Joins path and name with the platform separator, so "/data" and "x.properties" give
         * "/data/x.properties"; a null or empty part throws.
         */
        protected SDALicensePrefs(String path, String name) throws ActivationException {
        super();
        if (path == null || path.length() == 0 || name == null || name.length() == 0) {
            throw new ActivationException(new IllegalArgumentException(), ActivationProcessId.PROPERTIES, "c01", "path or name to license prefs is invalid");
        }
        StringBuffer sbuf = new StringBuffer(SDALicensePrefs.BUF_SIZE);
        sbuf.append(path);
        sbuf.append(File.separatorChar);
        sbuf.append(name);
        filepath = sbuf.toString();    
        // Java dispatches this to the subclass override before the subclass's own field
        // initializers and constructor body run.
        initializeKeysAndcommentsMap();
    }
    
    
    protected SDALicensePrefs(String filePath) throws ActivationException{
        super();  
        if (filePath == null || filePath.length() == 0) {
            throw new ActivationException(new IllegalArgumentException(), ActivationProcessId.PROPERTIES, "c01", "path to license prefs is invalid");
        }
        filepath = filePath;
        
        initializeKeysAndcommentsMap();
    }
    
    protected void setPropertiesValues(String[] keys, Object[] values, String[] descriptions){
        // Shallow copies, so later changes to the caller's arrays don't reach these; none of the
        // three arguments may be null.
        this.keys = keys.clone();
        this.values = values.clone();
        this.descriptions = descriptions.clone();
    }
    
    
    /**
     * Each call builds a fresh SDAProperties from the file and discards any unsaved changes made
     * to the previous one.
     */
    protected void loadPreferences() throws ActivationException {
        
        FileInputStream fileStream = null;
        BufferedInputStream bufferedStream = null;
        try {
            fileStream = new FileInputStream(filepath);
            bufferedStream = new BufferedInputStream(fileStream);
            // Created only after both streams open, so when the file is missing the old
            // properties, null on first use, is kept.
            properties = new SDAProperties(keyAndComments);
            properties.load(bufferedStream);
        } catch (FileNotFoundException e) {
            throw new ActivationException(e, ActivationProcessId.PROPERTIES, "c01", "File path not found");
        } catch (IOException e) {
            throw new ActivationException(e, ActivationProcessId.PROPERTIES,"c01", "Unable to write in file");
        } catch (Exception e) {
            throw new ActivationException(e, ActivationProcessId.PROPERTIES,"c01", e.getMessage());
        } finally {
            // The FileInputStream is closed first, then its buffered wrapper; each close error is
            // logged rather than thrown.
            if (fileStream != null) {
                try {
                    fileStream.close();
                } catch (IOException e) {
                    TILogger.logError(getClass().getName(), "Error closing file input stream", e);
                }
                fileStream = null;
            }
            if (bufferedStream != null) {
                try {
                    bufferedStream.close();
                } catch (IOException e) {
                    TILogger.logError(getClass().getName(), "Error closing buffered input stream", e);
                }
                bufferedStream = null;
            }
            
        }
        
    }

    protected final boolean getBoolean(String dflt) throws ActivationException {
        return getBoolean(dflt, false);
    }

    /**
     * Unlike getInt and getString, a load failure here propagates.
     */
    protected final boolean getBoolean(String key, boolean defaultValue) throws ActivationException {
        if (properties == null) {
            loadPreferences();
        }
        String value = properties.getProperty(key);
        boolean result;
        // A missing or empty value takes the default; any other value not matched as yes is false,
        // so "no" or "1" give false even when the default is true.
        if (value != null && value.length() != 0) {
            result = convertYesNoAnswerIntoBoolean(value);
        } else {
            result = defaultValue;
        }
        return result;
    }

    // Accepts "true", "Y" and "Yes" (any case) as true
    protected final boolean convertYesNoAnswerIntoBoolean(String answer) {
        boolean result = false;
        if (answer != null && !answer.isEmpty()
                && (answer.equalsIgnoreCase(TRUE) || answer.equalsIgnoreCase(Y_ANSWER) || answer.equalsIgnoreCase(YES_ANWSER))) {
            result = true;
        }
        return result;
    }

    protected final int getInt(String key) throws ActivationException {
        return getInt(key, 0);
    }

    /**
     * A load failure returns the default instead of throwing.
     */
    protected final int getInt(String key, int defaultValue) throws ActivationException {
        if (properties == null) {
            try {
                loadPreferences();
            } catch (ActivationException e) {
                return defaultValue;
            }
        }
        int result = defaultValue;
        // Values are not trimmed, so a line "activation.time.limit= 5" stores " 5", and parsing it
        // throws.
        String value = properties.getProperty(key);
        if (value != null && value.length() > 0) {
            result = convertStringValueToInt(value);
        }
        return result;
    }

    /**
     * Null or empty gives 0; text that isn't a decimal int throws an ActivationException wrapping
     * the NumberFormatException.
     */
    protected int convertStringValueToInt(String value) throws ActivationException {
        int result = 0;
        if (value != null && value.length() > 0) {
            try {
                result = Integer.parseInt(value);
            } catch (NumberFormatException e) {
                throw new ActivationException(e, ActivationProcessId.PROPERTIES, "c01", "Unable to convert String to integer");
            }
        }
        return result;
    }

    protected final String getString(String key) throws ActivationException {
        return getString(key, "");
    }

    /**
     * A load failure, or a value that is missing or empty, gives defaultValue; any other stored
     * text is returned as is.
     */
    protected final String getString(String key, String defaultValue) throws ActivationException {
        if (properties == null) {
            try {
                loadPreferences();
            } catch (ActivationException e) {
                return defaultValue;
            }
        }
        String result = defaultValue;
        if (properties != null) {
            String value = properties.getProperty(key);
            if (value != null && value.length() > 0) {
                result = value;
            }
        }
        return result;
    }

}
