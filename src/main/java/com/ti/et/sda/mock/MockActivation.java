/*
 * Implements ActivationHandler by logging each call through TILogger and returning fixed results,
 * mostly true. The only state is a handful of fields that setters store and getters read back.
 * doActivation collects the locking code from LicenseAPI, plus platform, product and user details,
 * and writes them all to the log. doSilentActivation and the web-portal file methods report
 * success without contacting any service or touching the given files.
 */
package com.ti.et.sda.mock;

import com.ti.et.sda.activation.ActivationHandler;
import com.ti.et.sda.license.LicenseAPI;
import com.ti.et.sda.product.ProductInfo;
import com.ti.et.utils.PlatformManager;
import com.ti.et.utils.TILogger;
import com.ti.et.utils.UserInfo;

import java.io.File;

public class MockActivation implements ActivationHandler{
    /**
     * Filled by setLicenseNumber and read only when doActivation logs it as the authorization
     * code.
     */
    private String licenseNumber = "";
    private boolean concurrentActivation = false;
    private boolean companionActivation = false;
    /**
     * handheldId and handheldOS appear in the activation log only when companionActivation is
     * true.
     */
    private String handheldId = "";
    private String handheldOS = "";
    private boolean continuingTrial = false;

    @Override
    public String getLicenseNumber(){
        TILogger.logInfo(MockActivation.class.getSimpleName(), "Is Internet Enabled");
        return "";
    }    
    
    @Override
    public boolean isInternetEnabled(){
        TILogger.logInfo(MockActivation.class.getSimpleName(), "Is Internet Enabled");
        return true;
    }

    @Override
    public boolean isWebServiceEnabled(){
        TILogger.logInfo(MockActivation.class.getSimpleName(), "Web service enabled");
        return true;
    }

    @Override
    public boolean isRegistrationAvailable(){
        TILogger.logInfo(MockActivation.class.getSimpleName(), "Is Registration Available");
        return true;
    }

    @Override
    public void setLicenseNumber(String licenseNumber){
        TILogger.logInfo(MockActivation.class.getSimpleName(), "Set License Number : " + licenseNumber);
        this.licenseNumber = licenseNumber;
    }

    @Override
    public boolean isLicenseNumerValid(String licenseNumber){
        // Validity is an exact equals against one fixed literal. Calling equals on the literal
        // means a null argument yields false instead of throwing.
        boolean isLicenseNumberValid = "1111111111111111111111111111111".equals(licenseNumber);
        TILogger.logInfo(MockActivation.class.getSimpleName(), "Validate License Number : " + isLicenseNumberValid);
        return isLicenseNumberValid;
    }

    @Override
    public boolean isCompanionActivation(){
        TILogger.logInfo(MockActivation.class.getSimpleName(), "isCompanionActivation : " + companionActivation);
        return companionActivation;
    }

    @Override
    public void setCompanionActivation(boolean companion){
        TILogger.logInfo(MockActivation.class.getSimpleName(), "setCompanionActivation : " + companion);
        this.companionActivation = companion;
    }

    @Override
    public String getHandheldId(){
        TILogger.logInfo(MockActivation.class.getSimpleName(), "getHandheldId : " + handheldId);
        return handheldId;
    }

    @Override
    public void setHandheldId(String deviceNumber){
        TILogger.logInfo(MockActivation.class.getSimpleName(), "setHandheldId : " + deviceNumber);
        this.handheldId = deviceNumber;
    }

    @Override
    public String getHandheldOS(){
        TILogger.logInfo(MockActivation.class.getSimpleName(), "getHandheldOS : " + handheldOS);
        return handheldOS;
    }

    @Override
    public void setHandheldOS(String deviceOS){
        TILogger.logInfo(MockActivation.class.getSimpleName(), "setHandheldOS : " + deviceOS);
        this.handheldOS = deviceOS;
    }

    @Override
    public boolean doSilentActivation(){
        TILogger.logInfo(MockActivation.class.getSimpleName(), "Do Silent Activation");
        // The silent path runs the same code as doActivation, so it also always returns true.
        return doActivation();
    }

    @Override
    public boolean doActivation() {
        // LicenseAPI forwards to its static handler, so LicenseAPI.init must have installed one
        // first; otherwise this line throws a NullPointerException. Passing false requests the
        // codes without the LPT port.
        String lockingCode = LicenseAPI.getLockingCodeString(false);
        // A fixed user id that is only logged.
        String customId = "-1";
        TILogger.logInfo(MockActivation.class.getSimpleName(), "Do Activation");
        TILogger.logInfo(MockActivation.class.getSimpleName(), "Parameters : ");
        TILogger.logInfo(MockActivation.class.getSimpleName(), "lockingCode : " + lockingCode );
        TILogger.logInfo(MockActivation.class.getSimpleName(), "autorizationCode : " + licenseNumber);
        TILogger.logInfo(MockActivation.class.getSimpleName(), "hostName : " + PlatformManager.getHostName());
        TILogger.logInfo(MockActivation.class.getSimpleName(), "clientOS : " + PlatformManager.getOSName());

        TILogger.logInfo(MockActivation.class.getSimpleName(), "source : " + ProductInfo.getProductName() + ProductInfo.getProductVersion());
        TILogger.logInfo(MockActivation.class.getSimpleName(), "productId : " + ProductInfo.getProductId());
        TILogger.logInfo(MockActivation.class.getSimpleName(), "version : " + ProductInfo.getProductVersion());
        TILogger.logInfo(MockActivation.class.getSimpleName(), "userId : " + customId);
        // The handheld details are read through the getters, which log their own lines as well.
        if(isCompanionActivation()){
        	TILogger.logInfo(MockActivation.class.getSimpleName(), "handheldId : " + getHandheldId());
        	TILogger.logInfo(MockActivation.class.getSimpleName(), "handheldOS : " + getHandheldOS());
        }
        // Registration fields are logged only when UserInfo reports them as provided. zipCode and
        // positionId are always logged as the literal text "null".
        if (UserInfo.isRegistrationInfoProvided() == true) {
            TILogger.logInfo(MockActivation.class.getSimpleName(), "Registration info:");
            TILogger.logInfo(MockActivation.class.getSimpleName(), "firstName : " + UserInfo.getFirstName());
            TILogger.logInfo(MockActivation.class.getSimpleName(), "lastName : " + UserInfo.getLastName());
            TILogger.logInfo(MockActivation.class.getSimpleName(), "email : " + UserInfo.getEmail());
            TILogger.logInfo(MockActivation.class.getSimpleName(), "location : " + UserInfo.getLocation());
            TILogger.logInfo(MockActivation.class.getSimpleName(), "zipCode : " + "null");
            TILogger.logInfo(MockActivation.class.getSimpleName(), "positionId : " + "null");
            TILogger.logInfo(MockActivation.class.getSimpleName(), "updateOption : " + UserInfo.getUpdateOption());
        } else {
            TILogger.logInfo(MockActivation.class.getSimpleName(), "No Registration info provided");
        }
        // Succeeds regardless of input, even when the stored license number would fail
        // isLicenseNumerValid.
        return true;
    }

    @Override
    public boolean saveWebFormFile(File licenseFile){
        TILogger.logInfo(MockActivation.class.getSimpleName(), "Saving web file for web portal activation");
        return true;
    }

    @Override
    public boolean readFromWebFile(File licenseFile){
        TILogger.logInfo(MockActivation.class.getSimpleName(), "Reading webportal.acv");
        return true;
    }

    @Override
    public boolean validateWebPortalFileContents(File licenseFile){
        TILogger.logInfo(MockActivation.class.getSimpleName(), "webPortal File is valid");
        return true;
    }

    @Override
    public boolean installLicenseFromWebFile(File licenseFile){
        TILogger.logInfo(MockActivation.class.getSimpleName(), "Installing web portal file");
        return true;
    }

    @Override
    public String getLicenseData(String item) {
        return "";
    }

    @Override
    public boolean isMALEnabled() {
        return false;
    }

    @Override
    public void setContinuingTrial(boolean continuingTrial) {
        this.continuingTrial = continuingTrial;
    }

    @Override
    public boolean isContinuingTrial() {
        return continuingTrial;
    }

    @Override
    public boolean isConcurrentActivation() {
        return concurrentActivation;
    }

    @Override
    public void setConcurrentActivation(boolean concurrent) {
        this.concurrentActivation = concurrent;
    }

    /**
     * Returns the same two-character literal for every productId.
     */
    @Override
    public String pIDToStringCode(int productId) {
        return "##";
    }
}
