/*
 * Hosts a WebView that loads a page, watches each resource request it makes and reports media
 * addresses found there to a ParserEvent listener. load() resets the per-load state and starts
 * nTimeout. The page start and finish callbacks inject a script that reports video elements and
 * start an automatic scroll loop, and finish also schedules stop() 10 s later. Image and font
 * requests are answered from a local asset, and other requests are checked either by UrlUtils type
 * resolution or by the eqVideoUrlRegex pattern. nState is shared between the WebView callbacks,
 * the JavaScript bridge and background work; after kill() sets it to kill, stop(), onFindVideo and
 * putGetStateJavascript do nothing.
 */
package cn.wellalix.widget

import android.annotation.SuppressLint
import android.content.Context
import android.content.res.Resources
import android.net.http.SslError
import android.webkit.JavascriptInterface
import android.webkit.SslErrorHandler
import android.webkit.WebChromeClient
import android.webkit.WebResourceRequest
import android.webkit.WebResourceResponse
import android.webkit.WebSettings
import android.webkit.WebView
import android.webkit.WebViewClient
import cn.wellalix.config.App
import cn.wellalix.config.AppInfo
import cn.wellalix.config.type.State
import cn.wellalix.utils.DiaUtils
import lib.browser.util.UrlUtils
import lib.common.util.ui.UiUtils
import support.web.util.CountdownTimer
import support.web.util.LoopTimer
import java.io.IOException
import java.util.regex.Pattern

class VideoParserVue(context: Context): WebView(context) {

   /**
    * Counts non-"ts" media reported through onFindVideo; load() resets it to 0.
    */
   var nVideoSize = 0
   var nParserEvent:ParserEvent? = null
   /**
    * Current vertical offset of the auto-scroll, advanced 20 per tick and wrapped to 0 at the
    * bottom of the content.
    */
   var scrollheight = 0
   /**
    * Counts putJs() calls made while a listener is set; load() does not reset it.
    */
   var putJsSize = 0
   /**
    * Extra script run after the built-in video-element script; skipped when blank.
    */
   var putJs:String? = null
   var scrollTimer: LoopTimer? = null
   /**
    * Keeps scrollWebview from starting a second loop; onPause() and load() clear it.
    */
   var isScrolling = false

   var nUrl = ""                                                                   //地址
   var nState = State.start                                                        //状态
   /**
    * When it finishes, it reports a timeout error to the listener; onPause() cancels it, so a
    * paused or stopped parser never reports it.
    */
   var nTimeout = CountdownTimer(object : CountdownTimer.Listener{
      override fun onTick(i: Int) { }
      override fun onFinish() {
         nParserEvent?.onError("加载超时")
      }
   })
   /**
    * When it finishes, it calls stop(); load() cancels it.
    */
   var nStopTime = CountdownTimer(object : CountdownTimer.Listener{
      override fun onTick(i: Int) { }
      override fun onFinish() {
         stop()
      }
   })
   /**
    * Holds the last delayed stop from onLoadComplete so that load() can remove it before a new
    * address starts.
    */
   private var loadStop: Runnable? = null

   /**
    * Must run before load(): it attaches the clients, the settings and the webmx bridge that the
    * injected script calls.
    */
   @SuppressLint("SetJavaScriptEnabled")
   fun inin(){
      this.webViewClient = object : WebViewClient() {
         override fun onReceivedError(view: WebView, errorCode: Int, description: String, failingUrl: String) {
            if(nParserEvent != null)
               nParserEvent?.onError(description)
         }
         override fun onReceivedSslError(view: WebView, handler: SslErrorHandler, error: SslError) {
               // Pages with certificate errors are refused rather than loaded.
               handler.cancel()
         }
         override fun shouldInterceptRequest(view: WebView?, request: WebResourceRequest?): WebResourceResponse? {
            val url = request?.url.toString()
            // A non-null result replaces the network response; null lets the request go through
            // the default loading.
            val response = loadRes(url,request?.requestHeaders)
            return if(response != null) response else super.shouldInterceptRequest(view, request)
         }
         override fun onPageStarted(view: WebView, url: String?, favicon: android.graphics.Bitmap?) {
            onLoadStart()
         }
         override fun onPageFinished(view: WebView, url: String?) {
            onLoadComplete()
         }
         override fun shouldOverrideUrlLoading(view: WebView, request: WebResourceRequest): Boolean {
            val url = request.url.toString()
            // Returns true for any scheme not starting with "http", so the WebView does not open
            // it; http and https addresses stay in this view.
            return !url.startsWith("http")
         }
      }
      this.webChromeClient = object : WebChromeClient() {
         override fun onProgressChanged(view: WebView, newProgress: Int) {
            super.onProgressChanged(view, newProgress)
            nParserEvent?.onProgress(newProgress)
         }
      }

              settings.javaScriptEnabled          = true
              settings.domStorageEnabled          = true
              settings.mediaPlaybackRequiresUserGesture = true
              settings.setSupportMultipleWindows(true)
              settings.cacheMode                     = WebSettings.LOAD_DEFAULT
              settings.useWideViewPort               = true
              settings.loadWithOverviewMode          = true
              settings.setSupportZoom(true)
              settings.builtInZoomControls           = true//support zoom
              settings.displayZoomControls           = false
              settings.allowFileAccess               = true             // 允许访问文件
              settings.layoutAlgorithm               = WebSettings.LayoutAlgorithm.SINGLE_COLUMN

        // This replaces the SINGLE_COLUMN value set above; the last assignment wins.
        settings.layoutAlgorithm = WebSettings.LayoutAlgorithm.TEXT_AUTOSIZING

        // The result is integer division: screenWidth 1080 gives 1080*100/1280 = 84.
        setInitialScale(AppInfo.screenWidth * 100 / 1280)
        // The assignment below sets this back to false, so the final value is false.
        settings.allowUniversalAccessFromFileURLs = true

        settings.mixedContentMode = WebSettings.MIXED_CONTENT_ALWAYS_ALLOW
        settings.allowFileAccessFromFileURLs = false
        settings.allowUniversalAccessFromFileURLs = false
        // Exposed to pages as window.webmx; the script in putJs and putGetStateJavascript call
        // into it.
        addJavascriptInterface(WebMx(), "webmx")

              // A download whose URL has a type that UrlUtils recognizes goes to onFindVideo with
              // no headers.
              setDownloadListener { url, _, _, _, _ -> if (UiUtils.isEmpty(url)) {  } else { if(UrlUtils.getType(url) != null) UrlUtils.resolveType(url) { _, type -> onFindVideo(url, type, null) } }
              }
   }

   //摧毁
   fun kill(){
      scrollTimer?.stop()
      scrollTimer?.timer = null
      scrollTimer?.listener = null
      scrollTimer?.handler = null
      // onClose is called before nParserEvent is cleared; with the reverse order the listener
      // would never be told.
      nParserEvent?.onClose()
      nTimeout.cancel()
      scrollTimer = null
      nParserEvent = null
      nState = State.kill
   }

   var eqVideoUrlRegex = ""

   /**
    * shouldInterceptRequest calls this for every request, off the UI thread, and each request's
    * URL is first passed to onRequest.
    */
   private fun loadRes(url: String, headers: Map<String, String>?): WebResourceResponse? {
       nParserEvent?.onRequest(url)
       //图片和字体用本地占位文件代替
       return when (val type = UrlUtils.getType(url)) {
            "gif","ico","jpg","png","woff","woff2" -> getWebResourceResponse("js/a.png")
         else -> {
            // A blank regex leaves detection to UrlUtils. Otherwise the first match inside the URL
            // is reported, with the type from getType, or "" when getType gives null.
            if(UiUtils.isBlank(eqVideoUrlRegex)){ UrlUtils.resolveType(url) { url2,tp ->
               onFindVideo(url2,tp,headers)
            }
            }else{
               try {
                  var matcher = Pattern.compile(eqVideoUrlRegex, Pattern.CASE_INSENSITIVE).matcher(url)
                  if(matcher.find()){
                     val url2 = matcher.group()
                     onFindVideo(url2!!,type?:"",headers)
                     // Null here still lets the matched request load normally.
                     return null
                  }
               }catch (e: Exception) {
                  e.printStackTrace()
                  val msg =  "你匹配真实地址的正则写错了哦，建议使用菜单里的 《E2匹配》 查看一下再用到轻站里！"
                  App.toast(msg)
               }
            }
            null
         }
      }
   }

   /**
    * Serves any asset with the "text/javascript" type. On IOException it returns null, so the
    * request falls back to the network.
    */
   private fun getWebResourceResponse(filename:String) : WebResourceResponse?{
      var retfile: WebResourceResponse?
      try {
         val resources: Resources = App.ctx.resources
         val assetManager = resources.assets
         val fin          = assetManager.open(filename)
                retfile   = WebResourceResponse("text/javascript", "UTF-8", fin)
      } catch (e: IOException) {
         retfile = null
         e.printStackTrace()
      }
       return retfile
   }

   //注入JS
   internal fun putJs() {
      if(nParserEvent == null){
           return
      }
      putJsSize++
      App.withActivity {
         // Checked again on the UI side, because kill() may have run after the first check.
         if(nParserEvent == null) {  return@withActivity  }
         // Only video elements present when the script runs are reported and get the play and
         // pause listeners.
         this.evaluateJavascript("""
            var els = document.getElementsByTagName("video")
                for (let index = 0; index < els.length; index++) {
                    var el = els[index]
                    window.webmx.onVideo(el.src)
                    el.addEventListener('play',function(){
                        window.webmx.videoPlayStart(el.src)
                    }) 
                    el.addEventListener('pause',function(){
                        window.webmx.videoPlayPause(el.src)
                    })
                }
        """.trimIndent()) { }
         if(!UiUtils.isBlank(this.putJs))
            evaluateJavascript(putJs!!) { }
      }
   }

   //加载地址
   fun load(url: String, map: Map<String, String>?) {
      // onPause() stops scrolling and cancels the old timeout before the new load; pauseTimers and
      // resumeTimers act on all WebViews in the process.
      onPause()
      nStopTime.cancel()
      // Without this, the stop scheduled by the previous page's onLoadComplete could stop the new
      // load.
      removeCallbacks(loadStop)
      nState      = State.ing
      nVideoSize  = 0

      if(isScrolling){
            isScrolling = false
            scrollTimer?.stop()
      }
            nUrl = url
            onResume()
            nTimeout.start(30, 1000)
      if (map == null) {
            loadUrl(url)
      } else {
              for((k,v) in map){
                 // A User-Agent entry also sets the settings' user agent, which stays set for
                 // later loads; the whole map is still sent as headers.
                 if(k.equals("User-Agent", ignoreCase = true))
                    settings.userAgentString = v
              }
            loadUrl(url, map)
      }
   }

   fun onFindVideo(url:String,type:String, map: Map<String, String>?){
      App.runInBackground {
         if (nState == State.kill) { return@runInBackground }
         // "ts" segments are not counted or reported. Once the page state is complete, one stops
         // the parser.
         if(type == "ts"){
            if(nState == State.complete) stop()
         } else {
                     nVideoSize++
                     val decodedUrl = url.replace("%3A",":").replace("%2F","/")
                     nParserEvent?.onVideoFound(decodedUrl,type,map)
         }
      }
   }

   fun onLoadStart(){
      putJs()
      // Start and finish each inject the script, because elements created after the start are only
      // seen on the second run.
      if(!isScrolling) {  scrollWebview() }
   }

   fun onLoadComplete(){
      putJs()
      if(!isScrolling) {  scrollWebview() }
      // Parsing stops 10 s after load completes, unless load() starts a new address first. stop()
      // does nothing once the view is killed.
      postDelayed(Runnable {
         stop()
      }.also { loadStop = it }, 10000)
   }

   override fun onPause() {
      pauseTimers()
      super.onPause()
      isScrolling = false
      scrollTimer?.stop()
      // Cancelling here means that stop() also ends the timeout.
      nTimeout.cancel()
   }

   override fun onResume() {
      resumeTimers()
      super.onResume()
   }

   //停止
   fun stop(){
      App.withActivity {
         // nState becomes stop only if the view was not killed; kill stays final.
         if (nState == State.kill) { return@withActivity  }
         onPause()
         nState = State.stop
       }
   }

   fun putGetStateJavascript(){
      App.withActivity {
         if (nState == State.kill) { return@withActivity  }
         // The answer comes back through WebMx.loadStateChange, which sets nState.
         this.evaluateJavascript("window.webmx.loadStateChange(document.readyState)",null)
      }
   }
   //自动向下滚动页面
   fun  scrollWebview(){
      App.withActivity {
        if(nParserEvent == null) return@withActivity
        if(!isScrolling){
           scrollheight = 0
           // Scrolling begins only once the page has height; with contentHeight 0 the loop is not
           // started.
           isScrolling = this.contentHeight != 0
        }
        if(!isScrolling) return@withActivity
        if(scrollTimer == null) {
               scrollTimer = LoopTimer()
       }
       val timer = scrollTimer!!
           timer.listener = object : LoopTimer.Listener{
           override fun onTick(integer:Int){
              if(isScrolling){
                 scrollheight += 20
                 // With contentHeight 1000 and scrollheight 990, the next step gives 1010, clamped
                 // to 1000. The view scrolls to the bottom and the next tick restarts at 20.
                 if(scrollheight > contentHeight) scrollheight = contentHeight
                 scrollTo(0,scrollheight)
                 if(scrollheight >= contentHeight){
                    scrollheight = 0
                 }
              }
           }
           override fun onEnd() {
           }
       }
           timer.start(0, 50)
       }
   }
   /**
    * Implemented by the owner; every callback is optional-called through nParserEvent, so a killed
    * parser reports nothing.
    */
   interface ParserEvent {
      fun onVideoFound(url:String,type:String,map:Map<String, String>?)
      fun onClose()
      fun onRequest(url: String)
      fun onProgress(percent:Int)
      fun onError(msg:String?)
   }
   //    加载状态改变事件
   //            "loading"     html代码正在加载
   //            "loaded"      html代码加载完毕，js解析完成
   //            "interactive" 可操作可交互
   //            "complete"    创建完成

   inner class WebMx {
      @JavascriptInterface
      fun loadStateChange(state: String?) {
         // Maps "complete" to complete and "loading", "interactive" and "loaded" to start; any
         // other non-empty text sets ing.
         if(UiUtils.isEmpty(state)) return
         var newState = State.ing
         when(state){
            "loading","interactive","loaded" -> { newState = State.start }
            "complete" ->{
               newState = State.complete
            }
         }
         nState = newState
      }
      @JavascriptInterface
      fun onVideo(text:String){
         if (!UiUtils.isBlank(text) && text != "undefined") {
         }
      }
      @JavascriptInterface
      fun mlog(str:String?){
         // Lets page scripts show their message in a dialog.
         if (!UiUtils.isBlank(str))
               DiaUtils.alert(str?:"")
      }
      @JavascriptInterface
      fun code(str:String?){
      }

      @JavascriptInterface
      fun videoPlayStart(str:String?){
         if (!UiUtils.isEmpty(str) && (str!!.startsWith("http") || str.startsWith("rtmp"))){
            if(AppInfo.debug){
               val heads =   HashMap<String, String>()
            }
         }
      }

   }
}
