package com.ti.et.sda.product;

import java.util.HashMap;

/**
 * Interface between the client system and the
 * Product ID provider
 */
public class ProductInfo {

    /**
     * Maps a pre-Cx id to its China id, for example 34 to 45.
     */
    private static HashMap<Integer, Integer> chinaBindings = new HashMap<Integer, Integer>();
    /**
     * Maps a Cx id back to its pre-Cx id, for example 54 to 34.
     */
    private static HashMap<Integer, Integer> cxBindings = new HashMap<Integer, Integer>();
    /**
     * Maps a Cx id straight to the pre-Cx China id, for example 54 to 45. The values hold no Cx
     * China ids.
     */
    private static HashMap<Integer, Integer> cxChinaBindings = new HashMap<Integer, Integer>();

    static {
        // China
        chinaBindings.put(ProductFeatureNames.PROD_ID_CAS, ProductFeatureNames.PROD_ID_CAS_C);
        chinaBindings.put(ProductFeatureNames.PROD_ID_NONCAS, ProductFeatureNames.PROD_ID_NONCAS_C);
        chinaBindings.put(ProductFeatureNames.PROD_ID_TE, ProductFeatureNames.PROD_ID_TE_C);
        chinaBindings.put(ProductFeatureNames.PROD_ID_TECAS, ProductFeatureNames.PROD_ID_TECAS_C);
        chinaBindings.put(ProductFeatureNames.PROD_ID_NAVTS, ProductFeatureNames.PROD_ID_NAVIGATOR_C);
        chinaBindings.put(ProductFeatureNames.PROD_ID_NAVTSNC, ProductFeatureNames.PROD_ID_NAVIGATOR_LC);

        // Cx
        cxBindings.put(ProductFeatureNames.PROD_ID_CX_CASSE, ProductFeatureNames.PROD_ID_CAS);
        cxBindings.put(ProductFeatureNames.PROD_ID_CX_NONCAS, ProductFeatureNames.PROD_ID_NONCAS);
        cxBindings.put(ProductFeatureNames.PROD_ID_CX_TE, ProductFeatureNames.PROD_ID_TE);
        cxBindings.put(ProductFeatureNames.PROD_ID_CX_CASTE, ProductFeatureNames.PROD_ID_TECAS);
        cxBindings.put(ProductFeatureNames.PROD_ID_CX_NAVTS, ProductFeatureNames.PROD_ID_NAVTS);
        // China Cx
        cxChinaBindings.put(ProductFeatureNames.PROD_ID_CX_CASSE, ProductFeatureNames.PROD_ID_CAS_C);
        cxChinaBindings.put(ProductFeatureNames.PROD_ID_CX_NONCAS, ProductFeatureNames.PROD_ID_NONCAS_C);
        cxChinaBindings.put(ProductFeatureNames.PROD_ID_CX_TE, ProductFeatureNames.PROD_ID_TE_C);
        cxChinaBindings.put(ProductFeatureNames.PROD_ID_CX_CASTE, ProductFeatureNames.PROD_ID_TECAS_C);
        cxChinaBindings.put(ProductFeatureNames.PROD_ID_CX_NAVTS, ProductFeatureNames.PROD_ID_NAVIGATOR_C);
    }

    private static ProductInfoHandler productInfoHandler;

    /**
     * Initializes ProductInfo and gets specific product information
     * @param productInfoHandler
     */
    public static void init(ProductInfoHandler productInfoHandler) {
        // The handler is stored before its id is checked, so it stays set if initForProductId
        // throws. Feature names come from the handler's own id at this point. A later
        // setChinaVersion does not re-run this.
        ProductInfo.productInfoHandler = productInfoHandler;
        ProductFeatureNames.initForProductId(productInfoHandler.getProductId());
    }

    /**
     * Returns the product name, defaults to an empty string if no implementation is found
     * @return product name
     */
    public static String getProductName() {
        if (null != productInfoHandler) {
            return productInfoHandler.getProductName();
        }
        return "";
    }

    /**
     * Returns the product version, defaults to an empty string if no implementation is found
     * @return product version
     */
    public static String getProductVersion() {
        if (null != productInfoHandler) {
            return productInfoHandler.getProductVersion();
        }
        return "";
    }

    /**
     * Returns the product ID, defaults to -1 if no implementation is found
     * @return product id
     */
    public static int getProductId() {
        // -1 means there is no handler. The China flag and the Cx test pick one of four sources.
        // For example, handler id 54 gives 34, or 45 when China is on. An id missing from the
        // chosen map gives -1, as in getProductIdForChina.
        Integer id = -1;
        if (null != productInfoHandler) {
            if (productInfoHandler.isChinaVersion()) {
                if (productInfoHandler.isCxProduct()) {
                    id = cxChinaBindings.get(productInfoHandler.getProductId());
                } else {
                    id = chinaBindings.get(productInfoHandler.getProductId());
                }
            } else {
                if (productInfoHandler.isCxProduct()) {
                    id = cxBindings.get(productInfoHandler.getProductId());
                } else {
                    id = productInfoHandler.getProductId();
                }
            }
        }
        if (null == id) {
            id = -1;
        }
        return id;
    }

    public static boolean isCXProduct() {
        return (null != productInfoHandler && productInfoHandler.isCxProduct());
    }

    /**
     * Ignores the China flag and always maps to the China id, for example 56 gives 47. Ids without
     * a China binding, such as 38, give -1 instead of throwing.
     */
    public static int getProductIdForChina() {
        Integer id = -1;
        if(null != productInfoHandler){
            if(productInfoHandler.isCxProduct()){
                id = cxChinaBindings.get(productInfoHandler.getProductId());
            } else {
                id = chinaBindings.get(productInfoHandler.getProductId());
            }
        }
        if(null == id) {
            id = -1;
        }
        return id;
    }

    /**
     * Indicates whether this is a China specific version of teh client system
     * @param chinaVersion true is in china, false otherwise
     */
    public static void setChinaVersion(boolean chinaVersion) {
        // Without a handler the flag is dropped, not kept for a later init.
        if (null != productInfoHandler) {
            productInfoHandler.setChinaVersion(chinaVersion);
        }
    }

    /**
     * Returns the feature name, defaults to an empty string if no implementation is found
     * @return feature name
     */
    public static String getFeatureName() {
        if (null != productInfoHandler) {
            // The handler check only guards the call. The feature itself comes from the static
            // state set during init.
            return ProductFeatureNames.getFeature();
        }
        return "";
    }

    /**
     * The returned shared data folder, defaults to an empty string if no implementation is found
     * @return shared data folder
     */
    public static String getSharedDataFolder() {
        if (null != productInfoHandler) {
            return productInfoHandler.getSharedDataFolder();
        }
        return "";
    }

    /**
     * The path to an icon, defaults to an empty string if no implementation is found
     * @return path to an icon
     */
    public static String getAppIconPath() {
        if (null != productInfoHandler) {
            return productInfoHandler.getAppIconPath();
        }
        return "";
    }

    /**
     * The path to an image, defaults to an empty string if no implementation is found
     * @return path to an image
     */
    public static String getAppImagePath() {
        if (null != productInfoHandler) {
            return productInfoHandler.getAppImagePath();
        }
        return "";
    }

    /**
     * The log directory for the client system, defaults to an empty string if no implementation is found
     * @return log directory
     */
    public static String getLogsFolder() {
        if (null != productInfoHandler) {
            return productInfoHandler.getLogsFolder();
        }
        return "";
    }

    /**
     * Indicates if this is a CE laptop
     * @return true if this is the CE laptop, false otherwise
     */
    public static boolean isCELaptopEnabled() {
        if (null != productInfoHandler) {
            return productInfoHandler.isCELaptopEnabled();
        }
        return false;
    }
}
