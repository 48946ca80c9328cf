package com.mivorio.dev662530.app985422;

import android.content.Context;
import android.content.Intent;
import android.os.Build;
import android.os.Bundle;
import android.support.v7.app.ActionBar;
import android.support.v7.app.AppCompatActivity;
import android.view.MenuItem;

/**
 * Base of the gallery screens. It gives a detail screen its style, sets the screen's layout,
 * and takes the action bar's up button to the parent screen.
 */
public abstract class MivorioActivity extends AppCompatActivity {

    /**
     * Tells whether a screen can reach its parent. "material" is the navigation of the action
     * bar's up button (Lollipop on); the parent must be a screen of this app.
     */
    public static class ParentChecker {

        public boolean isReachable(Context context, String navigation) {
            return "material".equals(navigation)
                    && Build.VERSION.SDK_INT >= Build.VERSION_CODES.LOLLIPOP
                    && context instanceof MivorioActivity
                    && ((MivorioActivity) context).parentIntent()
                            .resolveActivity(context.getPackageManager()) != null;
        }
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        // The style goes on the theme before the window is made from it.
        if (isDetailActivity()) {
            getTheme().applyStyle(getDetailOverridesResId(), true);
        }
        super.onCreate(savedInstanceState);

        setContentView();

        ActionBar actionBar = getSupportActionBar();
        if (actionBar != null && isParentReachable()) {
            actionBar.setDisplayHomeAsUpEnabled(true);
        }
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        if (item.getItemId() == android.R.id.home && isParentReachable()) {
            startActivity(parentIntent());
            finish();
            return true;
        }
        return super.onOptionsItemSelected(item);
    }

    /**
     * The parent screen, the first class that getParentClassNamesArray() names, brought back
     * with the screens above it cleared.
     */
    Intent parentIntent() {
        return new Intent().setClassName(this, getParentClassNamesArray()[0])
                .addFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
    }

    protected void setToolbarTitle(int titleResId) {
        setTitle(titleResId);
    }

    /**
     * The style a detail screen lays over its theme. Screens may swap it for another.
     */
    protected int getDetailOverridesResId() {
        return R.style.DetailOverrides_UnpinnedNoImage;
    }

    /**
     * Called by the ad service when an ad it held back may be loaded now; screens load their
     * ad here.
     */
    public void onDelayedAdLoad() {
    }

    public abstract String[] getParentClassNamesArray();

    protected abstract boolean isDetailActivity();

    protected abstract boolean isToolbarEnabled();

    protected abstract boolean isParentReachable();

    protected abstract boolean getHandleCustomWindowColor();

    protected abstract String getActivityTitleForAnalytics();

    protected abstract String getActivityTypeForAnalytics();

    /**
     * Sets the screen's layout.
     */
    protected abstract void setContentView();
}
