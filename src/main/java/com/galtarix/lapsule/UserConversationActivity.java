/*
 * The feedback conversation: the user writes a message and sends it to the feedback service
 * (FEEDBACK_URL, form field "content"); the list shows each message and the service's reply
 * ({"reply": text}). A failed send shows the send-failure text.
 */
package com.galtarix.lapsule;

import android.os.Bundle;
import android.os.Handler;
import android.text.TextUtils;
import android.text.format.DateFormat;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.EditText;
import android.widget.ListView;
import android.widget.TextView;
import android.widget.Toast;

import com.galtarix.lapsule.constants.AppConstants;
import com.galtarix.utils.HttpClient;
import com.galtarix.utils.ThreadPoolWrap;

import org.json.JSONObject;

import java.util.ArrayList;
import java.util.HashMap;

public class UserConversationActivity extends BaseActivity implements View.OnClickListener {

	public static final String FEEDBACK_URL = "http://feedback.vendor.example/api/v1/feedback/";

	/**
	 * Each entry is {text, time added}; the user's messages and the service's replies share the
	 * list in arrival order.
	 */
	private final ArrayList<String[]> mMessages = new ArrayList<String[]>();
	private ConversationAdapter mAdapter;
	private EditText mContentEdit;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.umeng_fb_activity_conversation);
		mContentEdit = (EditText) findViewById(R.id.umeng_fb_send_content);
		findViewById(R.id.umeng_fb_send_btn).setOnClickListener(this);
		mAdapter = new ConversationAdapter();
		((ListView) findViewById(R.id.umeng_fb_reply_list)).setAdapter(mAdapter);
	}

	@Override
	public Handler getHandler() {
		// There is no handler to register with the application, so no relays reach this screen.
		return null;
	}

	@Override
	public void onClick(View v) {
		final String content = mContentEdit.getText().toString().trim();
		// Text is trimmed first, so a blank or whitespace-only message sends nothing.
		if (TextUtils.isEmpty(content)) {
			return;
		}
		mContentEdit.setText("");
		// The user's message is listed at once, before the service answers.
		addMessage(content);
		ThreadPoolWrap.getInstance().executeTask(new Runnable() {
			@Override
			public void run() {
				String reply = null;
				try {
					HashMap<String, String> form = new HashMap<String, String>();
					form.put("content", content);
					// Any failure, whether network, non-JSON text or a missing "reply", leaves
					// reply null.
					reply = new JSONObject(new HttpClient().doPost(FEEDBACK_URL, form, null, null, AppConstants.READ_TIMEOUT, AppConstants.CONNECT_TIMEOUT))
							.getString("reply");
				} catch (Exception e) {
					e.printStackTrace();
				}
				final String answer = reply;
				runOnUiThread(new Runnable() {
					@Override
					public void run() {
						// Null means the send failed; the user's message stays listed even so.
						if (answer == null) {
							Toast.makeText(UserConversationActivity.this, R.string.umeng_fb_send_fail, Toast.LENGTH_SHORT)
									.show();
						} else {
							addMessage(answer);
						}
					}
				});
			}
		});
	}

	private void addMessage(String text) {
		// The stamp is the time the entry was added on this device, not a time from the service.
		mMessages.add(new String[] {text, DateFormat.format("yyyy-MM-dd kk:mm", System.currentTimeMillis()).toString()});
		mAdapter.notifyDataSetChanged();
	}

	private class ConversationAdapter extends BaseAdapter {

		@Override
		public int getCount() {
			return mMessages.size();
		}

		@Override
		public Object getItem(int position) {
			return mMessages.get(position);
		}

		@Override
		public long getItemId(int position) {
			return position;
		}

		@Override
		public View getView(int position, View convertView, ViewGroup parent) {
			if (convertView == null) {
				// Rows are recycled: only a new row is inflated, and both texts are set again for
				// every position.
				convertView = View.inflate(UserConversationActivity.this, R.layout.umeng_fb_reply_item, null);
			}
			((TextView) convertView.findViewById(R.id.umeng_fb_reply_content)).setText(mMessages.get(position)[0]);
			((TextView) convertView.findViewById(R.id.umeng_fb_reply_date)).setText(mMessages.get(position)[1]);
			return convertView;
		}
	}
}
