// Stand-in for the X5 web SDK's DownloadListener: the system DownloadListener under the X5 name, so that the
// X5 WebView's (system) setDownloadListener takes it.
package com.tencent.smtt.sdk;

public interface DownloadListener extends android.webkit.DownloadListener {
}
