package com.galtarix.mediaserver.server.media;

/**
 * Make listeners that listen the scan result of scanner.
 */
public interface IMediaScanListener {
    /**
     * will be callback when the scan is completed.
     */
    void mediaScan(int type, String parent, String path);
}
