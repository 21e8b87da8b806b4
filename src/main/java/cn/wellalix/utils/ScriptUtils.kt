/*
 * Keeps the in-memory script list in step with the .js files under AppInfo.scriptPath. inin
 * rebuilds the list, and parse reads the UserScript header into a ScriptItem. save writes a header
 * regenerated from the item followed by the untouched body, then re-reads the file so the list
 * matches the disk. A script's sign is the MD5 of its name, and its stop flag lives in Configs
 * under that sign.
 */
package cn.wellalix.utils

import cn.wellalix.config.App
import cn.wellalix.config.AppInfo
import cn.wellalix.config.item.ScriptItem
import cn.wellalix.page.web.WebPage
import cn.nr19.u.Fun
import cn.nr19.u.UFile
import java.io.File

/**
 * 脚本管理：脚本保存在 AppInfo.scriptPath 下的 .js 文件中
 */
object ScriptUtils {

    val scripts = ArrayList<ScriptItem>()

    // 读取已保存的脚本
    fun inin() {
        scripts.clear()
        // Files are read in name order; a missing directory leaves the list empty.
        File(AppInfo.scriptPath).listFiles { f -> f.name.endsWith(".js") }?.sortedBy { it.name }?.forEach {
            scripts.add(read(it.absolutePath))
        }
    }

    // 读取脚本文件；停用自动注入记在 Configs 的 scriptStop:sign
    private fun read(path: String) = parse(File(path).readText()).apply {
        this.path = path
        stop = Configs.get("scriptStop:$sign", false)
    }

    /**
     * 读取油猴脚本头部信息（==UserScript== 区块）
     */
    fun parse(code: String): ScriptItem {
        val item = ScriptItem()
        item.code = code
        // Without an opening marker the header is empty, so no header fields are set.
        val head = code.substringAfter("==UserScript==", "").substringBefore("==/UserScript==")
        for (line in head.lines()) {
            val m = Regex("^\\s*//\\s*@(\\S+)\\s+(.*?)\\s*$").find(line) ?: continue
            val value = m.groupValues[2]
            when (m.groupValues[1]) {
                "name" -> item.name = value
                "match", "include" -> item.match.add(value)
                "run-at" -> item.runat = value
                "require" -> item.require.add(value)
                "resource" -> {
                    val k = value.substringBefore(" ")
                    val v = value.substringAfter(" ", "").trim()
                    if (k.isNotEmpty() && v.isNotEmpty()) item.resource[k] = v
                }
            }
        }
        // Two scripts with the same name share a sign and therefore one stop setting.
        item.sign = Fun.getMD5(item.name)
        return item
    }

    fun find(sign: String): ScriptItem? = scripts.find { it.sign == sign }

    /**
     * 把脚本写入 item.path（为空时 scriptPath 下的 "名称.js"），并更新已读取的脚本列表。
     * 头部的名称、@match、run-at、require、resource 按 item 写出，头部其它行和代码照旧
     */
    fun save(item: ScriptItem, callback: (Boolean) -> Unit) {
        if (item.path.isEmpty()) item.path = AppInfo.scriptPath + item.name + ".js"
        val ok = UFile.writeStringFile(item.path, fileText(item))
        if (ok) {
            // Replaces the entry with the same path rather than adding a second one.
            scripts.removeAll { it.path == item.path }
            scripts.add(read(item.path))
        }
        callback(ok)
    }

    private fun fileText(item: ScriptItem): String {
        val code = item.code
        val head = code.substringAfter("==UserScript==", "").substringBefore("==/UserScript==", "")
        // A header with no closing marker counts as absent: the whole code becomes the body, and a
        // new header is put in front.
        val body = if (head.isEmpty()) code else code.substringAfter("==/UserScript==").substringAfter("\n", "")
        val keys = listOf("name", "match", "include", "run-at", "require", "resource")
        val other = head.lines().filter { Regex("^\\s*//\\s*@(\\S+)").find(it)?.groupValues?.get(1)?.let { k -> k !in keys } == true }
        // Unknown header lines are kept. include entries were parsed into match, so they are
        // written back as @match.
        val lines = listOf("// ==UserScript==", "// @name ${item.name}") + other + item.match.map { "// @match $it" } +
                (if (item.runat.isEmpty()) listOf() else listOf("// @run-at ${item.runat}")) +
                item.require.map { "// @require $it" } + item.resource.map { "// @resource ${it.key} ${it.value}" }
        return (lines + "// ==/UserScript==").joinToString("\n") + "\n" + body
    }

    /** 由粘贴的代码新建脚本：代码头部须有名称 */
    fun createScript(code: String, callback: (Boolean) -> Unit) {
        val item = parse(code)
        if (item.name.isEmpty()) callback(false) else save(item, callback)
    }

    /** 保存停用自动注入（item.stop） */
    fun update(item: ScriptItem, callback: (Boolean) -> Unit) {
        Configs.set("scriptStop:${item.sign}", item.stop)
        callback(true)
    }

    fun delScript(item: ScriptItem, callback: (Boolean) -> Unit) {
        // Also succeeds when the file is already gone, so a stale entry can still be removed.
        val ok = File(item.path).delete() || !File(item.path).exists()
        if (ok) {
            scripts.remove(item)
            Configs.set("scriptStop:${item.sign}", null)
        }
        callback(ok)
    }

    /** 在当前网页注入脚本 */
    fun runScript(item: ScriptItem) {
        (App.aty.cur() as? WebPage)?.putScript(item)
    }
}
