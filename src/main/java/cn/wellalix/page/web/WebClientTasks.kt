/*
 * Small callback objects that the web clients hand to dialogs, permission requests and the
 * activity, each holding the request or result it has to finish. Dialog listeners turn the pressed
 * button index into confirm, grant or cancel, and in this file button 0 is the positive answer.
 * Location consent takes two steps: the page's own dialog first, then the system location
 * permission through Pw. Picking files and opening new windows need the activity, so those tasks
 * are functions of BrowserActivity. The platform and X5 variants differ only in the result,
 * callback and transport types they touch.
 */
package cn.wellalix.page.web

import android.Manifest
import android.content.DialogInterface
import android.net.Uri
import android.os.Message
import android.webkit.GeolocationPermissions
import android.webkit.JsPromptResult
import android.webkit.PermissionRequest
import android.webkit.ValueCallback
import androidx.activity.result.ActivityResultLauncher
import androidx.activity.result.contract.ActivityResultContracts
import cn.wellalix.activity.BrowserActivity
import cn.wellalix.utils.Pw

// 网页客户端（MVue*、XKt*）交给对话框、权限和新窗口的回调

/** 权限对话框：按允许（0）时 callback(true) */
class GetPwListener(private val callback: (Boolean) -> Unit) : (Int) -> Unit {
    /**
     * Any other index, such as 1 or 2, gives false.
     */
    override fun invoke(button: Int) = callback(button == 0)
}

/** 位置权限对话框：允许时再申请系统定位权限；结果交给 PositionPromptResultListener 并记住 */
class PositionPromptListener(
    val client: MVueChromeClient,
    val callback: GeolocationPermissions.Callback?,
    val origin: String,
    val remember: Boolean
) : (Int) -> Unit {
    override fun invoke(button: Int) {
        // Both branches end in PositionPromptResultListener; refusing here reports false without
        // asking the system for permission.
        if (button == 0) Pw(PositionPromptResultListener(this), Manifest.permission.ACCESS_FINE_LOCATION)
        else PositionPromptResultListener(this).invoke(false)
    }
}

/** 网页请求的权限都获得后授予，有一项被拒绝（granted 为空）时拒绝 */
class PermissionResultListener(private val request: PermissionRequest, private val granted: ArrayList<String>) : () -> Unit {
    /**
     * granted is kept by reference and read only when this runs, so the list may still be filled
     * after construction.
     */
    override fun invoke() = if (granted.isEmpty()) request.deny() else request.grant(granted.toTypedArray())
}

/** 提示对话框的确定：关闭时 onDismiss 确认 JsResult */
object AlertOkListener : DialogInterface.OnClickListener {
    override fun onClick(dialog: DialogInterface?, which: Int) {}
}

class JsPromptListener(private val result: JsPromptResult) : (String, String) -> Unit {
    /**
     * Confirms the prompt with the first field's text; the second field is ignored.
     */
    override fun invoke(text: String, text2: String) = result.confirm(text)
}

class XKtJsPromptListener(private val result: com.tencent.smtt.export.external.interfaces.JsPromptResult) : (String, String) -> Unit {
    /**
     * Same as JsPromptListener, for the X5 prompt result type.
     */
    override fun invoke(text: String, text2: String) = result.confirm(text)
}

/** 确认对话框：确定（0）confirm，其它 cancel */
class XKtJsConfirmListener(private val result: com.tencent.smtt.export.external.interfaces.JsResult?) : (Int) -> Unit {
    override fun invoke(button: Int) {
        // When result is null, every button does nothing.
        if (button == 0) result?.confirm() else result?.cancel()
    }
}

// 选择文件交给 callback，取消时为 null
private fun chooseFiles(aty: BrowserActivity, callback: ValueCallback<Array<Uri>>?) {
    // launcher is declared before register so that the result callback can unregister the one-shot
    // registration it belongs to.
    var launcher: ActivityResultLauncher<String>? = null
    launcher = aty.activityResultRegistry.register("chooseFiles", ActivityResultContracts.GetMultipleContents()) {
        launcher?.unregister()
        // An empty selection is passed as null rather than as an empty array.
        callback?.onReceiveValue(if (it.isEmpty()) null else it.toTypedArray())
    }
    launcher.launch("*/*")
}

class FileChooserPermissionGranted(private val outer: MVueFileChooserCallback) : (BrowserActivity) -> Unit {
    @Suppress("UNCHECKED_CAST")
    override fun invoke(aty: BrowserActivity) = chooseFiles(aty, outer.filePathCallback as ValueCallback<Array<Uri>>?)
}

class XKtFileChooserCallback(private val callback: com.tencent.smtt.sdk.ValueCallback<Array<Uri>>?) : (BrowserActivity) -> Unit {
    override fun invoke(aty: BrowserActivity) = chooseFiles(aty, callback)
}

/** 网页打开的新窗口：在新窗口新建网页，把它的 WebView 交给 msg */
class CreateWindowTask(val client: MVueChromeClient, private val msg: Message) : (BrowserActivity) -> Unit {
    /**
     * The new page's engine arrives in the callback. It goes into the WebViewTransport, and the
     * message is sent back so the engine loads the window into it. An engine that isn't a platform
     * WebView puts null into the transport.
     */
    override fun invoke(aty: BrowserActivity) = aty.addPage(WebPage.newItem { web ->
        (msg.obj as android.webkit.WebView.WebViewTransport).webView = web as? android.webkit.WebView
        msg.sendToTarget()
    }, true)
}

class OnCreateWindowMessage(private val msg: Message) : (BrowserActivity) -> Unit {
    /**
     * X5 form of the same steps, using the X5 WebViewTransport and WebView types.
     */
    override fun invoke(aty: BrowserActivity) = aty.addPage(WebPage.newItem { web ->
        (msg.obj as com.tencent.smtt.sdk.WebView.WebViewTransport).webView = web as? com.tencent.smtt.sdk.WebView
        msg.sendToTarget()
    }, true)
}

/**
 * Behaves exactly as OnCreateWindowMessage for the same msg.
 */
class OnCreateWindowWithClient(val client: XKtChromeClient, msg: Message) : (BrowserActivity) -> Unit by OnCreateWindowMessage(msg)
