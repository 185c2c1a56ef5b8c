package com.fenvilio.xgm.bazaar;

import android.view.inputmethod.InputMethodManager;

import org.robolectric.annotation.Implementation;
import org.robolectric.annotation.Implements;
import org.robolectric.shadows.ShadowInputMethodManager;

/** A device whose soft keyboard is up while a person types, so the screens' Enter-to-send runs. */
@Implements(InputMethodManager.class)
public class ActiveKeyboard extends ShadowInputMethodManager {

    @Implementation
    @Override
    protected boolean isActive() {
        return true;
    }
}
