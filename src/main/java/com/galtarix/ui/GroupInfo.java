/*
 * Ties an object of any type to a group position. GroupView passes it with the dropped ChildInfo
 * to its DropCallback, so the receiver knows which group got the child.
 */
package com.galtarix.ui;

public class GroupInfo {
    private Object mAttachObject;
	private int groupIndex;
    public GroupInfo(Object attachObject, int groupIndex) {
        mAttachObject = attachObject;
		this.groupIndex = groupIndex;
    }
	public void setGroupIndex(int groupIndex) {
		this.groupIndex = groupIndex;
	}
	public int getGroupIndex() {
		return groupIndex;
	}
    public void setAttachObject(Object attachObject) {
        mAttachObject = attachObject;
    }

    public Object getAttachObject() {
        return mAttachObject;
    }
}
