/* Stand-in for the RMS licensing library (com.sfnt.rms), which no registry serves: see README.md. */
package com.sfnt.rms.structs;

/** Information about a borrowed (commuter) license. */
public class CommuterInfo extends BaseStruct {
    public final NativeString issuing_server = new NativeString();
}
