/*
 * Declares the playback, position, volume and mute operations a controller performs on a UPnP
 * Device, with each call naming its target device. Positions, speed, duration and mute state are
 * passed as Strings, while volume values are ints.
 */
package com.galtarix.lapsule.upnpengine;

import org.teleal.cling.model.meta.Device;

public interface IController
{
    public boolean play(Device device,String uri);
    
    public boolean pause(Device device);
    
    public boolean stop(Device device);
    
    public boolean goon(Device device, String speed);
    
    public boolean seek(Device device,String nTargetPostion);
    
    public String getTransportState(Device device);
    
    public String getPositionInfo(Device device);
    
    public String getMediaDuration(Device device);
    
    public int getVoice(Device device);
    
    public int getMinVolumeValue(Device device);
    
    public int getMaxVolumeValue(Device device);
    
    public boolean setVoice(Device device,int voiceValue);
    
    public  String getMute(Device device);
    
    public boolean setMute(Device device,String muteValue);
    
    
}
