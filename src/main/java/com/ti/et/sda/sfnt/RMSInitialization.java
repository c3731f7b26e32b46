package com.ti.et.sda.sfnt;

import com.sfnt.rms.LSAPIHelper;
import com.sfnt.rms.exception.LicenseEnforcementException;
import com.ti.et.sda.activation.ActivationException;

/**
 * How the license manager initializes the RMS library and adds licenses to it
 */
public interface RMSInitialization {

	public LSAPIHelper getLSAPIHelper();

	public void rmsInit(String feature, String version, String licenseFile) throws ActivationException;

	public int addLicense(String license) throws LicenseEnforcementException;
}
