package com.ti.et.sda.activation.licenseNumber;

import com.ti.et.sda.license.LicenseType;
import com.ti.et.sda.product.ProductInfo;
import com.ti.et.utils.TILogger;

/**
 * MALLicenseValidator
 * This class validates MAL numbers both concurrent and
 * Node locked.
 */

public class MALLicenseValidator {
	
  public static boolean isLicenseNumberMatchesMALNumber(String malLicense){
	  boolean isValid = false;

	  if(malLicense!=null && malLicense.length() == 31){
		  try{
			  LNDecoder decoder = new LNDecoder();
			  AuthCodeSpec spec = decoder.getSpecFromCode(malLicense);

			  if(spec!=null){
				  int pid = ProductInfo.getProductId();
				  if(validateAgainstProductSpec(spec,pid)){
					  isValid = isValidMALNumber(spec.getConfig());
				  } else{
					  /* Temporarily set the product number to China Version to validate.
					   * If it is valid set status as True
					   */
					  ProductInfo.setChinaVersion(true);
					  if(validateAgainstProductSpec(spec,ProductInfo.getProductIdForChina())){
						  isValid = isValidMALNumber(spec.getConfig());
					  }else {
						  ProductInfo.setChinaVersion(false);
						  TILogger.logError(MALLicenseValidator.class.getName(), "Unable to validate MAL license number");						                          
					  }
				  }
			  }
		  } catch (Exception e) {
			  TILogger.logError(MALLicenseValidator.class.getName(), "Unable to validate MAL license number", e);					
		  }
	  }
	  return isValid;
  }
private static boolean validateAgainstProductSpec(AuthCodeSpec spec, int pid) {
	boolean isValid = false;
   /* If the product number in the license number 
                           is same as Product Info number check configuration.
	*/
    if(pid == spec.getProductId()){
	    isValid = isValidMALNumber(spec.getConfig());
    }
	return isValid;
}
public static boolean isValidMALNumber(LicenseType licenseConf) {
	boolean isValid = false;
	if (licenseConf == LicenseType.MAL_SUSCRIPTION 
		|| licenseConf == LicenseType.MAL_SUSCRIPTIONR) {
			isValid = true;
	}
	return isValid;
}
}
