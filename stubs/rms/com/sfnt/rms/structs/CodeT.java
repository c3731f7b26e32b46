/* Stand-in for the RMS licensing library (com.sfnt.rms), which no registry serves: see README.md. */
package com.sfnt.rms.structs;

/** A decoded license string. */
public class CodeT extends BaseStruct {
    public final Int32Buffer birth_day = new Int32Buffer();
    public final Int32Buffer birth_month = new Int32Buffer();
    public final Int32Buffer birth_year = new Int32Buffer();
    public final Int32Buffer death_day = new Int32Buffer();
    public final Int32Buffer death_month = new Int32Buffer();
    public final Int32Buffer death_year = new Int32Buffer();
    public final Int32Buffer trialDaysCount = new Int32Buffer();
    public final Int32Buffer[] client_locking_crit = { new Int32Buffer() };
    public final NativeString feature_name = new NativeString();

    /** @param allocate asks the native library for the structure's memory; nothing to do here */
    public CodeT(boolean allocate) {
    }
}
