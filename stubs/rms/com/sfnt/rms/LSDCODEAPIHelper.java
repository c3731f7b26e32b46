/* Stand-in for the RMS licensing library (com.sfnt.rms), which no registry serves: see README.md. */
package com.sfnt.rms;

import com.sfnt.rms.exception.LicenseDecodeException;
import com.sfnt.rms.structs.CodeT;
import com.sfnt.rms.structs.Handle32;
import com.sfnt.rms.structs.Int32Buffer;
import com.sfnt.rms.structs.NativeStringBuffer;

import java.util.Properties;

/**
 * License string decoder. The stand-in decodes no license string.
 */
public class LSDCODEAPIHelper {
    private Properties properties;

    public void init(Properties properties) {
        this.properties = properties;
    }

    public int VLScgInitialize(Handle32 handle) throws LicenseDecodeException {
        return 0;
    }

    public int VLScgDecodeLicenseExt(Handle32 handle, String license, NativeStringBuffer out, Int32Buffer outLen,
            CodeT code) throws LicenseDecodeException {
        throw new LicenseDecodeException(LSAPIHelper.NO_LICENSE, "License strings are not decoded by the stand-in");
    }
}
