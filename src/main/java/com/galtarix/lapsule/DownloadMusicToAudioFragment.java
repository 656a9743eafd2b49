/*
 * Shows the music files the selected device reports as downloaded, and queues them for playback on
 * tap. When the view is created, a spinner appears and a background thread asks the device over
 * HttpUtils whether an SD card is present. The reply is posted to mHandler: with no card, a
 * message is shown; with a card, a second thread fetches the download list as JSON, fills
 * list_music, and posts MUSIC_LOADING_DONE so updateUI builds the adapter. No request starts when
 * there is no selected device.
 */
package com.galtarix.lapsule;

import android.app.Activity;
import android.app.ProgressDialog;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.support.v4.app.Fragment;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.FrameLayout;
import android.widget.ListView;
import android.widget.TextView;

import com.galtarix.lapsule.agent.DeviceAgent;
import com.galtarix.lapsule.data.YueTingItemV2;
import com.galtarix.lapsule.server.HttpUtils;
import com.galtarix.ui.MusicResourceListAdapter;

import java.util.ArrayList;
import java.util.Map;

import ly.count.android.api.Countly;

import org.json.JSONArray;
import org.json.JSONObject;

public class DownloadMusicToAudioFragment extends Fragment implements AdapterView.OnItemClickListener{
    public static final String TAG = DownloadMusicToAudioFragment.class.getName();
    private MusicDownloadActivity activity;
    private ListView mListView;
    private TextView noFeedView;
    private MusicResourceListAdapter MusicAdapter;
    private static final int MUSIC_LOADING_DONE = 100;
    private static final int PREPARE_TRANS_MUSIC = 101;
    private static final int MSG_SDCARD_OUT=103;
    private static final int MSG_SDCARD_IN=104;
    /**
     * Static, so the list is shared by every instance of this fragment; each fetch clears it
     * before reloading.
     */
    private static ArrayList<YueTingItemV2> list_music = new ArrayList<>();
    private DeviceAgent agent;
    private ArrayList<Map<String, Long>> list_id;
    private ProgressDialog loading_hint;
    private FrameLayout list_RL;

    @Override
    public void onActivityCreated(Bundle savedInstanceState) {
        super.onActivityCreated(savedInstanceState);
        // Casts the host, so this fragment expects to sit inside MusicDownloadActivity; the
        // reference is only used for PREPARE_TRANS_MUSIC.
        activity = (MusicDownloadActivity) getActivity();
    }

    @Override
    public void onResume() {
        super.onResume();
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container,
                             Bundle savedInstanceState) {
        View view = inflater.inflate(R.layout.fragment_musictran_list, container,
                false);
        initUI(view);
        // The spinner is not cancelable; only the handler cases for loading done and SD card out
        // dismiss it.
        loading_hint.show();
        agent=LapsuleApplication.getInstance().getSelectDeviceAgent();
        // Without a selected device no request starts, and the empty view shows at once.
        if(agent!=null){
            CheckSdcardStatus();
        } else {
            updateUI();
        }
        return view;
    }

    //获取控件
    private void initUI(View view) {
        mListView = (ListView) view.findViewById(R.id.check_music_view);
        mListView.setOnItemClickListener(this);
        noFeedView = (TextView) view.findViewById(R.id.noFeedView);
        loading_hint=new ProgressDialog(getActivity());
        loading_hint.setProgressStyle(ProgressDialog.STYLE_SPINNER);
        loading_hint.setCancelable(false);
        loading_hint.setCanceledOnTouchOutside(false);
        loading_hint.setMessage(getResources().getString(R.string.loading_now));
        loading_hint.show();
        list_RL=(FrameLayout)view.findViewById(R.id.list_RL);
        // Starts empty here and is handed to MusicResourceListAdapter together with list_music.
        list_id=new ArrayList<Map<String,Long>>();
    }
    //从后台获取下载好的音频
    public void getDownloadMusic() {
        new Thread() {
            @Override
            public void run() {
                // Cleared on the worker thread before the request, so old results never mix with
                // new ones.
                list_music.clear();
                String response = HttpUtils.sendPostMessage("app_get_downloadlist");
                // A null or empty reply leaves list_music empty, and the empty view shows.
                if (response != null && !response.isEmpty()) {
                    parseJsonWithJsonObject(response);
                } else {
                    mHandler.sendEmptyMessage(MUSIC_LOADING_DONE);
                }
            }
        }.start();
    }
    //检测SD卡是否已经插入
    public  void CheckSdcardStatus(){
        final Message message = new Message();
        new Thread() {
            @Override
            public void run() {
                // Runs off the main thread because HttpUtils.sendPostMessage makes a network
                // request.
                String response = HttpUtils.sendPostMessage("app_check_sdcard");
                if (response != null) {
                    // The presence of "download_sdout" anywhere in the reply counts as no card;
                    // any other non-null reply counts as a card being present.
                    if(response.contains("download_sdout")){
                        message.what=MSG_SDCARD_OUT;
                        mHandler.sendEmptyMessage(MSG_SDCARD_OUT);
                    }else{
                        message.what=MSG_SDCARD_IN;
                        mHandler.sendEmptyMessage(MSG_SDCARD_IN);
                    }
                } else {
                    // no answer: loading ends with the empty view
                    mHandler.sendEmptyMessage(MUSIC_LOADING_DONE);
                }
            }
        }.start();
    }
    //解析JSON数据
    private void parseJsonWithJsonObject(String jsonData) {

        try {
            // Expects a JSON array of objects, each with "url" and "name". For example,
            // [{"url":"u1","name":"a"}] becomes one YueTingItemV2 with songurl u1 and song_name a.
            JSONArray jsonArray = new JSONArray(jsonData);
            for (int i = 0; i < jsonArray.length(); i++) {
                org.json.JSONObject jsonMusic=new org.json.JSONObject();
                JSONObject jsonObject = jsonArray.getJSONObject(i);
                String url = jsonObject.getString("url");
                String name = jsonObject.getString("name");
                jsonMusic.put("songurl",url);
                jsonMusic.put("song_name",name);
                // Every item gets the same fixed song_id.
                jsonMusic.put("song_id",208580);
                YueTingItemV2 data = new YueTingItemV2(jsonMusic);
                list_music.add(data);
            }
            Message msg = new Message();
            msg.what=MUSIC_LOADING_DONE;
            // Posted only after the whole array has parsed, so updateUI runs on the handler's
            // thread with the complete list.
            mHandler.sendEmptyMessage(MUSIC_LOADING_DONE);

        } catch (Exception e) {
            e.printStackTrace();
            // loading ends with what could be read
            mHandler.sendEmptyMessage(MUSIC_LOADING_DONE);
        }
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
    }

    @Override
    public void onStart() {
        super.onStart();
        Countly.sharedInstance().onStart();
    }

    @Override
    public void onDestroyView() {
        super.onDestroyView();
        // The dialog goes with its screen, and replies still pending touch no views; the next
        // onCreateView loads again.
        loading_hint.dismiss();
        mHandler.removeCallbacksAndMessages(null);
    }

    @Override
    public void onStop() {
        super.onStop();
        Countly.sharedInstance().onStop();
    }

    @Override
    public void onItemClick(AdapterView<?> adapter, View view, int position, long id) {
        DeviceAgent agent= LapsuleApplication.getInstance().getSelectDeviceAgent();
        ArrayList<YueTingItemV2> list = new ArrayList<YueTingItemV2>();
        if(agent!=null){
            YueTingItemV2 item;
            // Row 0 queues every downloaded item in order, and any other row queues just that one.
            // With three items, tapping row 0 sends three, while tapping row 2 sends only
            // list_music.get(2).
            if(position==0){
                for(int i=0;i<list_music.size();i++){
                    list.add(list_music.get(i));
                 }
            }else{
                item = list_music.get(position);
                list.add(item);
            }
            agent.addQueueToPlay(list);
        }

    }
    // 更新ui
    public void updateUI() {
        // Either way the spinner is dismissed; the empty case shows noFeedView, and otherwise the
        // list container is shown with a new adapter.
        if (list_music.isEmpty() || list_music == null) {
            loading_hint.dismiss();
            noFeedView.setVisibility(View.VISIBLE);
        } else {
            loading_hint.dismiss();
            list_RL.setVisibility(View.VISIBLE);
            MusicAdapter = new MusicResourceListAdapter(list_music, list_id, getActivity());
            mListView.setAdapter(MusicAdapter);
        }
    }
    // 数据改变
    public void dataChanged() {
        // May only run after updateUI has created MusicAdapter.
        MusicAdapter.notifyDataSetChanged();
    }

    /**
     * Receives the results of the worker threads and runs the follow-up steps on the thread that
     * created the fragment.
     */
    private Handler mHandler =new Handler(){
        @Override
        public void handleMessage(Message msg) {
            super.handleMessage(msg);
            switch (msg.what){
                case MUSIC_LOADING_DONE:
                    updateUI();
                    break;
                case PREPARE_TRANS_MUSIC:
                    // The host may still be unset if onActivityCreated has not run yet.
                    if(activity!=null){
                        activity.setTabSelection(11);
                    }
                    break;
                case MSG_SDCARD_IN:
                    getDownloadMusic();
                    break;
                case MSG_SDCARD_OUT:
                    // No card ends the loading here: the spinner closes and the empty view shows
                    // the insert-card text.
                    loading_hint.dismiss();
                    noFeedView.setVisibility(View.VISIBLE);
                    noFeedView.setText(R.string.insert_sdcard);
                    break;
            }
        }
    };
    public Handler getHandler() {
        return mHandler;
    }

    @Override
    public void onAttach(Activity activity) {
        super.onAttach(activity);
    }
}
