/*
 * Stand-in for the SMS gateway that sent verification codes to phones. Nothing is sent: each code
 * is written to the server's log (System.out) instead, where a person or a test can read it.
 */
package com.fenvilio.xgm.stubserver;

import java.util.HashMap;
import java.util.Map;
import java.util.Random;

/**
 * Keeps one verification code per phone. A new request replaces the phone's earlier code; a code
 * is used up once it has been accepted (register, change_password, bazaar phone verify).
 */
public final class SmsStandIn {

    private final Map<String, String> codes = new HashMap<String, String>();
    private final Map<String, String> purposes = new HashMap<String, String>();
    private final Random random = new Random();

    /** Makes a new six-digit code for the phone and "sends" it by writing it to the log. */
    public synchronized String send(String phone, String purpose) {
        String code = String.format("%06d", random.nextInt(1000000));
        codes.put(phone, code);
        purposes.put(phone, purpose);
        System.out.println("[xgm stub SMS] " + purpose + " code for " + phone + ": " + code);
        return code;
    }

    /** True when the code is the one last sent to the phone. */
    public synchronized boolean matches(String phone, String code) {
        String expected = codes.get(phone);
        return expected != null && expected.equals(code == null ? null : code.trim());
    }

    /** Checks the code and, when it matches, uses it up. */
    public synchronized boolean use(String phone, String code) {
        if (matches(phone, code)) {
            codes.remove(phone);
            return true;
        }
        return false;
    }

    /** Like use(phone, code), but only a code sent for this purpose is accepted. */
    public synchronized boolean use(String phone, String code, String purpose) {
        if (purpose.equals(purposes.get(phone)) && matches(phone, code)) {
            codes.remove(phone);
            return true;
        }
        return false;
    }

    /** The code waiting for the phone, or null (for tests, which cannot read a phone). */
    public synchronized String codeFor(String phone) {
        return codes.get(phone);
    }
}
