/*
 * Routes an Android WebView's callbacks to the WebKt passed in. Page start and finish go to its
 * hooks, and navigations are decided by onNewUrl. Each subresource request is first matched
 * against local assets and stored scripts, then offered to onLoadRes for blocking, and only then
 * left to the default loader. A two-letter tag at the start of the path from
 * WebUtils.getLocalResPath picks how the local resource is served.
 */
package cn.wellalix.page.web

import android.annotation.SuppressLint
import android.graphics.Bitmap
import android.net.http.SslError
import android.os.Message
import android.webkit.ClientCertRequest
import android.webkit.HttpAuthHandler
import android.webkit.SslErrorHandler
import android.webkit.WebResourceError
import android.webkit.WebResourceRequest
import android.webkit.WebResourceResponse
import android.webkit.WebView
import android.webkit.WebViewClient

import cn.wellalix.config.App
import cn.wellalix.utils.ScriptUtils
import cn.nr19.mbrowser.view.main.pageview.web.WebUtils

import lib.common.util.ui.UiUtils

import java.io.ByteArrayInputStream

class MVueClient(webk: WebKt) : WebViewClient() {

    val mWeb: WebKt = webk

    override fun onLoadResource(view: WebView?, url: String?) {}

    override fun onPageCommitVisible(view: WebView, url: String) {
        super.onPageCommitVisible(view, url)
    }

    override fun onPageStarted(view: WebView?, url: String?, favicon: Bitmap?) {
        super.onPageStarted(view, url, favicon)

        mWeb.onLoadStart()

    }

    override fun onPageFinished(view: WebView?, url: String?) {
        // The finished event is handed to App.runInBackground rather than called directly, and a
        // null url is passed on as an empty string.
        App.runInBackground {
            mWeb.nEventListener?.onFinished(view,url?:"")
        }
    }

    override fun shouldOverrideUrlLoading(view: WebView?, url: String?): Boolean {
        // When onNewUrl returns true, the WebView does not load the URL itself. This string
        // overload has no request to pass.
        return mWeb.onNewUrl(url?:"",null)
    }

    override fun shouldInterceptRequest(view: WebView?, request: WebResourceRequest): WebResourceResponse? {


        val url = request.url.toString()

        // Local resources win over blocking: a matched asset or script is returned before
        // onLoadRes is asked.
        var res:WebResourceResponse? = getLocalResFile(url)
        if(res != null)return res

         // A true result from onLoadRes answers with a response that has no type, encoding or
         // data, so nothing is fetched.
         if(mWeb.onLoadRes(url,request.requestHeaders)){
             return WebResourceResponse(null,null,null)
         }

        return super.shouldInterceptRequest(view, request)
    }



    private fun getLocalResFile(url:String):WebResourceResponse?{
        if(UiUtils.isBlank(url)) return null
        val path = WebUtils.getLocalResPath(url)
        if(path != null){
            // "nt" gives an empty response, "ax" and "as" serve an asset as CSS or JavaScript, and
            // "js" serves a stored script. substring(3) drops the tag and the character after it,
            // so a path of "as", one character, then "a.js" opens asset "a.js". An unknown tag
            // returns null.
            return when(path.substring(0,2)){
                "nt"->{
                    WebResourceResponse(null,null,null)
               }
                "ax"->{
                    getWebResourceResponse(path.substring(3),"text/css")
                }
                "as"->{
                    getWebResourceResponse(path.substring(3),"text/javascript")
                }
                "js"->{
                    getWebResourceScript(path.substring(3))
                }
                else ->{ null }
            }
        }
        return null
    }


    @SuppressLint("RequiresFeature")
    override fun shouldOverrideUrlLoading(view: WebView?, request: WebResourceRequest): Boolean {
        return mWeb.onNewUrl(request.url.toString(),request)
    }

    private fun getWebResourceResponse(path:String,mime:String):WebResourceResponse?{
        var resource: WebResourceResponse? = null
        try {
            // If the asset cannot be opened, the exception is printed and null returned, so
            // shouldInterceptRequest moves on to onLoadRes.
            resource = WebResourceResponse(mime, "UTF-8", App.ctx.resources.assets.open(path))
        }catch (e:Exception){
            e.printStackTrace()
        }
        return resource
    }

    //获取脚本资源
    private fun getWebResourceScript(name:String):WebResourceResponse?{
        // A found script's code is served as UTF-8 JavaScript. An unknown name still gets an empty
        // response, not null, so the request is never passed on.
        ScriptUtils.find(name)?.let {
            return WebResourceResponse("text/javascript",
                "UTF-8",
                ByteArrayInputStream(it.code.toByteArray())
            )
        }?:return WebResourceResponse(null,null,null)
    }

    override fun onReceivedHttpAuthRequest(view: WebView?, handler: HttpAuthHandler, host: String?, realm: String?) {
        // Every HTTP auth challenge is refused through App.post: the handler is cancelled so no
        // credentials are sent, and the view stops loading.
        App.post {
            handler.cancel()
            view?.stopLoading()
        }
    }

      override fun onReceivedSslError(view: WebView?, handler: SslErrorHandler, error: SslError?) {
          if(!this.enableSSLSafeCheup)
              handler.proceed()
          else
              handler.cancel()
    }

    override fun onReceivedError(view: WebView?, request: WebResourceRequest?, error: WebResourceError?) {
        super.onReceivedError(view, request, error)

    }

    override fun onFormResubmission(view: WebView?, dontResend: Message?, resend: Message?) {
        super.onFormResubmission(view, dontResend, resend)
    }

    override fun onReceivedHttpError(view: WebView?, request: WebResourceRequest?, errorResponse: WebResourceResponse?) {
        super.onReceivedHttpError(view, request, errorResponse)
    }

    /**
     * 是否启用SSL敏感信息。默认启用检查。
     */
    var enableSSLSafeCheup = true

    override fun onReceivedLoginRequest(view: WebView?, realm: String?, account: String?, args: String?) {
        App.log("onReceivedLoginRequest")
        super.onReceivedLoginRequest(view, realm, account, args)
    }

    override fun onReceivedClientCertRequest(view: WebView?, request: ClientCertRequest?) {
        super.onReceivedClientCertRequest(view, request)
    }

    var time = System.currentTimeMillis()



}
