/*
 * Hosts one of two fragments in the single fragment_frame container and drives the title bar above
 * it. The "is_search" intent extra decides whether the search fragment or the device list appears
 * first. The refresh button swaps in a fresh search fragment. The add button opens
 * EasyLinkActivity, either directly or through a long-press context menu, passing a "type" extra.
 * Other code reaches the activity through getHandler(), and REFLASH_DEVICE_VIEW and
 * RECEIVE_SONG_INFO make the current device list refresh itself.
 */
package com.galtarix.lapsule;

import android.content.Intent;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.view.ContextMenu;
import android.view.MenuItem;
import android.view.View;
import android.widget.ImageButton;
import android.widget.TextView;

public class DeviceListActivity extends BaseActivity {
    /**
     * Intent extra read in onCreate: true opens the search fragment first, while false or a
     * missing extra opens the device list.
     */
    public static final String KEY_IS_SEARCH="is_search";

    private static final int MENUID_YUEPOD = 0;
    private static final int MENUID_M1 = 1;
    private static final int MENUID_M2 = 2;

    /**
     * Always the device list fragment created most recently; it stays set even after a search
     * fragment replaces it in the frame, and only the handler reads it.
     */
    private DeviceListFragment mDeviceListFragment;
    private SearchFragment mSearchFragment;

    private ImageButton mTitleLeftImageView;
    private ImageButton mTitleRightImageView;
    private TextView mTitleTextView;

    @Override
    protected void onCreate( Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.fragment_activity);

        // Defaults to false, so a plain launch without the extra shows the device list.
        boolean isSearch=getIntent().getBooleanExtra(KEY_IS_SEARCH,false);
        if(isSearch){
            showSearchFragment();
        }else{
        showDeviceListFragment();
        }
        // Must come after setContentView, because it looks up the title bar views in that layout;
        // the fragment transaction above is only queued at this point.
        initUI();
    }
    @Override
    public void onCreateContextMenu( ContextMenu menu,  View v,
                                     ContextMenu.ContextMenuInfo menuInfo) {
        super.onCreateContextMenu(menu, v, menuInfo);
        // The menu ids also become the "type" extra in onContextItemSelected, so yuepod sends 0
        // and M2 sends 2.
        menu.add(0, MENUID_YUEPOD, 0, R.string.add_device_yuepod);
        menu.add(0, MENUID_M2, 0, R.string.add_device_m2);
    }

    @Override
    public boolean onContextItemSelected( MenuItem item) {
        // Each matching case starts EasyLinkActivity with the item's own id as "type"; any other
        // id just falls through to the base class.
        switch(item.getItemId()) {
            case MENUID_YUEPOD:
                Intent intentYuepod = new Intent(this, EasyLinkActivity.class);
                intentYuepod.putExtra(EasyLinkActivity.TYPE_KEY, EasyLinkActivity.TYPE_YUEPOD);
                startActivity(intentYuepod);
                break;
            case MENUID_M1:
                Intent intentM1 = new Intent(this, EasyLinkActivity.class);
                intentM1.putExtra(EasyLinkActivity.TYPE_KEY, EasyLinkActivity.TYPE_M1);
                startActivity(intentM1);
                break;
            case MENUID_M2:
                Intent intentM2 = new Intent(this, EasyLinkActivity.class);
                intentM2.putExtra(EasyLinkActivity.TYPE_KEY, EasyLinkActivity.TYPE_M2);
                startActivity(intentM2);
                break;
        }
        // The base result is returned even after a case has started an activity.
        return super.onContextItemSelected(item);
    }
    public void initUI(){
        findViewById(R.id.fragment_frame).setBackgroundResource(R.color.item_bg);
        mTitleTextView = (TextView) findViewById(R.id.titleTextView);
        mTitleLeftImageView = (ImageButton) findViewById(R.id.leftImageBtn);
        mTitleRightImageView = (ImageButton) findViewById(R.id.rightImageBtn);
        mTitleTextView.setText(R.string.device_list);
        mTitleLeftImageView.setVisibility(View.VISIBLE);
        mTitleLeftImageView.setImageResource(R.drawable.add_btn);
        // A short tap always sends type 2; the long press registered below offers the menu choices
        // instead.
        mTitleLeftImageView.setOnClickListener(new View.OnClickListener() {

            @Override
            public void onClick(View view) {
                Intent intent = new Intent(DeviceListActivity.this, EasyLinkActivity.class);
                intent.putExtra(EasyLinkActivity.TYPE_KEY, EasyLinkActivity.TYPE_M2);
                startActivity(intent);
            }
        });
        // Hooks the add button to onCreateContextMenu, so a long press on it shows the two add
        // entries.
        registerForContextMenu(mTitleLeftImageView);
        mTitleRightImageView.setVisibility(View.VISIBLE);
        mTitleRightImageView.setImageResource(R.drawable.actionbar_refresh);
        mTitleRightImageView.setOnClickListener(new View.OnClickListener() {

            @Override
            public void onClick(View view) {

                // A new search fragment replaces whatever fragment is in the frame on every tap.
                showSearchFragment();

            }
        });
        setTitleText(getResources().getString(R.string.device_list));
    }

    public void setTitleText(String str){
        mTitleTextView.setText(str);
    }
    public void showDeviceListFragment(){

        // A new instance is made on every call, so the field always matches the fragment that was
        // just put in the frame.
        mDeviceListFragment =new DeviceListFragment() ;

        // commitAllowingStateLoss lets the replace go through even after the activity has saved
        // its state, rather than throwing; the change may then be lost on restore.
        getSupportFragmentManager().beginTransaction().replace(R.id.fragment_frame,mDeviceListFragment).commitAllowingStateLoss();
    }
    public void showSearchFragment(){
        mSearchFragment=new SearchFragment();
        getSupportFragmentManager().beginTransaction().replace(R.id.fragment_frame,mSearchFragment).commitAllowingStateLoss();
    }


    /**
     * A Handler built without a Looper binds to the thread that constructs the activity, so
     * handleMessage runs there and may touch views.
     */
    private Handler mHandler =new Handler(){
        @Override
        public void handleMessage(Message msg) {
            super.handleMessage(msg);
            // Both messages do the same thing; nothing happens if no device list has been
            // created yet.
            switch (msg.what){
                case MessageEvents.REFLASH_DEVICE_VIEW:
                    if (mDeviceListFragment != null) {
                        mDeviceListFragment.reflashListView();
                    }
                    break;
                case MessageEvents.RECEIVE_SONG_INFO:
                    if (mDeviceListFragment != null) {
                        mDeviceListFragment.reflashListView();
                    }
                    break;
            }
        }
    };

    @Override
    public Handler getHandler() {
        return mHandler;
    }


}
