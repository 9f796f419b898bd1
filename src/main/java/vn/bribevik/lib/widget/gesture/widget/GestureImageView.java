package vn.bribevik.lib.widget.gesture.widget;

import android.content.Context;
import android.graphics.Bitmap;
import android.util.AttributeSet;
import android.view.View;
import android.widget.ImageView;

import vn.bribevik.lib.widget.gesture.GestureArgs;
import vn.bribevik.lib.widget.gesture.GestureSource;
import vn.bribevik.lib.widget.gesture.GestureTarget;
import vn.bribevik.lib.widget.gesture.GestureTempView;
import vn.bribevik.lib.widget.gesture.listener.GestureInOutListener;
import vn.bribevik.lib.widget.gesture.listener.GestureListener;

public class GestureImageView extends ImageView implements GestureSource, GestureTarget {
    private GestureListener mGestureListener;
    private GestureInOutListener mGestureInOutListener;

    public GestureImageView(Context context) {
        super(context);
        // With the cache on, getDrawingCache in genGestureShadow can return the image as rendered.
        this.setDrawingCacheEnabled(true);
    }

    public GestureImageView(Context context, AttributeSet attrs) {
        super(context, attrs);
        // Views inflated from XML use this path, so the cache is enabled here as well.
        this.setDrawingCacheEnabled(true);
    }

    public void setGestureListener(GestureListener gestureListener) {
        // This may be null, in which case drops on this view are not reported.
        this.mGestureListener = gestureListener;
    }

    public void setGestureInOutListener(GestureInOutListener listener) {
        // When this is null, the enter, over and exit callbacks are silently skipped.
        this.mGestureInOutListener = listener;
    }

    @Override
    public void onGestureCompleted(GestureTarget target, View targetView, boolean accept) {
    }

    @Override
    public Bitmap genGestureShadow() {
        // The cached bitmap object is returned as is, showing the current rendering of the image.
        return this.getDrawingCache();
    }

    @Override
    public boolean acceptGesture() {
        // isShown requires this view and all its parents to be visible and attached, so an image
        // inside a hidden container refuses the gesture.
        return this.isShown();
    }

    @Override
    public boolean acceptGesture(GestureSource source, int dropX, int dropY, int offsetX, int offsetY, GestureTempView tempView, GestureArgs args) {
        // Position, offsets, temp view and args play no part; this delegates to the visibility
        // check.
        return this.acceptGesture();
    }

    @Override
    public void onExcute(GestureSource source, int dropX, int dropY, int offsetX, int offsetY, GestureTempView tempView, GestureArgs args) {
        // The listener receives the source, drop point, args and this view, but not the offsets or
        // the temp view.
        if (this.mGestureListener != null) {
            this.mGestureListener.onGestureExcute(source, dropX, dropY, args, this);
        }
    }

    @Override
    public void onEnter(GestureSource source, int dropX, int dropY, int offsetX, int offsetY, GestureTempView tempView, GestureArgs args) {
        if (this.mGestureInOutListener != null) {
            // The listener gets this view as the target, together with the untouched gesture data.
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
