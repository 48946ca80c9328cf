package com.mivorio.dev662530.app985422;

import android.content.Context;
import android.support.v4.view.ViewPager;
import android.util.AttributeSet;

/**
 * The content screens' pager of photo pages.
 */
public class PhotoViewPager extends ViewPager {

    /**
     * A page selection the screen still has to make; selecting a page clears it.
     */
    Integer pendingSelection;

    public PhotoViewPager(Context context) {
        super(context);
    }

    public PhotoViewPager(Context context, AttributeSet attrs) {
        super(context, attrs);
    }
}
