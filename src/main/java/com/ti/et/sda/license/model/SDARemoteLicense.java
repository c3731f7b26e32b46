package com.ti.et.sda.license.model;

/**
 * POJO which represents a license obtained from a license server
 */
public abstract class SDARemoteLicense extends SDALicense {
}
