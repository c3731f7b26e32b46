/* Stand-in for the RMS licensing library (com.sfnt.rms), which no registry serves: see README.md. */
package com.sfnt.rms.structs;

/** A license handle; the library sets it when it grants a license. */
public class Handle32 extends BaseStruct {
    public final Int32Buffer handle = new Int32Buffer();
}
