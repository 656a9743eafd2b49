package com.galtarix.mediaserver;

/**
 * A class which deal with the device infos .
 */
public class DeviceInfo {

    /**
     * Every field starts as an empty string or false, never null.
     */
    public String rootDir = "";
    public String dev_name = "";
    public String uuid = "";
    public boolean status = false;

}
