package com.talsara.xsync20.android.api;

/**
 * Wrapper type of the native XDRMFILETIME struct, named by XSync20APIJNI. No caller uses it yet.
 */
public class XDRMFILETIME {
}
