/*
 * Shows the selected device's play queue as a list and lets the user play from an entry, remove
 * one, clear the queue or save it. When its view is created it only asks the selected DeviceAgent
 * to fetch the queue. The rows appear later, when receiveData reads the agent's mQueueSongs into a
 * fresh adapter. Remove and clear send their command and then fetch the queue again, so the list
 * refreshes through that same receiveData path. When hosted by SongQueueActivity it sets that
 * activity's title and both header buttons and sends their clicks to onClick.
 */
package com.galtarix.lapsule;

import android.app.AlertDialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.text.TextUtils;
import android.view.ContextMenu;
import android.view.LayoutInflater;
import android.view.MenuItem;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.TextView;
import android.widget.Toast;

import com.bumptech.glide.Glide;
import com.galtarix.lapsule.agent.DeviceAgent;
import com.galtarix.lapsule.data.YueTingItemV2;

import java.util.ArrayList;

import ly.count.android.api.Countly;

/**
 * Serves as the item-click listener for its own list and as the click listener for the host's two
 * header buttons; onClick tells the buttons apart by view id.
 */
public class SongQueueFragment extends Fragment implements AdapterView.OnItemClickListener, View.OnClickListener {

    public static final String TAG = SongQueueFragment.class.getName();

    private ListView mListView;
    /**
     * Visible until the first queue arrives; updateUI hides it and nothing in this class shows it
     * again.
     */
    private View mListProgressBar;
    /**
     * Empty-queue message, which updateUI shows only when the song list has no entries.
     */
    private View mNoFeedView;

    @Override
    public void onActivityCreated(Bundle savedInstanceState) {
        super.onActivityCreated(savedInstanceState);
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container,
                             Bundle savedInstanceState) {
        ViewGroup root = (ViewGroup) inflater.inflate(R.layout.songlist_fragment, container, false);
        initUI(root);

        return root;
    }

    @Override
    public void onViewCreated(View view, Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);

        // Only sends the request; the list stays empty behind the progress bar until receiveData
        // is called with the agent's queue.
        getSongsData();

        // The instanceof test also rejects null, so in any other host the fragment still lists the
        // queue but has no clear or save buttons.
        if (getActivity() != null && getActivity() instanceof SongQueueActivity) {
            SongQueueActivity activity = (SongQueueActivity) getActivity();
            activity.setTitleText(getResources().getString(R.string.song_queue));
            activity.setLeftBtnText(getResources().getString(R.string.clear_queue));
            activity.setRightBtnText(getResources().getString(R.string.save_queue));

            activity.setLeftClickListener(this);
            activity.setRightClickListener(this);
        }

    }

    @Override
    public void onStart() {
        super.onStart();
        // Starts Countly session tracking when the fragment becomes visible; onStop ends it, so
        // the two must stay paired.
        Countly.sharedInstance().onStart();
    }

    @Override
    public void onStop() {
        super.onStop();
        Countly.sharedInstance().onStop();
    }

    @Override
    public void onCreateContextMenu(ContextMenu menu, View v,
                                    ContextMenu.ContextMenuInfo menuInfo) {
        super.onCreateContextMenu(menu, v, menuInfo);

        // Adds the single long-press entry with id 0; onContextItemSelected does not check the
        // item id, so any selected entry removes the row.
        menu.add(0, 0, 0, R.string.remove_item);
    }

    @Override
    public boolean onContextItemSelected(MenuItem item) {
        DeviceAgent agent = LapsuleApplication.getInstance().getSelectDeviceAgent();
        // The menu info is an AdapterContextMenuInfo because initUI registered the ListView. Its
        // position is the row index, which equals the queue index because this list has no header
        // rows.
        if (agent != null && item.getMenuInfo() instanceof AdapterView.AdapterContextMenuInfo) {
            AdapterView.AdapterContextMenuInfo info = (AdapterView.AdapterContextMenuInfo) item.getMenuInfo();
            agent.removeFromQueue(info.position);
            // Fetches the queue again so the list is rebuilt through receiveData without the
            // removed song.
            agent.getSongQueue();


        }

        return super.onContextItemSelected(item);
    }

    private void initUI(View view) {


        mListView = (ListView) view.findViewById(R.id.listView);
        mListProgressBar = view.findViewById(R.id.listProgressBar);
        mNoFeedView = view.findViewById(R.id.noFeedView);

        mListView.setOnItemClickListener(this);
        // Lets a long press on any row open the context menu built in onCreateContextMenu.
        registerForContextMenu(mListView);
    }

    private void getSongsData() {
        DeviceAgent agent = LapsuleApplication.getInstance().getSelectDeviceAgent();
        if (agent != null) {
            agent.getSongQueue();
        }
    }

    /**
     * Entry point once the agent holds a queue. If no device is selected or mQueueSongs is still
     * null it does nothing, and the progress bar stays up.
     */
    public void receiveData() {
        DeviceAgent agent = LapsuleApplication.getInstance().getSelectDeviceAgent();
        if (agent != null && agent.mQueueSongs != null) {
            updateUI(agent.mQueueSongs);
        }
    }

    /**
     * Runs only after the user confirms the clear dialog in onClick; the follow-up fetch lets
     * receiveData show the now-empty queue.
     */
    public void clearData() {
        DeviceAgent agent = LapsuleApplication.getInstance().getSelectDeviceAgent();
        if (agent != null) {
            agent.clearQueue();
            agent.getSongQueue();
        }
    }

    public void saveData() {
    }

    /**
     * Replaces the adapter on every call instead of updating it. For example, three songs hide the
     * empty message and an empty list shows it.
     */
    private void updateUI(ArrayList<YueTingItemV2> songs) {

        mListProgressBar.setVisibility(View.GONE);

        SongListAdapter adapter = new SongListAdapter(songs);
        mListView.setAdapter(adapter);

        if (songs.size() > 0) {
            mNoFeedView.setVisibility(View.GONE);
        } else {
            mNoFeedView.setVisibility(View.VISIBLE);
        }
    }

    private class SongListAdapter extends BaseAdapter {

        private ArrayList<YueTingItemV2> mSongList;

        public SongListAdapter(ArrayList<YueTingItemV2> songList) {
            mSongList = songList;
        }

        @Override
        public int getCount() {
            // A null list yields zero rows, so getView is never asked for a row and its direct get
            // is not reached.
            return mSongList == null ? 0 : mSongList.size();
        }

        @Override
        public Object getItem(int position) {
            return mSongList != null ? mSongList.get(position) : null;
        }

        @Override
        public long getItemId(int position) {
            return position;
        }

        @Override
        public View getView(int position, View convertView, ViewGroup parent) {
            YueTingItemV2 item = mSongList.get(position);
            ViewHolder holder;

            // Inflates a row only when no recycled view is offered and caches its child views in a
            // ViewHolder tag, so recycled rows skip findViewById.
            if (convertView == null) {
                convertView = View.inflate(getActivity(), R.layout.song_item, null);

                holder = new ViewHolder();
                holder.titleText = (TextView) convertView.findViewById(R.id.titleView);
                holder.subTitleText = (TextView) convertView.findViewById(R.id.subTitleView);
                holder.imageView = (ImageView) convertView.findViewById(R.id.imageView);

                convertView.setTag(holder);
            } else {
                holder = (ViewHolder) convertView.getTag();
            }

            DeviceAgent agent = LapsuleApplication.getInstance().getSelectDeviceAgent();

            // Highlights the playing entry: with mQueueIndex 2, the third row is drawn in
            // prime_color. Every other row is set back to opaque black, because a recycled view
            // may still carry the highlight.
            if (agent != null && position == agent.mQueueIndex) {
                holder.titleText.setTextColor(getResources().getColor(R.color.prime_color));
                holder.subTitleText.setTextColor(getResources().getColor(R.color.prime_color));
            } else {
                holder.titleText.setTextColor(0xff000000);
                holder.subTitleText.setTextColor(0xff000000);
            }
            holder.titleText.setText(item.mName);
            holder.subTitleText.setText(item.mArtistName);

            // Loads the cover only when a URL is present, centre-cropped, with cover_default shown
            // while it loads.
            if (!TextUtils.isEmpty(item.mCoverUrl)) {
                Glide.with(getActivity())
                        .load(item.mCoverUrl)
                        .centerCrop()
                        .placeholder(R.drawable.cover_default)
                        .crossFade()
                        .into(holder.imageView);
            } else {
            	// a recycled row shows no earlier cover
            	Glide.clear(holder.imageView);
            	holder.imageView.setImageResource(R.drawable.cover_default);
            }

            return convertView;
        }
    }

    static class ViewHolder {
        private TextView titleText;
        private TextView subTitleText;
        private ImageView imageView;
    }

    @Override
    public void onItemClick(AdapterView<?> parent, View view, int position, long id) {

        DeviceAgent agent = LapsuleApplication.getInstance().getSelectDeviceAgent();
        if (agent != null) {
            // Starts playback at the tapped queue position and closes the host activity; with no
            // selected device the tap is ignored and the screen stays open.
            agent.playFromQueue(position);
            getActivity().finish();
        }
    }

    @Override
    public void onClick(View v) {
        final int id = v.getId();
        switch (id) {
            case R.id.leftText:
                // Clearing needs confirmation: only the positive button calls clearData, and the
                // null negative listener just dismisses the dialog.
                new AlertDialog.Builder(v.getContext())
                        .setMessage(R.string.is_clear_queue)
                        .setPositiveButton(R.string.btn_ok, new DialogInterface.OnClickListener() {

                            @Override
                            public void onClick(DialogInterface arg0, int arg1) {
                                clearData();
                            }
                        })
                        .setNegativeButton(R.string.btn_cancel, (DialogInterface.OnClickListener) null)
                        .create()
                        .show();
                break;
            case R.id.rightText:
                DeviceAgent agent = LapsuleApplication.getInstance().getSelectDeviceAgent();
                // Opens PlayListActivity only when the agent has at least one queued song;
                // otherwise a toast reports an empty queue.
                if (agent != null && agent.mQueueSongs != null && agent.mQueueSongs.size() > 0) {
                    Intent intent = new Intent(getActivity(), PlayListActivity.class);
                    intent.putExtra("type", 1);
                    startActivity(intent);
                } else {
                    Toast.makeText(getActivity(), R.string.queue_is_empty, Toast.LENGTH_SHORT).show();
                }

                break;
        }
    }


}
