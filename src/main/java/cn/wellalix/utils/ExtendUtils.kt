/*
 * Installs user-supplied content, which can be ad rules, script code or script URLs.
 * installFromValue sends text that starts with "#AD#" to AdManager and everything else through
 * parseProject. parseProject may extract a delimited section and passes the chosen text to
 * installScriptFromUrlOrCode. That method moves itself off the main thread and downloads URLs,
 * recursing on the body. It then either opens unnamed code from a temp file or hands the parsed
 * ScriptItem to installScriptItem, which checks the target path and asks about name clashes before
 * saving and reports (success, path or message).
 */
package cn.wellalix.utils

import cn.nr19.u.UFile
import cn.nr19.u.UText
import cn.wellalix.config.App
import cn.wellalix.config.AppInfo
import cn.wellalix.config.item.ScriptItem
import cn.wellalix.utils.ad.AdManager
import com.blankj.utilcode.util.ThreadUtils
import com.zhy.http.okhttp.request.GetRequest
import lib.common.util.ui.UiUtils
import m.you.hou.R
import java.io.File

object ExtendUtils {

    /**
     * 解析项目，并安装
     * @param v 需要解析的内容
     * @param listener 未使用
     * @param parserExtensionTypeCompleteCallback 回调 成功：脚本路径；失败：null
     */
    fun parseProject(v: String, listener: (String, String) -> Unit, parserExtensionTypeCompleteCallback: ((String?) -> Unit)?) {
        // Normalizing first means the marker checks and Center lookups below all see the same
        // text.
        val s = v.replace("\u00A0", " ") // 将不间断空格替换为普通空格
        // Shared by every branch below. Parsed scripts whose name has at most 2 characters or
        // whose code has at most 50 are rejected with null. Otherwise the raw text is passed on
        // and parsed again there. The callback and toasts may run on a background thread, because
        // installScriptFromUrlOrCode switches threads.
        val installListener = { type: String, code: String ->
            try {
                var item = ScriptUtils.parse(code)
                if (item.name.length <= 2 || item.code.length <= 50) {
                    parserExtensionTypeCompleteCallback?.invoke(null)
                } else {
                    installScriptFromUrlOrCode(code) { b: Boolean, result: String ->
                        if (b) {
                            parserExtensionTypeCompleteCallback?.invoke(result)
                            App.toast(App.getString(R.string.安装成功))
                        } else {
                            App.toast(App.getString(R.string.安装失败))
                            parserExtensionTypeCompleteCallback?.invoke(null)
                        }
                    }
                }
            } catch (th: Exception) {
                // Parse or install exceptions are reported as null instead of escaping.
                parserExtensionTypeCompleteCallback?.invoke(null)
            }
        }

        // 解析内容
        try {
            // 没有标识时按脚本代码处理
            if (!s.contains("щ")) {
                installListener("", s)
                return
            }
            // Center returns the text between two delimiters. The first delimiter pair wins over
            // the second, and if neither yields text the whole normalized string is installed.
            var s_typeAll = UText.Center(s, "\u0444\u03a6", "\u0444\u03a6")
            if (!UiUtils.isEmpty(s_typeAll)) {
                installListener("\u0444\u03a6", s_typeAll!!);
                return
            }
            var s_type2 = UText.Center(s, "\u03c5\u0444", "\u03c5\u0444")
            if (UiUtils.isEmpty(s_type2)) {
                installListener("", s)
            } else {
                installListener("\u03c5\u0444", s_type2!!)
            }
        } catch (th: Exception) {
            // Exceptions raised inside installListener are already caught there, so this only
            // wraps failures of the marker checks and extraction.
            throw Exception("无法解析项目")
        }
    }

    /**
     * 安装脚本
     * @param code 脚本代码或url
     */
    fun installScriptCode(code: String) {
        installScriptFromUrlOrCode(code) { b: Boolean, v: String ->
            if (b) {
                DiaUtils.text(
                        App.getString(R.string.安装成功),
                        App.getString(R.string.confirm),
                        App.getString(R.string.edit)
                ) {
                    // Button index 1 (edit) opens the editor on the saved path; on failure v holds
                    // the error message instead of a path.
                    if (it == 1) Manager.open("m:script?file=$v")
                }
            } else {
                DiaUtils.alert(v)
            }
        }
    }

    /**
     * Downloads a rule file and imports it under name. The request runs synchronously on the
     * calling thread. A failed download becomes an empty string, which is reported as a load error
     * without calling importFile.
     */
    class ImportAdRuleFile(name: String, url: String) : () -> Unit {
        override fun invoke() {
            App.showLoading(App.getString(R.string.loading))
            val code = try { GetRequest(url, null, null, null, 0).build().execute().body()!!.string() } catch (e: Exception) { "" }
            DiaUtils.alert(App.getString(if (code.isNotEmpty() && AdManager.importFile(name, url, code)) R.string.addAdRuleComplete else R.string.loadNetFileError))
            App.closeLoading()
        }
        val name = name;
        val url = url;
    }

    /**
     * 安装内容
     * @param value 需要安装的内容
     */
    fun installFromValue(value: String) {
        if (value.startsWith("#AD#")) {
            // 广告规则：取出内容，逐行加到自定义规则
            value.substring(4).lines().forEach { AdManager.putCustom(it) }
            return
        }
        parseProject(value, { _, _ -> }) {
            // Only failures are toasted here, because parseProject shows its own success toast.
            if (it === null) { // 未知内容
                App.toast(App.getString(R.string.未知内容))
            }
        }
    }

    /**
     * 安装脚本
     * @param item 脚本项
     * @param listener 回调 第一个参数表示成功与否，第二个参数表示数据，成功是 脚本路径 失败是 错误信息
     */
    fun installScriptItem(item: ScriptItem, listener: (Boolean, String) -> Unit) {
        var toPath = AppInfo.scriptPath + "${item.name}.js"
        // The script name comes from parsed content, so a name such as "../x" could resolve
        // outside the script folder; such paths fail before anything is written.
        if (!isInsideFolder(AppInfo.scriptPath, toPath)) {
            listener(false, App.getString(R.string.安装失败_未知错误))
            return
        }
        var fileExists = try {
            File(toPath).exists()
        } catch (th: Exception) {
            false
        }
        // Choice 0 overwrites and choice 1 asks for a new name. Any other choice reports "取消". The
        // rename path calls this method again, so the new name is rechecked for containment and
        // clashes.
        if (fileExists) {
            DiaUtils.text(
                    "",
                    App.getString(R.string.同名文件已存在_是否替换),
                    App.getString(R.string.替换),
                    App.getString(R.string.重命名),
                    App.getString(R.string.cancel)
            ) { it: Int ->
                if (it == 0) {
                    item.path = toPath
                    ScriptUtils.save(item) {
                        if (it) {
                            listener(true, toPath)
                        } else {
                            listener(false, App.getString(R.string.安装失败_未知错误))
                        }
                    }
                } else if (it == 1) {
                    DiaUtils.input(App.getString(R.string.重命名), "name", item.name) { td0: String, td1: String ->
                        item.name = td0
                        installScriptItem(item, listener)
                    }
                } else {
                    listener(false, "取消")
                }
            }
        } else {
            item.path = toPath
            ScriptUtils.save(item) {
                if (it) {
                    listener(true, toPath)
                } else {
                    listener(false, App.getString(R.string.安装失败_未知错误))
                }
            }
        }
    }

    private fun isInsideFolder(base: String, path: String): Boolean {
        return try {
            val basePath = File(base).canonicalPath
            val targetPath = File(path).canonicalPath
            // Canonical paths resolve ".." segments. Appending the separator stops a sibling such
            // as "/a/scripts2/x" from matching base "/a/scripts", and the base itself also fails.
            // Any I/O error counts as outside.
            targetPath.startsWith(basePath + File.separator)
        } catch (th: Exception) {
            false
        }
    }

    /**
     * 安装脚本
     * @param v 脚本代码或url
     * @param listener 回调 第一个参数表示成功与否，第二个参数表示数据，成功是 脚本路径 失败是 错误信息
     */
    fun installScriptFromUrlOrCode(v: String, listener: (Boolean, String) -> Unit) {
        if (ThreadUtils.isMainThread()) {
            // Re-runs itself in the background so that the network and file work stay off the UI
            // thread; the listener is therefore called from a background thread.
            App.runInBackground { installScriptFromUrlOrCode(v, listener) }
            return
        }
        if (v.startsWith("http://") || v.startsWith("https://")) {
            App.showLoading(App.getString(R.string.loading));
            var html = try {
                val headers = mutableMapOf<String, String>()
                headers.put("Accept", "text/html, application/xhtml+xml, application/xml; q=0.9, */*; q=0.8")
                headers.put("User-Agent", AppInfo.userAgent)
                // Uses a 15-second read timeout. Any exception yields null, and both null and an
                // empty body are reported as a timeout.
                GetRequest(v, null, null, headers, 0).build().readTimeOut(15000).execute().body()!!.string()
            } catch (th: Exception) {
                null
            }
            App.closeLoading()
            if (UiUtils.isEmpty(html)) {
                listener(false, App.getString(R.string.加载超时))
            } else {
                // 再递归判断是否是源码
                installScriptFromUrlOrCode(html!!, listener)
            }
        } else { // 脚本代码
            var item = ScriptUtils.parse(v)
            // Code without a name is not installed. It is written to a timestamped temp file and
            // opened in the editor, and on success the listener is never called.
            if (UiUtils.isEmpty(item.name)) {
                val toPath = AppInfo.tempPath + "script-" + System.currentTimeMillis() + ".js"
                if (UFile.writeStringFile(toPath, v)) {
                    Manager.open("m:script?file=" + toPath)
                } else {
                    listener(false, App.getString(R.string.安装失败_未知错误))
                }
            } else {
                installScriptItem(item, listener)
            }
        }
    }
}
