/*
 * Lists the devices from the application-wide device agent list in a ListView, and shows a
 * placeholder view when that list is empty. Tapping a row stores that agent as the selected device
 * in LapsuleApplication and finishes the host activity. Each row's play button toggles playback,
 * and its settings view opens DeviceDetailActivity for that device's UDN; rows find their list
 * position through view tags set in getView. Releasing the volume seek bar sends the new volume to
 * the agent. The host activity calls reflashListView when devices change.
 */
package com.galtarix.lapsule;

import android.content.Intent;
import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.SeekBar;
import android.widget.TextView;

import com.bumptech.glide.Glide;
import com.galtarix.lapsule.agent.DeviceAgent;

import java.util.ArrayList;

import ly.count.android.api.Countly;

public class DeviceListFragment extends Fragment
        implements AdapterView.OnItemClickListener,View.OnClickListener{

    private ListView mListView;
    private View mNoFeedView;
    private DeviceListAdapter mAdapter;
    /**
     * The list object returned by LapsuleApplication; the adapter keeps its own reference to the
     * one it was built with.
     */
    private ArrayList<DeviceAgent> mDeviceAgentList;

	@Override
	public void onActivityCreated( Bundle savedInstanceState) {
		super.onActivityCreated(savedInstanceState);

	}

	@Override
	public void onCreate( Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
	}

	@Override
	public View onCreateView( LayoutInflater inflater,  ViewGroup container,
			 Bundle savedInstanceState) {
        View view = inflater.inflate(R.layout.fragment_devices, container, false);
        mListView = (ListView) view.findViewById(R.id.listView);
        mNoFeedView = view.findViewById(R.id.noFeedView);
        // Row taps go to onItemClick; the buttons inside a row are wired separately in getView.
        mListView.setOnItemClickListener(this);
        return view;
	}
    @Override
    public void onViewCreated( View view, Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);

        // Runs after onCreateView, so mListView and mNoFeedView are already set when getDeviceData
        // uses them.
        getDeviceData();
    }
    @Override
    public void onStart() {
        super.onStart();
        // Countly start and stop follow the fragment's own onStart and onStop, so the pair stays
        // balanced.
        Countly.sharedInstance().onStart();
    }

    @Override
    public void onStop() {
        super.onStop();
        Countly.sharedInstance().onStop();
    }
    @Override
    public void onItemClick(AdapterView<?> adapterView
            , View view, int position, long id) {
        // The position indexes mDeviceAgentList directly, which relies on this field and the
        // adapter's list being the same object.
        LapsuleApplication.getInstance().setSelectDeviceAgent(mDeviceAgentList.get(position));
        if(getActivity()!=null){
            // Checked for null because the fragment may already be detached when the click
            // arrives.
            getActivity().finish();
        }
    }
    @Override
    public void onClick(View view) {
        switch (view.getId()) {
            case R.id.playImageView:
                // The tag is the row position written in getView on every bind, so recycled rows
                // still point at the right agent.
                int position = (Integer) view.getTag();
                DeviceAgent deviceAgent = mDeviceAgentList.get(position);
                deviceAgent.toggle();
                break;
            case R.id.groupView:
                int gPosition = (Integer) view.getTag();
                break;
            case R.id.settingView:
                int sPosition = (Integer) view.getTag();
                Intent detailIntent = new Intent(getActivity(),DeviceDetailActivity.class);
                // Only the device UDN is passed on, under "udn_key", worked out from the agent's
                // mDevice.
                detailIntent.putExtra(DeviceAgent.UDN_KEY,DeviceAgent.getDeviceUDN(mDeviceAgentList.get(sPosition).mDevice) );
                startActivity(detailIntent);
                break;
        }
    }
    public void getDeviceData(){
        // Builds a new adapter over the current app list; the empty view is shown only when the
        // list has no entries.
        mDeviceAgentList = LapsuleApplication.getInstance().getDeviceAgentList();
        mAdapter = new DeviceListAdapter(mDeviceAgentList);
        mListView.setAdapter(mAdapter);
        if(mDeviceAgentList.size()>0){
            mNoFeedView.setVisibility(View.GONE);
        }else{
            mNoFeedView.setVisibility(View.VISIBLE);
        }
    }
    public void reflashListView(){
        // The adapter is notified first, and then the field is reloaded from the application. So
        // the notification covers whatever list the adapter was built with.
        if(mAdapter!=null){
            mAdapter.notifyDataSetChanged();
        }
        // mNoFeedView is set in onCreateView, so this branch is skipped when the view has not been
        // created yet.
        if(mNoFeedView!=null){
        mDeviceAgentList=  LapsuleApplication.getInstance().getDeviceAgentList();
            if(mDeviceAgentList.size()>0){
                mNoFeedView.setVisibility(View.GONE);
            }else{
                mNoFeedView.setVisibility(View.VISIBLE);
            }
        }

    }

    /**
     * Adapter over a list reference passed in once; item ids are just row positions.
     */
    private class DeviceListAdapter extends BaseAdapter{

        private ArrayList<DeviceAgent> mDeviceAgentList;
        private DeviceListAdapter(ArrayList<DeviceAgent> deviceAgentList){
            this.mDeviceAgentList=deviceAgentList;
        }

        @Override
        public int getCount() {
            return mDeviceAgentList.size();
        }

        @Override
        public Object getItem(int i) {
            return mDeviceAgentList.get(i);
        }

        @Override
        public long getItemId(int i) {
            return i;
        }

        @Override
        public View getView(int position, View view, ViewGroup viewGroup) {
            final DeviceAgent deviceAgent = mDeviceAgentList.get(position);
            ViewHolder holder = null;
            // View-holder pattern: views are looked up and click listeners set only when a row is
            // first inflated, and recycled rows reuse the holder stored in the view's tag.
            if (view == null) {
                view = View.inflate(viewGroup.getContext(), R.layout.device_item, null);
                holder = new ViewHolder();
                holder.deviceNameText = (TextView) view.findViewById(R.id.deviceTextView);
                holder.songNameText = (TextView) view.findViewById(R.id.songTextView);
                holder.imageView = (ImageView) view.findViewById(R.id.imageView);
                holder.playImageView = (ImageView) view.findViewById(R.id.playImageView);
                holder.groupView=view.findViewById(R.id.groupView);

                holder.settingView=view.findViewById(R.id.settingView);
                holder.voiceLayout=view.findViewById(R.id.voiceLayout);
                holder.channelText=(TextView)holder.voiceLayout.findViewById(R.id.channelText);
                holder.seekBar=(SeekBar)holder.voiceLayout.findViewById(R.id.voiceSeekBar);

                holder.childContainerView=(LinearLayout)view.findViewById(R.id.childContainerView);
                // The fragment itself handles all three row buttons, telling them apart in onClick
                // by view id.
                holder.playImageView.setOnClickListener(DeviceListFragment.this);
                holder.groupView.setOnClickListener(DeviceListFragment.this);

                holder.settingView.setOnClickListener(DeviceListFragment.this);
                view.setTag(holder);
            } else {
                holder = (ViewHolder) view.getTag();
            }
            // Positions are re-tagged on every bind, because a recycled row may have shown a
            // different position before.
            holder.playImageView.setTag(position);
            holder.groupView.setTag(position);
            holder.settingView.setTag(position);

            holder.deviceNameText.setText(deviceAgent.getDeviceName());
            // The song text is cleared first so a recycled row never keeps an earlier device's
            // title when this agent has no song info.
            holder.songNameText.setText("");
            // Likewise the play icon and the cover start from their defaults, for an agent without
            // song info or cover.
            holder.playImageView.setImageResource(R.drawable.player_play);
            Glide.clear(holder.imageView);
            holder.imageView.setImageResource(R.drawable.cover_default);
            if(deviceAgent.mSongInfo!=null){
                holder.songNameText.setText(deviceAgent.mSongInfo.mTitle);
                // The icon shows pause while playing and play otherwise, matching what toggle() in
                // onClick will do.
                if(deviceAgent.mSongInfo.isPlay()){
                    holder.playImageView.setImageResource(R.drawable.player_pause);
                }else{
                    holder.playImageView.setImageResource(R.drawable.player_play);
                }
                // The cover is loaded only for a non-empty URL, and the placeholder appears while
                // it loads.
                if(!TextUtils.isEmpty(deviceAgent.mSongInfo.mCoverUrl)){
                Glide.with(getActivity())
                        .load(deviceAgent.mSongInfo.mCoverUrl)
                        .centerCrop()
                        .placeholder(R.drawable.cover_default)
                        .crossFade()
                        .into(holder.imageView);
                }
            }
            // Both the volume area and the child container are hidden on every bind, whatever
            // their state before.
            holder.voiceLayout.setVisibility(View.GONE);
            holder.childContainerView.setVisibility(View.GONE);

            holder.channelText.setOnClickListener( new View.OnClickListener() {
                @Override
                public void onClick(View view) {
                }

            });
            // A new listener is set on every bind, so it captures this row's current deviceAgent
            // rather than one from an earlier binding.
            holder.seekBar.setOnSeekBarChangeListener(new SeekBar.OnSeekBarChangeListener() {
                @Override
                public void onProgressChanged(SeekBar seekBar, int i, boolean b) {
                }

                @Override
                public void onStartTrackingTouch(SeekBar seekBar) {

                }

                @Override
                public void onStopTrackingTouch(SeekBar seekbar) {
                    if(deviceAgent!=null){
                        // The volume is sent once, when the finger lifts, with the final progress
                        // value; it is not sent for each step of the drag.
                        deviceAgent.setVolume(seekbar.getProgress());
                    }
                }
            });
            return view;
        }
    }

    /**
     * Holds the looked-up child views of one device_item row; it is stored as the row's tag and
     * read back when the row is reused.
     */
    static class ViewHolder {
        private TextView deviceNameText;
        private TextView songNameText;
        private ImageView imageView;
        private ImageView playImageView;
        private View groupView;
        private View settingView;
        private View voiceLayout;
        private TextView channelText;
        private SeekBar seekBar;
        private LinearLayout childContainerView;
    }

}
