// Stand-in for the X5 web SDK's IX5WebSettingsExtension: the X5 core's extra settings. This host has no X5 core,
// so the X5 WebView never returns one.
package com.tencent.smtt.export.external.extension.interfaces

interface IX5WebSettingsExtension {
    fun setShouldTrackVisitedLinks(track: Boolean)
}
