package com.landeto.colorswitch;

/**
 * Held by MainActivity, which creates it and calls nothing on it.
 */
public class PackageStatusReceiver {
}
