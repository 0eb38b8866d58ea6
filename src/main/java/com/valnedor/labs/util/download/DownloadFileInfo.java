/*
 * Where one file is fetched from and stored, plus its expected size and MD5.
 */
package com.valnedor.labs.util.download;

public class DownloadFileInfo {
    public String fileName;
    public byte[] md5;
    public long size;
    public String urlRoot;
    public String sourcePath;
    public String destinationPath;
}
