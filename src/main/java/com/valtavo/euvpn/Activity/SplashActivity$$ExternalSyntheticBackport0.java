/*
 * Declares an empty final class with no fields or methods, which cannot be subclassed.
 */
package com.valtavo.euvpn.Activity;

public final class SplashActivity$$ExternalSyntheticBackport0 {
}
