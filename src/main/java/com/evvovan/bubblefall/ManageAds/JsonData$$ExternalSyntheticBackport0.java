/*
 * Declares an empty final class with no members, alongside the other ad-settings code.
 */
package com.evvovan.bubblefall.ManageAds;

public final class JsonData$$ExternalSyntheticBackport0 {}
