/* Stand-in for the RMS licensing library (com.sfnt.rms), which no registry serves: see README.md. */
package com.sfnt.rms.structs;

/** A structure exchanged with the library. */
public abstract class BaseStruct {
    /** Size of the structure: four bytes for each of its fields. */
    public int size() {
        return 4 * getClass().getFields().length;
    }
}
