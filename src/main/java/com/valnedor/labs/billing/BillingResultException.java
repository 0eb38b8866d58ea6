/*
 * An exception that carries a BillingResult and takes that result's message as its own. The
 * constructors taking a response code and message build the BillingResult first, and every
 * constructor ends in the result-and-cause form, where the cause may be null.
 */
package com.valnedor.labs.billing;

public class BillingResultException extends Exception
{
    BillingResult result;
    
    public BillingResultException(final BillingResult r) {
        this(r, null);
    }
    
    public BillingResultException(final int response, final String message) {
        this(new BillingResult(response, message));
    }
    
    public BillingResultException(final BillingResult r, final Exception cause) {
        // r must not be null, since its message is read before the field is set.
        super(r.getMessage(), cause);
        this.result = r;
    }
    
    public BillingResultException(final int response, final String message, final Exception cause) {
        this(new BillingResult(response, message), cause);
    }
    
    public BillingResult getResult() {
        return this.result;
    }
}
