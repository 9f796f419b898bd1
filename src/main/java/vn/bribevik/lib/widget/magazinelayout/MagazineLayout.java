/*
 * Splits a LinearLayout into a requested number of random nested panes that do not overlap. build
 * treats the layout as the first leaf pane. On each pass it picks a random leaf that is not too
 * deep, nests two equal-weight children inside it, and replaces it in the leaf list with them,
 * until the list reaches the requested count. Each pane's depth is kept in its view tag and limits
 * which panes may be split. After build, getFragment returns leaf panes by index for callers to
 * fill.
 */
package vn.bribevik.lib.widget.magazinelayout;

import android.content.Context;
import android.util.AttributeSet;
import android.widget.LinearLayout;

import java.util.ArrayList;
import java.util.Random;

public class MagazineLayout extends LinearLayout {
    /**
     * This holds only leaf panes, the ones with no nested children. It is rebuilt by every call to
     * build.
     */
    private ArrayList<LinearLayout> mFragments = new ArrayList<LinearLayout>();
    private int mFragmentCount = 0;
    private Random rand = new Random();
    /**
     * This is the deepest tag a pane may have and still be split, and build derives it from the
     * count.
     */
    private int mMaxDepth = 0;

    public MagazineLayout(Context context) {
        super(context);
    }

    public MagazineLayout(Context context, AttributeSet attr) {
        super(context, attr);
    }

    public LinearLayout getFragment(int index) {
        // The index must be below the list size, which equals the count passed to build once that
        // count is at least 1.
        return mFragments.get(index);
    }

    public void build(int count) {
        mFragmentCount = count;

        // Example: count 5 gives sqrt 2.236, which rounds to 2, plus 1 is 3. Only panes at depth 3
        // or less are split, and 2^3 = 8 leaves is enough room for 5.
        mMaxDepth = (int) Math.round(Math.pow(mFragmentCount, .5)) + 1;


        // remove all subview
        this.setTag(1);
        this.removeAllViews();
        this.setOrientation(rand.nextDouble() >= .5 ? LinearLayout.HORIZONTAL : LinearLayout.VERTICAL);
        mFragments.clear();
        // The root is the first leaf, and the line above gives it depth tag 1.
        mFragments.add(this);

        // Each pass removes one leaf and adds two, so the list grows by one per pass; a count of 1
        // or less leaves just this layout.
        while (mFragments.size() < mFragmentCount) {


            // get a random one
            LinearLayout fragment = getRandom(mFragments);

            // remove this from list
            mFragments.remove(fragment);

            // layout params
            LayoutParams params = null;
            // The children split the parent's own axis. For a vertical parent, each child gets
            // full width, zero height and weight 1, so the two halves share the height equally.
            if (fragment.getOrientation() == LinearLayout.VERTICAL) {
                params = genVerticalLayoutParams(1);
            } else {
                params = genHorizontalLayoutParams(1);
            }


            // create 2 child fragments
            LinearLayout child1 = genNewLayout(params);
            // Both children are given the same LayoutParams instance.
            LinearLayout child2 = genNewLayout(params);

            // This overrides the random orientation from genNewLayout, so nesting alternates the
            // split direction at each level.
            int orientation = fragment.getOrientation() == LinearLayout.VERTICAL ? LinearLayout.HORIZONTAL
                    : LinearLayout.VERTICAL;
            child1.setOrientation(orientation);
            child2.setOrientation(orientation);
            // The cast depends on every pane's tag being an Integer, which holds because only the
            // root and the new children are tagged.
            int depth = (Integer) fragment.getTag();
            child1.setTag(depth + 1);
            child2.setTag(depth + 1);

            // add child fragment to this
            fragment.addView(child1);
            // The split pane now holds the two halves and is no longer a leaf.
            fragment.addView(child2);

            // add to list
            mFragments.add(child1);
            mFragments.add(child2);

        }

    }

    public LinearLayout getRandom(ArrayList<LinearLayout> list) {
        ArrayList<LinearLayout> result = new ArrayList<LinearLayout>();
        for (LinearLayout item : list) {
            // Panes deeper than mMaxDepth are never split again, which keeps the splits spread
            // out.
            if ((Integer) item.getTag() <= mMaxDepth) {
                result.add(item);
            }
        }
        // nextInt throws if no item qualifies; the bound in build leaves room for at least count
        // leaves.
        return result.get(rand.nextInt(result.size()));
    }

    public LinearLayout.LayoutParams genVerticalLayoutParams(int weight) {
        // A zero height with a weight lets the parent share its vertical space by weight.
        LayoutParams params = new LinearLayout.LayoutParams(
                LinearLayout.LayoutParams.MATCH_PARENT,
                0);
        params.weight = weight;
        return params;
    }

    public LinearLayout.LayoutParams genHorizontalLayoutParams(int weight) {
        LayoutParams params = new LinearLayout.LayoutParams(
                0,
                LinearLayout.LayoutParams.MATCH_PARENT);
        params.weight = weight;

        return params;
    }

    public LinearLayout genNewLayout(LinearLayout.LayoutParams params) {
        LinearLayout layout = new LinearLayout(getContext());
        layout.setLayoutParams(params);
        // build always replaces this random orientation for the children it creates.
        layout.setOrientation(rand.nextFloat() > .5 ? LinearLayout.HORIZONTAL
                : LinearLayout.VERTICAL);
        return layout;
    }
}
