package com.ixnezo.httpdownload;

/**
 * Progress of a {@link FileDownloader}: called with the running total of bytes saved, ending with
 * the file size.
 */
public interface DownloadProgressListener {
    void onDownloadSize(int size);
}
