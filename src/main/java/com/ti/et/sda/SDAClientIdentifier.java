/*
 * Holds an application's identity and display data so it can be passed around as one value. Every
 * field is fixed at construction except productId, which starts at 0 and may be set later.
 */
package com.ti.et.sda;

public final class SDAClientIdentifier {

  private final String appId;
  private final String appName;
  private final String appVersion;
  private final String appIcon;
  private final String appImage;
  private int productId = 0;
  private final String appTitle;
  private final String featureName;// Name of the corresponding SDA Feature
  private final String shareDataFolder;

  /**
   * Arguments arrive in a different order from the field declarations, and shareAppFolder is
   * stored as shareDataFolder. Nothing is checked, so nulls reach the getters unchanged.
   */
  public SDAClientIdentifier(final String appId, final String appName,
      final String appVersion, final String appTitle,
      final String featureName, final String shareAppFolder, final String appImage,
      final String appIcon) {
    this.appId = appId;
    this.appName = appName;
    this.appVersion = appVersion;
    this.appImage = appImage;
    this.appIcon = appIcon;
    this.appTitle = appTitle;
    this.featureName = featureName;
    this.shareDataFolder = shareAppFolder;

  }

  public String getAppId() {
    return this.appId;
  }

  public String getAppIcon() {
    return this.appIcon;
  }

  public String getAppImage() {
    return this.appImage;
  }

  public String getAppName() {
    return this.appName;
  }

  public String getAppVersion() {
    return this.appVersion;
  }

  public int getProductId() {
    return this.productId;
  }

  public String getAppTitle() {
    return this.appTitle;
  }

  /**
   * The only mutator; a product id other than 0 exists only after this is called.
   */
  public void setProductId(final int value) {
    this.productId = value;
  }

  public String getFeatureName() {
    return this.featureName;
  }

  public String getShareDataFolder() {
    return this.shareDataFolder;
  }

}
