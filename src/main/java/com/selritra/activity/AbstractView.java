package com.selritra.activity;

import android.app.Activity;

/**
 * Base of the app's plain (non-fragment) screens.
 */
public abstract class AbstractView extends Activity {
}
