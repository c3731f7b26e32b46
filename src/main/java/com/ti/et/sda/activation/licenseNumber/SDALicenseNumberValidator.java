/*
 * Validates a license number against the running product by decoding it once and then checking the
 * result. isLicenseNumberValid strips any text up to an '=' and runs the CRC check, the product
 * check and the type check in that order; && stops at the first failure. The CRC check (or
 * fillAuthCodeSpec) stores the decoded spec in a field that the later checks read, so those checks
 * must run after it. The checks also change shared settings: the China-version flag and the saved
 * license configuration.
 */
package com.ti.et.sda.activation.licenseNumber;

import com.ti.et.sda.activation.ActivationAPI;
import com.ti.et.sda.activation.ActivationException;
import com.ti.et.sda.license.LicenseType;
import com.ti.et.sda.product.ProductInfo;
import com.ti.et.sda.properties.SettingPreferences;
import com.ti.et.utils.PlatformManager;
import com.ti.et.utils.TILogger;

import java.io.UnsupportedEncodingException;

public class SDALicenseNumberValidator implements LicenseNumberValidator {

	/**
	 * Created on first use and reused by later calls.
	 */
	LNDecoder decoder;
	/**
	 * Holds the last spec decoded successfully; a failed decode leaves the earlier value in place.
	 */
	AuthCodeSpec spec;

	/* Strips any "key=" or "key = " prefix, then checks the CRC,
	 * the product number and the license configuration.
	 */
	@Override
	public boolean isLicenseNumberValid(String authCode) {
		boolean valid = false;
		
		// A null code throws NullPointerException here, and codes shorter than 30 characters are
		// rejected without decoding.
		if (!authCode.isEmpty() && authCode.length() >= 30) {
			if (!isCleanLicenseNumber(authCode)) {
				authCode = cleanLicenseNumber(authCode);
			}
			valid = isCheckCRCPassed(authCode) && isLicenseForProduct(authCode)
							&& isLicenseForProductType();
		}

		return valid;
	}

	private String cleanLicenseNumber(String authCode) {
		// Keeps what follows the first '=', trimmed, so "key = ABC" becomes "ABC".
		return authCode.substring(authCode.indexOf('=') + 1).trim();
	}

	private boolean isCleanLicenseNumber(String authCode) {
		return !authCode.contains("=");
	}

	public boolean isCheckCRCPassed(String authCode) {
		boolean checkCRCPassed = false;
		try {
			if (decoder == null) {
				decoder = new LNDecoder();
			}
			// getSpecFromCode throws on a checksum mismatch, so the catch below is the path that
			// returns false.
			spec = decoder.getSpecFromCode(authCode);
			TILogger.logInfo(SDALicenseNumberValidator.class.getSimpleName(), "auth CODE CRC :  " + spec);
			if (spec != null) {
				checkCRCPassed = true;
			}
		} catch (Exception e) {
			TILogger.logError(SDALicenseNumberValidator.class.getSimpleName(), "CRC did not match");
		}
		return checkCRCPassed;
	}

	public boolean isLicenseForProduct(String authCode) {
		TILogger.logInfo(SDALicenseNumberValidator.class.getSimpleName(), "IsConcurrentActivation :" + ActivationAPI.isConcurrentActivation());
		// Concurrent activation skips the product match, so the stored spec is not read here.
		if(ActivationAPI.isConcurrentActivation())
			return true;

		boolean result = false;
		int productId = 0;
		
		try {
			productId = spec.getProductId();	
			
			if(ProductInfo.getProductId() == productId){
				result = true;
			} else if(ProductInfo.getProductIdForChina() == productId && !PlatformManager.isMac()){
				result = true;
				ProductInfo.setChinaVersion(true);
			}
			
		} catch (Exception e) {
			TILogger.logError(SDALicenseNumberValidator.class.getSimpleName(),
					"Error checking Product Number in License");
		}
		return result;
	}

	public boolean isLicenseForProductType() {
		TILogger.logInfo(SDALicenseNumberValidator.class.getSimpleName(),
				"Product Spec : config = " + spec.getConfig());
		boolean result = false;
		try {
			if(ActivationAPI.isConcurrentActivation()){
				LicenseType licenseType = spec.getConfig();
				switch (licenseType) {
				case SML_SUSCRIPTION:
				case SML_SUSCRIPTIONR:
				case CONCURRENT_PERPETUAL:
				case CONCURRENT_SUBSCRIPTION:
					result = true;
					break;
				default:
					result = false;
					break;
				}
			}else {
				// Non-concurrent configurations outside this list can still pass through the MAL
				// check below.
				switch (spec.getConfig()) {
				case SINGLE_PERPETUAL:
				case SINGLE_SUBSCRIPTION:
				case VOLUME_PERPETUAL:
				case VOLUME_SUBSCRIPTION:
				case COMPANION_PERPETUAL:
				case MIGRATED_SINGLE_PERPETUAL:
					result = true;
					break;
				default:
					result = false;
					break;
				}
		
				if(!result){
					result = MALLicenseValidator.isValidMALNumber(spec.getConfig());
				}
				// The configuration is saved even when it was rejected; if saving throws, the
				// result already set is still returned.
				saveLicenseConfigInProperties(spec.getConfig().getValue());
			}
		} catch (Exception e) {
			TILogger.logError(getClass().getName(), "Error validating license ", e);
		}
		return result;
	}
	
	private void saveLicenseConfigInProperties(int licenseConf)
			throws ActivationException {
		SettingPreferences.getInstance().setLicenseConf(licenseConf);
	}

	public boolean fillAuthCodeSpec(String authCode) {
		try {
			if (decoder == null) {
				decoder = new LNDecoder();
			}
			spec = decoder.getSpecFromCode(authCode);
			TILogger.logInfo(SDALicenseNumberValidator.class.getSimpleName(), "auth CODE Spec :  " + spec);
			return spec != null;
		} catch (Exception e) {
			TILogger.logError(SDALicenseNumberValidator.class.getSimpleName(),
					"auth code errors ", e); 
		}
		return false;
	}


	@Override
	public String pIDtoStringCode(int pId) {
		if(decoder == null){
			try {
				decoder = new LNDecoder();
			} catch (UnsupportedEncodingException e) {
				TILogger.logError(getClass().getName(), "Error validating Product Id ", e);
			}
		}
		// "##" is returned when the decoder could not be created.
		if(decoder == null)
			return "##";
		
		return decoder.pIDtoStringCode(pId);
	}

}
