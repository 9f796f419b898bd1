/*
 * Declares what a view must do to receive gestures: whether it accepts one, what runs when one is
 * dropped, and callbacks for entering, moving over and leaving it, each given the source,
 * positions, shadow view and gesture arguments.
 */
package vn.bribevik.lib.widget.gesture;

/**
 * A view that a gesture can end on. Positions are the drop point and the finger's offset in the
 * source.
 */
public interface GestureTarget {
    boolean acceptGesture();

    boolean acceptGesture(GestureSource source, int dropX, int dropY, int offsetX, int offsetY, GestureTempView tempView, GestureArgs args);

    void onExcute(GestureSource source, int dropX, int dropY, int offsetX, int offsetY, GestureTempView tempView, GestureArgs args);

    void onEnter(GestureSource source, int dropX, int dropY, int offsetX, int offsetY, GestureTempView tempView, GestureArgs args);

    void onOver(GestureSource source, int dropX, int dropY, int offsetX, int offsetY, GestureTempView tempView, GestureArgs args);

    void onExit(GestureSource source, int dropX, int dropY, int offsetX, int offsetY, GestureTempView tempView, GestureArgs args);
}
