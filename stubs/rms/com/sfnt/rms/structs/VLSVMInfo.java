/* Stand-in for the RMS licensing library (com.sfnt.rms), which no registry serves: see README.md. */
package com.sfnt.rms.structs;

/** Whether the machine is a virtual machine. */
public class VLSVMInfo extends BaseStruct {
    public final Int32Buffer structSz = new Int32Buffer();
    public final Int32Buffer isVirtualMachine = new Int32Buffer();
}
