/*
 * Maps numeric license codes to named constants, in both directions, through a linear lookup. Each
 * constant carries a distinct int, and toString prints that number rather than the constant's
 * name.
 */
package com.ti.et.sda.license;

public enum LicenseType {
    INVALID(-1),
    SINGLE_PERPETUAL(1),
    SINGLE_SUBSCRIPTION(2),
    VOLUME_PERPETUAL(3),
    CONCURRENT_PERPETUAL(4),
    VOLUME_SUBSCRIPTION(5),
    CONCURRENT_SUBSCRIPTION(6),    
    COMPANION_PERPETUAL(7),
    MIGRATED_SINGLE_PERPETUAL(8),
    MAL_SUSCRIPTION(9),
    MAL_SUSCRIPTIONR(10),
    SML_SUSCRIPTION(11),
    SML_SUSCRIPTIONR(12);

    private int value;

    private LicenseType(int value) {
        this.value = value;
    }

    public int getValue() {
        return this.value;
    }

    /**
     * String concatenation and logging therefore show "5" for VOLUME_SUBSCRIPTION, while name()
     * still gives the identifier.
     */
    @Override
    public String toString() {
        return String.valueOf(this.value);
    }

    /**
     * Scans values() in declaration order and stops at the first match. For example, 5 returns
     * VOLUME_SUBSCRIPTION, while 0 or 13 fall through to the INVALID default, as does -1, which
     * matches INVALID itself.
     */
    public static LicenseType intToLicenseType(int value) {
        LicenseType type = INVALID;
        for (LicenseType eachType: LicenseType.values()) {
            if (eachType.getValue() == value) {
                type = eachType;
                break;
            }
        }
        return type;
    }
}
