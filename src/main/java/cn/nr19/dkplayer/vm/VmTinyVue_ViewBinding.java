/*
 * Connects a VmTinyVue to its layout. The play button is stored in the target's field, and it
 * shares one debouncing listener with two other buttons; that listener forwards to target.click.
 * unbind undoes this exactly once.
 */
package cn.nr19.dkplayer.vm;

import android.view.View;
import android.widget.ImageView;

import java.util.ArrayList;
import java.util.List;

import butterknife.Unbinder;
import butterknife.internal.DebouncingOnClickListener;
import butterknife.internal.Utils;

import m.you.hou.R;

/**
 * Stores the play button in the target's field and sends the three buttons to target.click(v).
 */
public final class VmTinyVue_ViewBinding implements Unbinder {
    private VmTinyVue target;
    // The views given the click listener, so that unbind can take it off again.
    private final List<View> clickViews = new ArrayList<>();

    public VmTinyVue_ViewBinding(final VmTinyVue target, View view) {
        this.target = target;
        // One lookup serves both the field and the click binding, so the play button is found only
        // once.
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
        for (int id : new int[] {R.id.btnfull, R.id.btnExit}) {
            View button = Utils.findRequiredView(view, id, "method 'click'");
            button.setOnClickListener(click);
            clickViews.add(button);
        }
    }

    @Override
    public void unbind() {
        VmTinyVue target = this.target;
        // A repeated call throws, since the first call already set target to null.
        if (target == null) throw new IllegalStateException("Bindings already cleared.");
        this.target = null;
        target.btnPlay = null;
        // Clearing the listeners releases the target captured by the shared listener.
        for (View v : clickViews) v.setOnClickListener(null);
        clickViews.clear();
    }
}
