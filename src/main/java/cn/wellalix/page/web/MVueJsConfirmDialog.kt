/*
 * Shows a page's JavaScript confirm as a dialog on the given activity. The positive button
 * confirms the JsResult, the negative button cancels it, and closing the dialog without a button
 * also cancels it.
 */
package cn.wellalix.page.web

import android.content.DialogInterface
import android.webkit.JsResult

import cn.wellalix.config.App

import androidx.appcompat.app.AlertDialog
import androidx.appcompat.app.AppCompatActivity

import m.you.hou.R

class MVueJsConfirmDialog(
    private val message: String?,
    private val result: JsResult?
) : (AppCompatActivity) -> Unit {
    override fun invoke(aty: AppCompatActivity) {
        // Set by either button; the dismiss listener also runs after a button click and checks
        // this so the result is not cancelled a second time.
        var flag = false
        AlertDialog.Builder(aty).apply {
            setMessage(message ?: "")
            setPositiveButton(App.getString(R.string.confirm), DialogInterface.OnClickListener { _, _ ->
                result?.confirm()
                flag = true
            })
            setNegativeButton(App.getString(R.string.cancel), DialogInterface.OnClickListener { _, _ ->
                result?.cancel()
                flag = true
            })
            // Dismissed without pressing a button counts as cancel
            setOnDismissListener(DialogInterface.OnDismissListener {
                if (!flag) result?.cancel()
            })
            show()
        }
    }

}
