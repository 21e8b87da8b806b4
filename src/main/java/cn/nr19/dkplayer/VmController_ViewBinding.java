/*
 * Binds a VmController's player control views and click handlers to views found in a given root
 * view, and undoes both on unbind. The constructor looks up each required view by id, casts it to
 * the field's type and stores it on the target. Nine views get a debouncing click listener that
 * forwards to the target's single click(View) method, so that method must tell buttons apart by
 * the view it receives. Those views are kept in clickViews so unbind can detach the listeners.
 * unbind may run only once per binding.
 */
package cn.nr19.dkplayer;

import android.view.View;
import android.widget.ImageView;
import android.widget.ProgressBar;
import android.widget.SeekBar;
import android.widget.TextView;

import java.util.ArrayList;
import java.util.List;

import butterknife.Unbinder;
import butterknife.internal.DebouncingOnClickListener;
import butterknife.internal.Utils;

import m.you.hou.R;

public final class VmController_ViewBinding implements Unbinder {
    /**
     * Non-null only between construction and the first unbind; unbind uses it to detect a second
     * call.
     */
    private VmController target;
    // The views given a click listener, so that unbind can take each listener off again.
    private final List<View> clickViews = new ArrayList<>();

    /**
     * Each findRequiredView call throws if the id is absent from the view tree, and its
     * description string names the field or method in that error, so a layout missing any of these
     * ids fails here rather than later.
     */
    public VmController_ViewBinding(final VmController target, View view) {
        this.target = target;
        target.mLockButton = Utils.castView(Utils.findRequiredView(view, R.id.btnLock, "field 'mLockButton'"), R.id.btnLock, "field 'mLockButton'", ImageView.class);
        target.mLoadingProgress = Utils.castView(Utils.findRequiredView(view, R.id.loading, "field 'mLoadingProgress'"), R.id.loading, "field 'mLoadingProgress'", ProgressBar.class);
        target.mLongSpeed = Utils.castView(Utils.findRequiredView(view, R.id.viewLongSpeed, "field 'mLongSpeed'"), R.id.viewLongSpeed, "field 'mLongSpeed'", TextView.class);
        // Reused for every view that needs a click listener, whether or not it is also stored as a
        // field.
        View view1;
        view1 = Utils.findRequiredView(view, R.id.btnPlay, "field 'btnPlay' and method 'click'");
        clickViews.add(view1);
        target.btnPlay = Utils.castView(view1, R.id.btnPlay, "field 'btnPlay'", ImageView.class);
        view1.setOnClickListener(new DebouncingOnClickListener() {
            @Override
            public void doClick(View v) {
                target.click(v);
            }
        });
        target.seekProgress = Utils.castView(Utils.findRequiredView(view, R.id.seekBar, "field 'seekProgress'"), R.id.seekBar, "field 'seekProgress'", SeekBar.class);
        target.ttCurTime = Utils.castView(Utils.findRequiredView(view, R.id.ttCurTime, "field 'ttCurTime'"), R.id.ttCurTime, "field 'ttCurTime'", TextView.class);
        target.ttTotalTime = Utils.castView(Utils.findRequiredView(view, R.id.ttTotalTime, "field 'ttTotalTime'"), R.id.ttTotalTime, "field 'ttTotalTime'", TextView.class);
        target.mProgress = Utils.castView(Utils.findRequiredView(view, R.id.progress, "field 'mProgress'"), R.id.progress, "field 'mProgress'", ProgressBar.class);
        // The two header frames are stored as plain View, so no cast or type check is done on
        // them.
        target.frameHeadFullDisplay = Utils.findRequiredView(view, R.id.frameHeadFullDisplay, "field 'frameHeadFullDisplay'");
        target.frameHeadDefaultDisplay = Utils.findRequiredView(view, R.id.frameHeadDefaultDisplay, "field 'frameHeadDefaultDisplay'");
        view1 = Utils.findRequiredView(view, R.id.btnExit, "field 'btnExit' and method 'click'");
        clickViews.add(view1);
        // btnExit is stored as a plain View without a cast, unlike btnPlay and btn画面.
        target.btnExit = view1;
        view1.setOnClickListener(new DebouncingOnClickListener() {
            @Override
            public void doClick(View v) {
                target.click(v);
            }
        });
        view1 = Utils.findRequiredView(view, R.id.btn画面, "field 'btn画面' and method 'click'");
        clickViews.add(view1);
        target.btn画面 = Utils.castView(view1, R.id.btn画面, "field 'btn画面'", TextView.class);
        view1.setOnClickListener(new DebouncingOnClickListener() {
            @Override
            public void doClick(View v) {
                target.click(v);
            }
        });
        // From here on, each view is given only a click listener and no field, so clickViews is
        // the only way unbind can reach it.
        view1 = Utils.findRequiredView(view, R.id.btnSpeed, "method 'click'");
        clickViews.add(view1);
        view1.setOnClickListener(new DebouncingOnClickListener() {
            @Override
            public void doClick(View v) {
                target.click(v);
            }
        });
        view1 = Utils.findRequiredView(view, R.id.btnDownload, "method 'click'");
        clickViews.add(view1);
        view1.setOnClickListener(new DebouncingOnClickListener() {
            @Override
            public void doClick(View v) {
                target.click(v);
            }
        });
        view1 = Utils.findRequiredView(view, R.id.btnShare, "method 'click'");
        clickViews.add(view1);
        view1.setOnClickListener(new DebouncingOnClickListener() {
            @Override
            public void doClick(View v) {
                target.click(v);
            }
        });
        view1 = Utils.findRequiredView(view, R.id.btnFullScreen, "method 'click'");
        clickViews.add(view1);
        view1.setOnClickListener(new DebouncingOnClickListener() {
            @Override
            public void doClick(View v) {
                target.click(v);
            }
        });
        view1 = Utils.findRequiredView(view, R.id.btnDirection, "method 'click'");
        clickViews.add(view1);
        view1.setOnClickListener(new DebouncingOnClickListener() {
            @Override
            public void doClick(View v) {
                target.click(v);
            }
        });
    }

    @Override
    public void unbind() {
        // Copied to a local before the field is cleared so the target's fields can still be reset
        // below.
        VmController target = this.target;
        if (target == null) throw new IllegalStateException("Bindings already cleared.");
        // Cleared before the field resets, so any later unbind call hits the check above and
        // throws.
        this.target = null;
        target.mLockButton = null;
        target.mLoadingProgress = null;
        target.mLongSpeed = null;
        target.btnPlay = null;
        target.seekProgress = null;
        target.ttCurTime = null;
        target.ttTotalTime = null;
        target.mProgress = null;
        target.frameHeadFullDisplay = null;
        target.frameHeadDefaultDisplay = null;
        target.btnExit = null;
        target.btn画面 = null;
        // The anonymous listeners capture target, so removing them stops the views from keeping
        // the controller reachable.
        for (View v : clickViews) v.setOnClickListener(null);
        clickViews.clear();
    }
}
