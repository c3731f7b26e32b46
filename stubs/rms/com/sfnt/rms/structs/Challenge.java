/* Stand-in for the RMS licensing library (com.sfnt.rms), which no registry serves: see README.md. */
package com.sfnt.rms.structs;

/** A challenge to answer when adding a license. */
public class Challenge extends BaseStruct {
}
