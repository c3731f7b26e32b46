package com.ti.et.sda.license.model;

/**
 * Placeholder license with no flag set, used when no seat could be obtained
 */
public final class SDAEmptyLicense extends SDALicense {
}
