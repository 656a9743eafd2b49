/*
 * Hosts a PlayListFragment that either browses the selected device's playlists or picks one to
 * save songs into. The intent's type and optional item are passed to the fragment as arguments.
 * The handler refreshes the fragment's list when a RECEIVE_PLAYLIST_INFO message arrives. The
 * title bar's add button asks the fragment to create a new playlist.
 */
package com.galtarix.lapsule;

import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;

import com.galtarix.lapsule.data.YueTingItemV2;

public class PlayListActivity extends BaseActivity {
    public final static String TYPE_KEY = "type";
    public final static String ITEM_KEY = "item";
    /**
     * These type values must match what PlayListFragment checks. It treats 1 as choose mode.
     */
    public final static int TYPE_SHOW_CONTENT = 0;
    public final static int TYPE_CHOOSE = 1;

    private PlayListFragment mPlayListFragment;
    private int mType;

    /**
     * Handles only RECEIVE_PLAYLIST_INFO. Every other code is ignored.
     */
    private Handler mHandler = new Handler() {

        @Override
        public void handleMessage(Message msg) {
            super.handleMessage(msg);
            switch (msg.what) {
                case MessageEvents.RECEIVE_PLAYLIST_INFO:
                    mPlayListFragment.updateList();
            }
        }

    };

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.fragment_activity);
        // A missing type extra defaults to 0, which is browse mode.
        mType = getIntent().getIntExtra(TYPE_KEY, 0);
        // May be null. The fragment then saves the current queue, not the given songs.
        YueTingItemV2 item = (YueTingItemV2) getIntent().getSerializableExtra(ITEM_KEY);

        mPlayListFragment = new PlayListFragment();
        Bundle bundle = new Bundle();
        bundle.putInt(PlayListFragment.KEY_TYPE, mType);
        bundle.putSerializable(PlayListFragment.KEY_ITEM, item);
        mPlayListFragment.setArguments(bundle);
        // The arguments are set before the transaction, so the fragment can read them in onCreate.
        getSupportFragmentManager().beginTransaction().replace(R.id.fragment_frame, mPlayListFragment).commitAllowingStateLoss();
        initUI();
    }
    
    public void initUI(){
    	TextView textView = (TextView) findViewById(R.id.titleTextView);
    	// The title depends on the mode: browsing shows the playlist title, and every other type
    	// shows the save-to-playlist title.
    	if(mType == TYPE_SHOW_CONTENT){
    		textView.setText(R.string.my_playlist);
    	}else{
    		textView.setText(R.string.save_to_playlist);
    	}
    	ImageView rightImage = (ImageView) findViewById(R.id.rightImageBtn);
    	rightImage.setVisibility(View.VISIBLE);
    	rightImage.setImageResource(R.drawable.add_btn);
    	rightImage.setOnClickListener(new View.OnClickListener() {
			
			@Override
			public void onClick(View v) {
				mPlayListFragment.createPlayList();
			}
		});
    }

    /**
     * Exposes mHandler, so code that holds this activity can post MessageEvents codes to it.
     */
    @Override
    public Handler getHandler() {
        return mHandler;
    }
}
