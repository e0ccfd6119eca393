package com.calrevan.app.common;

/**
 * Base of the catalogue and group screens. Same behaviour as MyActivity (the whole app adapts its
 * sizes by screen height, see MyApp).
 */
public abstract class BaseAppActivity extends MyActivity {
}
