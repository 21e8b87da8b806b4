/*
 * Sets the contract that every page engine implements, so page code can drive either engine
 * through one type. The engine-specific members expose the WebData, WebConfig, event listener and
 * touch-intercept callback that the engine holds. The methods named like WebView ones are meant to
 * be met by the engine's own WebView methods. The default methods pass this engine to WebUtils,
 * which keeps the shared load, script, resource and debug handling in one place for both engines.
 */
package cn.wellalix.page.web;

import android.content.Context;

import java.util.Map;

import cn.nr19.mbrowser.view.main.pageview.web.WebUtils;
import kotlin.Unit;
import kotlin.jvm.functions.Function1;
import lib.browser.web.core.kernel.page.elem.event.WebEventListener;

/**
 * 网页内核：MWebKt（系统 WebView）、XWebKt（X5）。
 * 与内核无关的事件处理在 WebUtils 中；url、title 等由 WebView 本身提供。
 */
public interface WebKt {

    Context getCtx();

    String getPageSign();

    WebData getWebData();

    WebConfig getConfig();

    WebEventListener getNEventListener();

    Function1<Boolean, Unit> getNRequestDisallowInterceptTouchEventListener();

    void setNRequestDisallowInterceptTouchEventListener(Function1<Boolean, Unit> listener);

    // WebView
    String getUrl();

    String getTitle();

    boolean canGoBack();

    boolean canGoForward();

    void goBack();

    void goForward();

    void reload();

    void onPause();

    void onResume();

    void findAllAsync(String find);

    void loadUrl(String url, Map<String, String> headers);

    void postUrl(String url, byte[] postData);

    void loadData(String data, String mimeType, String encoding);

    // 内核
    /** 运行脚本，结果（JSON 文字）交给 callback */
    void runJs(String js, Function1<String, Unit> callback);

    /** 应用网页设定 */
    void ininConfig(WebConfig config);

    String getUa();

    void setUa(String ua);

    /** 销毁 */
    void onKill();

    /**
     * Runs the script with no callback, so its result is discarded.
     */
    default void evaluateJavascript(String js) {
        runJs(js, null);
    }

    /**
     * Three strings select this overload instead of loadUrl(url, headers); WebUtils decides how
     * the referer and post data are used.
     */
    default void loadUrl(String url, String referer, String postData) {
        WebUtils.loadUrl(this, url, referer, postData);
    }

    default void getHtml(Function1<String, Unit> callback) {
        WebUtils.getHtml(this, callback);
    }

    default void onLoadStart() {
        WebUtils.onLoadStart(this);
    }

    default void putStateScript() {
        WebUtils.putStateScript(this);
    }

    /**
     * The request is typed Object so that the request type of either engine can be passed.
     */
    default boolean onNewUrl(String url, Object request) {
        return WebUtils.onNewUrl(this, url, request);
    }

    default boolean onLoadRes(String url, Map<String, String> headers) {
        return WebUtils.onLoadRes(this, url, headers);
    }

    default int getHeadColor() {
        return WebUtils.getHeadColor(this);
    }

    default boolean ininElementDebugMode() {
        return WebUtils.ininElementDebugMode(this);
    }

    default void closeElementDebugMode() {
        WebUtils.closeElementDebugMode(this);
    }
}
