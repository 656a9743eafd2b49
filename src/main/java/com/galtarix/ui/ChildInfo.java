/*
 * Holds one child entry for drag and drop: an attached object of any type plus its group and child
 * positions. ChildrenView sends it as the drag payload, and GroupView passes it to its drop
 * callback.
 */
package com.galtarix.ui;

public class ChildInfo {
    /**
     * Stored untyped, so callers must cast it back to the type they set.
     */
    private Object mAttachObject;
	private int groupIndex;
	private int childIndex;
    public ChildInfo(Object attachObject, int groupIndex, int childIndex) {
        mAttachObject = attachObject;
		this.groupIndex = groupIndex;
		this.childIndex = childIndex;
    }
	public void setChildIndex(int childIndex) {
		this.childIndex = childIndex;
	}
	public int getChildIndex() {
		return childIndex;
	}
    public void setAttachObject(Object attachObject) {
        mAttachObject = attachObject;
    }

    public Object getAttachObject() {
        return mAttachObject;
    }
	public void setGroupIndex(int groupIndex) {
		this.groupIndex = groupIndex;
	}
	public int getGroupIndex() {
		return groupIndex;
	}
}
