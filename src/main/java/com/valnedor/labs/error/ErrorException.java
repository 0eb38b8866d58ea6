/*
 * A checked exception with an optional detail message and no extra state.
 */
package com.valnedor.labs.error;

public class ErrorException extends Exception
{
    public ErrorException() {
        super();
    }
    
    public ErrorException(final String detailMessage) {
        super(detailMessage);
    }
}
