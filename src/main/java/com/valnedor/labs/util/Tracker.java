/*
 * Marker interface with no methods; NoOpTracker implements it for Providers.
 */
package com.valnedor.labs.util;

public interface Tracker {

}
