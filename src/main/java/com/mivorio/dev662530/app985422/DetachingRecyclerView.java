package com.mivorio.dev662530.app985422;

import android.content.Context;
import android.support.v7.widget.RecyclerView;
import android.util.AttributeSet;

/**
 * Special RecyclerView that clears the adapter when the view is
 * detached from the window.
 *
 */
public class DetachingRecyclerView extends RecyclerView {

    public DetachingRecyclerView(Context context) {
        super(context);
    }

    public DetachingRecyclerView(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    public DetachingRecyclerView(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
    }

    /**
     * The base detach runs first. Passing true to swapAdapter also removes and recycles the
     * current item views, so none stay bound to the old adapter.
     */
    @Override
    protected void onDetachedFromWindow() {
        super.onDetachedFromWindow();

        // Release the adapter, removing its views
        swapAdapter(null, true);
    }

}
