/*
 * Declares the single callback for a finished gesture, with drop point, arguments and the target
 * view.
 */
package vn.bribevik.lib.widget.gesture.listener;

import android.view.View;

import vn.bribevik.lib.widget.gesture.GestureArgs;
import vn.bribevik.lib.widget.gesture.GestureSource;

/**
 * Told when a gesture is dropped on a target; target is the widget that took it.
 */
public interface GestureListener {
    void onGestureExcute(GestureSource source, int dropX, int dropY, GestureArgs args, View target);
}
