package com.brivilio.utils;

import android.app.Activity;

/**
 * The base of the app's screens.
 */
public class LActivity extends Activity {
}
