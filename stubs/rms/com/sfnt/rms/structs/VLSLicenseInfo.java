/* Stand-in for the RMS licensing library (com.sfnt.rms), which no registry serves: see README.md. */
package com.sfnt.rms.structs;

/** Information about one license entry. */
public class VLSLicenseInfo extends BaseStruct {
    public final Int32Buffer structSz = new Int32Buffer();
    public final Int32Buffer death_day = new Int32Buffer();
    public final NativeString vendor_info = new NativeString();
}
