/*
 * Static helpers for the activation client: finding the settings and shared-data folders, choosing
 * and applying an HTTP proxy, picking the activation service URL, and building the SOAP parameter
 * list for an activation request, plus cached lookups of host name, OS string and code folder.
 * Proxy handling goes through shared static fields: each has*Proxy lookup stores the host and port
 * it finds in proxyHost and proxyPort, and setHttpProxy or setSOAPProxy then applies whatever
 * those fields hold. setHttpProxy saves the JVM's earlier http.proxyHost and http.proxyPort and
 * raises a flag, and removeHttpProxy does nothing unless that flag is set. Host name, OS string
 * and code folder are computed on first use and kept for the life of the process.
 */
package com.ti.et.utils;

import com.ti.et.sda.activation.ActivationAPI;
import com.ti.et.sda.activation.ActivationException;
import com.ti.et.sda.license.LicenseAPI;
import com.ti.et.sda.product.ProductInfo;
import com.ti.et.sda.properties.DeploymentPreferences;

import java.io.File;
import java.io.IOException;
import java.net.InetAddress;
import java.net.InetSocketAddress;
import java.net.MalformedURLException;
import java.net.Proxy;
import java.net.ProxySelector;
import java.net.URI;
import java.net.URL;
import java.net.URLDecoder;
import java.net.UnknownHostException;
import java.text.Format;
import java.text.MessageFormat;
import java.text.ParseException;
import java.text.SimpleDateFormat;
import java.util.Date;
import java.util.List;
import java.util.Properties;
import java.util.StringTokenizer;
import java.util.Vector;

import org.apache.soap.rpc.Call;
import org.apache.soap.rpc.Parameter;
import org.apache.soap.transport.http.SOAPHTTPConnection;

@SuppressWarnings("deprecation")
public final class SDAUtil
{
    /**
     * Subfolder name that getSetupPrefsFile appends to the shared data folder.
     */
    private static final String RES_FOLDER       = "res";
    /**
     * System property key that getSharedDataFolder reads and setSharedDataFolder writes; this
     * class keeps the folder nowhere else.
     */
    private static final String SDF_PROP = "app.slas.licDir";

    /**
     * Current proxy candidate shared by all proxy methods: each has*Proxy lookup overwrites these
     * on a hit, and setHttpProxy and setSOAPProxy apply whatever they hold, so the last lookup
     * that wrote them wins. The port is kept as a string.
     */
    private static String	   proxyHost		 = "";
    private static String	   proxyPort		 = "";
    /**
     * JVM values of http.proxyHost and http.proxyPort captured just before setHttpProxy overrides
     * them; either can be null when the property was unset, which removeHttpProxy treats as a
     * property to remove.
     */
    private static String	   sysProxyHost	 = "";
    private static String	   sysProxyPort	 = "";
    /**
     * True from the moment setHttpProxy writes its system properties until removeHttpProxy
     * restores them; it stops a second setHttpProxy from saving the overridden values as the
     * originals.
     */
    private static boolean	   isProxyOverride= false;

    /**
     * These three values match what Date.compareTo returns, so the result of
     * compareCurrentdateVSStartdate can be tested against them directly.
     */
    public static final int LICENSE_DATE_NOT_REACHED   = -1;
    public static final int LICENSE_DATE_EQUALS_TO_CURRENT   = 0;
    public static final int LICENSE_DATE_REACHED       = 1;

    public static final String TRADEMARK_SYMBOL = "\u2122";
    public static final String TRADEMARK_SYMBOL_HTML = "&#0153;";

    /**
     * Lazy caches filled on the first call to getHostName and getOS; an empty string means not yet
     * computed.
     */
    private static String hostName = "";
    private static String os = "";

    /**
     * Cache for getJavaFolderHome; null until the first call stores a result or the fallback.
     */
    private static String javaFolderHome = null;
	/**
	 * Selector words matched case-insensitively in selectActivationUrl; they are compared against
	 * the configured value and are not URLs themselves.
	 */
	private static final String DEV_URL = "DEV",
                                TEST_URL = "TEST",
                                PREPROD_URL = "PREPROD";

    /**
     * Private constructor: every member is static, so the class is never instantiated.
     */
    private SDAUtil()
    {

    }

    /**
     * getSetupPrefsFile returns a folder, and the settings file sits directly inside it, e.g. a
     * shared folder /data gives /data/res/settings.properties with / as separator.
     */
    public static String getUserPrefsFile(){
    	String userPrefsDir = getSetupPrefsFile();
        return userPrefsDir + File.separator + "settings.properties";
    }

    public static String getSharedDataFolder()
    {
        // When the property is unset, the empty path resolves through getAbsolutePath to the
        // process's working directory.
        String systemValue = System.getProperty(SDF_PROP);

        if (systemValue == null)
        {
            systemValue = "";
        }

        return new File(systemValue).getAbsolutePath();
    }

    public static void setSharedDataFolder(String sSharedDataFolder)
    {
            // A null argument is ignored and any earlier value stays in place; System.setProperty
            // itself throws on a null value.
            if (sSharedDataFolder != null)
            {
                System.setProperty(SDF_PROP, sSharedDataFolder);
            }
    }

    public static String getSetupPrefsFile()
    {
        // The base comes from ProductInfo.getSharedDataFolder, not from this class's
        // SDF_PROP-backed getSharedDataFolder.
        String userSDF = ProductInfo.getSharedDataFolder();
        // Avoids a doubled separator: both /data/ and /data become /data/res.
        if(userSDF.endsWith(File.separator))
        {
        	userSDF = userSDF + RES_FOLDER;
        }
        else
        {
        	userSDF = userSDF + File.separator + RES_FOLDER;
        }
        return userSDF;
    }

    /**
     * Returns the device information; currently always an empty array.
     * 
     * @return an empty array
     */
    public static String[] getDeviceInfo()
    { 
       return new String[0];
    }

    public static void setHttpProxy()
    {
        // While isProxyOverride is set, repeated calls return at once and leave the saved
        // originals untouched.
        if (!isProxyOverride)
        {
            // Short-circuit order sets precedence: deployment settings, then the OS proxy
            // settings, then the TI environment variables; the first lookup that returns true
            // leaves its host and port in the shared fields.
            if (hasDeploymentSettingsProxy() || hasSystemProxy() || hasTIProxy())
            {
                // if we get to here the values in proxyHost and proxyPort should be set.
                
                TILogger.logInfo(SDAUtil.class.getSimpleName(),
                        "Setting proxyHost: '" + proxyHost + "'\n" + " proxyPort: '" + proxyPort + "'" );
                Properties systemProperties = System.getProperties();
                // The originals must be read before the puts below, or removeHttpProxy would
                // restore the proxy this method just set.
                sysProxyHost = systemProperties.getProperty("http.proxyHost");
                sysProxyPort = systemProperties.getProperty("http.proxyPort");
                // These are JVM-wide properties, so every later HTTP URL connection in the process
                // sees the proxy, not only activation calls.
                systemProperties.put("proxySet", "true");
                systemProperties.put("http.proxyHost", proxyHost);
                systemProperties.put("http.proxyPort", proxyPort);
                isProxyOverride = true;
            }
        }
    }

    public synchronized static void removeHttpProxy()
    {
        // Restores rather than clears: saved originals come back, and a property that was unset
        // before the override is removed.
        if (isProxyOverride)
        {
            TILogger.logInfo(SDAUtil.class.getSimpleName(),
                    "Removing proxyHost: '" + proxyHost + "'\n" + " proxyPort: '" + proxyPort + "'" );

            Properties systemProperties = System.getProperties();
            // Three outcomes: host and port both saved, both restored; host saved but port null,
            // host restored and port removed; host null, both removed whatever port was saved.
            if(sysProxyHost!=null)
            {
                TILogger.logInfo(SDAUtil.class.getSimpleName(),"Setting proxyHost: '"+sysProxyHost+"' ");
                systemProperties.remove("http.proxyHost");
                systemProperties.put("http.proxyHost", sysProxyHost);
                if(sysProxyPort!=null)
                {
                    TILogger.logInfo(SDAUtil.class.getSimpleName(),"Setting proxyPort: '"+sysProxyPort+"' ");
                    systemProperties.remove("http.proxyPort");
                    systemProperties.put("http.proxyPort", sysProxyPort);
                }
                else
                {
                    systemProperties.remove("http.proxyPort");
                }
            }
            else
            {
                systemProperties.remove("http.proxyHost");
                systemProperties.remove("http.proxyPort");
            }
            isProxyOverride = false;
        }
    }

    public static void setSOAPProxy(Call call)
    {
        // Unlike setHttpProxy, the lookup order here is system, then TI variables, then deployment
        // settings, and no flag guards it, so each call repeats the lookups and replaces the
        // call's transport.
        if (hasSystemProxy() || hasTIProxy() || hasDeploymentSettingsProxy())
        {
            TILogger.logInfo(SDAUtil.class.getSimpleName(),
                    "Setting proxyHost: '" + proxyHost + "'\n" + " proxyPort: '" + proxyPort + "'" );
            SOAPHTTPConnection client = new SOAPHTTPConnection();
            client.setProxyHost(proxyHost);
            // proxyPort must be a decimal integer; a non-numeric value, which
            // hasDeploymentSettingsProxy does not check for, makes parseInt throw
            // NumberFormatException to the caller.
            client.setProxyPort(Integer.parseInt(proxyPort));
            call.setSOAPTransport(client);
        }
    }

    public static boolean hasSystemProxy()
    {
        boolean hasProxy = false;
        try
        {
            List<Proxy> proxList =null;
            // Sets java.net.useSystemProxies for the whole process and leaves it set after this
            // method returns.
            System.setProperty("java.net.useSystemProxies", "true");
            // Asks the default selector which proxies apply to a fixed http URI; a DIRECT entry
            // has a null address and is only logged.
            proxList = ProxySelector.getDefault().select(new URI("http://education.example/"));
            // When several entries carry addresses, the last one in the list is what remains in
            // proxyHost and proxyPort.
            for (Proxy proxy : proxList)
            {
                InetSocketAddress address = (InetSocketAddress) proxy.address();
                if (address == null)
                {
                    TILogger.logInfo(SDAUtil.class.getSimpleName(),"Proxy auto-detect found no default proxy on this system.");
                }
                else
                {
                    TILogger.logInfo(SDAUtil.class.getSimpleName(),"Proxy auto-detect found proxy type : " + proxy.type());
                    TILogger.logInfo(SDAUtil.class.getSimpleName(),"Proxy auto-detect found proxy hostname '" + address.getHostName() + "' port '"
                            + address.getPort() + "'");
                    proxyHost = address.getHostName();
                    proxyPort = String.valueOf(address.getPort());
                }
            }

            // The test reads the shared fields, not just what this loop found, so a host and port
            // stored earlier by another lookup also make this method return true.
            if (proxyHost != null && proxyPort != null && !proxyHost.trim().equals("") && !proxyPort.trim().equals(""))
            {
                TILogger.logInfo(SDAUtil.class.getSimpleName(),
                        "Proxy found proxyHost: '" + proxyHost + "'\n" + " proxyPort: '" + proxyPort + "'" );
                hasProxy = true;
            }
        }
        catch (Exception ue)
        {
            // Any exception, such as a bad URI or a failing selector, is logged and the method
            // returns false.
            TILogger.logError("SDAUtil","Error getting system proxy",ue);

        }
        return hasProxy;
    }

    public static boolean hasTIProxy()
    {
        boolean hasProxy = false;
        // TI.HttpsProxy takes precedence; TI.HttpProxy is read only when the former is absent.
        String proxy = System.getenv("TI.HttpsProxy");
        if(null == proxy)
        	proxy = System.getenv("TI.HttpProxy");
        if(null != proxy)
        {
            String[] myProxy = proxy.trim().split(":");
            if(myProxy.length == 2)
            {
                try
                {
                    // The host is stored before the port is checked, so a bad port still leaves
                    // the new host in proxyHost while the method returns false.
                    proxyHost = myProxy[0];
                    
                    // Parsing and printing again normalizes the port, e.g. 08080 becomes 8080; a
                    // non-numeric port throws and is logged as a bad format.
                    Integer i = Integer.valueOf(myProxy[1]);
                    proxyPort = String.valueOf(i.intValue());
                    hasProxy = true;
                    TILogger.logInfo(SDAUtil.class.getSimpleName(),
                            "Proxy found proxyHost: '" + proxyHost + "'\n" + " proxyPort: '" + proxyPort + "'" );
    
                }
                catch(Exception e)
                {
                    TILogger.logInfo(SDAUtil.class.getSimpleName(), "TI.HttpProxy Bad format");
                }
            }
        }
        else
            TILogger.logInfo(SDAUtil.class.getSimpleName(), "Using direct connection to internet.");
        
        return hasProxy;
    }

    private static boolean hasDeploymentSettingsProxy()
    {
        boolean hasProxy = false;
        String host, port;
        // Deployment settings are read only when a license is found; otherwise this returns false
        // without touching the shared fields.
        if(DeploymentPreferences.getInstance().isLicenseFound())
        {
            try
            {
                host = DeploymentPreferences.getInstance().getProxy();
                port = DeploymentPreferences.getInstance().getPort();
                
                // Both values must be non-null; empty strings pass this check and are copied as
                // they are.
                if((host != null) && (port != null))
                {
                    proxyHost = host;
                    proxyPort = port;
                    hasProxy = true;
                }
                
            }
            catch(ActivationException ae)
            {
                TILogger.logError(SDAUtil.class.getSimpleName(), ae.getError());
            }
        }
        
        return hasProxy;
    }

    /**
     * The URLs come from ActivationMessageUtils message keys; a looked-up text that is not a valid
     * URL raises MalformedURLException to the caller.
     */
    public static URL selectActivationUrl() throws MalformedURLException
    {
        URL url = null;
        int urlSelected = 0;

        String strActivationUrl = null;
        // The selector is the deployment activation URL when a license is found, with the
        // ACTIVATION_URL environment variable as fallback when that value is empty or cannot be
        // read; without a license only the environment variable is used.
        if(DeploymentPreferences.getInstance().isLicenseFound())
        {
            try
            {
                strActivationUrl = DeploymentPreferences.getInstance().getActivationUrl();
                if(strActivationUrl.isEmpty())
                	strActivationUrl = System.getenv("ACTIVATION_URL");
            }
            catch(ActivationException ae)
            {
                TILogger.logError(SDAUtil.class.getSimpleName(), ae.getError());
            	strActivationUrl = System.getenv("ACTIVATION_URL");
            }
        }
        else
        	strActivationUrl = System.getenv("ACTIVATION_URL");
        if (urlSelected != 0)
        {
            url = new URL(ActivationMessageUtils.lookupMessage("app.activation.ActivationURL"));
            TILogger.logInfo(SDAUtil.class.getSimpleName(),
                    "doInternetActivation :  ActivationURL " + url.toString());
        }
        else
        {
            url = new URL(ActivationMessageUtils.lookupMessage("app.activation.PreProdActivationURL"));
            TILogger.logInfo(SDAUtil.class.getSimpleName(),
                    "doInternetActivation :  PreprodActivationURL " + url.toString());
        }
        
        // Case-insensitive mapping: DEV to the dev URL, TEST to the test URL, PREPROD or yes to
        // pre-production, any other value including an empty string to production; e.g.
        // ACTIVATION_URL=test selects app.activation.TestActivationURL.
        if (strActivationUrl != null)
        {
        	if (DEV_URL.equalsIgnoreCase(strActivationUrl))
        	{
                url = new URL(ActivationMessageUtils.lookupMessage("app.activation.DevActivationURL"));
                TILogger.logInfo(SDAUtil.class.getSimpleName(), "doInternetActivation :  DevActivationURL "
                        + url.toString());
        	}
        	else if(TEST_URL.equalsIgnoreCase(strActivationUrl))
        	{
        		url = new URL(ActivationMessageUtils.lookupMessage("app.activation.TestActivationURL"));
                TILogger.logInfo(SDAUtil.class.getSimpleName(),
                        "doInternetActivation :  TestActivationURL " + url.toString());
        	}
        	else if(PREPROD_URL.equalsIgnoreCase(strActivationUrl) || "yes".equalsIgnoreCase(strActivationUrl))
        	{
        		url = new URL(ActivationMessageUtils.lookupMessage("app.activation.PreProdActivationURL"));
                TILogger.logInfo(SDAUtil.class.getSimpleName(),
                        "doInternetActivation :  PreprodActivationURL " + url.toString());
        	}
        	else
        	{
                url = new URL(ActivationMessageUtils.lookupMessage("app.activation.ActivationURL"));
                TILogger.logInfo(SDAUtil.class.getSimpleName(),
                        "doInternetActivation :  ActivationURL " + url.toString());
        		urlSelected = 1;
        	}

        }
        else
        {
            // No selector at all also means the production URL.
            url = new URL(ActivationMessageUtils.lookupMessage("app.activation.ActivationURL"));
            TILogger.logInfo(SDAUtil.class.getSimpleName(), "doInternetActivation :  ActivationURL "
                    + url.toString());
            urlSelected = 1;
        }
        return url;
    }

    public static String resolveMacPath(String tempPath)
    {

        String path = null;
        // Any colon triggers splitting, which covers colon-separated paths but also Windows drive
        // paths such as C:\dir; the last token containing .app or .App is kept, or null if none
        // does, e.g. x:/Applications/Foo.app:y gives /Applications/Foo.app.
        if (tempPath.contains(":"))// for MacOS
        {
            StringTokenizer stringTokenizer = new StringTokenizer(tempPath, ":");
            while (stringTokenizer.hasMoreTokens())
            {
                String temp = stringTokenizer.nextToken(); 
                if (temp.contains(".app") || temp.contains(".App"))
                {
                    path = temp; 
                }

            }
        }
        else path = tempPath;   
        return path;
    }

    public static void getParameters(String source, Vector<Parameter> paramVector, String lockingCodes)
    {
        // A China-specific product id replaces the normal one unless it is -1.
        int prodId = ProductInfo.getProductIdForChina() == -1 ? ProductInfo.getProductId() : ProductInfo
                .getProductIdForChina();
        // Appends to the caller's vector in a fixed order without clearing it, so calling twice on
        // one vector duplicates every parameter.
        paramVector.addElement(new Parameter("lockingCode", String.class, lockingCodes, null));
        paramVector.addElement(new Parameter("authorizationCode", String.class, ActivationAPI.getLicenseNumber(), null)); 
        paramVector.addElement(new Parameter("hostName", String.class, SDAUtil.getHostName(), null));
        paramVector.addElement(new Parameter("clientOS", String.class, SDAUtil.getOS(), null));
        paramVector.addElement(new Parameter("source", String.class, source, null));
        paramVector.addElement(new Parameter("productId", String.class, prodId, null));
        paramVector.addElement(new Parameter("version", String.class, ProductInfo.getProductVersion(), null));
        paramVector.addElement(new Parameter("userId", String.class, "-1", null));

        // Companion licenses add two handheld parameters after the common ones.
        if (LicenseAPI.isCompanionLicense())
        {
            paramVector.addElement(new Parameter("handheldId", String.class, "getDeviceID()", null));
            paramVector.addElement(new Parameter("handheldOS", String.class, "getDeviceVersion()", null));
        }
        TILogger.logInfo(SDAUtil.class.getSimpleName(), "Locking Codes: " + lockingCodes);
        // The license number goes into the parameters but is kept out of the log.
        TILogger.logInfo(SDAUtil.class.getSimpleName(), "License Number: <hidden>");
        TILogger.logInfo(SDAUtil.class.getSimpleName(), "Host Name: " + SDAUtil.getHostName());
        TILogger.logInfo(SDAUtil.class.getSimpleName(), "OS: " + SDAUtil.getOS());
        TILogger.logInfo(SDAUtil.class.getSimpleName(), "Source: " + source);

        // To get values from UserInfo class
        if (UserInfo.isRegistrationInfoProvided())
        {
            paramVector.addElement(new Parameter("firstName", String.class, UserInfo.getFirstName(), null));
            paramVector.addElement(new Parameter("lastName", String.class, UserInfo.getLastName(), null));
            paramVector.addElement(new Parameter("email", String.class, UserInfo.getEmail(), null));
            paramVector.addElement(new Parameter("location", String.class, UserInfo.getLocation(), null));
            paramVector.addElement(new Parameter("zipCode", String.class, null, null));
            paramVector.addElement(new Parameter("positionId", String.class, null, null));
            paramVector.addElement(new Parameter("updateOption", String.class, UserInfo.getUpdateOption(), null));

            TILogger.logInfo(SDAUtil.class.getSimpleName(),"Soap Parameters for Registration : "
                    + UserInfo.getFirstName() + ", " + UserInfo.getLastName() + ", "
                    + UserInfo.getEmail() + ", " + UserInfo.getLocation() + ", " + UserInfo.getUpdateOption());
        }
    }

    public synchronized static String getHostName()
    {    
        // Computed once under the class lock; the fallback UNKNOWN_HOST is non-empty, so a failed
        // lookup is cached and not retried.
        if(hostName == null || hostName.length() == 0)
        {
            InetAddress host = null;
			try
			{
				host = InetAddress.getLocalHost();
				hostName = host.getHostName();
			}
			catch (UnknownHostException uhe)
			{
				hostName = "UNKNOWN_HOST";
	            TILogger.logError(SDAUtil.class.getSimpleName(), "Caught UnknownHostException",uhe); 				
			}
        }

        return hostName;
    }

    public synchronized static String getOS()
    {       
        if(os == null || os.length() == 0)
        {
            String osName = System.getProperty("os.name") ;
            String osVersion = System.getProperty("os.version");
            // Example: os.name Windows Vista with os.version 6.1 is rewritten to Windows 7 before
            // the string is built.
            if(osVersion.equalsIgnoreCase("6.1"))//The Windows 7 Version no is 6.1
            {
                if(osName.contains("Vista"))
                {
                    osName = osName.replace("Vista","7 ");
                }
            }            
            String osArch = System.getProperty("os.arch");
            TILogger.logInfo(SDAUtil.class.getSimpleName(),"\n" + "    The information about OS");
            TILogger.logInfo(SDAUtil.class.getSimpleName(),"\n" + "Name of the OS: " + osName);
            TILogger.logInfo(SDAUtil.class.getSimpleName(),"Version of the OS: " + osVersion);    
            // Cached as name, version and architecture joined by spaces; the system properties are
            // read only on the first call.
            os = osName + " " + osVersion + " " + osArch;
        }   
        return os;          
    }

    
    public static void logDeployment(boolean success)
    {
       try
       {
           // getDeployLogDir may throw ActivationException, caught below; a null or empty
           // directory means no marker is written.
           String logDir = DeploymentPreferences.getInstance().getDeployLogDir();
           TILogger.logInfo(SDAUtil.class.getSimpleName(), "Deployment directory is: " + logDir);
           if(logDir != null && logDir.length() > 0)
           {
               // HH is the 24-hour clock, so runs twelve hours apart get different names.
               Format deployTimestampFormat = new SimpleDateFormat("yyyyMMdd-HHmm");
               String timeStamp = deployTimestampFormat.format(new Date());    
               final StringBuilder file = new StringBuilder();
               file.append(logDir).append(File.separator);
               file.append(ProductInfo.getProductName());
               file.append('-').append(success ? "SUCCESS":"FAILURE");
               file.append('-').append(SDAUtil.getHostName());
               file.append('-').append(timeStamp).append(".log");
               // Creates an empty marker file whose name carries the outcome, e.g.
               // Product-SUCCESS-host-<yyyyMMdd-HHmm>.log; two runs with the same result in the
               // same minute map to one name, and createNewFile then keeps the existing file.
               new File(file.toString()).createNewFile();
           }
       }
       catch(IOException e)
       {
           TILogger.logError(SDAUtil.class.getSimpleName(), "Error while writing Deployment Log.", e);
       }
       catch(ActivationException e)
       {
           TILogger.logError(SDAUtil.class.getSimpleName(), "Error while obtaining Deployment Log dir.", e);
       }
    }

    public final static String getJavaFolderHome() 
    {
    	// Once stored, the cached value is returned without looking at the code source again.
    	if (javaFolderHome != null)
    	{
    		return javaFolderHome;
    	}
    	else
    	{
	        // This local shadows the static cache of the same name; the cache is written only at
	        // the end, through SDAUtil.javaFolderHome.
	        String javaFolderHome = null;
	        try
	        {
	            // Location of the jar or classes directory holding this class, e.g.
	            // /opt/app/lib/app.jar.
	            URL url = SDAUtil.class.getProtectionDomain().getCodeSource().getLocation();
	            String location = url.getPath();
	            try
	            {
	                // Decodes percent escapes such as %20 so folders with spaces resolve; if
	                // decoding fails the raw path is kept.
	                location = URLDecoder.decode(url.getPath(), "UTF-8");
	            }
	            catch(Exception uee)
	            {
	                TILogger.logError(SDAUtil.class.getSimpleName(), "getJavaHome", uee);
	            }
	            // The parent of the jar is its folder, e.g. /opt/app/lib.
	            File f = new File(location).getParentFile();
                // Inside a Mac app bundle the jars live in Contents/Java
                if (PlatformManager.isMac() && "Contents".equals(f.getName()))
                {
                	f = new File(f, "Java");
                }
	            javaFolderHome = f.getAbsolutePath() + File.separatorChar;
	        }
	        catch(final Exception e2)
	        {
	            // Any failure above, such as a null code source, leaves the local null, so the
	            // finally block supplies the fallback.
	            TILogger.logError("PlatformManager", "UTF-8 not found");
	        }
	    	finally
	    	{
		        if(javaFolderHome == null)
		        {            
		        	// fall back to the current directory
		            javaFolderHome = "./";
		        }		        
	    	}

	        File folder = new File(javaFolderHome);
	        
	        // Going through File again resolves a relative ./ against the working directory and
	        // drops any trailing separator, which is then appended, so the cached result ends in a
	        // separator.
	        String absoluteFolderHome = folder.getAbsolutePath() + File.separator;
	        TILogger.logInfo(SDAUtil.class.getSimpleName(), "getJavaHome: " + absoluteFolderHome);
	    
	        SDAUtil.javaFolderHome = absoluteFolderHome;
	        return absoluteFolderHome;
    	}
    }
    
    public static String getPurchaseURL()
    {
        String purchUrl = "";

        try
        {
            // The message pattern is formatted with the integer 0 as its first argument; any
            // failure, such as a missing key, is logged and yields the empty string.
            purchUrl = MessageFormat.format(
                    SDACoreResourceBundle.BUNDLE.getString("wizard.Welcome.Message.Expired.Purchase"),
                    0);
        }
        catch (Exception e)
        {
            TILogger.logError(SDAUtil.class.getSimpleName(), "Error getting purchase URL", e);
        }

        return purchUrl;
    }
       
    public static int compareCurrentdateVSStartdate(String startDate){
 	   int compare = 0;
 	   try {
			// Day comes before month and leading zeros are optional; default lenient parsing rolls
			// out-of-range fields over instead of failing.
			SimpleDateFormat dateFormat = new SimpleDateFormat("d/M/yyyy");
			// The parsed start is midnight of that day in the default time zone, so on the start
			// day itself the current time is later and the result is 1, LICENSE_DATE_REACHED; 0
			// needs an exact millisecond match.
			Date licenseStartDate = dateFormat.parse(startDate);
			Date currentDate = new Date();
			compare = currentDate.compareTo(licenseStartDate);
		}		 
		catch (ParseException e) {
	         // An unparsable string is logged and reported as 0, the same value as
	         // LICENSE_DATE_EQUALS_TO_CURRENT.
	         TILogger.logError(SDAUtil.class.getSimpleName(), "Error parsing license start date",e);
		}	
 		 return compare;
    }
}
