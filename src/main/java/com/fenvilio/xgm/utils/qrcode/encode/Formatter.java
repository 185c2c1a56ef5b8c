/*
 * Interface that formats a char sequence given an integer index.
 */
package com.fenvilio.xgm.utils.qrcode.encode;

interface Formatter {
  CharSequence format(CharSequence contents, int index);
}
