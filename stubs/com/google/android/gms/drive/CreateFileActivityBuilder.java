// Stand-in for Google Play services' CreateFileActivityBuilder: build() saves the contents as
// filesDir/drive/<title> and hands back an IntentSender for CreateFileActivity, which answers RESULT_OK.
package com.google.android.gms.drive;

import android.app.PendingIntent;
import android.content.Context;
import android.content.Intent;
import android.content.IntentSender;
import android.util.Log;

import com.google.android.gms.common.api.GoogleApiClient;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.OutputStream;

public class CreateFileActivityBuilder
{
    private MetadataChangeSet mMetadata;
    private DriveContents mContents;

    public CreateFileActivityBuilder setInitialMetadata(MetadataChangeSet metadata)
    {
        mMetadata = metadata;
        return this;
    }

    public CreateFileActivityBuilder setInitialDriveContents(DriveContents contents)
    {
        mContents = contents;
        return this;
    }

    /**
     * In this stub build saves the contents at once and ignores the MIME type; Play services
     * creates the Drive file only after the user confirms in its picker.
     */
    public IntentSender build(GoogleApiClient client)
    {
        Context context = client.getContext();
        File dir = new File(context.getFilesDir(), "drive");
        dir.mkdirs();
        String title = mMetadata.getTitle() != null ? mMetadata.getTitle() : "Untitled";
        try (OutputStream out = new FileOutputStream(new File(dir, title)))
        {
            mContents.mBytes.writeTo(out);
        } catch (IOException e)
        {
            Log.e("Drive", "Cannot save " + title, e);
        }
        Intent intent = new Intent(context, CreateFileActivity.class);
        return PendingIntent.getActivity(context, 0, intent, PendingIntent.FLAG_IMMUTABLE).getIntentSender();
    }
}
