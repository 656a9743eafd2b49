/*
 * Holds one alarm exchanged as JSON and turns its stored day and time, which are UTC-based, into
 * local values for display. The JSON constructor reads the trigger, operation, volume and program
 * fields first and then calls setTime. setTime splits the time into hour, minute and second and,
 * for repeating alarms, expands the day mask into a seven-character weekday string shifted to the
 * local day. getDisplayDay and getDisplayTime read those derived fields, and the static helpers
 * build program objects and parse whole alarm lists.
 */
package com.galtarix.lapsule.data;

import android.content.Context;

import com.galtarix.lapsule.R;
import com.galtarix.lapsule.agent.LapsuleAPIAgent;

import java.io.Serializable;
import java.util.ArrayList;
import java.util.Calendar;
import java.util.TimeZone;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class YueTingAlarmItem implements Serializable{
    private static final long serialVersionUID = -3533021505049767354L;
    
    public static final String TRIG_OFF = "0";
    public static final String TRIG_ONCE = "1";
    public static final String TRIG_REPEAT = "4";
    public static final String TIMER_INDEX_PLAY = "0";
    public static final String TIMER_INDEX_PAUSE = "1";
    public static final String TIMER_INDEX_PLAY_STOP = "2";
    public static final String OP_SHELL = "0";
    
    public String mIndex;
    public String mDay;
    public String mTrig;
    public String mTrigBak;
    public JSONObject mProgramData;
    public String mTime;
    public String mOp;
    /**
     * Filled by setHour only when mTrigBak is TRIG_REPEAT: seven 0 or 1 characters, where index 0
     * is Saturday and index 6 is Sunday, as getDisplayDay reads them.
     */
    public String mFrequency = "";
    public String mIndexTimeDown = TIMER_INDEX_PLAY;
    public int mHour;
    public int mMinute;
    public int mSecond;
    public int mVolume = 20;
    
    private int[] dayArray = {R.string.alarm_sunday, R.string.alarm_monday, R.string.alarm_tuesday, R.string.alarm_wednesday,
            R.string.alarm_thursday, R.string.alarm_friday, R.string.alarm_saturday};

    /**
     * Starts as a one-shot alarm that plays at volume 20 with an empty program; mDay and mTime
     * stay null until setTime runs, so getDisplayDay needs setTime first.
     */
    public YueTingAlarmItem(String index) {
        
        mIndex = index;               
        mOp = OP_SHELL;
        mTrig = TRIG_ONCE;
        mTrigBak = TRIG_ONCE;
        mIndexTimeDown = TIMER_INDEX_PLAY;
        mVolume = 20;
        mProgramData = new JSONObject();
        YueTingAlarmItem.setMusic(mProgramData, "", "", "", "");
    }
    
    public YueTingAlarmItem(JSONObject jsonObject) {
        
        try {
            mIndex = jsonObject.getString("index");
            // song_data is either one command object or holds a commands array; from the array,
            // the first entry whose command is set_program is used, and if neither form matches,
            // mProgramData stays null.
            JSONObject songData =  jsonObject.getJSONObject("song_data");
            if(songData.has("command")){
                mProgramData = songData;
            }else if(songData.has("commands")){
                JSONArray array =  songData.getJSONArray("commands");
                for(int i = 0; i< array.length(); i++){
                    if("set_program".equals(array.getJSONObject(i).getString("command"))){
                        mProgramData = array.getJSONObject(i);
                        break;
                    }
                }
            }
            
            // mTrigBak has to be read before setTime below, because setHour uses it to decide
            // whether to build mFrequency.
            mTrig = jsonObject.getString("trig");
            mTrigBak = jsonObject.getString("trig_bak");
            mOp = jsonObject.getString("op");
            if(jsonObject.has("indexTimeDown")){
                mIndexTimeDown= jsonObject.getString("indexTimeDown");
            }
            if(jsonObject.has("volume")){
                // volume arrives as a string holding a decimal integer; when the key is absent,
                // the default of 20 stays.
                mVolume= Integer.valueOf(jsonObject.getString("volume"));
            }
            
            setTime(jsonObject.getString("day"), jsonObject.getString("time"));

        } catch (JSONException e) {
            // A missing required key ends parsing here, leaving later fields at their defaults
            // while the item is still created.
            e.printStackTrace();
        }
    }
    
    public String getDisplayDay(Context context){
        String outString ;
        if(TRIG_ONCE.equals(mTrig)){
            // just use first 8 digits day of year like 20131228.
            Calendar calendar = Calendar.getInstance();
            // The local offsets are read before the zone is switched to UTC, since afterwards the
            // calendar would report UTC's offset.
            int zoneOffset = calendar.get(Calendar.ZONE_OFFSET);
            int dstOffset = calendar.get(Calendar.DST_OFFSET);
            calendar.setTimeZone(TimeZone.getTimeZone("GMT-0:00"));// set utc +0
            calendar.set(Calendar.YEAR, Integer.valueOf(mDay.substring(0, 4)));
            calendar.set(Calendar.MONTH, Integer.valueOf(mDay.substring(4, 6))-1);// because this start from 0. 0~11
            calendar.set(Calendar.DAY_OF_MONTH, Integer.valueOf(mDay.substring(6, 8)));
            calendar.set(Calendar.HOUR_OF_DAY, Integer.valueOf(mTime.substring(0, 2)));
            // The date and hour are treated as UTC and then shifted by the local offset, so the
            // shown date can cross midnight: 20131228 at hour 18 with a +8 hour offset shows as
            // 2013/12/29.
            calendar.add(Calendar.MILLISECOND, zoneOffset + dstOffset);
            outString = String.format("%04d/%02d/%02d", 
                    calendar.get(Calendar.YEAR), calendar.get(Calendar.MONTH)+1, calendar.get(Calendar.DAY_OF_MONTH));
        }else if(TRIG_REPEAT.equals(mTrig)){
            // process day rule, the last digit stands for sunday.
            if("1111111".equals(mFrequency)){
                outString = context.getString(R.string.alarm_everyday);
            }else{
                StringBuilder builder = new StringBuilder();
                int length = mFrequency.length();
                // Walking backwards maps index 6 to dayArray[0] Sunday, index 5 to Monday, and so
                // on, so 0000011 gives Sunday,Monday; an all-zero or empty mFrequency yields an
                // empty string.
                for(int i = length - 1; i >=0 ; i--){
                    String str = mFrequency.substring(i, i + 1);
                    if("1".equals(str)){
                        builder.append(context.getResources().getString(dayArray[length - 1 - i])).append(",");
                    }
                }
                if(builder.length() > 0){
                    builder.delete(builder.length() -1, builder.length());
                }
                return builder.toString();
            }   
        }else{
            outString = context.getString(R.string.alarm_off);
        }
        return outString;
    }
    
    public String getDisplayTime(){
        return String.format("%02d:%02d", mHour, mMinute);
    }
    
    public void setTime(String day, String time){
        mDay = day;
        mTime = time;
        setHour();
        setMinute();
        setSecond();
    }
    
    public String getTime(){
        return mTime;
    }
    
    /**
     * mTime starts with a two-digit UTC hour; the offset is added in whole hours, because integer
     * division drops any fraction, and the result is wrapped into 0 to 23, so 26 becomes 2 and -3
     * becomes 21.
     */
    private void setHour(){
        if(mTime.length() > 1){
            int time = Integer.valueOf(mTime.substring(0, 2));
            Calendar calendar = Calendar.getInstance();
            int zoneOffset = calendar.get(Calendar.ZONE_OFFSET);
            int dstOffset = calendar.get(Calendar.DST_OFFSET);
            time = time + ((zoneOffset + dstOffset) / (60 * 60 * 1000));
            mHour = ((time % 24) + 24) % 24;
            if(TRIG_REPEAT.equals(mTrigBak)){
                // For repeating alarms, mDay is a hexadecimal bit mask padded on the left to seven
                // binary digits: 41 hex is 65, which gives 1000001 and displays as
                // Sunday,Saturday.
                String dayString = Integer.toBinaryString(Integer.valueOf(mDay, 16));
                StringBuilder builder = new StringBuilder();
                for(int i = 0; i < 7 - dayString.length(); i++){
                    builder.append("0");
                }
                builder.append(dayString);
                mFrequency = builder.toString();
                //move in each time zone.
                if(time >= 24){
                    mFrequency = mFrequency.substring(1) + mFrequency.substring(0, 1);
                }else if(time < 0){
                    mFrequency = mFrequency.substring(mFrequency.length() - 1)
                            + mFrequency.substring(0, mFrequency.length() - 1);
                }
            }
            
        }
    }
    
    private void setMinute(){
        if(mTime.length() > 2){
            mMinute = Integer.valueOf(mTime.substring(2, 4));
        }
        
    }
    
    private void setSecond(){
        if(mTime.length() > 4){
            mSecond = Integer.valueOf(mTime.substring(4, 6));
        }
        
    }
    
    /**
     * Returns an empty string for a null object or one without program_name.
     */
    public static String getDisplayMusic(JSONObject jsonObject) {
        String displayString = "";
        try {
            if(jsonObject != null){
                displayString = jsonObject.getString("program_name");
            }
        } catch (JSONException e) {
            e.printStackTrace();
        }
        return displayString;
    }
    
    /**
     * Writes the five keys, including command set_program, which is the single-command shape the
     * JSON constructor accepts as song_data; the url is stored only after passing through
     * LapsuleAPIAgent.
     */
    public static void setMusic(JSONObject jsonObject, 
            String url, String serviceId, String serviceName, String progName) {
        try {
            jsonObject.put("program_name", progName);
            jsonObject.put("service_name", serviceName);
            jsonObject.put("service_id", serviceId);
            jsonObject.put("program_url", LapsuleAPIAgent.getChannelDataUrlFromAlarm(url));
            jsonObject.put("command", "set_program");
        } catch (JSONException e) {
            e.printStackTrace();
        }
    }
    
    @Override
    public String toString(){
        return "mIndex:" + mIndex + "mTime:" + mTime + "mProgramData:" + mProgramData + "mTrig:" + mTrig 
                + "mTrigBak:" + mTrigBak + "mDay:" + mDay + "mOp:" +  mOp;
    }
    
    /**
     * Returns null when the text is not valid JSON or when the object overload returns null.
     */
    public static ArrayList<YueTingAlarmItem> constructItems(String jsonString) {
        ArrayList<YueTingAlarmItem> yueTingAlarmItems = null;
        try {
            JSONObject jsonObject = new JSONObject(jsonString);
            yueTingAlarmItems = constructItems(jsonObject);
            
        } catch (JSONException e) {
            e.printStackTrace();
        }
        return yueTingAlarmItems;
    }
    
    /**
     * Builds one item per alarms element, in order; a missing alarms key or an element that is not
     * an object makes the whole call return null, while a bad field inside one element affects
     * only that item.
     */
    public static ArrayList<YueTingAlarmItem> constructItems(JSONObject jsonObject) {
        try {
            JSONArray alarmArray;
            if(jsonObject != null){
                alarmArray = jsonObject.getJSONArray("alarms");
                if(alarmArray != null){
                    int len = alarmArray.length();
                    ArrayList<YueTingAlarmItem> yueTingAlarmItems = new ArrayList<YueTingAlarmItem>(len);
                    for (int i = 0; i < len; i++) {
                        JSONObject temp = alarmArray.getJSONObject(i);
                        yueTingAlarmItems.add(new YueTingAlarmItem(temp));
                    }
                    return yueTingAlarmItems;
                }
            }

        } catch (JSONException e) {
            e.printStackTrace();
        }
        return null;
    }
}
