/*
 * Declares hover callbacks for a gesture over a target; unlike GestureTarget's methods of the same
 * names, each also gets the target view, so one listener can serve several targets.
 */
package vn.bribevik.lib.widget.gesture.listener;

import android.view.View;

import vn.bribevik.lib.widget.gesture.GestureArgs;
import vn.bribevik.lib.widget.gesture.GestureSource;
import vn.bribevik.lib.widget.gesture.GestureTempView;

/**
 * Told when a gesture enters, moves over and leaves a target.
 */
public interface GestureInOutListener {
    void onEnter(GestureSource source, View target, int dropX, int dropY, int offsetX, int offsetY, GestureTempView tempView, GestureArgs args);

    void onOver(GestureSource source, View target, int dropX, int dropY, int offsetX, int offsetY, GestureTempView tempView, GestureArgs args);

    void onExit(GestureSource source, View target, int dropX, int dropY, int offsetX, int offsetY, GestureTempView tempView, GestureArgs args);
}
