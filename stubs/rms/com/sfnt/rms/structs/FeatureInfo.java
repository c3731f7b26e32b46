/* Stand-in for the RMS licensing library (com.sfnt.rms), which no registry serves: see README.md. */
package com.sfnt.rms.structs;

/** Information about a licensed feature. */
public class FeatureInfo extends BaseStruct {
    public final Int32Buffer structSz = new Int32Buffer();
    public final Int32Buffer lic_type = new Int32Buffer();
    public final Int32Buffer death_day = new Int32Buffer();
    public final Int32Buffer num_licenses = new Int32Buffer();
    public final Int32Buffer commuter_keys_left = new Int32Buffer();
    public final Int32Buffer trial_days_count = new Int32Buffer();
    public final Int32Buffer isGraceLicense = new Int32Buffer();
    public final NativeString vendor_info = new NativeString();
    public final NativeString cl_lock_info = new NativeString();
}
