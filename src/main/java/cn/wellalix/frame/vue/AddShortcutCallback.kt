/*
 * Turns a bookmark list item into a home-screen shortcut for its URL, and does nothing when
 * invoked with false. With true, it first draws the app's browser drawable into a bitmap for the
 * icon. Below API 26 it sends the launcher install broadcast; from API 26 it asks ShortcutManager
 * to pin a shortcut. The local mi serves as both the icon and the success flag: it is cleared on
 * failure, and the final toast depends on it.
 */
package cn.wellalix.frame.vue

import android.content.Context
import android.content.Intent
import android.content.pm.ShortcutInfo
import android.content.pm.ShortcutManager
import android.graphics.Bitmap
import android.graphics.Canvas
import android.graphics.drawable.BitmapDrawable
import android.graphics.drawable.Icon
import android.net.Uri
import android.os.Build
import cn.wellalix.activity.BrowserActivity
import cn.wellalix.config.App
import cn.wellalix.widget.listview.ListItem
import cn.nr19.u.Fun
import m.you.hou.R

class AddShortcutCallback(val item:ListItem, private val context:Context) : (Boolean) -> Unit
{
    override fun invoke(p1:Boolean) {
        var mi :Bitmap? = null
        if (p1) {
            var d = App.ctx.resources.getDrawable(R.drawable.ic_browser, null)
            val w = d.intrinsicWidth
            val h = d.intrinsicHeight
            if (d is BitmapDrawable) {
                mi = if (w == d.intrinsicWidth && h == d.intrinsicHeight) {
                    d.bitmap
                } else {
                    Bitmap.createScaledBitmap(d.bitmap, w, h, true)
                }
            } else {
                // Saves the drawable's current bounds so they can be restored after drawing at
                // 0,0,w,h, leaving the drawable as it was found.
                val l = d.bounds.left
                val t = d.bounds.top
                val r = d.bounds.right
                val b = d.bounds.bottom
                // ARGB_8888 keeps the icon's transparency.
                mi = Bitmap.createBitmap(w, h, Bitmap.Config.ARGB_8888)
                d.setBounds(0, 0, w, h)
                d.draw(Canvas(mi))
                d.setBounds(l, t, r, b)
            }

            val title = item.name
            val iconBitmap = mi

            val actionUrl = item.url// target intent url
            try {
                // Below API 26 the launcher install broadcast is used. From 26, when pinned
                // shortcuts start, one is requested through ShortcutManager.
                if (Build.VERSION.SDK_INT < Build.VERSION_CODES.O) {
                    val addShortcut = Intent("com.android.launcher.action.INSTALL_SHORTCUT")

                    // 图标是位图，用 EXTRA_SHORTCUT_ICON（ICON_RESOURCE 要的是资源引用）
                    addShortcut.putExtra(Intent.EXTRA_SHORTCUT_ICON, iconBitmap)
                    // Both paths label the shortcut with the item name.
                    addShortcut.putExtra(Intent.EXTRA_SHORTCUT_NAME, title)
                    // This intent is implicit, so any app that handles the URL may open it; the
                    // pinned path below targets BrowserActivity explicitly.
                    addShortcut.putExtra(Intent.EXTRA_SHORTCUT_INTENT, Intent(Intent.ACTION_VIEW, Uri.parse(actionUrl)))
                    context.sendBroadcast(addShortcut)
                } else {
                    val shortcutManager = context.getSystemService(Context.SHORTCUT_SERVICE) as ShortcutManager
                    if (shortcutManager.isRequestPinShortcutSupported) {
                        val actionIntent = Intent(Intent.ACTION_VIEW, Uri.parse(actionUrl))
                        actionIntent.setClass(context, BrowserActivity::class.java)
                        // The shortcut id is the MD5 of the URL, so pinning the same URL again
                        // reuses the same id instead of making a second one.
                        var id = Fun.getMD5(actionUrl)

                        val pinShortcutInfo = ShortcutInfo.Builder(context, id)
                                .setShortLabel(title)
                                .setIcon(Icon.createWithBitmap(iconBitmap))
                                .setIntent(actionIntent).build()

                        // With a null callback no result comes back, so the success toast means
                        // only that the request was made.
                        shortcutManager.requestPinShortcut(pinShortcutInfo,null)
                    } else {
                        // 桌面不支持固定快捷方式：什么也没创建，下面报错
                        mi = null
                    }
                }
            } catch (e: Exception) {
                e.printStackTrace()
                mi = null
            }
            // mi is non-null only when no exception occurred and, on API 26 and above, pinning was
            // supported.
            App.toast(App.getString(if (mi!=null){R.string.complete}else{R.string.err}))
        }
    }
}
