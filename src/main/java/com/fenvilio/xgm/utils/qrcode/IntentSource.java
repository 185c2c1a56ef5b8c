package com.fenvilio.xgm.utils.qrcode;

/**
 * Encapsulates the source of the Intent that started this app.
 */
public enum IntentSource {
  NATIVE_APP_INTENT,
  PRODUCT_SEARCH_LINK,
  ZXING_LINK,
  /**
   * NONE is the value when none of the sources above applies.
   */
  NONE,
}
