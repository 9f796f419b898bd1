package vn.bribevik.lib.widget.gesture;

import android.graphics.Bitmap;
import android.view.View;

/**
 * A view that a gesture can start from.
 */
public interface GestureSource {
    /**
     * Called when the gesture has ended on a target, or on none.
     */
    void onGestureCompleted(GestureTarget target, View targetView, boolean accept);

    /**
     * The picture that follows the finger while the gesture goes on.
     */
    Bitmap genGestureShadow();
}
