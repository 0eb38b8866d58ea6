// Stand-in for the in-app billing helper's result (IabResult-style): a response code (0 = OK) and a message.
package com.valnedor.labs.billing;

public class BillingResult
{
    private final int mResponse;
    private final String mMessage;

    public BillingResult(int response, String message)
    {
        mResponse = response;
        mMessage = message;
    }

    public String getMessage() { return mMessage; }

    public boolean isSuccess() { return mResponse == 0; }

    public boolean isFailure() { return !isSuccess(); }

    @Override
    public String toString() { return "BillingResult: " + mMessage + " (response " + mResponse + ")"; }
}
