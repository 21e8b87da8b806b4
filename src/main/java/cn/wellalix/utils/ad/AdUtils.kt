/*
 * Turns Adblock Plus rule lines into AdReg values and request URLs into UrlReg values, and
 * computes the lookup keys that both sides share. parser picks one key per rule: the one-site key
 * when exactly one site is listed, else a pattern key from patternKey, else the catch-all 101. The
 * es functions keep rule lists sorted by k and search them by binary search.
 */
package cn.wellalix.utils.ad

/**
 * 广告规则解析与查找键
 *
 * 每条规则有一个查找键 k，AdManager 按网址算出同样的键去找规则。键为正整数，首位数字是规则种类：
 *  1 ||域名^      pDomainKey(域名, false)，按请求主机名及其上级域名查找
 *  2 只在一个网站（$domain= 或元素隐藏规则的域名）生效的规则   pDomainKey(该网站的主域名, true)
 *  3 ||域名前部（首段完整，如 ||ads.）   pDnStartKey
 *  4 |开头锚定    pStartKey（开头 10 个字符）
 *  5 末尾锚定|    pEndKey（末尾 4 个字符）
 *  6 含 /段/      pSlash
 * 以上为 种类 × 10^8 + 文本的 FNV-1a 散列 % 10^8；其他规则为固定键 101，逐条用 MiniRegex 匹配。
 * 固定键 103（整串相等）AdManager 不会查找，故不使用：|完整网址| 按开头或末尾锚定处理
 */
object AdUtils {

    private const val START = 10
    private const val END = 4

    // 资源类型选项：第一个字符为肯定标记，第二个为否定（~）标记，与 UrlReg.ftype 对应
    private val typeFlags = mapOf(
        "script" to "12", "image" to "34", "stylesheet" to "56", "media" to "9A",
        "subdocument" to "DE", "document" to "DE"
    )

    // 元素隐藏：域名列表 + ## 或 #@#；#?# #$# #%# 等扩展写法不支持
    private val elemRule = Regex("^([^/|#]*)#(@?)([?$%]?)#(.+)$")
    private val slash = Regex("/([^/*^|]+)/")

    /**
     * FNV-1a over the char codes, with the sign bit cleared and the result folded into eight
     * digits after the kind digit. Kind 1 always gives a key from 100000000 to 199999999.
     */
    private fun key(kind: Int, str: String): Int {
        var h = -0x7ee3623b
        for (c in str) h = (h xor c.code) * 16777619
        return kind * 100_000_000 + (h and Int.MAX_VALUE) % 100_000_000
    }

    fun pDomainKey(domain: String, isSite: Boolean): Int = key(if (isSite) 2 else 1, domain)

    /** 主机名首段（第一个 . 之前） */
    fun pDnStartKey(str: String): Int = key(3, str.takeWhile { it !in "./:^*?" })

    fun pStartKey(str: String): Int = key(4, str.take(START))

    fun pEndKey(str: String): Int = key(5, str.takeLast(END))

    fun pSlash(str: String): Int = key(6, str)

    private fun host(url: String): String = url.lowercase().substringAfter("://")
        .substringBefore('/').substringBefore('?').substringBefore('#').substringAfterLast('@').substringBefore(':')

    /** 主域名，如 www.a.com → a.com，news.a.com.cn → a.com.cn；IP 原样返回 */
    fun getDomainName(url: String): String {
        val host = host(url)
        val labels = host.split('.')
        // A host with fewer than three labels, or one ending in a digit (an IP), is returned as
        // is.
        if (labels.size < 3 || host.last().isDigit()) return host
        // A common second-level label keeps three labels, e.g. news.a.com.cn gives a.com.cn.
        val n = if (labels[labels.size - 2] in setOf("com", "net", "org", "gov", "edu", "co", "ac")) 3 else 2
        return labels.takeLast(n).joinToString(".")
    }

    fun parserUrlRule(url: String): UrlReg {
        val u = url.trim().lowercase()
        val dns = arrayListOf<String>()
        var path = ""
        if (u.contains("://")) {
            var d = host(u)
            if (d != "") dns.add(d)
            // For example, a.b.example.com yields a.b.example.com, b.example.com and example.com;
            // the loop stops when one dot is left.
            while (d.count { it == '.' } > 1) {
                d = d.substringAfter('.')
                dns.add(d)
            }
            path = u.substringAfter("://").substringAfter('/', "")
        }
        val ext = path.substringBefore('?').substringBefore('#').substringAfterLast('/').substringAfterLast('.', "")
        // A URL without :// or with no extension gets D; an unlisted extension gets 0.
        val ftype = when (ext) {
            "js" -> "1"
            "png", "jpg", "jpeg", "gif", "webp", "bmp", "ico", "svg" -> "3"
            "css" -> "5"
            "mp4", "m3u8", "ts", "flv", "webm", "mkv", "mov", "avi", "mp3", "m4a", "aac", "ogg", "wav" -> "9"
            "", "html", "htm", "shtml", "php", "asp", "aspx", "jsp" -> "D"
            else -> "0"
        }
        // sss keeps every non-empty segment once, including the scheme and the host.
        return UrlReg(u, dns, u.split('/').filter { it != "" }.distinct(), ftype)
    }

    /**
     * 解析一行 Adblock Plus 规则；空行、注释与不支持的规则返回 null
     * 选项 → g：$script 1/~ 2，$image 3/~ 4，$stylesheet 5/~ 6，$media 9/~ A，
     *  $subdocument 或 $document D/~ E，$third-party F/~ G；多个肯定类型（任一即可）记为其余类型的否定；
     *  $domain= → gn；$important、$match-case 与否定的其他类型忽略；其他选项（$popup、$xmlhttprequest…）不支持
     */
    fun parser(line: String, f: Int): AdReg? {
        val s = line.trim()
        if (s == "" || s.startsWith("!") || s.startsWith("[")) return null
        elemRule.find(s)?.let {
            if (it.groupValues[3] != "") return null
            val domains = domains(it.groupValues[1].lowercase().split(','))
            // Element rules match every URL (*) and carry no options; with no sites or several
            // sites they fall back to key 101.
            return AdReg("*", siteKey(domains) ?: 101, "", domains.joinToString("|"), f, it.groupValues[4])
        }
        // @@ is dropped here; AdFile.type reads the original line to file the rule as a whitelist
        // entry.
        var p = s.removePrefix("@@").lowercase()
        var g = ""
        var gn = ""
        // Options start at the last $, so an earlier $ stays part of the pattern.
        val o = p.lastIndexOf('$')
        if (o >= 0) {
            val types = arrayListOf<String>()
            for (op in p.substring(o + 1).split(',')) {
                val name = op.removePrefix("~")
                val not = name != op
                when {
                    // A later domain= replaces an earlier one.
                    name.startsWith("domain=") -> gn = name.substring(7)
                    name == "third-party" -> g += if (not) "G" else "F"
                    name in typeFlags -> if (not) g += typeFlags[name]!![1] else types.add(typeFlags[name]!!)
                    // Negated unknown types and these two options are ignored; any other option
                    // rejects the whole rule.
                    not || name == "important" || name == "match-case" -> {}
                    else -> return null
                }
            }
            val t = types.distinct()
            // One positive type adds its own flag. Several become negations of all the others,
            // e.g. $script,image gives 6AE.
            if (t.size == 1) g += t[0][0]
            else if (t.size > 1) typeFlags.values.distinct().filter { it !in t }.forEach { g += it[1] }
            p = p.substring(0, o)
        }
        // /正则/ 不支持
        if (p.length > 2 && p.startsWith("/") && p.endsWith("/")) return null
        val domains = domains(gn.split('|'))
        return AdReg(p, siteKey(domains) ?: patternKey(p) ?: 101, g, domains.joinToString("|"), f)
    }

    // ~ 排除项排在前面：AdManager.pR 遇到第一个命中的网站即放行
    private fun domains(list: List<String>): List<String> = list.filter { it != "" }.sortedBy { !it.startsWith("~") }

    // 只有一个网站时按网站查找：规则只在该网站生效
    private fun siteKey(domains: List<String>): Int? =
        domains.filter { !it.startsWith("~") }.singleOrNull()?.let { pDomainKey(getDomainName(it), true) }

    private fun patternKey(p: String): Int? {
        if (p.startsWith("||")) {
            // For example, ||ads.example.com^ keys by ads.example.com and ||ads.* keys by the
            // front segment ads. ||ads* falls through to the end and slash checks.
            val host = p.substring(2).takeWhile { it !in "^/:*?|" }
            // 主机名完整（其后为分隔符或结尾）按域名，否则首段完整时按域名前部
            if (host != "" && !host.endsWith(".") && p.getOrNull(host.length + 2) != '*') return pDomainKey(host, false)
            if (host.contains('.')) return pDnStartKey(host)
        } else if (p.startsWith("|")) {
            val start = p.substring(1).takeWhile { it !in "*^|" }
            // Needs at least 10 literal characters after |; otherwise the rule tries the other
            // keys.
            if (start.length >= START) return pStartKey(start)
        }
        if (p.endsWith("|")) {
            val end = p.dropLast(1).takeLastWhile { it !in "*^|" }
            // Needs at least 4 literal characters before the final |.
            if (end.length >= END) return pEndKey(end)
        }
        // For example, example.com/ads/banner keys by ads.
        return slash.find(p)?.let { pSlash(it.groupValues[1]) }
    }

    // 在按 k 升序的列表中，k 相同的一段之后的位置
    private fun upper(list: List<AdReg>, k: Int): Int {
        var l = 0
        var r = list.size
        while (l < r) {
            val m = (l + r) / 2
            // Finds the first index whose k exceeds the key, so the equal keys end just before it.
            if (list[m].k <= k) l = m + 1 else r = m
        }
        return l
    }

    private fun indexOf(list: List<AdReg>, ad: AdReg): Int {
        var i = upper(list, ad.k)
        // Scans back over the run of equal keys, comparing whole rules.
        while (--i >= 0 && list[i].k == ad.k) if (list[i] == ad) return i
        return -1
    }

    /** 插入到按 k 升序的列表（list 须为可变列表） */
    fun esPut(list: List<AdReg>, ad: AdReg) {
        (list as MutableList<AdReg>).add(upper(list, ad.k), ad)
    }

    fun esDelete(list: List<AdReg>, ad: AdReg): Boolean {
        val i = indexOf(list, ad)
        // Removes one matching entry, the last one in its key run.
        if (i >= 0) (list as MutableList<AdReg>).removeAt(i)
        return i >= 0
    }

    /**
     * Returns the stored instance equal to ad, or null.
     */
    fun esAdReg(list: List<AdReg>, ad: AdReg): AdReg? = indexOf(list, ad).let { if (it < 0) null else list[it] }
}
