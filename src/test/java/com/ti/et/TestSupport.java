package com.ti.et;

import com.ti.et.sda.mock.MockProductInfo;
import com.ti.et.sda.product.ProductInfo;

import java.io.File;
import java.util.zip.CRC32;

/** Sets up the product as an application does, and builds license numbers by LNDecoder's rules. */
public final class TestSupport {
    private static final String CHARS = "ABCDEFGHJKLMNPQRSTUVWXYZ23456789";

    private TestSupport() {
    }

    /** ProductInfo for TI-Nspire CAS (34) with the given shared data folder. */
    public static MockProductInfo initProduct(File sharedDataFolder) {
        return initProduct(34, sharedDataFolder);
    }

    public static MockProductInfo initProduct(int productId, File sharedDataFolder) {
        MockProductInfo info = new MockProductInfo("TI-Nspire CAS Student Software", "6.0.1", productId, false);
        info.setSharedDataFolder(sharedDataFolder.getAbsolutePath());
        ProductInfo.init(info);
        return info;
    }

    /** A 31-character license number: product (2), configuration (1), 26 characters, CRC (2). */
    public static String licenseNumber(int productId, int config) {
        StringBuilder code = new StringBuilder().append(CHARS.charAt(productId >> 5))
                .append(CHARS.charAt(productId & 0x1F)).append(CHARS.charAt(config));
        for (int i = 3; i < 29; i++) {
            code.append(CHARS.charAt(i));
        }
        CRC32 crc = new CRC32();
        crc.update(code.toString().getBytes(), 0, 29);
        long value = crc.getValue();
        return code.append(CHARS.charAt((int) ((value & 0x3E0) >> 5))).append(CHARS.charAt((int) (value & 0x1F)))
                .toString();
    }
}
