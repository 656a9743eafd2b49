/*
 * Tracks a drag over a view: enter, over, exit, then drop. Each call gets the source, pointer
 * position, offsets and payload, and acceptDrop decides whether a drop is allowed.
 */
package com.galtarix.ui;

public interface DropTarget {
    boolean acceptDrop(DragSource source, int x, int y, int xOffset,
            int yOffset, Object dragInfo);
    void onDragEnter(DragSource source, int x, int y, int xOffset, int yOffset,
            Object dragInfo);
    void onDragOver(DragSource source, int x, int y, int xOffset, int yOffset,
            Object dragInfo);
    void onDragExit(DragSource source, int x, int y, int xOffset, int yOffset,
            Object dragInfo);
    void onDrop(DragSource source, int x, int y, int xOffset, int yOffset,
            Object dragInfo);
}
