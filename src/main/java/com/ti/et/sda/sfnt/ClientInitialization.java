package com.ti.et.sda.sfnt;

import com.sfnt.rms.LSAPIHelper;
import com.sfnt.rms.exception.LicenseEnforcementException;
import com.sfnt.rms.structs.Challenge;
import com.sfnt.rms.structs.CustomEx;
import com.sfnt.rms.structs.FeatureInfo;
import com.sfnt.rms.structs.Handle32;
import com.sfnt.rms.structs.Int32Buffer;
import com.ti.et.sda.activation.ActivationException;
import com.ti.et.sda.activation.ActivationProcessId;
import com.ti.et.utils.TILogger;

public class ClientInitialization implements RMSInitialization {
	/**
	 * Shared by all instances and created on first use. The vendor init in rmsInit runs once per JVM,
	 * guarded by the static flag.
	 */
	private static LSAPIHelper lsapihelper;
	private static final int SERVER_TIMEOUT = 10;
	private static boolean initialized = false;

	@Override
	public LSAPIHelper getLSAPIHelper() {
		if (lsapihelper == null)
			lsapihelper = new LSAPIHelper();
		return lsapihelper;
	}

	/**
	 * dynamically add a license file to vendor client
	 * 
	 * @param filePath
	 *            license file path
	 * @return status code - 0 on success
	 * @throws LicenseEnforcementException
	 */
	@Override
	public int addLicense(String filePath) throws LicenseEnforcementException {
		// Returns the first non-zero status. The feature is added only if disabling the error
		// handler returned 0.
		int retStatusCode = 0;
		getLSAPIHelper().VLSsetContactServer("no-net");
		// disable the error handler
		retStatusCode = getLSAPIHelper().VLSerrorHandle(0);
		if (retStatusCode == 0) {
			retStatusCode = getLSAPIHelper().VLSaddFeatureToFile(filePath,
					null, null, (Challenge) null);
		}
		return retStatusCode;
	}

	/**
	 * The vendor system is first initialized with "VLS_LSERVRC" so the grace check can run. Only
	 * when no grace license is found is it cleaned up and re-initialized with sdaLicenseFile.
	 */
	@Override
	public void rmsInit(String sdaFeature, String sdaVersion, String sdaLicenseFile)
			throws ActivationException {

		boolean graceInstalled = false;
		// ActivationExceptions thrown inside this block pass through unchanged. Only
		// LicenseEnforcementException is wrapped.
		try {
			// Initialize the vendor system's data structures
			if (!initialized) {
				getLSAPIHelper().init(SDAVendor1Impl.loadPropertiesByOs());
				initialized = true;
			}
			//Initialized the vendor system requested by LM
			this.init("VLS_LSERVRC");
			//Check if vendor system has Grace Licenses
			graceInstalled = isGraceInstalled(sdaFeature, sdaVersion);
			//Grace in LM controls allow grace behavior to continue if HB server is down
			SDAVendor1Impl.setGrace(graceInstalled);
			if (!graceInstalled) {
				// clean up the vendor system before loading the license file
				try {
					getLSAPIHelper().VLS_CLEANUP();
				} catch (LicenseEnforcementException lse) {
					throw new ActivationException(new Exception("clean vls",
							(Throwable) lse),
							ActivationProcessId.LICENSE_INITIALIZATION, "c01",
							"Error while cleaning up the system");
				}
				/* Need to re-initialize the new lic file */
				this.init(sdaLicenseFile);
				TILogger.logInfo(
						ClientInitialization.class.getSimpleName(),
						"Grace License not Found");
			}
			// These two settings are applied in both the grace and non-grace paths.
			int resultCode = getLSAPIHelper().VLSdisableLocalRenewal();
			// disables the local renewal of licenses
			if (resultCode != 0) {
				throw new ActivationException(new Exception(),
						ActivationProcessId.LICENSE_INITIALIZATION, "c01",
						"Error disabling local renewal: "
								+ resultCode);
			}
			//Set the timeout to allow code to continue if the HB server is down
			resultCode = getLSAPIHelper().VLSsetTimeoutInterval(SERVER_TIMEOUT);
			if (resultCode != 0) {
				throw new ActivationException(new Exception(),
						ActivationProcessId.LICENSE_INITIALIZATION, "c01",
						"Error setting server timeout: " + resultCode);
			}
		} catch (LicenseEnforcementException e) {
			TILogger.logError(ClientInitialization.class.getSimpleName(),
					e.getErrorMessage());
			throw new ActivationException(e,
					ActivationProcessId.LICENSE_INITIALIZATION, "c01",
					"Initialization failed due to status code: "
							+ e.getErrorCode());
		}
	}

	/**
	 * Registers the custom information callback, sets the local license file
	 * and initializes the vendor license system.
	 * 
	 * @param filePath
	 *            license file path
	 */
	public void init(String filePath) throws ActivationException {
		/* Call back to feed in custom information */
		try {
			final char CUSTOM_VALUE[] = { 'P', 'L', 'A', 'C', 'E', 'H', 'O',
					'L', 'D', 'E', 'R' };
			class cbex implements LSAPIHelper.ICallbackEx {
				@Override
				public int callback(CustomEx Data, Int32Buffer len) {
					String customer_data = new String(CUSTOM_VALUE);
					Data.customEx.set(customer_data);
					len.set((int)1);
					Data.len.set(customer_data.length());
					// Authentication info is stored in Data, len should be set
					return 0;
				}
			}
			cbex cb = new cbex();
			getLSAPIHelper().VLSsetCustomExFunc(cb);

			// disable the error handler
			int retStatusCode;
			retStatusCode = getLSAPIHelper().VLSerrorHandle(0);
			if (retStatusCode != 0) {
				throw new ActivationException(new Exception(),
						ActivationProcessId.LICENSE_INITIALIZATION, "c01",
						"Error disabling error handler: "
								+ retStatusCode);
			}

			// Set the local License file
			retStatusCode = getLSAPIHelper().VLSsetFileName(
					0, filePath, null, null);
			if (retStatusCode != 0) {
				throw new ActivationException(new Exception(),
						ActivationProcessId.LICENSE_INITIALIZATION, "c01",
						"Error setting local license file: "
								+ retStatusCode);
			}

			// Initialize the VendorLicenseSystem
			retStatusCode = getLSAPIHelper().VLS_INITIALIZE();
			if (retStatusCode != 0) {
				throw new ActivationException(new Exception(
						"license file initialization"),
						ActivationProcessId.LICENSE_INITIALIZATION, "c01",
						"Error initalizing vendor system: "
								+ retStatusCode);
			}
		} catch (LicenseEnforcementException e) {
			TILogger.logError(ClientInitialization.class.getSimpleName(),
					"Initialization failed due to status code: "
							+ e.getErrorCode());
		}
	}

	/**
	 * Looks for a Grace license.
	 * 
	 * @param feature
	 *            Feature Name
	 * @param version
	 *            Feature Version
	 * @return <code>true</code> if grace license found
	 * @throws ActivationException
	 *             if releasing the grace check handle fails
	 */
	private boolean isGraceInstalled(String feature, String version)
			throws ActivationException {
		boolean bFound = false;
		// This value is non-zero, so the handle is released only when VLSgetFeatureInfo actually
		// returned 0.
		int retStatusCode = -939519985;
		Handle32 grace_check_hndlh32 = new Handle32();
		try {
			getLSAPIHelper().VLSsetContactServer("no-net");
			// request grace license
			getLSAPIHelper().VLS_REQUEST(feature, version, grace_check_hndlh32);
			FeatureInfo fie = new FeatureInfo();
			// structSz must hold the struct's own size before the call.
			fie.structSz.set((int)fie.size());
			retStatusCode = getLSAPIHelper().VLSgetFeatureInfo(feature,
					version, 0, null, fie);
			if (retStatusCode == 0) {
				// bFound is true only when the call returns 0 and isGraceLicense reads 0. A
				// library exception leaves it false.
				if (fie.isGraceLicense.get() == 0L) {
					bFound = true;
					TILogger.logInfo(ClientInitialization.class.getSimpleName(),
							"Grace License was found");
				}
			}
		} catch (LicenseEnforcementException e) {
			TILogger.logInfo(ClientInitialization.class.getSimpleName(),
					"Grace License was not found");
		}
		// A failure to look up the grace license is only logged, but a failure to release the
		// handle throws.
		if (retStatusCode == 0) {
			try {
				getLSAPIHelper().VLS_RELEASE(grace_check_hndlh32);
			} catch (LicenseEnforcementException e) {
				throw new ActivationException(new Exception(e),
						ActivationProcessId.LICENSE_INITIALIZATION, "c01",
						"Error while releasing Grace Check Handle: "
								+ e.getErrorCode());
			}
		}
		return bFound;
	}
}
