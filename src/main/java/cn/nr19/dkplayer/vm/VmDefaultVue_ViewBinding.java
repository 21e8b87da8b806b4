/*
 * Connects a VmDefaultVue to its inflated layout. The constructor looks up each required view and
 * stores the typed ones in the target's fields. It gives the play button and five other buttons
 * one shared debouncing listener that forwards to target.click, and records every view it touched.
 * unbind reverses all of this once: it clears the fields and listeners and drops the target.
 */
package cn.nr19.dkplayer.vm;

import android.view.View;
import android.widget.ImageView;
import android.widget.SeekBar;
import android.widget.TextView;

import java.util.ArrayList;
import java.util.List;

import butterknife.Unbinder;
import butterknife.internal.DebouncingOnClickListener;
import butterknife.internal.Utils;

import m.you.hou.R;

/**
 * Stores the bar's views in the target's fields and sends the listed buttons to target.click(v).
 */
public final class VmDefaultVue_ViewBinding implements Unbinder {
    private VmDefaultVue target;
    // The views given the click listener, so that unbind can take it off again.
    private final List<View> clickViews = new ArrayList<>();

    public VmDefaultVue_ViewBinding(final VmDefaultVue target, View view) {
        this.target = target;
        // findRequiredView fails at once, naming the field in its message, when the layout lacks
        // the id. castView fails the same way when the view has the wrong type.
        target.seekProgress = Utils.castView(Utils.findRequiredView(view, R.id.seekBar, "field 'seekProgress'"), R.id.seekBar, "field 'seekProgress'", SeekBar.class);
        target.frameHeadFullDisplay = Utils.findRequiredView(view, R.id.frameHeadFullDisplay, "field 'frameHeadFullDisplay'");
        target.frameHeadDefaultDisplay = Utils.findRequiredView(view, R.id.frameHeadDefaultDisplay, "field 'frameHeadDefaultDisplay'");
        target.ttCurTime = Utils.castView(Utils.findRequiredView(view, R.id.ttCurTime, "field 'ttCurTime'"), R.id.ttCurTime, "field 'ttCurTime'", TextView.class);
        target.ttTotalTime = Utils.castView(Utils.findRequiredView(view, R.id.ttTotalTime, "field 'ttTotalTime'"), R.id.ttTotalTime, "field 'ttTotalTime'", TextView.class);
        View view1 = Utils.findRequiredView(view, R.id.btnPlay, "field 'btnPlay' and method 'click'");
        target.btnPlay = Utils.castView(view1, R.id.btnPlay, "field 'btnPlay'", ImageView.class);
        DebouncingOnClickListener click = new DebouncingOnClickListener() {
            @Override
            public void doClick(View v) {
                target.click(v);
            }
        };
        view1.setOnClickListener(click);
        clickViews.add(view1);
        // These buttons only get the click handler. No field keeps them, so clickViews is the only
        // way unbind can reach them.
        int[] buttons = {R.id.btnChangePlayer, R.id.playList, R.id.fullScreen, R.id.btnNext, R.id.btnPre};
        for (int id : buttons) {
            View button = Utils.findRequiredView(view, id, "method 'click'");
            button.setOnClickListener(click);
            clickViews.add(button);
        }
    }

    @Override
    public void unbind() {
        VmDefaultVue target = this.target;
        // A second unbind is an error, because the first call has already nulled target.
        if (target == null) throw new IllegalStateException("Bindings already cleared.");
        this.target = null;
        target.seekProgress = null;
        target.frameHeadFullDisplay = null;
        target.frameHeadDefaultDisplay = null;
        target.ttCurTime = null;
        target.ttTotalTime = null;
        target.btnPlay = null;
        // Removing the listeners stops these views from holding the target through the anonymous
        // listener after unbinding.
        for (View v : clickViews) v.setOnClickListener(null);
        clickViews.clear();
    }
}
