/* Stand-in for the RMS licensing library (com.sfnt.rms), which no registry serves: see README.md. */
package com.sfnt.rms.structs;

/** A text buffer of fixed capacity filled by the library. */
public class NativeStringBuffer extends BaseStruct {
    public final NativeString buffer = new NativeString();
    public final int size = 1024;

    @Override
    public int size() {
        return size;
    }
}
