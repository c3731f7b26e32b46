/*
 * Describes the running machine: the host name from a local address lookup, and an OS string built
 * from system properties that isMac tests by its prefix.
 */
package com.ti.et.utils;

import java.net.InetAddress;
import java.net.UnknownHostException;

public class PlatformManager {

	
	public static String getHostName() {
		
		// Returned only when the lookup throws UnknownHostException, after the error is logged.
		String hostName = "UNKNOWN_HOST";
		
		try
		{
			hostName = InetAddress.getLocalHost().getHostName();
		}
		catch (UnknownHostException e)
		{
			TILogger.logError(PlatformManager.class.getSimpleName(), "Caught UnknownHostException", e);
		}

		return hostName;
	}
	
	public static String getOSName() {

	    String osName     = System.getProperty("os.name");
	    String osVersion  = System.getProperty("os.version");
	    // For example, os.name "Windows Vista" with version "6.1" becomes "Windows 7 ", giving
	    // "Windows 7  6.1 x86" on x86.
	    if ((osVersion.equalsIgnoreCase("6.1")) && (osName.contains("Vista"))) {
	        osName = osName.replace("Vista", "7 "); 
	    }
	    String osArchitecture= System.getProperty("os.arch");		
		
		return osName + " " + osVersion + " " + osArchitecture;
	}
	
	/**
	 * 
	 * Determine if executing on Mac OS at runtime.
	 *
	 */
	public static boolean isMac() {
	    boolean isMac = false;
		String osName = getOSName();
		// getOSName begins with os.name, so this prefix test checks os.name alone.
		if (osName.startsWith("Mac OS")) {
		    isMac = true;
		}
		else {
			isMac = false;
		}		
		return isMac;
	}




}
