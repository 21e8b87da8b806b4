package cn.wellalix.utils

import cn.wellalix.config.AppInfo
import cn.wellalix.config.item.ScriptItem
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
        File(AppInfo.scriptPath).listFiles { f -> f.name.endsWith(".js") }?.sortedBy { it.name }?.forEach {
            scripts.add(parse(it.readText()).apply {
                path = it.absolutePath
                stop = Configs.get("scriptStop:$sign", false)
            })
        }
    }

    /**
     * 读取油猴脚本头部信息（==UserScript== 区块）
     */
    fun parse(code: String): ScriptItem {
        val item = ScriptItem()
        item.code = code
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
        item.sign = Fun.getMD5(item.name)
        return item
    }

    fun find(sign: String): ScriptItem? = scripts.find { it.sign == sign }

    /**
     * 把脚本写入 item.path（为空时 scriptPath 下的 "名称.js"），并更新已读取的脚本列表
     */
    fun save(item: ScriptItem, callback: (Boolean) -> Unit) {
        if (item.path.isEmpty()) item.path = AppInfo.scriptPath + item.name + ".js"
        val ok = UFile.writeStringFile(item.path, item.code)
        if (ok) {
            scripts.removeAll { it.path == item.path }
            scripts.add(item)
        }
        callback(ok)
    }
}
