/*
 * Connects a VideoPlayerView to its layout: the constructor finds fifteen views in the given
 * source by resource id and writes each into a field of the target, and unbind sets those same
 * fifteen fields back to null. Lookups go through Butter Knife's Utils, so a missing id or a view
 * of the wrong class throws at construction with a message naming the field. No click listeners
 * are set here. The binding keeps the target from construction until unbind, and unbind can
 * succeed once only.
 */
package cn.wellalix.frame.vue.videoplayer;

import android.view.View;
import android.view.ViewGroup;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.RadioGroup;
import android.widget.TextView;

import butterknife.Unbinder;
import butterknife.internal.Utils;

import cn.wellalix.page.videoplayer.list.PlayListView;
import cn.wellalix.widget.listview.ListView;
import cn.nr19.u.view.list.i.YListView;

import m.you.hou.R;

public class VideoPlayerView_ViewBinding implements Unbinder {
  /**
   * Non-null from construction until unbind; unbind treats null here as the sign that it has
   * already run.
   */
  private VideoPlayerView target;

  /**
   * The class passed to castView sets what each field must hold: for example listPlayList must be
   * a PlayListView, while frameInfo accepts any ViewGroup. Fields assigned before a failing lookup
   * stay set if the constructor throws part way.
   */
  public VideoPlayerView_ViewBinding(VideoPlayerView target, View source) {
    this.target = target;
    target.frameDf = Utils.castView(Utils.findRequiredView(source, R.id.frameDfPlayer, "field 'frameDf'"), R.id.frameDfPlayer, "field 'frameDf'", FrameLayout.class);
    target.frameInfo = Utils.castView(Utils.findRequiredView(source, R.id.frameInfo, "field 'frameInfo'"), R.id.frameInfo, "field 'frameInfo'", ViewGroup.class);
    target.ttTitle = Utils.castView(Utils.findRequiredView(source, R.id.ttTitle, "field 'ttTitle'"), R.id.ttTitle, "field 'ttTitle'", TextView.class);
    target.ttName = Utils.castView(Utils.findRequiredView(source, R.id.ttName, "field 'ttName'"), R.id.ttName, "field 'ttName'", TextView.class);
    target.ttInfo = Utils.castView(Utils.findRequiredView(source, R.id.ttInfo, "field 'ttInfo'"), R.id.ttInfo, "field 'ttInfo'", TextView.class);
    target.imgPic = Utils.castView(Utils.findRequiredView(source, R.id.imgPic, "field 'imgPic'"), R.id.imgPic, "field 'imgPic'", ImageView.class);
    target.ttLink = Utils.castView(Utils.findRequiredView(source, R.id.ttLink, "field 'ttLink'"), R.id.ttLink, "field 'ttLink'", TextView.class);
    target.btnSpeed = Utils.castView(Utils.findRequiredView(source, R.id.btnSpeed, "field 'btnSpeed'"), R.id.btnSpeed, "field 'btnSpeed'", TextView.class);
    target.ttBookmark = Utils.castView(Utils.findRequiredView(source, R.id.ttBookmark, "field 'ttBookmark'"), R.id.ttBookmark, "field 'ttBookmark'", TextView.class);
    target.framePlayMode = Utils.castView(Utils.findRequiredView(source, R.id.framePlayMode, "field 'framePlayMode'"), R.id.framePlayMode, "field 'framePlayMode'", RadioGroup.class);
    target.listPlaySource = Utils.castView(Utils.findRequiredView(source, R.id.listPlaySource, "field 'listPlaySource'"), R.id.listPlaySource, "field 'listPlaySource'", ListView.class);
    target.listPlayList = Utils.castView(Utils.findRequiredView(source, R.id.listPlayList, "field 'listPlayList'"), R.id.listPlayList, "field 'listPlayList'", PlayListView.class);
    target.listItemCode = Utils.castView(Utils.findRequiredView(source, R.id.listItemCode, "field 'listItemCode'"), R.id.listItemCode, "field 'listItemCode'", YListView.class);
    // The field name and the layout id differ here: ttItemCode is read from R.id.ttPlayCodeUrl, so
    // renaming either side means changing this line to match.
    target.ttItemCode = Utils.castView(Utils.findRequiredView(source, R.id.ttPlayCodeUrl, "field 'ttItemCode'"), R.id.ttPlayCodeUrl, "field 'ttItemCode'", TextView.class);
    target.frameWebParser = Utils.castView(Utils.findRequiredView(source, R.id.frameWebParser, "field 'frameWebParser'"), R.id.frameWebParser, "field 'frameWebParser'", FrameLayout.class);
  }

  @Override
  public void unbind() {
    VideoPlayerView target = this.target;
    // A second call throws, because the first call already set target to null.
    if (target == null) throw new IllegalStateException("Bindings already cleared.");
    // The reference is dropped before the fields are cleared, so the binding stops holding the
    // target even though the target object itself is still reachable through the local.
    this.target = null;
    target.frameDf = null;
    target.frameInfo = null;
    target.ttTitle = null;
    target.ttName = null;
    target.ttInfo = null;
    target.imgPic = null;
    target.ttLink = null;
    target.btnSpeed = null;
    target.ttBookmark = null;
    target.framePlayMode = null;
    target.listPlaySource = null;
    target.listPlayList = null;
    target.listItemCode = null;
    target.ttItemCode = null;
    target.frameWebParser = null;
  }
}
