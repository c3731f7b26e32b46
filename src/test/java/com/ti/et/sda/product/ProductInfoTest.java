/*
 * Checks how ProductInfo, working with ProductFeatureNames, derives ids, feature names and folders
 * from the id given to init. For a CX product, getProductId returns the pre-CX id, and after
 * setChinaVersion(true) it returns the China id. Feature name, shared data folder and title follow
 * the id given at init. Each init replaces the handler behind every ProductInfo call, so each test
 * starts from its own init.
 */
package com.ti.et.sda.product;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import com.ti.et.TestSupport;

import java.io.File;

import org.junit.Test;

public class ProductInfoTest {
    /**
     * A relative folder whose absolute path is the only thing compared.
     */
    private final File folder = new File("shared");

    @Test
    public void cxProductMapsToPreCxAndChinaIds() {
        TestSupport.initProduct(ProductFeatureNames.PROD_ID_CX_CASSE, folder);
        assertTrue(ProductInfo.isCXProduct());
        // A CX CASSE id reports the CAS id, and its China counterpart is CAS_C.
        assertEquals(ProductFeatureNames.PROD_ID_CAS, ProductInfo.getProductId());
        assertEquals(ProductFeatureNames.PROD_ID_CAS_C, ProductInfo.getProductIdForChina());
        // feature and folder follow the id given at init
        assertEquals("TI-NspireCASSE", ProductInfo.getFeatureName());
        assertEquals("TI-Nspire CX CAS", ProductFeatureNames.getShareDataFolder());
        assertEquals("TI-Nspire CX CAS Student Software", ProductFeatureNames.getProductTitleNameWithoutTM());

        ProductInfo.setChinaVersion(true);
        assertEquals(ProductFeatureNames.PROD_ID_CAS_C, ProductInfo.getProductId());
    }

    @Test
    public void preCxChinaProduct() {
        TestSupport.initProduct(ProductFeatureNames.PROD_ID_TE, folder);
        assertFalse(ProductInfo.isCXProduct());
        assertEquals(ProductFeatureNames.PROD_ID_TE, ProductInfo.getProductId());
        ProductInfo.setChinaVersion(true);
        assertEquals(ProductFeatureNames.PROD_ID_TE_C, ProductInfo.getProductId());
        // The shared data folder is the handler's absolute path, not the product folder name from
        // ProductFeatureNames.
        assertEquals(folder.getAbsolutePath(), ProductInfo.getSharedDataFolder());

        // Init with the China id directly gives its own feature name. isProductIDForChina holds
        // for TE_C but not for CX_TE_C.
        TestSupport.initProduct(ProductFeatureNames.PROD_ID_TE_C, folder);
        assertEquals("TI-NspTEch", ProductInfo.getFeatureName());
        assertEquals("TI-Nspire-TE", ProductFeatureNames.getShareDataFolder());
        assertTrue(ProductFeatureNames.isProductIDForChina(ProductFeatureNames.PROD_ID_TE_C));
        assertFalse(ProductFeatureNames.isProductIDForChina(ProductFeatureNames.PROD_ID_CX_TE_C));
    }

    @Test
    public void navigatorNcAndSmartView30XHaveTitles() {
        TestSupport.initProduct(ProductFeatureNames.PROD_ID_NAVTSNC, folder);
        assertEquals("TI-NspNavLT", ProductInfo.getFeatureName());
        assertEquals("TI-Nspire NavTS for NC", ProductFeatureNames.getShareDataFolder());
        TestSupport.initProduct(ProductFeatureNames.PROD_ID_SV30X, folder);
        assertEquals("TI-SmartView 30XPro MV", ProductFeatureNames.getProductTitleNameWithoutTM());
    }

    @Test
    public void productWithoutChinaIdAndUnknownId() {
        TestSupport.initProduct(ProductFeatureNames.PROD_ID_SV84, folder);
        // SV84 has no China id, so -1 is returned both here and from getProductId once China mode
        // is set.
        assertEquals(-1, ProductInfo.getProductIdForChina());
        ProductInfo.setChinaVersion(true);
        assertEquals(-1, ProductInfo.getProductId());
        try {
            // Init rejects an id no product has with IllegalArgumentException.
            TestSupport.initProduct(99, folder);
            throw new AssertionError("unknown id accepted");
        } catch (IllegalArgumentException expected) {
            // no product has id 99
        }
    }
}
