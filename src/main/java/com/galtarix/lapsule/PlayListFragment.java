/*
 * Shows the selected device's playlists and serves two modes. In browse mode a tap opens the
 * playlist's songs in a ChannelFragmentV2. In choose mode (type 1) a tap or a newly created
 * playlist receives the given song or songs, or the current queue, and then the activity finishes.
 * The list is drawn from the device agent's mPlayListItems as it is now, and a refresh is
 * requested from the agent. updateList must be called again, for example by PlayListActivity's
 * handler, to show the refreshed data. Long-press removes a playlist by its position.
 */
package com.galtarix.lapsule;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.DialogInterface;
import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentTransaction;
import android.view.ContextMenu;
import android.view.LayoutInflater;
import android.view.Menu;
import android.view.MenuItem;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.BaseAdapter;
import android.widget.EditText;
import android.widget.ListView;
import android.widget.TextView;

import com.galtarix.lapsule.agent.DeviceAgent;
import com.galtarix.lapsule.data.YueTingItemV2;
import com.galtarix.lapsule.data.YueTingPlaylistItem;

import java.util.ArrayList;

import ly.count.android.api.Countly;

public class PlayListFragment extends Fragment implements AdapterView.OnItemClickListener {
    public static final String TAG = PlayListFragment.class.getName();

    /**
     * These key strings equal PlayListActivity's TYPE_KEY and ITEM_KEY, though that activity
     * passes these constants directly.
     */
    public static final String KEY_ITEM = "item";
    public static final String KEY_TYPE = "type";
    private ListView mListView;
    private View mNoFeedView;
    PlayListAdapter adapter;
    private int mType;
    private YueTingItemV2 mItem;

    @Override
    public void onActivityCreated(Bundle savedInstanceState) {
        super.onActivityCreated(savedInstanceState);
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // The fragment must be created with arguments, because getArguments is dereferenced
        // without a check.
        mType = getArguments().getInt(KEY_TYPE);
        mItem = (YueTingItemV2)getArguments().getSerializable(KEY_ITEM);
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container,
                             Bundle savedInstanceState) {
        ViewGroup view = (ViewGroup) inflater.inflate(R.layout.playlist_fragment, container, false);
        initUI(view);
        return view;
    }

    @Override
    public void onViewCreated(View view, Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);
        // Draws the agent's current playlists at once, then asks the selected device for the list
        // again.
        updateList();
        DeviceAgent agent = LapsuleApplication.getInstance().getSelectDeviceAgent();
        if (agent != null) {
            agent.getPlayList();
        }
    }

    @Override
    public void onStart() {
        super.onStart();
        // Reports this fragment's visible span to Countly, paired with onStop.
        Countly.sharedInstance().onStart(); // add for countly
    }

    @Override
    public void onStop() {
        super.onStop();
        Countly.sharedInstance().onStop();// add for countly
    }

    @Override
    public void onCreateContextMenu(ContextMenu menu, View v, ContextMenu.ContextMenuInfo menuInfo) {
        super.onCreateContextMenu(menu, v, menuInfo);
        View targetView = null;
        if (menuInfo instanceof AdapterView.AdapterContextMenuInfo) {
            targetView = ((AdapterView.AdapterContextMenuInfo) menuInfo).targetView;
        }
        // Every row built by PlayListAdapter carries a ViewHolder tag, so the remove item appears
        // for each playlist row.
        if (targetView != null && targetView.getTag() != null) {
            menu.add(Menu.NONE, Menu.NONE, Menu.NONE, R.string.remove_item);
        }
    }

    @Override
    public boolean onContextItemSelected(MenuItem item) {
        DeviceAgent agent = LapsuleApplication.getInstance().getSelectDeviceAgent();
        if (agent != null) {
            if (item.getMenuInfo() instanceof AdapterView.AdapterContextMenuInfo) {
                AdapterView.AdapterContextMenuInfo info = (AdapterView.AdapterContextMenuInfo) item.getMenuInfo();
                // The adapter wraps agent.mPlayListItems directly, so the clicked position is also
                // the playlist's index in the agent's list.
                agent.removePlayList(info.position);
                updateList();
            }
        }
        return super.onContextItemSelected(item);
    }

    private void initUI(View view) {
        mListView = (ListView) view.findViewById(R.id.listView);
        mNoFeedView = view.findViewById(R.id.noFeedView);

        mListView.setOnItemClickListener(this);
        registerForContextMenu(mListView);

        Activity activity = getActivity();
        // When hosted by ContentActivity, that activity's right button also creates playlists.
        // PlayListActivity wires its own button instead.
        if (activity instanceof ContentActivity) {
            ((ContentActivity) activity).setRightBtnOnClickListener(new View.OnClickListener() {

                @Override
                public void onClick(View arg0) {
                    createPlayList();
                }
            });
        }
    }

    /**
     * A new adapter is set each time around the agent's own list, not a copy. The empty view shows
     * when there is no agent, no list, or zero playlists.
     */
    public void updateList() {
        DeviceAgent agent = LapsuleApplication.getInstance().getSelectDeviceAgent();
        if (agent != null) {
            if (agent.mPlayListItems != null) {
                adapter = new PlayListAdapter(agent.mPlayListItems);
                mListView.setAdapter(adapter);
                if (agent.mPlayListItems.size() > 0) {
                    mNoFeedView.setVisibility(View.GONE);
                } else {
                    mNoFeedView.setVisibility(View.VISIBLE);
                }
            } else {
                mNoFeedView.setVisibility(View.VISIBLE);
            }
        } else {
            mNoFeedView.setVisibility(View.VISIBLE);
        }
    }

    public void createPlayList() {
        final EditText editText = new EditText(getActivity());
        String defaultName = getDefaultListName();
        editText.setText(defaultName);
        editText.setSelectAllOnFocus(true);
        // The editable field starts with a suggested unique name, fully selected so typing
        // replaces it.
        AlertDialog.Builder builder = new AlertDialog.Builder(getActivity()).setMessage(R.string.create_playlist)
                .setView(editText)
                .setPositiveButton(R.string.btn_ok, new android.content.DialogInterface.OnClickListener() {
                    @Override
                    public void onClick(DialogInterface arg0, int arg1) {
                        DeviceAgent agent = LapsuleApplication.getInstance().getSelectDeviceAgent();
                        if (agent != null) {
                            // In choose mode the new playlist is filled with the item's song list
                            // if it has one, or else with the single item, or with the current
                            // queue when no item was given. The activity then closes. In browse
                            // mode only an empty playlist is created.
                            if (1 == mType) {
                                if (mItem != null) {
                                    if (mItem.mItemList != null) {
                                        // The current time in milliseconds is passed as the string
                                        // id of the new playlist.
                                        agent.addSongsToNewPlayList(String.valueOf(System.currentTimeMillis()),
                                                editText.getEditableText().toString(), mItem.mItemList);
                                    } else {
                                        ArrayList<YueTingItemV2> list = new ArrayList<YueTingItemV2>();
                                        list.add(mItem);
                                        agent.addSongsToNewPlayList(String.valueOf(System.currentTimeMillis()),
                                                editText.getEditableText().toString(), list);
                                    }

                                } else {
                                    agent.addQueueToNewPlayList(String.valueOf(System.currentTimeMillis()),
                                            editText.getEditableText().toString());
                                }
                                getActivity().finish();
                            } else {
                                agent.createPlayList(String.valueOf(System.currentTimeMillis()),
                                        editText.getEditableText().toString());
                                updateList();
                            }
                        }
                    }
                })
                .setNegativeButton(R.string.btn_cancel, null);

        builder.create().show();
    }

    /**
     * Finds the largest number after the default name and suggests one more. Example with default
     * name N and lists N1, N3 and Nabc: 1 gives 2, 3 gives 4, and abc fails to parse and is
     * skipped, so the result is N4. With no match the result is N1.
     */
    private String getDefaultListName() {
        String defaultName = getString(R.string.unname_playlist);
        int maxIndex = 1;
        DeviceAgent agent = LapsuleApplication.getInstance().getSelectDeviceAgent();
        if (agent != null && agent.mPlayListItems != null) {
            for (int i = 0; i < agent.mPlayListItems.size(); i++) {
                YueTingPlaylistItem playListItem = agent.mPlayListItems.get(i);
                if (playListItem.mListName.contains(defaultName)
                        && playListItem.mListName.length() > defaultName.length()) {
                    String index = playListItem.mListName.substring(defaultName.length());
                    try {
                        maxIndex = Math.max(Integer.parseInt(index) + 1, maxIndex);
                    } catch (NumberFormatException e) {
                        e.printStackTrace();
                    }
                }
            }
        }
        defaultName += maxIndex;
        return defaultName;
    }

    /**
     * Opens the playlist's songs. Its file name is passed as the data URL, the service id is
     * empty, and both this fragment's TAG and the playlist index go along in the arguments.
     */
    public void sendPlaylistItem(YueTingPlaylistItem listItem, int index) {
        ChannelFragmentV2 fragment = new ChannelFragmentV2();
        Bundle bundle = new Bundle();
        bundle.putString(ChannelFragmentV2.KEY_DATA_URL, listItem.mFileName);
        bundle.putString(ChannelFragmentV2.KEY_SERVICE_ID, "");
        bundle.putString(ChannelFragmentV2.KEY_SERVICE_NAME, listItem.mListName);
        bundle.putString(ChannelFragmentV2.KEY_CHANNEL_NAME, listItem.mListName);
        bundle.putString(ChannelFragmentV2.KEY_FRAGMENT_NAME, TAG);
        bundle.putSerializable(ChannelFragmentV2.KEY_LIST,  null);
        bundle.putBoolean(ChannelFragmentV2.KEY_IS_FROM_FAV, false);
        bundle.putInt(ChannelFragmentV2.KEY_PLAYLIST_INDEX, index);
        fragment.setArguments(bundle);

        FragmentTransaction ft = getActivity().getSupportFragmentManager().beginTransaction();
        ft.replace(R.id.channelFrame, fragment);
        ft.addToBackStack(null);
        ft.commitAllowingStateLoss();
    }

    @Override
    public void onItemClick(AdapterView<?> adapterView, View view, int index, long id) {
        // Taps on rows without a ViewHolder tag are ignored.
        ViewHolder holder = (ViewHolder) view.getTag();
        if (holder != null) {
            // Choose mode adds the given songs, or the single item, or the queue, to the tapped
            // playlist and closes the activity. That happens only when an agent exists. Browse
            // mode opens the playlist.
            if (mType == 1) {
                DeviceAgent agent = LapsuleApplication.getInstance().getSelectDeviceAgent();
                if (agent != null) {
                    if (mItem != null) {
                        if(mItem.mItemList != null){
                            agent.addSongsToPlayList(holder.item, mItem.mItemList);
                        }else{
                            ArrayList<YueTingItemV2> list = new ArrayList<YueTingItemV2>();
                            list.add(mItem);
                            agent.addSongsToPlayList(holder.item, list);
                        }
                        
                    } else {
                        agent.addQueueToPlayList(holder.item);
                    }

                    getActivity().finish();
                }
            } else {
                sendPlaylistItem(holder.item, index);
            }
        }
    }

    /**
     * Keeps the playlist bound to the row, so click handling reads the item from the view instead
     * of looking up the position again.
     */
    static class ViewHolder {
        private TextView nameText;
        private YueTingPlaylistItem item;
    }

    private class PlayListAdapter extends BaseAdapter {
        private ArrayList<YueTingPlaylistItem> mList;

        public PlayListAdapter(ArrayList<YueTingPlaylistItem> list) {
            mList = list;
        }

        @Override
        public int getCount() {
            // A null list counts as empty, so the ListView shows no rows instead of failing.
            return mList == null ? 0 : mList.size();
        }

        @Override
        public Object getItem(int position) {
            return mList != null ? mList.get(position) : null;
        }

        @Override
        public long getItemId(int position) {
            return position;
        }

        @Override
        public View getView(int position, View convertView, ViewGroup parent) {
            YueTingPlaylistItem item = mList.get(position);
            ViewHolder holder = null;
            if (convertView == null) {
                convertView = View.inflate(getActivity(), R.layout.channel_item, null);
                holder = new ViewHolder();
                holder.nameText = (TextView) convertView.findViewById(R.id.nameText);
                convertView.setTag(holder);
            } else {
                holder = (ViewHolder) convertView.getTag();
            }
            // The item is reassigned on every bind, because recycled rows would otherwise keep the
            // playlist of an earlier position.
            holder.item = item;
            holder.nameText.setText(item.mListName);
            return convertView;
        }

    }
}
