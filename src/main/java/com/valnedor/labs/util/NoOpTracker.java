/*
 * Empty Tracker implementation that Providers hands out by default.
 */
package com.valnedor.labs.util;

public class NoOpTracker implements Tracker {

}
