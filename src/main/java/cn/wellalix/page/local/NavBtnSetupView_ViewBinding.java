/*
 * Connects a NavBtnSetupView to its layout and routes its taps: the constructor finds fourteen
 * required views, stores each in a field of the target and gives each a click listener. The nine
 * ImageView fields call target.onClick and the five TextView fields call target.onClick2, each
 * passing the tapped view. The listeners capture the constructor's target parameter, not the
 * binding's field. unbind clears the fourteen fields and the held target, and a second unbind
 * throws.
 */
package cn.wellalix.page.local;

import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;

import butterknife.Unbinder;
import butterknife.internal.DebouncingOnClickListener;
import butterknife.internal.Utils;

import m.you.hou.R;

public final class NavBtnSetupView_ViewBinding implements Unbinder {
  /**
   * Set in the constructor and nulled by unbind, which uses null to detect a repeated call.
   */
  private NavBtnSetupView target;

  /**
   * target is final because each anonymous listener captures it; the listeners call the target
   * directly, not through this.target, so a tap after unbind still reaches the target.
   */
  public NavBtnSetupView_ViewBinding(final NavBtnSetupView target, View source) {
    this.target = target;
    // Reused for every lookup, since the same found view is needed both for the cast into the
    // field and for attaching its listener.
    View view;
    
    // The description names both the field and the handler, so if the u1 id is missing the
    // exception from findRequiredView mentions both.
    view = Utils.findRequiredView(source, R.id.u1, "field 'btU1' and method 'onClick'");
    target.btU1 = Utils.castView(view, R.id.u1, "field 'btU1'", ImageView.class);
    // DebouncingOnClickListener ignores further clicks on any such listener until its reset runs
    // on the main thread, so a fast double tap yields one onClick call.
    view.setOnClickListener(new DebouncingOnClickListener() {
      @Override
      public void doClick(View v) {
        target.onClick(v);
      }
    });
    
    view = Utils.findRequiredView(source, R.id.u2, "field 'btU2' and method 'onClick'");
    target.btU2 = Utils.castView(view, R.id.u2, "field 'btU2'", ImageView.class);
    view.setOnClickListener(new DebouncingOnClickListener() {
      @Override
      public void doClick(View v) {
        target.onClick(v);
      }
    });
    
    view = Utils.findRequiredView(source, R.id.u3, "field 'btU3' and method 'onClick'");
    target.btU3 = Utils.castView(view, R.id.u3, "field 'btU3'", ImageView.class);
    view.setOnClickListener(new DebouncingOnClickListener() {
      @Override
      public void doClick(View v) {
        target.onClick(v);
      }
    });
    
    view = Utils.findRequiredView(source, R.id.u4, "field 'btU4' and method 'onClick'");
    target.btU4 = Utils.castView(view, R.id.u4, "field 'btU4'", ImageView.class);
    view.setOnClickListener(new DebouncingOnClickListener() {
      @Override
      public void doClick(View v) {
        target.onClick(v);
      }
    });
    
    view = Utils.findRequiredView(source, R.id.v1, "field 'btV1' and method 'onClick'");
    target.btV1 = Utils.castView(view, R.id.v1, "field 'btV1'", ImageView.class);
    view.setOnClickListener(new DebouncingOnClickListener() {
      @Override
      public void doClick(View v) {
        target.onClick(v);
      }
    });
    
    view = Utils.findRequiredView(source, R.id.v2, "field 'btV2' and method 'onClick'");
    target.btV2 = Utils.castView(view, R.id.v2, "field 'btV2'", ImageView.class);
    view.setOnClickListener(new DebouncingOnClickListener() {
      @Override
      public void doClick(View v) {
        target.onClick(v);
      }
    });
    
    view = Utils.findRequiredView(source, R.id.v3, "field 'btV3' and method 'onClick'");
    target.btV3 = Utils.castView(view, R.id.v3, "field 'btV3'", ImageView.class);
    view.setOnClickListener(new DebouncingOnClickListener() {
      @Override
      public void doClick(View v) {
        target.onClick(v);
      }
    });
    
    view = Utils.findRequiredView(source, R.id.v4, "field 'btV4' and method 'onClick'");
    target.btV4 = Utils.castView(view, R.id.v4, "field 'btV4'", ImageView.class);
    view.setOnClickListener(new DebouncingOnClickListener() {
      @Override
      public void doClick(View v) {
        target.onClick(v);
      }
    });
    
    view = Utils.findRequiredView(source, R.id.v5, "field 'btV5' and method 'onClick'");
    target.btV5 = Utils.castView(view, R.id.v5, "field 'btV5'", ImageView.class);
    view.setOnClickListener(new DebouncingOnClickListener() {
      @Override
      public void doClick(View v) {
        target.onClick(v);
      }
    });
    
    // From this view on the handler switches to onClick2, so these five TextView fields never
    // reach onClick through this binding.
    view = Utils.findRequiredView(source, R.id.f0, "field 'f0' and method 'onClick2'");
    target.f0 = Utils.castView(view, R.id.f0, "field 'f0'", TextView.class);
    view.setOnClickListener(new DebouncingOnClickListener() {
      @Override
      public void doClick(View v) {
        target.onClick2(v);
      }
    });
    
    view = Utils.findRequiredView(source, R.id.f1, "field 'f1' and method 'onClick2'");
    target.f1 = Utils.castView(view, R.id.f1, "field 'f1'", TextView.class);
    view.setOnClickListener(new DebouncingOnClickListener() {
      @Override
      public void doClick(View v) {
        target.onClick2(v);
      }
    });
    
    view = Utils.findRequiredView(source, R.id.f2, "field 'f2' and method 'onClick2'");
    target.f2 = Utils.castView(view, R.id.f2, "field 'f2'", TextView.class);
    view.setOnClickListener(new DebouncingOnClickListener() {
      @Override
      public void doClick(View v) {
        target.onClick2(v);
      }
    });
    
    view = Utils.findRequiredView(source, R.id.f3, "field 'f3' and method 'onClick2'");
    target.f3 = Utils.castView(view, R.id.f3, "field 'f3'", TextView.class);
    view.setOnClickListener(new DebouncingOnClickListener() {
      @Override
      public void doClick(View v) {
        target.onClick2(v);
      }
    });
    
    view = Utils.findRequiredView(source, R.id.f4, "field 'f4' and method 'onClick2'");
    target.f4 = Utils.castView(view, R.id.f4, "field 'f4'", TextView.class);
    view.setOnClickListener(new DebouncingOnClickListener() {
      @Override
      public void doClick(View v) {
        target.onClick2(v);
      }
    });
  }

  /**
   * Only the fourteen fields and the held target are cleared; the listeners set in the constructor
   * stay attached to their views.
   */
  @Override
  public void unbind() {
    NavBtnSetupView target = this.target;
    // A second call throws, because the first call already set target to null.
    if (target == null) throw new IllegalStateException("Bindings already cleared.");
    this.target = null;
    target.btU1 = null;
    target.btU2 = null;
    target.btU3 = null;
    target.btU4 = null;
    target.btV1 = null;
    target.btV2 = null;
    target.btV3 = null;
    target.btV4 = null;
    target.btV5 = null;
    target.f0 = null;
    target.f1 = null;
    target.f2 = null;
    target.f3 = null;
    target.f4 = null;
  }
}
