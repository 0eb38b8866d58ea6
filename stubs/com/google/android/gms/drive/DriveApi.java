// Stand-in for Google Play services' DriveApi: new contents and the create-file step.
package com.google.android.gms.drive;

import com.google.android.gms.common.api.GoogleApiClient;
import com.google.android.gms.common.api.PendingResult;
import com.google.android.gms.common.api.Result;
import com.google.android.gms.common.api.Status;

public class DriveApi
{
    public static class DriveContentsResult implements Result
    {
        private final DriveContents mContents;

        DriveContentsResult(DriveContents contents) { mContents = contents; }

        @Override
        public Status getStatus() { return new Status(0); }

        public DriveContents getDriveContents() { return mContents; }
    }

    /**
     * The client is ignored here, and the result's status always reports success.
     */
    public PendingResult<DriveContentsResult> newDriveContents(GoogleApiClient client)
    {
        return new PendingResult<DriveContentsResult>(new DriveContentsResult(new DriveContents()));
    }

    public CreateFileActivityBuilder newCreateFileActivityBuilder() { return new CreateFileActivityBuilder(); }
}
