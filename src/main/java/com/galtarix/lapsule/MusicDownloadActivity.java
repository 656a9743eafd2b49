/*
 * A two-tab screen for sending music from the phone. One tab picks songs and the other shows
 * transfer details. onCreate builds the views and opens the first tab. Each tab click then calls
 * setTabSelection in a fixed order: clear both indicators, hide every fragment already added, then
 * show or add the chosen fragment in a single transaction. Each fragment is created only the first
 * time its tab is chosen, and from then on it is shown or hidden, never replaced.
 */
package com.galtarix.lapsule;

import android.os.Bundle;
import android.os.Handler;
import android.support.v4.app.FragmentManager;
import android.support.v4.app.FragmentTransaction;
import android.view.View;
import android.widget.TextView;

import com.galtarix.lapsule.data.YueTingItemV2;

import java.util.ArrayList;

public class MusicDownloadActivity extends BaseActivity implements View.OnClickListener{

	private static String TAG = MusicDownloadActivity.class.getName();
	private FragmentManager fm;
	/**
	 * Both fragment fields stay null until their tab is first opened. hideFragments relies on that
	 * null to skip fragments not yet added.
	 */
	DownloadMusicToAudioFragment downloadmusic;
	MusicDownloadingListFragment musicdownload;
	private View choose_music_tab;
	private View transfer_history_tab;
	private TextView choose_music_text;
	private TextView history_text;
	private View choose_music_view;
	private View history_view;
	private View common_title_bar;
	
	private TextView titleText;
	public ArrayList<YueTingItemV2> tranlist = new ArrayList<YueTingItemV2>();
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_transfer_music);
		// fm must be set before setTabSelection runs, because that method opens its transaction
		// from it.
		fm = getSupportFragmentManager();
		// A recreated activity gets both tabs' fragments back from fm, under the tags they were
		// added with, so they are hidden and shown again instead of added twice.
		downloadmusic = (DownloadMusicToAudioFragment) fm.findFragmentByTag("choose");
		musicdownload = (MusicDownloadingListFragment) fm.findFragmentByTag("history");
		
		initUI();
		// The tab views must already be found by initUI, because setTabSelection changes their
		// visibility and colours straight away.
		setTabSelection(10);
	}
	
	public void initUI() {
		choose_music_tab = findViewById(R.id.choose_music_tab);
		choose_music_tab.setOnClickListener(this);
		transfer_history_tab = findViewById(R.id.transfer_history_tab);
		transfer_history_tab.setOnClickListener(this);
		
		// Both tabs inflate the same layout, so each tab_text and tab_view lookup is made inside
		// its own tab view, not across the whole activity.
		choose_music_text = (TextView) choose_music_tab.findViewById(R.id.tab_text);
		choose_music_text.setText(getResources().getString(R.string.choose_music));
		history_text = (TextView) transfer_history_tab.findViewById(R.id.tab_text);
		history_text.setText(getResources().getString(R.string.transfer_detail));
		
		choose_music_view = choose_music_tab.findViewById(R.id.tab_view);
		history_view = transfer_history_tab.findViewById(R.id.tab_view);
		
		common_title_bar = findViewById(R.id.common_title_bar);
		titleText = (TextView) common_title_bar.findViewById(R.id.titleTextView);
		titleText.setText(getResources().getString(R.string.phonetomusic));
	}
	
	@Override
	public void onClick(View v) {
		switch(v.getId()){
		case R.id.choose_music_tab:
			setTabSelection(10);
			break;
		case R.id.transfer_history_tab:
			setTabSelection(11);
			break;
			
		}
	}
	/**
	 * index 10 selects the choose-music tab and 11 the transfer-details tab. Any other value hides
	 * every fragment and shows nothing, because the default branch adds nothing before commit.
	 */
	public void setTabSelection(int index){
		//每选中一个tab就将所有的btn都置为未选中状态
		resetBtn();
		FragmentTransaction transaction = fm.beginTransaction();
		//先隐藏所有fragment，防止有多个fragment显示在界面上的情况      
		hideFragments(transaction);
        switch(index){            
        case 10:                 
        	// Only one indicator and one highlighted label may show at a time. Each case sets both
        	// the chosen tab and the other one.
        	history_view.setVisibility(View.GONE);
        	choose_music_view.setVisibility(View.VISIBLE);
            choose_music_text.setTextColor(getResources().getColor(R.color.prime_color));  
            history_text.setTextColor(getResources().getColor(R.color.black));
            // The first selection adds the fragment to transfer_frame. Later selections only show
            // it again, so its state survives tab switches.
            if(downloadmusic == null){  
            	downloadmusic = new DownloadMusicToAudioFragment();  
                transaction.add(R.id.transfer_frame,downloadmusic,"choose");
            }else{  
                transaction.show(downloadmusic);  
            }  
            break;
        case 11:
        	history_text.setTextColor(getResources().getColor(R.color.prime_color));
        	choose_music_text.setTextColor(getResources().getColor(R.color.black));
        	
        	history_view.setVisibility(View.VISIBLE);
            choose_music_view.setVisibility(View.GONE);
        	
            if(musicdownload == null){  
            	musicdownload = new MusicDownloadingListFragment();  
                transaction.add(R.id.transfer_frame,musicdownload,"history");  
            }else{  
                transaction.show(musicdownload);  
            }  
            break;
        default:        
        	break;
        }        
        // Nothing runs until commit, so the hides and the show or add all take effect together.
        transaction.commit();        
    }
	private void resetBtn() {        
         history_view.setVisibility(View.GONE);            
         choose_music_view.setVisibility(View.GONE);        
    }    
    /**
     * Without these hides, a fragment shown earlier would stay visible under the new one, since
     * both live in transfer_frame.
     */
    private void hideFragments(FragmentTransaction transaction) {        
        if(downloadmusic != null){            
            transaction.hide(downloadmusic);        
        }      
       
        if(musicdownload != null){          
            transaction.hide(musicdownload);         
        }    
    }    

	@Override
	public Handler getHandler() {
		return null;
	}
	
	protected void onDestroy(){
		super.onDestroy();
	}

}
