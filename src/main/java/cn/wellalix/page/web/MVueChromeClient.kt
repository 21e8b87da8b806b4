/*
 * A WebChromeClient that turns a page's requests into app dialogs and Android permission checks.
 * JS alert, confirm, prompt and beforeunload are answered through dialogs run by App.withActivity.
 * Each of these handlers returns true, so the WebView waits for the dialog to settle the result.
 * Page permission requests pass through the recursive getPw chain one resource at a time before
 * the granted list reaches PermissionResultListener. Geolocation either reuses a stored per-origin
 * decision from LitePal or asks with a dialog. Fullscreen video keeps its CustomViewCallback in
 * nCallback from onShowCustomView until onHideCustomView.
 */
package cn.wellalix.page.web

import android.Manifest
import android.graphics.Bitmap
import android.graphics.BitmapFactory
import android.net.Uri
import android.os.Message
import android.text.InputType
import android.view.View
import android.webkit.ConsoleMessage
import android.webkit.GeolocationPermissions
import android.webkit.JsPromptResult
import android.webkit.JsResult
import android.webkit.PermissionRequest
import android.webkit.ValueCallback
import android.webkit.WebChromeClient
import android.webkit.WebView

import androidx.appcompat.app.AlertDialog

import cn.wellalix.config.App
import cn.wellalix.config.sql.WeizhiRecoredSql
import cn.wellalix.config.type.State
import cn.wellalix.frame.view.WebwebVideoView
import cn.wellalix.utils.CloseFullScreenTask
import cn.wellalix.utils.InputCallback
import cn.wellalix.utils.InputDialogTask
import cn.wellalix.utils.Manager
import cn.wellalix.utils.SetViewFullscreenTask
import cn.wellalix.utils.TextDialogTask
import cn.wellalix.utils.Pw

import m.you.hou.R

import org.litepal.LitePal

class MVueChromeClient(web : WebKt) : WebChromeClient(){

    var mWeb = web
    /**
     * Callback of the current fullscreen custom view, used to tell the WebView the view was hidden
     * when fullscreen ends; null while nothing is shown or after onHideCustomView.
     */
    private var nCallback : CustomViewCallback? = null

    /**
     * Camera and microphone get their own wording, and any other resource string is shown as it
     * is; the user's answer reaches callbak through GetPwListener.
     */
    fun getPw( name:String, pw : String, callbak : ((Boolean) -> Unit)  )
    {
        val str = if(pw == PermissionRequest.RESOURCE_VIDEO_CAPTURE)
        {
            "$name 请求打开摄像头，是否允许？\n （为保护隐私，此操作不被记录，网页如需使用权限时必须再次提示允许或否）\n"
        }
        else if(pw == PermissionRequest.RESOURCE_AUDIO_CAPTURE)
        {
            "$name 请求打开麦克风，是否允许？\n （为保护隐私，此操作不被记录，网页如需使用权限时必须再次提示允许或否）\n"
        }
        else
        {
            "$name 请求使用权限 $pw ，是否允许？\n （为保护隐私，此操作不被记录，网页如需使用权限时必须再次提示允许或否）\n"
        }
        App.withActivity(TextDialogTask(null,str,"允许", GetPwListener(callbak),"拒绝"))
    }



    override fun onJsPrompt(
        view: WebView,
        url: String?,
        message: String,
        defaultValue: String,
        result: JsPromptResult
    ): Boolean {

        App.withActivity(InputDialogTask(null,message,defaultValue,
                InputType.TYPE_CLASS_TEXT or
                        InputType.TYPE_TEXT_FLAG_MULTI_LINE or
                        InputType.TYPE_TEXT_FLAG_IME_MULTI_LINE,null,"",null,null,null,null,
                InputCallback(JsPromptListener(result))))

        // Returning true means the prompt is handled here, so JsPromptListener must settle result,
        // or the page's script stays blocked.
        return true
    }





    override fun onConsoleMessage(consoleMessage: ConsoleMessage?): Boolean {
        // Returning true marks every console message as handled, so none go to the default
        // logging.
        return true
    }

    override fun onCreateWindow(
        webView: WebView,
        isDialog: Boolean,
        isUserGesture: Boolean,
        resultMsg: Message
    ): Boolean {

        App.withActivity(CreateWindowTask(this,resultMsg))

        // Returning true tells the WebView a new window will be created, with resultMsg answered
        // later by CreateWindowTask.
        return true
    }



    override fun getDefaultVideoPoster(): Bitmap? {

        // Any exception while decoding the poster falls back to the platform's default.
        return try{
            BitmapFactory.decodeResource(mWeb.ctx.resources, R.mipmap.ic_while)
        }
        catch (e: Exception) {
            super.getDefaultVideoPoster()
        }
    }




    override fun onGeolocationPermissionsHidePrompt() {
        super.onGeolocationPermissionsHidePrompt()
    }

    override fun onGeolocationPermissionsShowPrompt(
        origin: String?,
        callback: GeolocationPermissions.Callback?)
    {


        // Without an origin or a callback there is nothing to answer, so the prompt is dropped.
        if(origin == null || callback == null)
        {
            return
        }

        // For these search origins the callback is never invoked, so no dialog appears and no
        // answer is given.
        if(origin == "https://m.baidu.com/")
        {
            return
        }

        if(origin.contains("cn.bing.com/search"))
        {
            return
        }

        if(origin.contains("m.so.com"))
        {
            return
        }


        // A stored refusal for this exact origin is answered with retain true, so the WebView
        // keeps refusing without asking again.
        val d = LitePal.where("domain=?",origin).findFirst(WeizhiRecoredSql::class.java)
        if(d != null)
        {
            if(!d.can)
            {
                callback.invoke(origin,false,true)
                return
            }

            val resultCallback = PositionPermissionResultListen@{can:Boolean ->
                if(!can)
                {
                    App.toast(App.getString(R.string.tips_null2positionpw))
                    // Not retained, so the page asks again once the app may use location.
                    callback.invoke(origin,false,false)
                    return@PositionPermissionResultListen
                }
                callback.invoke(origin,can,true)
            }
            // A stored grant still needs the Android fine-location permission; if that is refused,
            // a tip is shown and the page is refused.
            Pw(resultCallback,Manifest.permission.ACCESS_FINE_LOCATION)

            return
        }

        // With no stored record the user is asked, and PositionPromptListener with remember true
        // carries the callback and origin to the answer.
        val str = "${origin}请求获取您的地址位置"
        val l = PositionPromptListener(this,callback,origin,true)

        App.withActivity(TextDialogTask(null,str,"允许",l,"拒绝"))

    }


    /**
     * Asks for one resource at a time, taking them from the front of res, which is consumed.
     * Granted ones are appended to result. A refusal ends the chain with result emptied, so
     * callbak refuses the request. For [VIDEO, AUDIO], two dialogs appear in turn, and refusing
     * the first skips the second.
     */
    fun getPw(name:String,res:ArrayList<String>,result:ArrayList<String>,callbak : (()->Unit))
    {
        if(res.size > 0)
        {
            val waitCan = res[0]
            // The head is removed before the dialog, so the recursive call sees only what remains;
            // the caller's list is changed.
            res.removeAt(0)

            getPw(name,waitCan){
                if(!it)
                {
                    result.clear()
                    callbak()
                    return@getPw
                }
                result.add(waitCan)
                getPw(name,res,result,callbak)
            }

        }else{
            // Also reached at once for an empty list, calling callbak with result left empty.
            callbak()
        }

    }

    override fun onPermissionRequestCanceled(request: PermissionRequest?) {
        super.onPermissionRequestCanceled(request)
    }



    override fun onPermissionRequest(request: PermissionRequest?) {

        if(request == null)
        {
            return
        }

        val res = request.resources
        // A mutable copy is made because getPw consumes it; pws gathers the grants and is the same
        // list PermissionResultListener later sees.
        val am = ArrayList(res.toMutableList())
        val pws = ArrayList<String>()
        val url: String = request.origin.toString()

        getPw(url,am,pws,PermissionResultListener(request,pws))

    }

    override fun onShowCustomView(view: View?, callback: CustomViewCallback?) {

        // A fullscreen view is already showing: close it instead
        if(Manager.fullscreenView != null)
        {
            try {
                App.withActivity(CloseFullScreenTask)
            }catch (e : Exception)
            {
                e.printStackTrace()
            }
            return
        }

        // Stored before going fullscreen, so the exit handler below can report the hide.
        nCallback = callback

        val v = WebwebVideoView(view!!.context)
        v.setVideo(mWeb,view)

        try {
            App.withActivity(
                SetViewFullscreenTask({ isFullScreen: Boolean ->
                    if(!isFullScreen && nCallback != null)
                    {
                        nCallback!!.onCustomViewHidden()
                    }
                },true,v)
            )
        }catch (e : Exception)
        {
            App.toast(e.toString())
        }


    }

    override fun onHideCustomView() {
        try{
            App.withActivity(CloseFullScreenTask)

        }catch (e : Exception)
        {
            e.printStackTrace()
        }


        // Cleared so a later fullscreen-exit callback does not call onCustomViewHidden again.
        nCallback = null
    }


    override fun onJsAlert(view: WebView?, url: String?, message: String?, result: JsResult?): Boolean
    {
        // Alerts whose text contains this marker, in any letter case, are confirmed silently with
        // no dialog.
        if(message != null && message.contains("[object HTMLDivElement]",true))
        {
            result?.confirm()
            return true
        }



        App.withActivity {
            val ad =
                    AlertDialog.Builder(
                        it
                    ).apply {
                       setMessage(message ?: "")
                       setPositiveButton(App.getString(R.string.confirm),AlertOkListener)
                       // Confirming on dismiss, not only on the button, means any way of closing
                       // the dialog frees the waiting script.
                       setOnDismissListener {
                           result?.confirm()
                       }
                    }.create()
            ad.show()
        }

        return true
    }





    override fun onJsTimeout(): Boolean {
        return super.onJsTimeout()
    }


    override fun onJsConfirm(view: WebView?, url: String?, message: String?, result: JsResult?): Boolean {

        App.withActivity(MVueJsConfirmDialog(message,result))

        return true
    }



    override fun onJsBeforeUnload(
        view: WebView?,
        url: String?,
        message: String?,
        result: JsResult?
    ): Boolean {

        // Beforeunload reuses the confirm dialog, so its confirm or cancel decides whether the
        // page is left.
        App.withActivity(MVueJsConfirmDialog(message,result))

        return true
    }

    override fun onProgressChanged(view: WebView?, newProgress: Int) {


        super.onProgressChanged(view, newProgress)



        // When progress repeats, only headColor is read on the UI thread, and listeners are not
        // notified again.
        if(mWeb.webData.progress == newProgress)
        {
            App.runOnUi {
                mWeb.headColor
            }
            return
        }




        // Runs once per load at 20 or more. If state is ready, onLoadStart runs, otherwise the
        // state script is put. For 10, 30, 100 the flag is set at 30 and reset at 100.
        if(mWeb.webData.isPutStateScript == false && newProgress >= 20)
        {
            mWeb.webData.isPutStateScript = true

            if(mWeb.webData.state == State.ready)
            {
                mWeb.onLoadStart()
            }
            else
            {
                mWeb.putStateScript()
            }

        }


        // The flag is always set by now at 100, so a jump from 10 straight to 100 also resets it.
        if(newProgress == 100 && mWeb.webData.isPutStateScript)
        {
            mWeb.webData.isPutStateScript = false

            App.runOnUi {
                mWeb.headColor
            }
        }

        // Listeners are notified on the UI thread, and the progress is then stored for the repeat
        // check above.
        App.runOnUi {
            mWeb.nEventListener?.onProgressChanged(view,newProgress)
        }
        mWeb.webData.progress = newProgress
    }

    override fun onReceivedTitle(view: WebView?, title: String?) {

        App.withActivity {
            // A null title is passed as an empty string, together with the current url.
            mWeb.nEventListener?.onReceivedTitle(title ?: "",mWeb.url)
        }

    }





    override fun onShowFileChooser(
        webView: WebView?,
        filePathCallback: ValueCallback<Array<Uri>>?,
        fileChooserParams: FileChooserParams?
    ): Boolean {


        // Storage permission is asked first, and MVueFileChooserCallback then deals with
        // filePathCallback; returning true promises the WebView that it will be answered.
        Pw(MVueFileChooserCallback(filePathCallback),Manifest.permission.WRITE_EXTERNAL_STORAGE)

        return true

    }

    override fun onRequestFocus(view: WebView?) {
        super.onRequestFocus(view)
    }
}
