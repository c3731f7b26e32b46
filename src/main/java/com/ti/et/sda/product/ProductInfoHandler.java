/*
 * Supplies the client's product details that the ProductInfo facade reads once a handler is
 * installed through ProductInfo.init. These run from the product id and version to the shared data
 * and logs folders.
 */
package com.ti.et.sda.product;

/**
 * Product information provided by the client system, installed through ProductInfo.init
 */
public interface ProductInfoHandler {

    public String getProductName();

    public String getProductVersion();

    public int getProductId();

    public void setChinaVersion(boolean flag);

    public boolean isChinaVersion();

    public boolean isCxProduct();

    public String getSharedDataFolder();

    public String getAppIconPath();

    public String getAppImagePath();

    public String getLogsFolder();

    public boolean isCELaptopEnabled();
}
