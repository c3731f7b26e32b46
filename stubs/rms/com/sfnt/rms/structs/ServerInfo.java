/* Stand-in for the RMS licensing library (com.sfnt.rms), which no registry serves: see README.md. */
package com.sfnt.rms.structs;

/** Information about a license server. */
public class ServerInfo extends BaseStruct {
}
