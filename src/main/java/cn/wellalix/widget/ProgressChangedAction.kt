/*
 * Called with an activity, it sets the playbackRate of the page's videoPlay element to the play
 * view's stored speed, and does nothing when no speed is set.
 */
package cn.wellalix.widget

import androidx.appcompat.app.AppCompatActivity
import lib.common.util.ui.UiUtils

class ProgressChangedAction(val chromeClient: X5PlayViewChromeClient): ((AppCompatActivity) -> Unit) {
    override fun invoke(it: AppCompatActivity) {
        if (!UiUtils.isEmpty(chromeClient.playView.speed)) {
            chromeClient.playView
                .evaluateJavascript("document.getElementById('videoPlay').playbackRate=" + chromeClient.playView.speed,
                    null)
        }
    }
}
