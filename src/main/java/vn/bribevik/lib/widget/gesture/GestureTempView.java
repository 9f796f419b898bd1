/*
 * Provides the image view that holds a gesture source's shadow while the gesture moves.
 */
package vn.bribevik.lib.widget.gesture;

import android.content.Context;
import android.widget.ImageView;

/**
 * The view that shows a source's shadow under the finger while a gesture goes on.
 */
public class GestureTempView extends ImageView {
    public GestureTempView(Context context) {
        super(context);
    }
}
