/*
 * Declares a package-private interface with no methods, implemented by MarketJumper.
 */
package com.nearme.jumper.appstore;

interface Jumper {
}
