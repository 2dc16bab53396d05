/*
 * STAND-IN: the product's licensing cannot be had here. This class stands in for the
 * start of the licensing at each service entry point; it grants nothing, and
 * LicenseManager refuses every feature.
 */
package com.ralrotro.util;

/**
 * Stand-in for the start of the service's licensing.
 */
public class TSLicenseManager {
    /**
     * Starts the service licensing. The stand-in has no licence to load.
     */
    public static void initTSSLicensing() {
    }
}
