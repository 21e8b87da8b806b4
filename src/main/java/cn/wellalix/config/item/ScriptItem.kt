/*
 * Mutable holder for one script: its code, run time, match patterns, require entries and named
 * resources, which keep their insertion order.
 */
package cn.wellalix.config.item

/**
 * 网页脚本（油猴脚本）
 */
class ScriptItem {
    var sign = ""
    var name = ""
    var path = ""
    var code = ""
    // 运行时机：document-start / document-end / document-idle
    var runat = ""
    // 停用自动注入
    var stop = false
    var match = ArrayList<String>()
    var require = ArrayList<String>()
    var resource = LinkedHashMap<String, String>()
}
