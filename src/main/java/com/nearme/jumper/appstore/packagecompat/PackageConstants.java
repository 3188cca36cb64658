/*
 * Holds one mutable static package name string.
 */
package com.nearme.jumper.appstore.packagecompat;

public class PackageConstants {
    public static String gameSpacePackage = "com.oneplus.gamespace";
}
