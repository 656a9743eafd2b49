/*
 * A text label that starts a move drag of its ChildInfo when long-pressed, once a DragController
 * is supplied. It ignores the drop result reported back to it.
 */
package com.galtarix.ui;

import android.content.Context;
import android.view.View;
import android.widget.TextView;

public class ChildrenView extends TextView implements DragSource, View.OnLongClickListener {
    private DragController mDragger;
	private ChildInfo mChildInfo;
	public ChildrenView(Context context, String title) {
		super(context);
		setTextSize(20);
		setText(title);
	}
	public void setChildInfo(ChildInfo info) {
		mChildInfo = info;
	}
    public void setDragger(DragController dragger) {
        mDragger = dragger;
        // Long-press handling is only wired up here, so onLongClick never fires until this is
        // called.
        setOnLongClickListener(this);
    }

    @Override
    public void onDropCompleted(View target, boolean success) {

    }

    @Override
    public boolean onLongClick(View v) {
        mDragger.startDrag(v, this, mChildInfo, DragController.DRAG_ACTION_MOVE);
        return true;
    }
	
}
