// Stand-in for the X5 web SDK's WebView: a system android.webkit.WebView. This host has no X5 core, so the X5
// extensions are null; the X5 clients are system clients themselves and are set with the system setters.
package com.tencent.smtt.sdk;

import android.content.Context;

import com.tencent.smtt.export.external.extension.interfaces.IX5WebSettingsExtension;
import com.tencent.smtt.export.external.extension.interfaces.IX5WebViewExtension;

public class WebView extends android.webkit.WebView {

    public WebView(Context context) {
        super(context);
    }

    /** Null: no X5 core is loaded. */
    public IX5WebViewExtension getX5WebViewExtension() {
        return null;
    }

    /** Null: no X5 core is loaded. */
    public IX5WebSettingsExtension getSettingsExtension() {
        return null;
    }
}
