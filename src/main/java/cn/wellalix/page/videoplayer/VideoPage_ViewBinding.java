/*
 * Connects a VideoPage to its layout, storing fifteen views in target fields and wiring seven
 * views to target.onClick. Every view given a listener is also recorded in clickViews, and unbind
 * takes each of those listeners off and empties the list, besides clearing the fields and the held
 * target. The ids largely match VideoPlayerView_ViewBinding, but here ttInfo, btnSpeed,
 * ttBookmark, ttItemCode and btn后台 are clickable and imgPic is only checked.
 */
package cn.wellalix.page.videoplayer;

import android.view.View;
import android.view.ViewGroup;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.RadioGroup;
import android.widget.TextView;

import java.util.ArrayList;
import java.util.List;

import butterknife.Unbinder;
import butterknife.internal.DebouncingOnClickListener;
import butterknife.internal.Utils;

import cn.wellalix.page.videoplayer.list.PlayListView;
import cn.wellalix.widget.listview.ListView;
import cn.nr19.u.view.list.i.YListView;

import m.you.hou.R;

public final class VideoPage_ViewBinding implements Unbinder {
  private VideoPage target;
  // The views given a click listener, so that unbind can take each listener off again.
  private final List<View> clickViews = new ArrayList<>();

  /**
   * Each lookup throws if its id is missing or the view has the wrong class; fields and clickViews
   * entries added before such a throw stay as they were.
   */
  public VideoPage_ViewBinding(final VideoPage target, View view) {
    this.target = target;
    target.frameDf = Utils.castView(Utils.findRequiredView(view, R.id.frameDfPlayer, "field 'frameDf'"), R.id.frameDfPlayer, "field 'frameDf'", FrameLayout.class);
    target.frameInfo = Utils.castView(Utils.findRequiredView(view, R.id.frameInfo, "field 'frameInfo'"), R.id.frameInfo, "field 'frameInfo'", ViewGroup.class);
    target.ttTitle = Utils.castView(Utils.findRequiredView(view, R.id.ttTitle, "field 'ttTitle'"), R.id.ttTitle, "field 'ttTitle'", TextView.class);
    target.ttName = Utils.castView(Utils.findRequiredView(view, R.id.ttName, "field 'ttName'"), R.id.ttName, "field 'ttName'", TextView.class);
    // The found view is kept in a local because it is needed three times: for the cast, for
    // clickViews and for the listener. Adding it to clickViews before the listener is set means
    // unbind reaches every view that got one.
    View view2 = Utils.findRequiredView(view, R.id.ttInfo, "field 'ttInfo' and method 'onClick'");
    target.ttInfo = Utils.castView(view2, R.id.ttInfo, "field 'ttInfo'", TextView.class);
    clickViews.add(view2);
    view2.setOnClickListener(new DebouncingOnClickListener() {
      @Override
      public void doClick(View v) {
        target.onClick(v);
      }
    });
    // The image view is only looked up and checked, not stored on the target
    ImageView imgPic = Utils.castView(Utils.findRequiredView(view, R.id.imgPic, "field 'imgPic'"), R.id.imgPic, "field 'imgPic'", ImageView.class);
    target.ttLink = Utils.castView(Utils.findRequiredView(view, R.id.ttLink, "field 'ttLink'"), R.id.ttLink, "field 'ttLink'", TextView.class);
    View view3 = Utils.findRequiredView(view, R.id.btnSpeed, "field 'btnSpeed' and method 'onClick'");
    target.btnSpeed = Utils.castView(view3, R.id.btnSpeed, "field 'btnSpeed'", TextView.class);
    clickViews.add(view3);
    view3.setOnClickListener(new DebouncingOnClickListener() {
      @Override
      public void doClick(View v) {
        target.onClick(v);
      }
    });
    View view4 = Utils.findRequiredView(view, R.id.ttBookmark, "field 'ttBookmark' and method 'onClick'");
    target.ttBookmark = Utils.castView(view4, R.id.ttBookmark, "field 'ttBookmark'", TextView.class);
    clickViews.add(view4);
    view4.setOnClickListener(new DebouncingOnClickListener() {
      @Override
      public void doClick(View v) {
        target.onClick(v);
      }
    });
    target.framePlayMode = Utils.castView(Utils.findRequiredView(view, R.id.framePlayMode, "field 'framePlayMode'"), R.id.framePlayMode, "field 'framePlayMode'", RadioGroup.class);
    target.listPlaySource = Utils.castView(Utils.findRequiredView(view, R.id.listPlaySource, "field 'listPlaySource'"), R.id.listPlaySource, "field 'listPlaySource'", ListView.class);
    target.listPlayList = Utils.castView(Utils.findRequiredView(view, R.id.listPlayList, "field 'listPlayList'"), R.id.listPlayList, "field 'listPlayList'", PlayListView.class);
    target.listItemCode = Utils.castView(Utils.findRequiredView(view, R.id.listItemCode, "field 'listItemCode'"), R.id.listItemCode, "field 'listItemCode'", YListView.class);
    // The field ttItemCode is read from R.id.ttPlayCodeUrl; a rename on either side means changing
    // this line to match.
    View view5 = Utils.findRequiredView(view, R.id.ttPlayCodeUrl, "field 'ttItemCode' and method 'onClick'");
    target.ttItemCode = Utils.castView(view5, R.id.ttPlayCodeUrl, "field 'ttItemCode'", TextView.class);
    clickViews.add(view5);
    view5.setOnClickListener(new DebouncingOnClickListener() {
      @Override
      public void doClick(View v) {
        target.onClick(v);
      }
    });
    target.frameWebParser = Utils.castView(Utils.findRequiredView(view, R.id.frameWebParser, "field 'frameWebParser'"), R.id.frameWebParser, "field 'frameWebParser'", FrameLayout.class);
    // btn后台 is both stored and clickable, so unbind clears its field and, through clickViews, its
    // listener.
    View view6 = Utils.findRequiredView(view, R.id.btn后台, "field 'btn后台' and method 'onClick'");
    target.btn后台 = Utils.castView(view6, R.id.btn后台, "field 'btn后台'", TextView.class);
    clickViews.add(view6);
    view6.setOnClickListener(new DebouncingOnClickListener() {
      @Override
      public void doClick(View v) {
        target.onClick(v);
      }
    });
    // btnBack and imgPlayCodeIcon are found only for their listeners and kept in no target field,
    // so clickViews is the binding's only reference to them.
    View view7 = Utils.findRequiredView(view, R.id.btnBack, "method 'onClick'");
    clickViews.add(view7);
    view7.setOnClickListener(new DebouncingOnClickListener() {
      @Override
      public void doClick(View v) {
        target.onClick(v);
      }
    });
    View view8 = Utils.findRequiredView(view, R.id.imgPlayCodeIcon, "method 'onClick'");
    clickViews.add(view8);
    view8.setOnClickListener(new DebouncingOnClickListener() {
      @Override
      public void doClick(View v) {
        target.onClick(v);
      }
    });
  }

  @Override
  public void unbind() {
    VideoPage target = this.target;
    // A second call throws, because the first call already set target to null.
    if (target == null) throw new IllegalStateException("Bindings already cleared.");
    // The reference is dropped first, so the binding stops holding the target while the local
    // still lets the fields be cleared.
    this.target = null;
    target.frameDf = null;
    target.frameInfo = null;
    target.ttTitle = null;
    target.ttName = null;
    target.ttInfo = null;
    target.ttLink = null;
    target.btnSpeed = null;
    target.ttBookmark = null;
    target.framePlayMode = null;
    target.listPlaySource = null;
    target.listPlayList = null;
    target.listItemCode = null;
    target.ttItemCode = null;
    target.frameWebParser = null;
    target.btn后台 = null;
    // Setting null removes from each view the listener that captured the target; clear then
    // empties the list so the binding no longer refers to those views.
    for (View v : clickViews) v.setOnClickListener(null);
    clickViews.clear();
  }
}
