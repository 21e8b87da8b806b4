package cn.wellalix.widget

import app.common.ui.utils.UiUtils

class ProgressChangedAction(val chromeClient: X5PlayViewChromeClient): ((k.b.k.e) -> Unit) {
    override fun invoke(it: k.b.k.e) {
        // Reapplies the stored playback rate. Nothing is sent while no speed is set.
        if (!UiUtils.isEmpty(chromeClient.playView.speed)) {
            chromeClient.playView
                .evaluateJavascript("document.getElementById('videoPlay').playbackRate=" + chromeClient.playView.speed,
                    null)
        }
    }
}
