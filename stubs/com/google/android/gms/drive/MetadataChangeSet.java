// Stand-in for Google Play services' MetadataChangeSet: title and MIME type of a new file.
package com.google.android.gms.drive;

public final class MetadataChangeSet
{
    private final String mTitle;
    private final String mMimeType;

    MetadataChangeSet(String title, String mimeType)
    {
        mTitle = title;
        mMimeType = mimeType;
    }

    public String getTitle() { return mTitle; }

    public String getMimeType() { return mMimeType; }

    public static class Builder
    {
        private String mTitle;
        private String mMimeType;

        public Builder setTitle(String title)
        {
            mTitle = title;
            return this;
        }

        public Builder setMimeType(String mimeType)
        {
            mMimeType = mimeType;
            return this;
        }

        public MetadataChangeSet build() { return new MetadataChangeSet(mTitle, mMimeType); }
    }
}
