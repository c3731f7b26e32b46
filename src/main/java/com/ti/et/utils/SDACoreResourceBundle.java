package com.ti.et.utils;

import java.util.Enumeration;
import java.util.ResourceBundle;

/**
 * The message bundle as a ResourceBundle. A key without text reads as
 * ActivationMessageUtils.DEFAULT_MSG instead of throwing.
 */
public final class SDACoreResourceBundle extends ResourceBundle {

  public static final ResourceBundle BUNDLE = new SDACoreResourceBundle();

  private SDACoreResourceBundle() {
  }

  @Override
  protected Object handleGetObject(final String key) {
    return ActivationMessageUtils.lookupMessage(key);
  }

  @Override
  public Enumeration<String> getKeys() {
    return ResourceBundle.getBundle(ActivationMessageUtils.DEFAULT_BUNDLE_NAME).getKeys();
  }
}
