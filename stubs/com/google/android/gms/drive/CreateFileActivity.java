// Stand-in for Google Play services' file-creator screen: the file is already saved, so it
// closes at once with RESULT_OK, which returns the caller's request code to it.
package com.google.android.gms.drive;

import android.app.Activity;
import android.os.Bundle;

public class CreateFileActivity extends Activity
{
    @Override
    protected void onCreate(Bundle savedInstanceState)
    {
        super.onCreate(savedInstanceState);
        setResult(RESULT_OK);
        finish();
    }
}
