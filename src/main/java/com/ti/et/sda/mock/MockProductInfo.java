/*
 * Supplies fixed product details through the ProductInfoHandler interface, so code that reads
 * product data can run without a real installation. The four-argument constructor sets the name,
 * version, id and silent activation flag. The China flag and the shared data folder start unset
 * and change only through their setters. When no folder has been set, the folder comes from
 * ProductFeatureNames, which must already be initialized for a product id.
 */
package com.ti.et.sda.mock;

import com.ti.et.sda.product.ProductFeatureNames;
import com.ti.et.sda.product.ProductInfoHandler;
import com.ti.et.utils.TILogger;

public class MockProductInfo implements ProductInfoHandler {
    private String productName;
    private String productVersion;
    private int productId;
    private boolean chinaVersion;
    private String sharedDataFolder;
    private boolean silentActivation;
    /**
     * Every id from 53 up counts as a Cx product, including the China Cx ids 58 to 62.
     */
    private static final int CX_MINIMUM_PRODUCTID = ProductFeatureNames.PROD_ID_CX_NONCAS;

    public MockProductInfo() {
        // The China flag starts false and silent activation is off.
        this("TI-Nspire CAS Student Software", "3.2.0.429", ProductFeatureNames.PROD_ID_CAS, false);
    }

    /**
     * The id is stored unchecked, and isCxProduct reads it, so the 34 passed by the no-argument
     * constructor reports a non-Cx product.
     */
    public MockProductInfo(String productTitle, String productVersion, int productId, boolean silentActivation) {
        this.productName = productTitle;
        this.productVersion = productVersion;
        this.productId = productId;
        this.silentActivation = silentActivation;
    }

    public String getProductName() {
        TILogger.logInfo(MockProductInfo.class.getSimpleName(), "Get Product Name");
        return productName;
    }

    public String getProductVersion() {
        TILogger.logInfo(MockProductInfo.class.getSimpleName(), "Get Product Version");
        return productVersion;
    }

    public int getProductId() {
        return productId;
    }

    public void setChinaVersion(boolean flag) {
        chinaVersion = flag;
    }

    public boolean isChinaVersion() {
        return chinaVersion;
    }

    public String getSharedDataFolder() {
        // A null folder falls back to the platform path from ProductFeatureNames, which throws
        // IllegalStateException until initForProductId has run; a folder set through the setter is
        // returned as given.
        return sharedDataFolder == null ? ProductFeatureNames.getFullShareDataFolder() : sharedDataFolder;
    }

    public void setSharedDataFolder(String path) {
        sharedDataFolder = path;
    }

    public String getAppIconPath() {
        return "/com/ti/et/sda/ui/dialogs/dialog_warning.png";
    }

    public String getAppImagePath() {
        return "pathToImage";
    }

    public boolean isSilentActivation() {
        return silentActivation;
    }

    public String getLogsFolder() {
        return "";
    }

    public boolean isCxProduct() {
        // With the minimum at 53, id 52 gives false and ids 53 and 62 give true; there is no upper
        // bound.
        return productId >= CX_MINIMUM_PRODUCTID;
    }

    public boolean isCELaptopEnabled() {
        return false;
    }
}
