/*
 * Callback for the view a drag began from, told the drop outcome.
 */
package com.galtarix.ui;

import android.view.View;

public interface DragSource {
    public void onDropCompleted(View target, boolean success);
}
