/* Stand-in for the RMS licensing library (com.sfnt.rms), which no registry serves: see README.md. */
package com.sfnt.rms.structs;

/** A fingerprint of this machine: the selector it was taken for and its value. */
public class MachineId extends BaseStruct {
    public int selector;
    public String value;

    /** @param allocate asks the native library for the structure's memory; nothing to do here */
    public MachineId(boolean allocate) {
    }
}
