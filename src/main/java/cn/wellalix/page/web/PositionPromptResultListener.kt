/*
 * Handles the user's answer to a geolocation prompt. It passes the answer and the listener's
 * remember flag to the WebView callback, shows a tip on refusal, and saves the decision.
 */
package cn.wellalix.page.web

import cn.wellalix.config.App
import cn.wellalix.config.sql.WeizhiRecoredSql

import m.you.hou.R

class PositionPromptResultListener(private val outer : PositionPromptListener)
    : (Boolean) -> Unit
{
    override fun invoke(can: Boolean) {
        if(!can)
        {
            App.toast(App.getString(R.string.tips_null2positionpw))
            outer.callback?.invoke(outer.origin,can,outer.remember)
        }else
        {
            outer.callback?.invoke(outer.origin,can,outer.remember)
        }

        // Saved for grants and refusals alike, so onGeolocationPermissionsShowPrompt finds it by
        // origin next time and skips the dialog.
        val record = WeizhiRecoredSql(outer.client.mWeb.title ?: outer.origin,outer.origin,can)
        record.save()
    }

}
