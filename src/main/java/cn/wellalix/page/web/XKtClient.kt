/*
 * Connects the WebView SDK whose types are imported here to the WebKt passed in. Page events and
 * navigations go to WebKt, and subresource requests are served from local assets or stored
 * scripts, blocked through onLoadRes, or left to load normally. Only the "nt", "as" and "js" tags
 * are recognised, so any other tag returns null and the request falls through to onLoadRes.
 */
package cn.wellalix.page.web

import android.graphics.Bitmap
import android.os.Message

import cn.wellalix.config.App
import cn.wellalix.utils.ScriptUtils
import cn.nr19.mbrowser.view.main.pageview.web.WebUtils

import com.tencent.smtt.export.external.interfaces.HttpAuthHandler
import com.tencent.smtt.export.external.interfaces.WebResourceError
import com.tencent.smtt.export.external.interfaces.WebResourceRequest
import com.tencent.smtt.export.external.interfaces.WebResourceResponse
import com.tencent.smtt.sdk.WebView
import com.tencent.smtt.sdk.WebViewClient

import lib.common.util.ui.UiUtils

import java.io.ByteArrayInputStream
import java.io.IOException

class XKtClient(webk: WebKt) : WebViewClient() {

    val mWeb: WebKt = webk

    override fun onPageStarted(view: WebView?, url: String?, favicon: Bitmap?) {
        super.onPageStarted(view, url, favicon)
        // Lets WebKt react to the start of each page load after the base class has run.
        mWeb.onLoadStart()
    }

    override fun onPageFinished(view: WebView?, url: String?) {
        App.runInBackground {
            mWeb.nEventListener?.onFinished(view,url?:"")
        }
    }

    /**
     * A true result from onNewUrl stops the view from loading the URL itself. This string overload
     * has no request to pass.
     */
    override fun shouldOverrideUrlLoading(view: WebView?, url: String?): Boolean {
        return mWeb.onNewUrl(url?:"",null)
    }

    override fun shouldInterceptRequest(view: WebView?, request: WebResourceRequest): WebResourceResponse? {
        val url = request.url.toString()
        var res: WebResourceResponse? = getLocalResFile(url)
        if(res != null)return res

        if(mWeb.onLoadRes(url,request.requestHeaders)){
            // Blocked requests get a response with no type, encoding or data, so nothing is
            // fetched.
            return WebResourceResponse(null,null,null)
        }

        // Null lets the request load as usual.
        return null
    }

    private fun getLocalResFile(url:String):WebResourceResponse?{
        if(UiUtils.isBlank(url)) return null
        val path = WebUtils.getLocalResPath(url)
        if(path != null){
            return when(path.substring(0,2)){
                "nt"->{
                    WebResourceResponse(null,null,null)
                }
                "as"->{
                    // substring(3) drops the two-letter tag and the one character after it.
                    getWebResourceResponse(path.substring(3))
                }
                "js"->{
                    getWebResourceScript(path.substring(3))
                }
                else ->{ null }
            }
        }
        return null
    }

    override fun shouldOverrideUrlLoading(view: WebView?, request: WebResourceRequest): Boolean {
        // This overload passes the whole request so onNewUrl can see more than the URL.
        return mWeb.onNewUrl(request.url.toString(),request)
    }

    private fun getWebResourceResponse(path:String):WebResourceResponse?{
        var resource: WebResourceResponse? = null
        try {
            // Every asset is served as JavaScript, whatever the file, and is opened through mWeb's
            // ctx. An IOException is swallowed and null returned, so the caller moves on to
            // onLoadRes.
            resource = WebResourceResponse("text/javascript", "UTF-8", mWeb.ctx.resources.assets.open(path))
        }catch (e: IOException){

        }
        return resource
    }

    //获取脚本资源
    private fun getWebResourceScript(name:String):WebResourceResponse?{
         // An unknown script name yields an empty response rather than null, which keeps the
         // request from loading normally.
         ScriptUtils.find(name)?.let {
            return WebResourceResponse("text/javascript","UTF-8", ByteArrayInputStream(it.code.toByteArray()))
        }?:return WebResourceResponse(null,null,null)
    }

    override fun onReceivedHttpAuthRequest(view: WebView?, handler: HttpAuthHandler, host: String?, realm: String?) {
        // Auth challenges are always cancelled, so no credentials are sent, and loading stops on
        // the path App.post schedules.
        App.post {
            handler.cancel()
            view?.stopLoading()
        }
    }

    override fun onReceivedError(view: WebView?, request: WebResourceRequest?, e: WebResourceError?) {
        super.onReceivedError(view, request, e)
    }

    override fun onFormResubmission(view: WebView?, dontResend: Message?, resend: Message?) {
        super.onFormResubmission(view, dontResend, resend)
    }

    override fun onReceivedLoginRequest(view: WebView?, realm: String?, account: String?, args: String?) {
        super.onReceivedLoginRequest(view, realm, account, args)
    }
}
