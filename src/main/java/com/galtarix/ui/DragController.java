/*
 * Starts drags and tells listeners when a drag begins and ends. The two constants choose whether
 * the item is moved or copied.
 */
package com.galtarix.ui;

import android.view.View;

public interface DragController {
    public static int DRAG_ACTION_MOVE = 0;
    public static int DRAG_ACTION_COPY = 1;

    void startDrag(View v, DragSource source, Object dragInfo , int dragAction);

    public interface DragListener {
        void onDragStart(View v, DragSource source, Object childInfo,
                int dragAction);
        void onDragEnd();
    }
}
