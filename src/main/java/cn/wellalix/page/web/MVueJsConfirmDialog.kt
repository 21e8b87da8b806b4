package cn.wellalix.page.web

import android.content.DialogInterface
import android.webkit.JsResult

import cn.wellalix.config.App

import k.b.k.d
import k.b.k.e

import m.you.hou.R

/**
 * Shows a confirm/cancel dialog that settles the JsResult at most once.
 */
class MVueJsConfirmDialog(
    private val message: String?,
    private val result: JsResult?
) : (e) -> Unit {
    override fun invoke(aty: e) {
        // Set by either button, so the dismiss listener does not cancel an already settled result.
        var flag = false
        d.a(aty).apply {
            a.f = message ?: ""
            a.g = App.f(R.string.confirm)
            a.h = DialogInterface.OnClickListener { _, _ ->
                result?.confirm()
                flag = true
            }
            a.i = App.f(R.string.cancel)
            a.j = DialogInterface.OnClickListener { _, _ ->
                result?.cancel()
                flag = true
            }
            // Dismissed without pressing a button counts as cancel
            a.n = DialogInterface.OnDismissListener {
                if (!flag) result?.cancel()
            }
            e()
        }
    }

}
