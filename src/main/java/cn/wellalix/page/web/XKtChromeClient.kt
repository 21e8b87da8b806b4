/*
 * Passes the X5 web view's chrome events for the WebKt held in mWeb on to the app's activity
 * layer. Alert, confirm, before-unload, prompt, window creation, file picking and fullscreen video
 * are handed as tasks to App.withActivity, and each handler returns true so the page waits for the
 * result object. Progress updates drive a once-per-load state-script injection tracked in
 * mWeb.webData and are then forwarded to nEventListener. nCallback keeps the callback from
 * onShowCustomView so that leaving fullscreen can notify the page.
 */
package cn.wellalix.page.web

import android.graphics.Bitmap
import android.graphics.BitmapFactory
import android.net.Uri
import android.os.Message
import android.text.InputType
import android.view.View

import androidx.appcompat.app.AlertDialog

import cn.wellalix.config.App
import cn.wellalix.config.type.State
import cn.wellalix.frame.view.WebwebVideoView
import cn.wellalix.utils.CloseFullScreenTask
import cn.wellalix.utils.InputDialog
import cn.wellalix.utils.InputListener
import cn.wellalix.utils.Manager
import cn.wellalix.utils.SetViewFullscreenTask
import cn.wellalix.utils.TextDialog

import com.tencent.smtt.export.external.interfaces.ConsoleMessage
import com.tencent.smtt.export.external.interfaces.IX5WebChromeClient
import com.tencent.smtt.export.external.interfaces.JsPromptResult
import com.tencent.smtt.export.external.interfaces.JsResult
import com.tencent.smtt.sdk.ValueCallback
import com.tencent.smtt.sdk.WebChromeClient
import com.tencent.smtt.sdk.WebView

import m.you.hou.R

class XKtChromeClient(web: WebKt) : WebChromeClient() {
    /**
     * Set only in onShowCustomView; the fullscreen-exit lambda reads it to call
     * onCustomViewHidden.
     */
    private var nCallback: IX5WebChromeClient.CustomViewCallback? = null
    var mWeb = web

    /**
     * Returning true marks every console message as handled, and nothing is logged.
     */
    override fun onConsoleMessage(consoleMessage: ConsoleMessage?): Boolean {
        return true
    }

    override fun onCreateWindow(
        view: WebView?,
        isDialog: Boolean,
        isUserGesture: Boolean,
        msg: Message
    ): Boolean {
        // A request made by a user gesture goes to OnCreateWindowMessage with only msg; any other
        // request goes to OnCreateWindowWithClient, which also gets this client.
        App.withActivity(
            when (isUserGesture) {
                true -> OnCreateWindowMessage(msg)
                else -> OnCreateWindowWithClient(this, msg)
            }
        )
        return true
    }

    override fun onGeolocationPermissionsHidePrompt() {
        super.onGeolocationPermissionsHidePrompt()
    }

    override fun onHideCustomView() {
        try {
            // An exception while scheduling the close task is printed and not passed back to the
            // web view.
            App.withActivity(CloseFullScreenTask)
        } catch (e: java.lang.Exception) {
            e.printStackTrace()
        }
    }

    override fun onJsAlert(
        view: WebView?,
        url: String?,
        message: String?,
        result: JsResult?
    ): Boolean {
        // 关闭提示（确定或返回）时页面的 alert 才返回
        App.withActivity {
            AlertDialog.Builder(it).setMessage(message ?: "").setPositiveButton(R.string.confirm, null)
                .setOnDismissListener { result?.confirm() }.show()
        }
        return true
    }

    override fun onJsBeforeUnload(
        view: WebView?,
        url: String?,
        message: String?,
        result: JsResult?,
    ): Boolean {
        // Built with the same TextDialog arguments and XKtJsConfirmListener as onJsConfirm.
        App.withActivity(TextDialog(null, message ?: "", App.getString(R.string.confirm), XKtJsConfirmListener(result), App.getString(R.string.cancel)))
        return true
    }

    override fun onJsConfirm(
        view: WebView?,
        url: String?,
        message: String?,
        result: JsResult?
    ): Boolean {
        App.withActivity(
            TextDialog(
                null,
                message ?: "",
                App.getString(R.string.confirm),
                XKtJsConfirmListener(result),
                App.getString(R.string.cancel)
            )
        )
        return true
    }

    override fun onJsPrompt(
        viewJsPrompt: WebView,
        url: String?,
        messageJsPrompt: String,
        defaultValueJsPrompt: String,
        resultJsPrompt: JsPromptResult
    ): Boolean {
        // The prompt is prefilled with defaultValueJsPrompt, and the outcome goes to
        // XKtJsPromptListener wrapped in InputListener for resultJsPrompt.
        App.withActivity(
            InputDialog(
                null,
                messageJsPrompt,
                defaultValueJsPrompt,
                // multi-line text input type
                InputType.TYPE_CLASS_TEXT or InputType.TYPE_TEXT_FLAG_MULTI_LINE or InputType.TYPE_TEXT_FLAG_IME_MULTI_LINE,
                null,
                "",
                null,
                null,
                null,
                null,
                InputListener(
                    XKtJsPromptListener(
                        resultJsPrompt
                    )
                ),
            )
        )
        return true
    }

    override fun onProgressChanged(view: WebView?, newProgress: Int) {
        // Repeated reports of the same value are dropped before any injection or listener call.
        if (mWeb.webData.progress == newProgress) return
        // Inject the state script once per load, after 20% progress
        when {
            // Nothing happens if this load has already injected or progress is below 20. For
            // example, 15 does nothing and 35 injects once.
            mWeb.webData.isPutStateScript || newProgress < 20 -> Unit
            else -> {
                mWeb.webData.isPutStateScript = true
                // In State.ready the load-start handler runs in place of putStateScript.
                when (mWeb.webData.state) {
                    State.ready -> {
                        mWeb.onLoadStart()
                    }
                    else -> {
                        mWeb.putStateScript()
                    }
                }
            }
        }
        // Loading finished: allow the script to be injected again on the next load
        if (newProgress == 100) {
            // The flag is always set by now (e.g. 10 then 100 injects the script and resets it).
            if (mWeb.webData.isPutStateScript) {
                mWeb.webData.isPutStateScript = false
            }
        }
        // The listener is called on the UI thread. progress is stored last, so the duplicate check
        // above compares the next report against this value.
        App.runOnUi {
            mWeb.nEventListener?.apply {
                onProgressChanged(view, newProgress)
            }
        }
        mWeb.webData.progress = newProgress
    }

    override fun onReceivedTitle(nWebView: WebView, title: String?) {
        // A null title or URL is passed on as an empty string.
        App.withActivity {
            mWeb.nEventListener?.apply {
                onReceivedTitle(title ?: "", nWebView.url ?: "")
            }
        }
    }

    override fun onShowFileChooser(
        webView: WebView?,
        filePathCallback: ValueCallback<Array<Uri>>?,
        fileChooserParams: FileChooserParams?
    ): Boolean {
        // The callback goes to XKtFileChooserCallback, and returning true tells the web view this
        // client will answer filePathCallback.
        App.withActivity(XKtFileChooserCallback(filePathCallback))
        return true
    }

    override fun onCloseWindow(view: WebView?) {
    }

    override fun onShowCustomView(pView: View?, pCallback: IX5WebChromeClient.CustomViewCallback?) {
        // A show request while a fullscreen view already exists closes fullscreen instead of
        // replacing the view.
        if (Manager.fullscreenView != null) {
            try {
                App.withActivity(CloseFullScreenTask)
            } catch (e: java.lang.Exception) {
                e.printStackTrace()
            }
        } else {
            this.nCallback = pCallback

            // Wraps the page's view in a WebwebVideoView bound to mWeb. A null pView throws at the
            // !! before any fullscreen change is made.
            val mWebwebVideoView = WebwebVideoView(pView!!.context).apply {
                setVideo(mWeb, pView)
            }

            try {
                App.withActivity(SetViewFullscreenTask({
                    // Leaving fullscreen hands the custom view back to the page
                    if (!it) {
                        nCallback?.apply { onCustomViewHidden() }
                    }
                }, true, mWebwebVideoView))
            } catch (e: java.lang.Exception) {
                // Here a scheduling failure is shown as a toast instead of being printed.
                App.toast(e.toString())
            }
        }
    }

    override fun getDefaultVideoPoster(): Bitmap? {
        return try {
            // If decoding the back icon throws, the base client's poster is used.
            BitmapFactory.decodeResource(mWeb.ctx.resources, R.mipmap.ic_back)
        } catch (e: Exception) {
            super.getDefaultVideoPoster()
        }
    }
}
