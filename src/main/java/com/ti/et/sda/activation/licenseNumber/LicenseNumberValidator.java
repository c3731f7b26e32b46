/*
 * Checks license numbers and turns product numbers into two-character codes.
 */
package com.ti.et.sda.activation.licenseNumber;

public interface LicenseNumberValidator {
	public boolean isLicenseNumberValid(String licence);

	public String pIDtoStringCode(int pID);
}
