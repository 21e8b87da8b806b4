/*
 * Connects a ScriptErLpage to its layout: six EditText fields are filled from ids with the
 * scripter_ prefix, and three buttons found only by id are wired to target.onClick without being
 * kept in fields. unbind clears the six fields and the stored target, and a second unbind throws.
 */
package cn.wellalix.page.local;

import android.view.View;
import android.widget.EditText;

import butterknife.Unbinder;
import butterknife.internal.DebouncingOnClickListener;
import butterknife.internal.Utils;

import m.you.hou.R;

public final class ScriptErLpage_ViewBinding implements Unbinder {
  private ScriptErLpage target;

  /**
   * The parameter named view is the root that every id is searched in, not one child view.
   */
  public ScriptErLpage_ViewBinding(final ScriptErLpage target, View view) {
    this.target = target;
    // Each castView requires an EditText, so changing one of these layout entries to another
    // widget type makes construction throw.
    target.mTitle = Utils.castView(Utils.findRequiredView(view, R.id.scripter_title, "field 'mTitle'"), R.id.scripter_title, "field 'mTitle'", EditText.class);
    target.mRunat = Utils.castView(Utils.findRequiredView(view, R.id.scripter_runat, "field 'mRunat'"), R.id.scripter_runat, "field 'mRunat'", EditText.class);
    target.mMatch = Utils.castView(Utils.findRequiredView(view, R.id.scripter_match, "field 'mMatch'"), R.id.scripter_match, "field 'mMatch'", EditText.class);
    target.mRequire = Utils.castView(Utils.findRequiredView(view, R.id.scripter_require, "field 'mRequire'"), R.id.scripter_require, "field 'mRequire'", EditText.class);
    target.mResource = Utils.castView(Utils.findRequiredView(view, R.id.scripter_resource, "field 'mResource'"), R.id.scripter_resource, "field 'mResource'", EditText.class);
    target.mCode = Utils.castView(Utils.findRequiredView(view, R.id.scripter_code, "field 'mCode'"), R.id.scripter_code, "field 'mCode'", EditText.class);
    // Back, save and help all share one handler, which receives the tapped view; none of the three
    // buttons is stored on the target.
    Utils.findRequiredView(view, R.id.buttonBack, "method 'onClick'").setOnClickListener(new DebouncingOnClickListener() {
      @Override
      public void doClick(View v) {
        target.onClick(v);
      }
    });
    Utils.findRequiredView(view, R.id.buttonSave, "method 'onClick'").setOnClickListener(new DebouncingOnClickListener() {
      @Override
      public void doClick(View v) {
        target.onClick(v);
      }
    });
    Utils.findRequiredView(view, R.id.btnHelp, "method 'onClick'").setOnClickListener(new DebouncingOnClickListener() {
      @Override
      public void doClick(View v) {
        target.onClick(v);
      }
    });
  }

  @Override
  public void unbind() {
    ScriptErLpage target = this.target;
    // A second call throws, because the first call already set target to null.
    if (target == null) throw new IllegalStateException("Bindings already cleared.");
    this.target = null;
    target.mTitle = null;
    target.mRunat = null;
    target.mMatch = null;
    target.mRequire = null;
    target.mResource = null;
    target.mCode = null;
  }
}
