// Stand-in for Google Play services' Status: a status code; codes up to 0 are success.
package com.google.android.gms.common.api;

public final class Status implements Result
{
    private final int mStatusCode;

    public Status(int statusCode) { mStatusCode = statusCode; }

    public boolean isSuccess() { return mStatusCode <= 0; }

    @Override
    public Status getStatus() { return this; }
}
