/*
 * One bundle entry as mapped by Gson, with its app-version range and files.
 */
package com.valnedor.labs.util.download;

import java.util.List;

public class DownloadBundle {
    public String name;
    public int minAppVersion;
    public int maxAppVersion;
    public int version;
    public List<DownloadFileInfo> files;
}
