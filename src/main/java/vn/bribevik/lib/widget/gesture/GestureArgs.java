package vn.bribevik.lib.widget.gesture;

/**
 * What a gesture carries from its source to its target; callers subclass it for their data.
 */
public class GestureArgs {
}
