package com.ti.et.sda.activation.licenseNumber;

import com.ti.et.sda.license.LicenseType;

/**
 * What a license number says: the product, the license configuration, its CRC characters and the
 * code without dashes.
 */
public class AuthCodeSpec {
	private int productId;
	private LicenseType config;
	private String codeCRC;
	private String authCode;

	public int getProductId() {
		return productId;
	}

	public void setProductId(int productId) {
		this.productId = productId;
	}

	public LicenseType getConfig() {
		return config;
	}

	public void setConfig(LicenseType config) {
		this.config = config;
	}

	public void setCodeCRC(String codeCRC) {
		this.codeCRC = codeCRC;
	}

	public void setAuthCode(String authCode) {
		this.authCode = authCode;
	}

	@Override
	public String toString() {
		return "product " + productId + ", config " + config + ", CRC " + codeCRC + ", code " + authCode;
	}
}
