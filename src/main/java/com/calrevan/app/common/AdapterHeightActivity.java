package com.calrevan.app.common;

/**
 * Screen whose sizes adapt to the screen height. The app's size adaptation is already set to the
 * height for every screen (MyApp), so this is MyActivity as is.
 */
public abstract class AdapterHeightActivity extends MyActivity {
}
