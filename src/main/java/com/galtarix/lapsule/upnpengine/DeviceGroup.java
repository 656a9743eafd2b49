/*
 * Holds a named group, with an id, of DeviceAgent wrappers around UPnP devices and manages their
 * lifetime. Agents are created here from devices, looked up and removed by UDN, and shut down with
 * exit() as they leave the list. The list is a public field, so callers can also read or change it
 * directly.
 */
package com.galtarix.lapsule.upnpengine;

import com.galtarix.lapsule.agent.DeviceAgent;

import java.util.ArrayList;

import org.teleal.cling.model.meta.Device;

public class DeviceGroup
{

    public DeviceGroup(String groupName, String groupId)
    {
        mGroupName = groupName;
        mGroupId = groupId;
    }
    
    /**
     * Keeps the given list itself rather than a copy, so changes made through either reference are
     * shared.
     */
    public  DeviceGroup(String groupName, String groupId, ArrayList<DeviceAgent> deviceAgentList)
    {
        mGroupName = groupName;
        mGroupId = groupId;
        mDeviceAgentList = deviceAgentList;
    }

    public void addDeviceAgent(Device device)
    {
        boolean isNeedAdd = true;
        for(int i = 0; i < mDeviceAgentList.size(); i++)
        {
            DeviceAgent da = mDeviceAgentList.get(i);
            // A device counts as already present only when both its UDN and IP match an existing
            // agent, so the same UDN at a new IP gets a second agent.
            if (DeviceAgent.getDeviceUDN(da.mDevice).equals(DeviceAgent.getDeviceUDN(device)) && DeviceAgent.getDeviceIP(da.mDevice).equals(DeviceAgent.getDeviceIP(device)))
            {
                isNeedAdd = false;
            }
        }
        if (isNeedAdd == true)
        {
        	DeviceAgent deviceAgent = new DeviceAgent(device);
        	mDeviceAgentList.add(deviceAgent);
        }
    }
    
    public DeviceAgent getDeviceAgentByUDN(String uuid)
    {
        DeviceAgent result = null;
        for(int i = 0; i < mDeviceAgentList.size(); i++)
        {
            DeviceAgent agent = mDeviceAgentList.get(i);
            // Returns the first agent whose UDN matches, or null if none does; uuid must not be
            // null.
            if (uuid.equals(DeviceAgent.getDeviceUDN(agent.mDevice)))
            {
                result = agent;
                break;
            }
        }
        return result;
    }
    
    public void clearDeviceAgents()
    {
        int i;
        for(i = 0; i < mDeviceAgentList.size(); i++)
        {
            DeviceAgent agent = mDeviceAgentList.get(i);
            agent.exit();
        }
        mDeviceAgentList.clear();
    }

    public void removeDeviceAgentByUDN(String uuid)
    {
        for(int i = 0; i < mDeviceAgentList.size(); i++)
        {
            DeviceAgent agent = mDeviceAgentList.get(i);
            if (uuid.equals(DeviceAgent.getDeviceUDN(agent.mDevice)))
            {
                agent.exit();
                mDeviceAgentList.remove(i);
                // Steps back so the element that shifted into slot i is also checked. With [A, B,
                // C] where B matches, C moves to index 1 and is examined next, so every agent with
                // that UDN is removed, whatever its IP.
                i--;
            }
        }
    }
    
   public String mGroupName;
   public ArrayList<DeviceAgent> mDeviceAgentList = new ArrayList<DeviceAgent>();
    public String mGroupId;
}
