/*
 * Wraps a single static LSAPIHelper, created on first use and shared by every instance, behind the
 * RMSInitialization interface. rmsInit loads it with OS-specific properties and sets it up, and
 * addLicense uses the same helper to add a feature.
 */
package com.ti.et.sda.sfnt;

import com.sfnt.rms.LSAPIHelper;
import com.sfnt.rms.exception.LicenseEnforcementException;
import com.sfnt.rms.structs.Challenge;
import com.ti.et.sda.activation.ActivationException;
import com.ti.et.sda.activation.ActivationProcessId;
import com.ti.et.utils.SDAUtil;
import com.ti.et.utils.TILogger;

/**
 * TI Admin Initialization class for RMS API
 * 
 */
public class TIAdminInitialization implements RMSInitialization {

    /**
     * RMS connection request
     */
    private static LSAPIHelper lsapihelper;

    /**
     * Gets the RMS connection request
     * 
     * @return the RMS connection request
     */
    @Override
    public LSAPIHelper getLSAPIHelper() {
        if (lsapihelper == null) {
            lsapihelper = new LSAPIHelper();
        }
        return lsapihelper;
    }

    @Override
    public void rmsInit(final String libraryPath, final String configName, final String options)
            throws ActivationException {

        try {
            getLSAPIHelper()
                    .init(SDAVendor1Impl.loadPropertiesByOs());

            // The file name is set before VLSinitialize runs, and the contact server is set to
            // this host afterwards.
            getLSAPIHelper().VLSsetFileName(0, "lservrc", null, null);
            getLSAPIHelper().VLSinitialize();
            getLSAPIHelper().VLSsetContactServer(SDAUtil.getHostName());
        } catch (LicenseEnforcementException e) {
            TILogger.logError(TIAdminInitialization.class.getSimpleName(),
                    e.getErrorMessage());
            // Any RMS failure becomes an ActivationException under LICENSE_INITIALIZATION with
            // code c01, and the numeric status stays in the message.
            throw new ActivationException(e, ActivationProcessId.LICENSE_INITIALIZATION, "c01",
                    "Initialization failed due to status code: " + e.getErrorCode());
        }
    }

    @Override
    public int addLicense(final String arg) throws LicenseEnforcementException {
        int status =
                getLSAPIHelper().VLSerrorHandle(0);

        // The feature is added only when VLSerrorHandle(0) returns 0; any other status is returned
        // as it is.
        if (status == 0) {
            status =
                    getLSAPIHelper().VLSaddFeatureToFile(arg, null, null, (Challenge) null);
        }

        return status;
    }
}
