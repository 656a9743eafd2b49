/*
 * A group label that accepts every drop and reports it through an optional DropCallback. The
 * callback gets this view's GroupInfo paired with the dropped ChildInfo, and enter, over and exit
 * do nothing.
 */
package com.galtarix.ui;

import android.content.Context;
import android.widget.TextView;

public class GroupView extends TextView implements DropTarget {
	public interface DropCallback {
		void onDropCallback(GroupInfo groupInfo, ChildInfo childInfo);
	}
    private GroupInfo groupInfo;
	private DropCallback mDropCallback;	
	public GroupView(Context context, String title, DropCallback callback) {
		super(context);
		setTextSize(20);
		setText(title);
		mDropCallback = callback;
	}
	public void setGroupInfo(GroupInfo info) {
		groupInfo = info;
	}
    @Override
    public boolean acceptDrop(DragSource source, int x, int y, int xOffset,
            int yOffset, Object dragInfo) {
        // Always true, so payloads that are not ChildInfo are accepted too.
        return true;
    }

    @Override
    public void onDragEnter(DragSource source, int x, int y, int xOffset,
            int yOffset, Object dragInfo) {
    }

    @Override
    public void onDragOver(DragSource source, int x, int y, int xOffset,
            int yOffset, Object dragInfo) {
    }

    @Override
    public void onDragExit(DragSource source, int x, int y, int xOffset,
            int yOffset, Object dragInfo) {

    }

    @Override
    public void onDrop(DragSource source, int x, int y, int xOffset,
            int yOffset, Object dragInfo) {
		// Throws ClassCastException unless the payload is a ChildInfo, and groupInfo stays null if
		// setGroupInfo was never called.
		ChildInfo childInfo = (ChildInfo)dragInfo;
		// The constructor may be given null, and then a drop does nothing.
		if (mDropCallback != null) {
			mDropCallback.onDropCallback(groupInfo, childInfo);
		}
    }
}
