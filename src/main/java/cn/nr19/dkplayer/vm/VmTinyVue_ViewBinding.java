package cn.nr19.dkplayer.vm;

import android.view.View;
import android.widget.ImageView;

import butterknife.Unbinder;
import butterknife.internal.DebouncingOnClickListener;
import butterknife.internal.Utils;

import m.you.hou.R;

/**
 * Stores the play button in the target's field and sends the three buttons to target.click(v).
 */
public final class VmTinyVue_ViewBinding implements Unbinder {
    public VmTinyVue_ViewBinding(final VmTinyVue target, View view) {
        View view1 = Utils.findRequiredView(view, R.id.btnPlay, "field 'btnPlay' and method 'click'");
        target.btnPlay = Utils.castView(view1, R.id.btnPlay, "field 'btnPlay'", ImageView.class);
        DebouncingOnClickListener click = new DebouncingOnClickListener() {
            @Override
            public void doClick(View v) {
                target.click(v);
            }
        };
        view1.setOnClickListener(click);
        Utils.findRequiredView(view, R.id.btnfull, "method 'click'").setOnClickListener(click);
        Utils.findRequiredView(view, R.id.btnExit, "method 'click'").setOnClickListener(click);
    }

    @Override
    public void unbind() {
    }
}
