/* Stand-in for the RMS licensing library (com.sfnt.rms), which no registry serves: see README.md. */
package com.sfnt.rms.structs;

/** Custom client information handed to the library by a callback. */
public class CustomEx extends BaseStruct {
    public final NativeString customEx = new NativeString();
    public final Int32Buffer len = new Int32Buffer();
}
