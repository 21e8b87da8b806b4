/*
 * Matches a URL against one Adblock Plus address pattern without building a Regex. parser strips
 * the end anchor and picks the starting positions. match then walks the pattern and the URL
 * together, backtracking only to the last star.
 */
package cn.wellalix.utils

/**
 * 简易正则：按 Adblock Plus 的网址规则匹配
 *  * 任意字符，^ 分隔符（字母、数字、_-.% 以外的字符或网址末尾），
 *  | 开头或末尾锚定，|| 从域名（或其任一上级域名）开头匹配
 */
object MiniRegex {

    fun matches(url: String, rule: String, ignoreCase: Boolean): Boolean =
        if (ignoreCase) parser(url.lowercase(), rule.lowercase(), false) else parser(url, rule, false)

    /** anchoredStart 为 true 时规则须从网址开头匹配（同规则以 | 开头） */
    fun parser(url: String, rule: String, anchoredStart: Boolean): Boolean {
        // A rule made of only | is not read as an end anchor.
        val endAnchored = rule.length > 1 && rule.endsWith("|")
        val r = if (endAnchored) rule.dropLast(1) else rule
        if (r.startsWith("||")) {
            val body = r.substring(2)
            val hostStart = url.indexOf("://").let { if (it < 0) 0 else it + 3 }
            var hostEnd = url.indexOfAny(charArrayOf('/', '?', '#', ':'), hostStart)
            if (hostEnd < 0) hostEnd = url.length
            for (i in hostStart until hostEnd) {
                if ((i == hostStart || url[i - 1] == '.') && match(url, i, body, endAnchored)) return true
            }
            return false
        }
        if (r.startsWith("|")) return match(url, 0, r.substring(1), endAnchored)
        // An unanchored rule gets a leading * so it may match anywhere.
        return match(url, 0, if (anchoredStart) r else "*$r", endAnchored)
    }

    // 从 url 的 start 处匹配 pattern；* 回溯到最近的一个即可
    private fun match(url: String, start: Int, pattern: String, endAnchored: Boolean): Boolean {
        var i = start
        var j = 0
        var starI = -1
        var starJ = -1
        while (true) {
            if (j == pattern.length) {
                if (!endAnchored || i == url.length) return true
            } else if (pattern[j] == '*') {
                starJ = ++j
                starI = i
                continue
            } else if (i < url.length && (pattern[j] == url[i] || pattern[j] == '^' && isSeparator(url[i]))) {
                i++
                j++
                continue
            } else if (i == url.length && pattern[j] == '^') {
                j++
                continue
            }
            // On a mismatch, matching resumes one character past where the last * began; with no *
            // or no characters left, it fails.
            if (starJ < 0 || starI >= url.length) return false
            i = ++starI
            j = starJ
        }
    }

    private fun isSeparator(c: Char) = !c.isLetterOrDigit() && c != '_' && c != '-' && c != '.' && c != '%'
}
