/*
 * Reads the asset domain list once, lazily, and checks hosts against the rows not turned off in
 * Configs. An unreadable asset gives an empty list.
 */
package core.app.data.rule

import cn.wellalix.config.App
import cn.wellalix.utils.Configs
import core.base.utils.AssetUtils

/**
 * 域名白名单：assets 的 text/website 每行一个域名（行号为 id），这些网站及其子域名不拦截广告。
 * 停用的行记在 Configs 的 whiteListStop<id>
 */
object WhiteListRules {

    private val domains by lazy { AssetUtils.read(App.ctx, "text/website")?.split("\n") ?: listOf() }

    fun update(id: Int, stop: Boolean) = Configs.set("whiteListStop$id", stop)

    fun isStop(id: Int): Boolean = Configs.get("whiteListStop$id", false)

    /** host 是开着的白名单域名或其子域名 */
    fun has(host: String): Boolean = domains.withIndex().any { (i, line) ->
        val d = line.trim()
        // Blank rows still count toward ids. The ".$d" suffix matches m.a.com for a.com but not
        // xa.com.
        d != "" && !isStop(i) && (host == d || host.endsWith(".$d"))
    }
}
