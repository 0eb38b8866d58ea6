/*
 * Lets an object report whether it is currently active.
 */
package com.valnedor.labs.lifecycle;

public interface Stateful
{
    boolean isActive();
}
