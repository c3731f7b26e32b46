/*
 * Checks that the LicenseAPI and ActivationAPI facades pass calls to whichever handler is
 * installed, using MockLicense and MockActivation, whose fixed answers the asserts list. It also
 * checks the defaults ActivationAPI returns when it has no handler.
 */
package com.ti.et.sda.mock;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;

import com.ti.et.TestSupport;
import com.ti.et.sda.Application;
import com.ti.et.sda.activation.ActivationAPI;
import com.ti.et.sda.license.LicenseAPI;
import com.ti.et.sda.product.ProductInfo;

import java.io.File;

import org.junit.Test;

public class MockHandlersTest {

    @Test
    public void facadesAnswerAsTheMocksSay() {
        // Product 54 is expected to count as a CX product; the folder is only recorded as a path.
        MockProductInfo info = TestSupport.initProduct(54, new File("shared"));
        assertTrue(info.isCxProduct());
        assertEquals("6.0.1", ProductInfo.getProductVersion());
        LicenseAPI.init(new MockLicense(new Application()));
        ActivationAPI.init(new MockActivation());

        assertEquals("Subscription license", LicenseAPI.getLicenseDescription());
        assertTrue(LicenseAPI.isSingleLicense());
        assertFalse(LicenseAPI.isVolumeLicense());
        assertEquals(1, LicenseAPI.getLicenseHandle());
        assertEquals("0xAAAAAAAA;0xBBBBBBBB;0xCCCCCCCC", LicenseAPI.getLockingCodeString(true));
        assertEquals("0xDDDDDDDD;0xEEEEEEEE;0xFFFFFFFF", LicenseAPI.getLockingCodeString(false));

        // The mock accepts 31 ones but refuses a well-formed number, so these answers come from
        // the mock and not from number decoding.
        assertTrue(ActivationAPI.isLicenseNumerValid("1111111111111111111111111111111"));
        assertFalse(ActivationAPI.isLicenseNumerValid(TestSupport.licenseNumber(34, 1)));
        assertTrue(ActivationAPI.doActivation());
        assertTrue(ActivationAPI.isWebServiceEnabled());
        assertFalse(ActivationAPI.isMALEnabled());
        assertEquals("##", ActivationAPI.pIDToStringCode(34));
        assertEquals("", ActivationAPI.getLicenseData("x"));
    }

    @Test
    public void activationFacadeWithoutHandler() {
        // With a null handler, the facade returns null, "", "##" and false instead of throwing.
        ActivationAPI.init(null);
        assertNull(ActivationAPI.getLicenseNumber());
        assertEquals("", ActivationAPI.getLicenseData("x"));
        assertEquals("##", ActivationAPI.pIDToStringCode(34));
        assertFalse(ActivationAPI.doActivation());
    }
}
