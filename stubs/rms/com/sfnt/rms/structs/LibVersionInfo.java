/* Stand-in for the RMS licensing library (com.sfnt.rms), which no registry serves: see README.md. */
package com.sfnt.rms.structs;

/** Version of the library. */
public class LibVersionInfo extends BaseStruct {
    public final NativeString szVersion = new NativeString();
}
