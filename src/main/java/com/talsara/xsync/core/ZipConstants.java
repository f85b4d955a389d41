package com.talsara.xsync.core;

/**
 * The zip format's constants. XSyncZipFile reads the record signatures as literal numbers, so
 * nothing here is used yet; the type is kept for the classes that implement it.
 */
public interface ZipConstants {
}
