package com.talsara.xsync20.android.api;

/**
 * Wrapper type of the native XDRM_RC4_STATE struct, named by XSync20APIJNI. No caller uses it yet.
 */
public class XDRM_RC4_STATE {
}
