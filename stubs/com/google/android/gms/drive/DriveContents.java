// Stand-in for Google Play services' DriveContents: bytes held until the create-file step saves them.
package com.google.android.gms.drive;

import java.io.ByteArrayOutputStream;
import java.io.OutputStream;

public class DriveContents
{
    final ByteArrayOutputStream mBytes = new ByteArrayOutputStream();

    public OutputStream getOutputStream() { return mBytes; }
}
