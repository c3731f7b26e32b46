/*
 * Activates the product license online through SOAP calls to an activation server, or offline
 * through a tagged text file exchanged with a web portal. Online, doActivation passes the string
 * returned by contactServer to handleServerResult. That method either reports an error code to the
 * listener or takes the part after the first "*" and hands it to LicenseAPI.addLicenseToFile.
 * Offline, saveWebFormFile writes lines such as "#_License.Number = ...". A returned file is
 * checked by readFromWebFile and validateWebPortalFileContents before installLicenseFromWebFile
 * extracts its key. The silent flag, the MAL flag and the attempt counter are static, so all
 * instances share them, while the license number and the result event belong to each instance.
 */
package com.ti.et.sda.activation;

import com.ti.et.sda.activation.licenseNumber.LicenseNumberValidator;
import com.ti.et.sda.activation.licenseNumber.SDALicenseNumberValidator;
import com.ti.et.sda.license.LicenseAPI;
import com.ti.et.sda.product.ProductFeatureNames;
import com.ti.et.sda.product.ProductInfo;
import com.ti.et.utils.ActivationMessageUtils;
import com.ti.et.utils.SDACoreResourceBundle;
import com.ti.et.utils.SDAUtil;
import com.ti.et.utils.TILogger;

import java.io.BufferedReader;
import java.io.File;
import java.io.FileReader;
import java.io.IOException;
import java.io.PrintWriter;
import java.net.HttpURLConnection;
import java.net.InetAddress;
import java.net.MalformedURLException;
import java.net.SocketTimeoutException;
import java.net.URL;
import java.nio.file.Files;
import java.nio.file.Path;
import java.util.Vector;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

import org.apache.soap.Fault;
import org.apache.soap.SOAPException;
import org.apache.soap.encoding.SOAPMappingRegistry;
import org.apache.soap.encoding.soapenc.StringDeserializer;
import org.apache.soap.rpc.Call;
import org.apache.soap.rpc.Parameter;
import org.apache.soap.rpc.Response;
import org.apache.soap.util.xml.QName;

public class SDAActivation implements ActivationHandler {
    // data strings tags
    public static final String LICENSE_NUMBER = "#_License.Number";
    /**
     * Together with LICENSE_NUMBER, these tags are written as line prefixes by saveWebFormFile and
     * searched for by lookForContent when a portal file is read back; a file lacking any of them
     * fails validateWebPortalFileContents.
     */
    public static final String INSTALLATION_ID = "#_Installation.ID";
    public static final String HOSTNAME = "#_Host.Name";
    public static final String OS = "#_OS";
    // result kept when the server gives no answer
    private static final String DEFAULT_RESULT = "-99";
    /**
     * Event for the listener; doSilentActivation resets it to IGNORE before each attempt, and
     * handleServerResult replaces it with a SERVER_ERROR event when the server answers with an
     * error code.
     */
    private ActivationResultEvent resultEvent;
    /**
     * Static count of silent attempts across all instances; doSilentActivation notifies the
     * listener only when the count is exactly 3.
     */
    private static int activationAttemp = 0;
    /**
     * Key prefixes searched for in a portal file; installLicenseFromWebFile uses "*B" and falls
     * back to "*C" only when no "*B" occurs anywhere in the content.
     */
    public static final String LICENSERMS11 = "*B";
    public static final String LICENSERMS12 = "*C";
    /**
     * Appended to the product title to form the source sent by doInventory, e.g. a title "X" gives
     * "X1.0".
     */
    private static final String PRODUCT_LICENSE_VERSION = "1.0";
    // used for new line handling during activation
    private static String newline = System.getProperty("line.separator");
    /**
     * Zero-based index read by isCompanionActivation, so it selects the third character of the
     * license number.
     */
    private static final int CONFIGURATION_POSTION = 2;
    // activation character for companion configurations
    private static final char COMPANION_LICENSE = 'H';
    /**
     * Ten minutes in milliseconds, the SOAP timeout for the activateSingle call in contactServer.
     */
    private static final int DEFAULT_TIME_OUT = 600000;
    private static final String LINE_SEPARATOR = System.getProperty("line.separator");
    /**
     * Starts empty, so isCompanionActivation returns false until setLicenseNumber is called.
     */
    private String licenseNumber = "";
    private final LicenseNumberValidator lnValidator = new SDALicenseNumberValidator();
    private final ActivationListener listener;
    private boolean continuingTrial = false;
    /**
     * When set, handleServerResult records error events without passing them to the listener;
     * doSilentActivation sets it, and it stays set until setSilentActivation is called again.
     */
    private static boolean silentActivation = false;
    
    // set when the license data is obtained through MAL
    private static boolean mALActivation = false;

    /**
     * Probed by isInternetEnabled with a plain HTTP request and a two-second connect timeout to
     * decide reachability.
     */
    private static final String URL_TO_PING = "http://activation-portal.example/";
    
    /**
     * The listener receives error events from handleServerResult and the third-attempt event from
     * doSilentActivation; it is used without a null check.
     */
    public SDAActivation(ActivationListener listener) {
        this.listener = listener;
    }
    
    /**
     * Returns true only when the request to URL_TO_PING yields a readable response. Any
     * IOException gives false, including the one HttpURLConnection throws for a 4xx or 5xx status.
     */
    @Override
    public boolean isInternetEnabled() {
    	boolean reachable = false; //default is false
    	SDAUtil.setHttpProxy();
    	//Method 1
    	try {
    	    URL url = new URL(URL_TO_PING);
    	    HttpURLConnection con = (HttpURLConnection) url.openConnection();
    	    // Only the connect phase is bounded; no read timeout is set, so a server that accepts
    	    // the connection but never answers is not cut off here.
    	    con.setConnectTimeout(2000);  // 2 sec timeout
    	    //try to get the connection
    	    con.getInputStream().close();
    	    TILogger.logInfo(SDAActivation.class.getSimpleName(), "Internet connection found");
    	    reachable = true;
    	} catch (MalformedURLException e) {
    	    // invalid url, likely
    	    try {
    	        //Method 2
				reachable = InetAddress.getByName(URL_TO_PING).isReachable(2000); //2 sec timeout
			} catch (IOException ioException) {
				TILogger.logError(SDAActivation.class.getSimpleName(), "Malformed URL IOException : " + ioException.getMessage());
				//we leave the value as was...so false.
			}
    	} catch (SocketTimeoutException e) {
    	    // haven't been able to connect in timeout milliseconds
    	    TILogger.logError(SDAActivation.class.getSimpleName(), "Timeout getting connection: " + e.getMessage());
    	} catch (IOException e) {
    	    // some other IOException
    		TILogger.logError(SDAActivation.class.getSimpleName(), "Can not get connection to: " + e.getMessage());
    	}
    	return reachable;
    }
    
    /**
     * Sends a "ping" SOAP call with checkProxyOnly=Yes. Returns true when the server answers with
     * any value other than "-99"; a SOAP fault, a SOAPException or a malformed activation URL
     * leaves the default and gives false.
     */
    @Override
    public boolean isWebServiceEnabled() {
        String status = DEFAULT_RESULT;
        Call call = null; // used for making calls to the server
        Response resp = null; // holds the response from the server
        Fault fault = null; // error response from server
        URL url = null; // holds the activation server
        try {
            // Get activation url
            url = SDAUtil.selectActivationUrl();

            // Assign parameters to be sent to the webserver
            Vector<Parameter> params = new Vector<>();

            params.addElement(new Parameter("checkProxyOnly", String.class, "Yes",
                    null));

            // Instantiate Call object
            call = new Call();

            // Maps the unqualified "return" element to a StringDeserializer so that
            // getReturnValue().getValue() yields a String; contactServer and doInventory set up
            // their calls the same way.
            SOAPMappingRegistry smr = new SOAPMappingRegistry();
            // Pass a string deserializer to the registry
            StringDeserializer sd = new StringDeserializer();
            // Map the return value to the string deserializer.
            smr.mapTypes("http://schemas.xmlsoap.org/soap/encoding/", new QName("", "return"),
                    null, null, sd);
            call.setSOAPMappingRegistry(smr);
            // Set parameter values
            call.setTargetObjectURI(ActivationMessageUtils
                    .lookupMessage("app.activation.TargetObjectURL"));
            call.setMethodName("ping");
            // The nine-second limit keeps this probe short compared with the ten-minute activation
            // call.
            call.setTimeout(9000);
            call.setParams(params);
            call.setEncodingStyleURI("http://schemas.xmlsoap.org/soap/encoding/");
            SDAUtil.setSOAPProxy(call);
            TILogger.logInfo(SDAActivation.class.getSimpleName(), "Making server call on host: " + url.toString());
            // make the actual call
            resp = call.invoke(url, "");

            // wait a sec
            try {
                // A fixed one-second pause after the response has already arrived; an interrupt is
                // only logged and processing continues.
                Thread.sleep(1000);
            } catch (Exception e) {
                TILogger.logWarning(SDAActivation.class.getSimpleName(), "Activation Thread interrupted");
            }

            TILogger.logInfo(SDAActivation.class.getSimpleName(), "Server response obtained.");
            if (resp.generatedFault()) {
                // holds the generated fault from the server
                fault = resp.getFault();
                TILogger.logInfo(SDAActivation.class.getSimpleName(), "Generated fault: ");
                TILogger.logInfo(SDAActivation.class.getSimpleName(), "Fault Code   = " + fault.getFaultCode());
                TILogger.logInfo(SDAActivation.class.getSimpleName(), "Fault String = " + fault.getFaultString());
            } else {
                // Fetch the return value from the server
                status = resp.getReturnValue().getValue().toString();
                TILogger.logInfo(SDAActivation.class.getSimpleName(), "Server response ===> " + status);
            }
        } catch (SOAPException | MalformedURLException e) {
            TILogger.logError(SDAActivation.class.getSimpleName(), "Error communicating with the Example-Server: " + e.getMessage());
        }
        // any value other than the default means the server answered
        return !DEFAULT_RESULT.equals(status);
    }
    
	/**
	 * Returns false in every case, so this handler never offers registration.
	 */
	@Override
    public boolean isRegistrationAvailable() {
    	return false;
    }
    
    /**
     * Each call counts as one attempt: the event is reset to IGNORE, activation runs with listener
     * notifications suppressed, and on the third attempt the listener gets whatever event that
     * attempt left. That is IGNORE after success or after failures without an error code, and
     * SERVER_ERROR when the server returned a code.
     */
    @Override
    public boolean doSilentActivation() {
        // This sets up the activation to be silent.
        // It will not throw the activation dialogs.
        setSilentActivation(true);
        resultEvent = new ActivationResultEvent(null, ActivationResultEvent.StatusCode.IGNORE);
        activationAttemp++;
        boolean ret = doActivation();
        // Compares for equality, so a fourth or later call does not notify again.
        if (activationAttemp == 3) {
            listener.validateLicenseResult(resultEvent);
        }

        return ret;
    }
    
    /**
     * Runs the SOAP activation synchronously; returns true only when a license code was extracted
     * from the answer and addLicenseToFile accepted it.
     */
    @Override
    public boolean doActivation() {
        return handleServerResult(contactServer());
    }
    
    /**
     * Calls activateSingle and returns a raw status string. This is the server's answer, "-99" on
     * a SOAP fault, "A1" when no locking code exists, "A14" on a SOAPException or "A25" on a
     * malformed URL; the A codes are SDACoreResourceBundle keys that handleServerResult matches.
     */
    public String contactServer(){
        
        String productName = ProductInfo.getProductName();
        String productVersion = ProductInfo.getProductVersion();
        // Name and version are joined with no separator, e.g. "Prod" and "2.0" give "Prod2.0".
        String source = productName+productVersion;
        
        TILogger.logInfo(SDAActivation.class.getSimpleName(), "doInternetActivation : source " + source);
        
        String status = DEFAULT_RESULT;
        
        Call call = null; // used for making calls to the server
        Response resp = null; // holds the response from the server
        Fault fault = null; // error response from server
        URL url = null; // holds the activation server
        
        try {
            url = SDAUtil.selectActivationUrl();

            // The static MAL flag, set by getLicenseData, is passed through; a null code returns
            // "A1" before any network call.
            String lockingCode = LicenseAPI.getLockingCodeString(isMALActivation());
            
            if(null == lockingCode) {
                TILogger.logError(SDAActivation.class.getSimpleName(), SDACoreResourceBundle.BUNDLE.getString("A1"));
                return "A1";
            }
            Vector<Parameter> params = new Vector<>();
            // Fills params from the source and the locking code; the call sends whatever this
            // adds.
            SDAUtil.getParameters(source, params, lockingCode);

            // Instantiate Call object
            call = new Call();

            SOAPMappingRegistry smr = new SOAPMappingRegistry();
            // Pass a string deserializer to the registry
            StringDeserializer sd = new StringDeserializer();
            // Map the return value to the string deserializer.
            smr.mapTypes("http://schemas.xmlsoap.org/soap/encoding/", new QName("", "return"), null, null, sd);
            call.setSOAPMappingRegistry(smr);
            // Set timeout value to be 10 minutes
            call.setTimeout(DEFAULT_TIME_OUT);
            // Set parameter values
            call.setTargetObjectURI(ActivationMessageUtils.lookupMessage("app.activation.TargetObjectURL"));
            call.setMethodName("activateSingle");
            call.setParams(params);
            call.setEncodingStyleURI("http://schemas.xmlsoap.org/soap/encoding/");
            SDAUtil.setSOAPProxy(call);
            TILogger.logInfo(SDAActivation.class.getSimpleName(), "Making a server call " + call);

            // make the actual call
            resp = call.invoke(url, "");
            try {
                Thread.sleep(1000);
            } catch (Exception exception) {
                TILogger.logError(SDAActivation.class.getSimpleName(), "Error doing Thread.currentThread().sleep ", exception);
            }
            TILogger.logInfo(SDAActivation.class.getSimpleName(), "server response obtained");

            if (resp.generatedFault()) {
                // holds the generated fault from the server
                fault = resp.getFault();
                TILogger.logInfo(SDAActivation.class.getSimpleName(), "Generated fault: ");
                TILogger.logInfo(SDAActivation.class.getSimpleName(), "Fault Code   = " + fault.getFaultCode());
                TILogger.logInfo(SDAActivation.class.getSimpleName(), "Fault String = " + fault.getFaultString());
            } else {
                status = resp.getReturnValue().getValue().toString();
                TILogger.logInfo(SDAActivation.class.getSimpleName(), "Server response ===> " + status);                
            }
        } catch (SOAPException soap) {
            TILogger.logError(SDAActivation.class.getSimpleName(), SDACoreResourceBundle.BUNDLE.getString("A14") + "\nCaught SOAPException\n", soap);
            // Errors come back as status strings rather than exceptions, so the pattern in
            // handleServerResult turns "A14" into a listener event.
            status = "A14";
        } catch (MalformedURLException urlE) {
            TILogger.logError(SDAActivation.class.getSimpleName(), SDACoreResourceBundle.BUNDLE.getString("A25") + "\nCaught MalformedURLException:\n", urlE);
            status = "A25";
        }
        
        return status;
    }
    
    /**
     * Classifies the status from contactServer. Text containing "P10" or "P11" counts as success
     * and goes to the split below; text containing "P34" fails with no event. Otherwise the first
     * letter-plus-digits code is reported as SERVER_ERROR.
     */
    private boolean handleServerResult(String result) {
        if (result == null) {
            // Either there was an exception or the call was not successful
            TILogger.logError(SDAActivation.class.getSimpleName(), "InternetActivation.UNEXPECTED_SERVER_ERROR");
            TILogger.logError(SDAActivation.class.getSimpleName(), "result:" + result);
            return false;
        }
        
        if (!result.contains("P10") && !result.contains("P11")) {
            TILogger.logError(SDAActivation.class.getSimpleName(), "InternetActivation: TRANSACTION DETAIL:" + result);
            // P34 ends the attempt with false before any bundle lookup, so the listener hears
            // nothing and resultEvent is left unchanged.
            if (result.contains("P34")) {
                return false;
            }
            // Matches one uppercase letter followed by digits. In "A14" the whole string matches;
            // "-99" has no match, so it falls through to the split, which finds no "*" and returns
            // false without an event.
            Pattern p = Pattern.compile("[A-Z]{1}+\\d+");
            Matcher m = p.matcher(result);
            if (m.find()) {
                String resultValue = SDACoreResourceBundle.BUNDLE.getString(m.group());
                TILogger.logError(SDAActivation.class.getSimpleName(), "InternetActivation: UNEXPECTED_SERVER_ERROR :" + m.group());
                TILogger.logError(SDAActivation.class.getSimpleName(), "InternetActivation: ERROR DETAIL:" + result);

                // A bundle value of "###" replaces the matched code with the generic "A2" in the
                // event.
                if (resultValue.equalsIgnoreCase("###")) {
                    resultEvent = new ActivationResultEvent("A2", ActivationResultEvent.StatusCode.SERVER_ERROR);
                } else {
                    TILogger.logWarning(SDAActivation.class.getSimpleName(), resultValue);
                    resultEvent = new ActivationResultEvent(m.group(), ActivationResultEvent.StatusCode.SERVER_ERROR);
                }
                // Silent runs keep the event in resultEvent for doSilentActivation instead of
                // showing it.
                if (!isSilentActivation()) {
                    listener.validateLicenseResult(resultEvent);
                }
                return false;
            }
        }

        TILogger.logInfo(SDAActivation.class.getSimpleName(), "Response obtained : " + result);
        // A success answer carries the license code after the first "*": "P10*ABC" splits into
        // ["P10", "ABC"] and gives "*ABC"; with "P10*AB*CD" only "*AB" is kept.
        String[] params = result.split("\\*");
        String activationId = "";
        if ((params != null) && (params.length > 1)) {
            TILogger.logInfo(SDAActivation.class.getSimpleName(), "activationID obtained : *" + params[1]);
            activationId = "*" + params[1];
        } else {
            TILogger.logInfo(SDAActivation.class.getSimpleName(), "total item in activationID : "+params.length);
            return false;
        }
        // Valid activationID(*) obtained from server, Now adding activation code to file
        return LicenseAPI.addLicenseToFile(activationId);
    }

    @Override
    public void setLicenseNumber(String licenseNumber) {
        this.licenseNumber = licenseNumber;
    }

    @Override
    public String getLicenseNumber() {
        return this.licenseNumber;
    }

    @Override
    public boolean isLicenseNumerValid(String licenseNumber) {
        if (lnValidator != null) {
            return lnValidator.isLicenseNumberValid(licenseNumber);
        }
        return false;
    }

    @Override
    public String pIDToStringCode(int pid) {
        return lnValidator.pIDtoStringCode(pid);
    }

    public static boolean isMALActivation() {
        return mALActivation;
    }

    /**
     * Affects every instance because the flag is static; contactServer, saveWebFormFile and
     * doInventory pass it whenever they request a locking code.
     */
    public static void setMALActivation(boolean malActivation) {
        mALActivation = malActivation;
    }

    // Writes the activation data to the given file
    @Override
    public boolean saveWebFormFile(final File file) {
        // Prepares the target path; whatever it returns, the write below decides the result.
        createFile(file);

        // The four tag lines use " = " with spaces, the product ID and version lines "=" without;
        // every line ends with the platform separator.
        StringBuffer data = new StringBuffer();
        data.append(LICENSE_NUMBER + " = " + getLicenseNumber() + LINE_SEPARATOR
                + INSTALLATION_ID + " = " + LicenseAPI.getLockingCodeString(isMALActivation()) + LINE_SEPARATOR
                + HOSTNAME + " = " + SDAUtil.getHostName() + LINE_SEPARATOR
                + OS + " = "  + SDAUtil.getOS() + LINE_SEPARATOR
                + "#_Product.ID=" + ProductInfo.getProductId() + LINE_SEPARATOR
                + "#_Version=" + ProductInfo.getProductVersion() + LINE_SEPARATOR);
        // Handheld lines are added only when the license number's third character is 'H';
        // getHandheldId and getHandheldOS return null here, so string concatenation writes the
        // text "null".
        if(isCompanionActivation()){
            data.append("#_Handheld.ID=" + getHandheldId() + LINE_SEPARATOR
                      + "#_Handheld.OS="  + getHandheldOS() + LINE_SEPARATOR);
        }

        // Any exception while opening or writing, including FileNotFoundException from the
        // constructor, returns false; try-with-resources closes the writer either way.
        try (PrintWriter out = new PrintWriter(file)) {
            out.write(data.toString());
            out.flush();
            } catch (Exception e) {
                TILogger.logError(SDAActivation.class.getSimpleName(), "Error saving webForm file due to: " + e.getMessage());
            return false;
        }

        return true;
    }

    @Override
    //checks for valid file extension and returns true, false if not.
    //further processing on the data is done from installLicenseFromWebFile() method
    public boolean readFromWebFile(File file) {
        return validateFileExtension(file);
    }

    @Override
    /** Reads the license number and the license key from the web portal file,
     *  if both are valid, calls addLicenseToFile()
     **/
    public boolean installLicenseFromWebFile(File file) {
        // Every check runs even after one fails; addLicenseToFile is reached only when the license
        // number validates and a key line was found.
        String content = readFileContentsToASingleLine(file);
        boolean result = true;

        if (content != null) {
            LicenseNumberValidator validator = new SDALicenseNumberValidator();
            // The validator receives the whole tag line, e.g. "#_License.Number = ABC", not the
            // bare number.
            String filelicenseNumber = lookForContent(content, LICENSE_NUMBER, 50);
            if(!validator.isLicenseNumberValid(filelicenseNumber)) {
                TILogger.logWarning(SDAActivation.class.getSimpleName(), "License number is not valid");
                result = false;
            }

            // Search for the license key
            String licenseKey = lookForContent(content, content.contains(LICENSERMS11) ? LICENSERMS11 : LICENSERMS12, 450);
            // The key runs from the first "*B" (or "*C" when there is no "*B") to the end of its
            // line, so it starts with "*", like the code that handleServerResult builds.
            if (licenseKey == null) {
                result = false;
            }

            if (result) {
                result = LicenseAPI.addLicenseToFile(licenseKey);
            }
        }

        return result;
    }

    /**
     * Read the file contents into a string, one line separator after each line
     *
     * @param file The file
     * @return the contents of the given file.  If null,
     * there was a problem with the file.
     */
    private String readFileContentsToASingleLine(File file) {
        String contents = null;

        try (FileReader fileReader = new FileReader(file);
                BufferedReader reader = new BufferedReader(fileReader)){
            StringBuffer buffer = new StringBuffer();

            // readLine accepts "\n", "\r" or "\r\n" endings, so any of these becomes the platform
            // separator that lookForContent searches for.
            String line = reader.readLine();
            while (line != null) {
                buffer.append(line);
                buffer.append(System.getProperty("line.separator"));
                line = reader.readLine();
            }
            contents = buffer.toString();
        } catch (IOException ex) {
            TILogger.logError(SDAActivation.class.getSimpleName(), "Error reading contents of webportal file: " + ex.getMessage());
        }

        // Null only when opening or reading failed; an empty file gives an empty string.
        return contents;
    }

    /**
     * Requires a "*B" or "*C" key plus the license number, OS and host tags, then extracts each of
     * those three lines; only presence is checked, and the values themselves are not validated
     * here.
     */
    @Override
    public boolean validateWebPortalFileContents(File file) {
        String content = readFileContentsToASingleLine(file);
        boolean result = true;

        if (content == null) {
            result = false;
        } else {
            if (!(content.contains(LICENSERMS11) || content.contains(LICENSERMS12)) || !content.contains(LICENSE_NUMBER) || !content.contains(OS) || !content.contains(HOSTNAME)) {
                TILogger.logError(SDAActivation.class.getSimpleName(), "Could not find a valid license");
                result = false;
            }

            String operatingSystem = lookForContent(content, OS, 50);
            if (operatingSystem == null) {
                result = false;
            }

            String host = lookForContent(content, HOSTNAME, 50);
            if (host == null) {
                result = false;
            }

            String filelicenseNumber = lookForContent(content, LICENSE_NUMBER, 50);
            if (filelicenseNumber == null) {
                result = false;
            }
        }

        return result;
    }
    // checks if the file exists, is not a directory and is not too big,
    // and has a valid file extension
    protected boolean validateFileExtension(File file) {
        // Accepts files of at most 1080 bytes whose extension, taken from the last '.', contains
        // "txt", "properties" or the configured input extension. A name with no dot, or whose only
        // dot is the first character like ".txt", is rejected; because contains is used, ".txt2"
        // passes.
        TILogger.logInfo(SDAActivation.class.getSimpleName(), "Reading web portal file to decode information");
        String fileExtension = null;
        if (!file.exists() || file.isDirectory() || (file.length() > 1080)) {
            TILogger.logInfo(SDAActivation.class.getSimpleName(), "Invalid file or size is too big " + file.length());
            return false;
        }
        String filename = file.getName();
        if (filename.lastIndexOf('.') > 0) {
            // get last index for '.' char
            int lastIndex = filename.lastIndexOf('.');

            // get extension
            fileExtension = filename.substring(lastIndex, filename.length());
            if (fileExtension == null) {
                return false;
            }
            
            // match the accepted extensions
            if (!(fileExtension.contains("txt") ||
                  fileExtension.contains(ActivationMessageUtils.lookupMessage("app.fileFilter.input.ext"))||
                  fileExtension.contains("properties"))) {
                TILogger.logInfo(SDAActivation.class.getSimpleName(), "Invalid file type " + fileExtension);
                return false;
            }
            return true;
        }
        return false;
    }

    /**
     * Looks for content in the data file.
     *
     * @param content the string to look in.
     * @param substring the string to look for
     * @return the text from the substring up to the end of its line, or null if not found
     */
    private static String lookForContent(String content, String substring, int sizeOfHuman) {
        // The result includes the tag itself: for a line "#_OS = Linux", searching "#_OS" returns
        // "#_OS = Linux". On a last line with no separator lastPos is -1, so it is replaced by the
        // content length.
        int firstPos = content.indexOf(substring);
        int lastPos = content.indexOf(newline, firstPos);
        if (lastPos < firstPos) {
            lastPos = content.length();
        }

        // An absent tag gives firstPos -1 and therefore null.
        if ((firstPos < 0) || (lastPos < 0) || (firstPos >= lastPos)) {
            return null;
        }

        return content.substring(firstPos, lastPos);
    }

    /**
     * Returns false when the path is a directory, cannot be created or is not writable; an
     * existing file is left as it is here.
     */
    private boolean createFile(final File file) {
        Path p = file.toPath();
        if (Files.isDirectory(p)) {
            TILogger.logError(SDAActivation.class.getSimpleName(), "File selected is a directory: " + p);
            return false;
        }
        if (!Files.exists(p)) {
            try {
                Files.createFile(p);
            } catch (IOException ex) {
                TILogger.logError(SDAActivation.class.getSimpleName(), "Unable to create file at: " + p);
                return false;
            }
        }

        if (!Files.isWritable(p)) {
            TILogger.logError(SDAActivation.class.getSimpleName(), "File is not writable: " + p);
            return false;
        }
        return true;
    }

    /**
     * Reads the character at index 2, e.g. "ABH123" gives true; a non-empty number shorter than
     * three characters makes charAt throw.
     */
    @Override
	public boolean isCompanionActivation() {
        if (this.licenseNumber.isEmpty()){
            return false;
        }
        
        return this.licenseNumber.charAt(CONFIGURATION_POSTION) == COMPANION_LICENSE;
    }

    @Override
	public void setCompanionActivation(boolean companionActivation) {
        //for future use
    }
 
    //both handheld Id and OS are not set for SDA product
	@Override
	public String getHandheldId() {
		return null;
	}

	@Override
	public void setHandheldId(String handheldId) {
		//for future use
	}

	@Override
	public String getHandheldOS() {
		return null;
	}

	@Override
	public void setHandheldOS(String os) {
		//for future use
	}
    
    /**
     * Only when ActivationAPI reports MAL enabled does this fetch license data through
     * ActivationJNI and set the static MAL flag, so later locking-code lookups pass true.
     * Otherwise it returns null and leaves the flag unchanged.
     */
    @Override
    public String getLicenseData(String installationID){
        String data = null;
        if(ActivationAPI.isMALEnabled()){
            data = ActivationJNI.getLicenseData(installationID);
            setMALActivation(true);
        } 
        return data;
    }

    /**
     * Static check for a handheld: stores its license data through ActivationAPI, then sends
     * activateSingle with the product title plus "1.0" as source. Returns true only when the
     * answer starts with "P10" or "P11"; without a MAC address it returns false before any call.
     */
    public static boolean doInventory(final String handheldId) {
        TILogger.logInfo(SDAActivation.class.getName(), "Performing Inventory Server check");
        String response = DEFAULT_RESULT;
        boolean result = false;
        ActivationAPI.setLicenseNumber(ActivationJNI.getLicenseData(handheldId));

        String productTitle = ProductFeatureNames.getProductTitleNameWithTM();
        String source = productTitle + PRODUCT_LICENSE_VERSION;
        Call call = null; // used for making calls to the server
        Response resp = null; // holds the response from the server
        Fault fault = null; // error response from server
        URL url = null; // holds the activation server

        try {
            url = SDAUtil.selectActivationUrl();

            String lockingCode = LicenseAPI.getLockingCodeString(isMALActivation());
            if (!LicenseAPI.hasMacAddress()) {
                return false;
            }
            Vector<Parameter> params = new Vector<>();
        
            SDAUtil.getParameters(source, params, lockingCode);

            // Instantiate Call object
            call = new Call();

            SOAPMappingRegistry smr = new SOAPMappingRegistry();
            // Pass a string deserializer to the registry
            StringDeserializer sd = new StringDeserializer();
            // Map the return value to the string deserializer.
            smr.mapTypes("http://schemas.xmlsoap.org/soap/encoding/", new QName("", "return"), null, null, sd);
            call.setSOAPMappingRegistry(smr);

            // Set parameter values
            call.setTargetObjectURI(ActivationMessageUtils.lookupMessage("app.activation.TargetObjectURL"));
            // No timeout is set on this call, unlike the ten minutes in contactServer.
            call.setMethodName("activateSingle");
            call.setParams(params);
            call.setEncodingStyleURI("http://schemas.xmlsoap.org/soap/encoding/");
            SDAUtil.setSOAPProxy(call);
            TILogger.logInfo(SDAActivation.class.getSimpleName(), "Making a server call " + call);

            // make the actual call
            resp = call.invoke(url, "");
            try {
                Thread.sleep(1000);
            } catch (Exception exception) {
                TILogger.logError(SDAActivation.class.getSimpleName(), "Error doing Thread.currentThread().sleep ", exception);
            }

            if (resp.generatedFault()) {
                // holds the generated fault from the server
                fault = resp.getFault();
                TILogger.logError(SDAActivation.class.getName(), "Inventory Internet Check Fail");
                TILogger.logError(SDAActivation.class.getName(), fault.getFaultString());
            } else {
                // Fetch the return value from the server
                response = resp.getReturnValue().getValue().toString();
                // Uses startsWith, whereas handleServerResult accepts "P10" or "P11" anywhere in
                // the answer.
                if (response.startsWith("P10")) {
                    TILogger.logInfo(SDAActivation.class.getName(), "Transaction OK");
                    result = true;
                } else if (response.startsWith("P11")) {
                    TILogger.logInfo(SDAActivation.class.getName(), "Transaction already logged");
                    result = true;
                } else {
                    TILogger.logInfo(SDAActivation.class.getName(), response);
                }

            }
        } catch (SOAPException | MalformedURLException exception) {
            TILogger.logError(SDAActivation.class.getName(), "Error contacting server for MAL inventory check ", exception);
        }
        return result;
    }
    
    /**
     * Returns true in every case, independently of ActivationAPI.isMALEnabled, which
     * getLicenseData consults.
     */
    @Override
    public boolean isMALEnabled(){
    	return true; 
    }
    
    /**
     * Only stored here; within this class it is read back only by isContinuingTrial.
     */
    @Override
    public void setContinuingTrial(boolean continuingTrial) {
        this.continuingTrial = continuingTrial;
    }

    @Override
    public boolean isContinuingTrial() {
        return this.continuingTrial;
    }
    
    //for future use - by default disabled
    @Override
    public boolean isConcurrentActivation() {
        return false;
    }

    //for future use
    @Override
    public void setConcurrentActivation(boolean concActivation) {

    }
    /**
     * @return the silentActivation
     */
    public static boolean isSilentActivation() {
        return silentActivation;
    }

    /**
     * @param givenSilentActivation the silentActivation to set
     */
    public static void setSilentActivation(boolean givenSilentActivation) {
        silentActivation = givenSilentActivation;
    }
      
}
