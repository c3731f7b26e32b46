package com.ti.et.sda.license.model;

/**
 * POJO which represents a license held on this computer
 */
public abstract class SDALocalLicense extends SDALicense {
}
