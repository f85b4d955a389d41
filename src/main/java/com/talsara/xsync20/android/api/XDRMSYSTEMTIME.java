package com.talsara.xsync20.android.api;

/**
 * Wrapper type of the native XDRMSYSTEMTIME struct, named by XSync20APIJNI. No caller uses it yet.
 */
public class XDRMSYSTEMTIME {
}
