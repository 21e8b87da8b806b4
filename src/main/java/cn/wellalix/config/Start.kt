/*
 * Runs the app's start-up sequence for BrowserActivity: it stores the activity in App.aty,
 * initializes app info, scripts and ads, then seeds default data on a first install. If the
 * "firstOpen" flag is still true, it shows a consent dialog, and UMConfigure analytics start only
 * when the user accepts. Otherwise analytics start at once, and the X5 web core is set up when
 * AppInfo.webviewCore is 1. StartRunTask is then queued in the background.
 */
package cn.wellalix.config

import android.app.Activity
import android.content.Context
import android.graphics.PixelFormat
import android.text.Html
import android.text.SpannableStringBuilder
import android.text.method.LinkMovementMethod
import android.text.style.URLSpan
import android.view.View
import android.widget.TextView
import androidx.appcompat.app.AlertDialog
import cn.wellalix.R
import cn.wellalix.activity.BrowserActivity
import cn.wellalix.config.sql.HomeItemSql
import cn.wellalix.config.sql.UaSql
import cn.wellalix.utils.Configs
import cn.wellalix.utils.ScriptUtils
import cn.wellalix.utils.ad.AdManager
import cn.nr19.u.USystem
import com.tencent.smtt.sdk.QbSdk
import com.umeng.commonsdk.UMConfigure

object Start {

    fun run(ctx: BrowserActivity) {
        // This must be set first, because showWelcome inflates its layout with App.aty rather than
        // ctx.
        App.aty = ctx
        //初始化系统信息
        AppInfo.inin(ctx)
        //初始化脚本
        ScriptUtils.inin()

        //广告
        AdManager.inin()

        //初始化版本数据 数据升级
        version(ctx)
        // The default of true means a missing key, as on a fresh install or after the preferences
        // are cleared, shows the welcome dialog.
        if(Configs.get("firstOpen",true)){
            showWelcome(ctx)
        }else{
            ininYm(ctx)
            // A webviewCore value of 1 selects the X5 core; any other value skips its setup.
            if(AppInfo.webviewCore==1){
                ininX5Web(ctx)
            }
        }
        App.runInBackground(StartRunTask())
    }

    internal fun ininYm(ctx: Context) {
        // This builds a device label in the form "brand model -- version", which is passed to
        // UMConfigure.init with the key and app name from resources.
        val model = USystem.getDeviceBrand().toString() + " " + USystem.getSystemModel() + " -- " +
                USystem.getSystemVersion()
        UMConfigure.init(ctx, ctx.getString(R.string.umkey), ctx.getString(R.string.app_name), 1, model)
        UMConfigure.setLogEnabled(false)
    }

    private fun showWelcome(ctx: BrowserActivity){
        val builder = AlertDialog.Builder(ctx, R.style.Translucent_NoTitle)
        val view = View.inflate(App.aty,R.layout.dialog_welcome,null)
        // Because the dialog can't be cancelled, only btnNo or btnYes can close it.
        builder.setView(view).setCancelable(false)
        val dialog = builder.create()
        dialog.show()
        dialog.window?.setBackgroundDrawableResource(R.color.transparent)

        val str = "欢迎使用${ctx.getString(R.string.app_name)}，使用此应用即表示您同意并遵守 <a href=\"fuwu\">《服务协议》</a> 和 <a href=\"yinsi\">《隐私政策》</a> \n\n。"
        view.findViewById<TextView>(R.id.ttTips).text = getClickableHtml(str)
        // LinkMovementMethod is needed for the link spans to receive taps.
        view.findViewById<TextView>(R.id.ttTips).movementMethod = LinkMovementMethod.getInstance()
        view.findViewById<View>(R.id.btnNo).setOnClickListener(WelcomeNoListener(dialog))
        view.findViewById<View>(R.id.btnYes).setOnClickListener {
            dialog.dismiss()
            // Persisting false means later launches take the else branch in run and skip this
            // dialog.
            Configs.set("firstOpen",false)
            //初始化统计
            ininYm(ctx)
        }
    }

    private fun getClickableHtml(html: String): CharSequence {
        // Html.fromHtml turns each <a> tag into a URLSpan that carries its href value.
        val spannedHtml = Html.fromHtml(html)
        val clickableHtmlBuilder = SpannableStringBuilder(spannedHtml)
        // Each URLSpan found over the whole text gets a LinkClickSpan laid over the same range;
        // the URLSpan is not removed.
        val urls = clickableHtmlBuilder.getSpans(0, spannedHtml.length, URLSpan::class.java)
        for (span in urls) {
            setLinkClickable(clickableHtmlBuilder, span)
        }
        return clickableHtmlBuilder
    }

    private fun setLinkClickable(clickableHtmlBuilder: SpannableStringBuilder, urlSpan: URLSpan) {
        // The start, end and flags are copied so the new span covers exactly the link text and
        // behaves like the URLSpan when the text is edited.
        val start = clickableHtmlBuilder.getSpanStart(urlSpan)
        val end = clickableHtmlBuilder.getSpanEnd(urlSpan)
        val flags = clickableHtmlBuilder.getSpanFlags(urlSpan)
        val clickableSpan = LinkClickSpan(urlSpan)
        clickableHtmlBuilder.setSpan(clickableSpan, start, end, flags)
    }



    /**
     * 版本更新
     */
    fun version(ctx: Context){

        //首次安装 或 sharedPreferences 数据丢失 更新版本号
        if(Configs.get("installVersion",0)==0){
            // A stored value of 0 means no version was ever recorded, so the defaults are
            // installed.
            installDefaultData(ctx)
        }
        // The value is overwritten on every launch, so seeding happens again only if the stored
        // preferences are lost.
        Configs.set("installVersion", USystem.versionCode(ctx))
    }

    fun installDefaultData(ctx: Context){

        // The four user-agent presets and ten home entries are saved one by one on the calling
        // thread, before the background task is queued.
        UaSql("PC Chrome/58", "Mozilla/5.0 (Windows NT 10.0; Win64; x64) AppleWebKit/537.36 (KHTML, like Gecko) Chrome/58.0.3029.110 Safari/537.36").save()
        UaSql("iPad AppleWebKit/603", "Mozilla/5.0 (iPad; CPU OS 10_3_1 like Mac OS X) AppleWebKit/603.1.30 (KHTML, like Gecko) Version/10.0 Mobile/14E304 Safari/602.1").save()
        UaSql("PC IE", "Mozilla/5.0 (Windows NT 6.1; WOW64; Trident/7.0; rv:11.0) like Gecko").save()
        UaSql("Android简单搜索", "Mozilla/5.0 (Linux; Android 7.0; wv) AppleWebKit/537.36\u00a0(KHTML, like Gecko) Version/4.0 Chrome/48.0.2564.116\u00a0Mobile Safari/537.36\u00a0T7/10.3 SearchCraft/2.6.2\u00a0(Baidu; P1 7.0)").save()

        HomeItemSql("油猴脚本","http://home.example/hou.html","").save()
        HomeItemSql("腾讯新闻","https://xw.qq.com/","").save()
        HomeItemSql("百度热搜","http://top.baidu.com/m/","").save()
        HomeItemSql("微博热搜","https://s.weibo.com/top/summary","").save()
        HomeItemSql("知乎","https://www.zhihu.com/","").save()
        // This entry opens a page bundled in the APK's assets.
        HomeItemSql("计算器","file:///android_asset/calculator/index.html","").save()
        HomeItemSql("天气预报","http://home.example/tq.html","").save()
        HomeItemSql("日历","http://home.example/ri.html","").save()
        HomeItemSql("快递查询","https://m.kuaidi100.com/","").save()
        HomeItemSql("优惠券","http://d.99qq.com","").save()

        App.runInBackground(InstallDefaultDataTask(ctx))
    }

    /**
     * 初始化 X5 内核
     */
    fun ininX5Web(ctx: Activity) {

        ctx.window.setFormat(PixelFormat.TRANSLUCENT)
        // X5InitCallback receives the result of initializing the environment.
        QbSdk.initX5Environment(ctx, X5InitCallback())
        val map: MutableMap<String, Any> = HashMap()
        map["use_speedy_classloader"] = true
        QbSdk.initTbsSettings(map)
        // This allows the X5 core to be downloaded over mobile data as well as Wi-Fi.
        QbSdk.setDownloadWithoutWifi(true)
    }

}
