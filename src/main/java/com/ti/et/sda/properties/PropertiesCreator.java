/*
 * Writes a new properties file from a SDALicensePrefs' parallel keys, values and descriptions
 * arrays: each entry is its description lines, then "key=" with an optional default, and blank
 * lines separate the entries. The file is written only if it does not exist yet. If creating it
 * throws an IOException, the parent folders are created and creation is tried once more, and that
 * retry writes the keys without values.
 */
package com.ti.et.sda.properties;

import com.ti.et.utils.TILogger;

import java.io.BufferedWriter;
import java.io.File;
import java.io.FileWriter;
import java.io.IOException;
import java.util.regex.Pattern;

public class PropertiesCreator {
	protected SDALicensePrefs properties;
	/**
	 * Fixed at construction; when the descriptions array is null, only key lines are written.
	 */
	protected boolean isDescriptionAvailable = false;
	
	File file;
	
	public PropertiesCreator(SDALicensePrefs sdaLicensePrefs) {
		properties = sdaLicensePrefs;
		checkIfDescriptionsAreAvailable();
	}
	
	private void checkIfDescriptionsAreAvailable(){
		if(properties.descriptions != null){
			isDescriptionAvailable = true;
		}
	}
	
	public void createPropertiesFileWithKeys(boolean createWithDefaultValues){
        
        try {
        	file = new File(properties.filepath);
        	// createNewFile returns false for an existing file, so an existing file is never
        	// overwritten.
        	if(file.createNewFile()){
				writeDataToFile(createWithDefaultValues);
			}
        	
        } catch (IOException e) {
			// An IOException here, such as a missing parent folder, leads to creating the folders
			// and retrying.
			createFolderStructure();
		}
		
	}
	
	private void writeDataToFile(boolean createWithDefaultValues) {
		try {
			BufferedWriter bw = new BufferedWriter(new FileWriter(file));
			for(int i = 0; i<properties.keys.length; i++){
				if(isDescriptionAvailable){
					bw.write(properties.descriptions[i]);
					bw.newLine();
				}
				bw.write(properties.keys[i]);
				bw.write("=");
				if(createWithDefaultValues){
					// Relies on values having at least as many entries as keys; an Integer 600 is
					// written as 600.
					bw.write(properties.values[i].toString());
				}
				bw.newLine();
				// A blank line separates entries, with none after the last.
				if(i < properties.keys.length - 1){
					bw.newLine();
				}
			}
			bw.flush();
			bw.close();
		} catch (IOException e) {
			TILogger.logError(getClass().getName(), "Can not write data to file", e);
		}
		
	}
	
	private void createFolderStructure() {
		try {
			String folderStructure = getFolderStructure();
			File folders = new File(folderStructure);
			folders.mkdirs();
			
			if(file.createNewFile()){
				// The retry always writes empty values, whatever the caller asked for.
				writeDataToFile(false);
			}
			
			
		} catch (IOException e) {
			TILogger.logError(getClass().getName(), "Insuficient permissions writting to res folder.", e);
			
		}  
		
	}

	private String getFolderStructure(){
		
		String filepath = properties.filepath;
		String fileSeparator = System.getProperty("file.separator");
		
		// Pattern.quote is needed because split takes a regex and the Windows separator is a
		// backslash.
		String[] folders = filepath.split(Pattern.quote(fileSeparator));
		// The last segment, the file name, is dropped. For example,
		// "/opt/x/res/deployment.properties" gives "/opt/x/res/", and "res/x.properties" gives "res/".
		String folderStructure = "";
		for (int i = 0; i < folders.length-1; i++) {
			folderStructure += folders[i] + fileSeparator;
		}
		
		return folderStructure;
	}


}
