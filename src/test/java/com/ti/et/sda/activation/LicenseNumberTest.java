/*
 * Checks license number validation through ActivationAPI, using numbers built by
 * TestSupport.licenseNumber. Each test installs product 34 with a new temporary shared folder. A
 * valid number also changes shared state: its configuration is stored in SettingPreferences, and a
 * China product's number switches ProductInfo's product id.
 */
package com.ti.et.sda.activation;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import com.ti.et.TestSupport;
import com.ti.et.sda.Application;
import com.ti.et.sda.activation.licenseNumber.MALLicenseValidator;
import com.ti.et.sda.product.ProductInfo;
import com.ti.et.sda.properties.SettingPreferences;

import org.junit.Before;
import org.junit.Rule;
import org.junit.Test;
import org.junit.rules.TemporaryFolder;

public class LicenseNumberTest {
    @Rule
    public TemporaryFolder shared = new TemporaryFolder();

    @Before
    public void setUp() {
        TestSupport.initProduct(34, shared.getRoot());
        ActivationAPI.init(new SDAActivation(new Application()));
    }

    @Test
    public void numberForThisProductPassesAndStoresItsConfiguration() throws Exception {
        // Configuration 2 is placed in the third character, and after validation it is expected
        // back from getLicenseConf.
        String number = TestSupport.licenseNumber(34, 2);
        assertTrue(ActivationAPI.isLicenseNumerValid(number));
        assertEquals(2, SettingPreferences.getInstance().getLicenseConf());
        // dashes and a "key = " prefix are ignored
        assertTrue(ActivationAPI.isLicenseNumerValid("#_License.Number = " + number.substring(0, 5) + "-"
                + number.substring(5)));
        // 34 >> 5 is 1, giving 'B', and 34 & 0x1F is 2, giving 'C', which makes "BC", the same two
        // leading characters licenseNumber writes.
        assertEquals("BC", ActivationAPI.pIDToStringCode(34));
    }

    @Test
    public void wrongCrcProductOrTypeIsRefused() {
        String number = TestSupport.licenseNumber(34, 1);
        // Swapping the last CRC character for a different letter breaks the checksum.
        char last = number.charAt(30);
        assertFalse(ActivationAPI.isLicenseNumerValid(number.substring(0, 30) + (last == 'A' ? 'B' : 'A')));
        // A correctly checksummed number for product 33 is refused while 34 is installed.
        assertFalse(ActivationAPI.isLicenseNumerValid(TestSupport.licenseNumber(33, 1)));
        // concurrent numbers need a concurrent activation, and 0 is no license type
        assertFalse(ActivationAPI.isLicenseNumerValid(TestSupport.licenseNumber(34, 4)));
        assertFalse(ActivationAPI.isLicenseNumerValid(TestSupport.licenseNumber(34, 0)));
        // Cutting the number to 29 characters drops both CRC characters.
        assertFalse(ActivationAPI.isLicenseNumerValid(number.substring(0, 29)));
    }

    @Test
    public void chinaNumberSwitchesToChinaProduct() {
        // A number for 45 passes while 34 is installed, and validation moves ProductInfo to 45.
        assertTrue(ActivationAPI.isLicenseNumerValid(TestSupport.licenseNumber(45, 1)));
        assertEquals(45, ProductInfo.getProductId());
    }

    @Test
    public void malNumbers() {
        // Configuration 9 matches as a MAL number, and configuration 10 passes general validation.
        assertTrue(MALLicenseValidator.isLicenseNumberMatchesMALNumber(TestSupport.licenseNumber(34, 9)));
        assertTrue(ActivationAPI.isLicenseNumerValid(TestSupport.licenseNumber(34, 10)));
        assertFalse(MALLicenseValidator.isLicenseNumberMatchesMALNumber(TestSupport.licenseNumber(34, 1)));
        assertFalse(MALLicenseValidator.isLicenseNumberMatchesMALNumber(TestSupport.licenseNumber(33, 9)));
        // Neither the refused configuration-1 number nor the other product's number changed the
        // product; the MAL number for 45 does.
        assertEquals(34, ProductInfo.getProductId());
        assertTrue(MALLicenseValidator.isLicenseNumberMatchesMALNumber(TestSupport.licenseNumber(45, 9)));
        assertEquals(45, ProductInfo.getProductId());
    }
}
