/*
 * A button that can both start and receive gestures in the gesture framework. Its snapshot for the
 * moving shadow comes from the drawing cache, which both constructors turn on. It accepts a
 * gesture only while it is shown. It forwards the drop to an optional GestureListener, and enter,
 * over and exit events to an optional GestureInOutListener; a listener left null makes that event
 * do nothing.
 */
package vn.bribevik.lib.widget.gesture.widget;

import android.content.Context;
import android.graphics.Bitmap;
import android.util.AttributeSet;
import android.view.View;
import android.widget.Button;

import vn.bribevik.lib.widget.gesture.GestureArgs;
import vn.bribevik.lib.widget.gesture.GestureSource;
import vn.bribevik.lib.widget.gesture.GestureTarget;
import vn.bribevik.lib.widget.gesture.GestureTempView;
import vn.bribevik.lib.widget.gesture.listener.GestureInOutListener;
import vn.bribevik.lib.widget.gesture.listener.GestureListener;

public class GestureButton extends Button implements GestureSource, GestureTarget {

    private GestureListener mGestureListener;
    private GestureInOutListener mGestureInOutListener;

    public GestureButton(Context context) {
        super(context);
        // Turning the cache on here lets genGestureShadow read a rendered bitmap of the button
        // from getDrawingCache.
        this.setDrawingCacheEnabled(true);
    }

    public GestureButton(Context context, AttributeSet attrs) {
        super(context, attrs);
        // This is the constructor used for XML inflation, and it needs the same cache setup.
        this.setDrawingCacheEnabled(true);
    }

    public void setGestureListener(GestureListener gestureListener) {
        // The listener is optional; while it is null, onExcute does nothing.
        this.mGestureListener = gestureListener;
    }

    public void setGestureInOutListener(GestureInOutListener listener) {
        this.mGestureInOutListener = listener;
    }

    @Override
    public void onGestureCompleted(GestureTarget target, View targetView, boolean accept) {

    }

    @Override
    public Bitmap genGestureShadow() {
        // This returns the view's cached bitmap itself, so the shadow shows the button as it is
        // currently drawn.
        return this.getDrawingCache();
    }

    @Override
    public boolean acceptGesture() {
        // isShown is true only when this view and every ancestor are visible and attached to a
        // window, so a hidden button refuses gestures.
        return this.isShown();
    }

    @Override
    public boolean acceptGesture(GestureSource source, int dropX, int dropY, int offsetX, int offsetY, GestureTempView tempView, GestureArgs args) {
        // The drop point, offsets, temp view and args are ignored; only visibility decides.
        return this.acceptGesture();
    }

    @Override
    public void onExcute(GestureSource source, int dropX, int dropY, int offsetX, int offsetY, GestureTempView tempView, GestureArgs args) {
        if (this.mGestureListener != null) {
            // Only the source, drop point, args and this view reach the listener; the offsets and
            // temp view are dropped.
            this.mGestureListener.onGestureExcute(source, dropX, dropY, args, this);
        }
    }

    @Override
    public void onEnter(GestureSource source, int dropX, int dropY, int offsetX, int offsetY, GestureTempView tempView, GestureArgs args) {
        if (this.mGestureInOutListener != null) {
            // This button is passed as the target, and every gesture value is passed on unchanged.
            this.mGestureInOutListener.onEnter(source, this, dropX, dropY, offsetX, offsetY, tempView, args);
        }
    }

    @Override
    public void onOver(GestureSource source, int dropX, int dropY, int offsetX, int offsetY, GestureTempView tempView, GestureArgs args) {
        if (this.mGestureInOutListener != null) {
            this.mGestureInOutListener.onOver(source, this, dropX, dropY, offsetX, offsetY, tempView, args);
        }
    }

    @Override
    public void onExit(GestureSource source, int dropX, int dropY, int offsetX, int offsetY, GestureTempView tempView, GestureArgs args) {
        if (this.mGestureInOutListener != null) {
            this.mGestureInOutListener.onExit(source, this, dropX, dropY, offsetX, offsetY, tempView, args);
        }
    }
}
