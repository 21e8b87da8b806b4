/*
 * Holds the parsed rules of one ad rule file in four lists sorted by key, and keeps the file and
 * the lists in step. The constructor resolves the path and stop flag, then loads the file. put
 * adds a rule to its list and appends the line. del removes the rule from its list and drops
 * matching lines from the file.
 */
package cn.wellalix.utils.ad

import cn.wellalix.config.AppInfo
import cn.wellalix.config.sql.AdSubscribeSql
import cn.nr19.u.UFile
import org.litepal.LitePal
import java.io.File
import java.io.RandomAccessFile

/**
 * 一个广告规则文件：ID 为 0 是自定义规则文件，否则为 AdSubscribeSql 记录的文件
 *  规则按种类分四个列表，各按 k 升序：r 屏蔽，wr 白名单 @@，e 元素隐藏 ##，we 元素隐藏例外 #@#
 */
class AdFile(val ID: Int) {

    var r = arrayListOf<AdReg>()
    var wr = arrayListOf<AdReg>()
    var e = arrayListOf<AdReg>()
    var we = arrayListOf<AdReg>()

    // 停用
    var stop = false

    // 规则文件路径
    val path: String

    init {
        if (ID == 0) {
            path = AppInfo.adRulePath + "custom.txt"
        } else {
            val sql = LitePal.find(AdSubscribeSql::class.java, ID.toLong())
            // A missing subscription record leaves the path empty.
            path = if (sql == null) "" else AppInfo.adRulePath + sql.name
            stop = sql?.stop ?: false
        }
        reload()
    }

    /** 重新读取规则文件；读完才换上新列表 */
    fun reload() {
        val l = List(4) { arrayListOf<AdReg>() }
        for (line in UFile.getFile2String(path).lines()) {
            val reg = AdUtils.parser(line, ID) ?: continue
            l[type(line, reg)].add(reg)
        }
        // Sorting by k lets AdUtils find and insert rules by binary search.
        for (i in l) i.sortBy { it.k }
        r = l[0]
        wr = l[1]
        e = l[2]
        we = l[3]
    }

    // 规则所属列表：0 r，1 wr，2 e，3 we
    private fun type(line: String, reg: AdReg): Int = when {
        // Element-hiding rules are the ones with a selector; #@# marks an exception.
        reg.selector != "" -> if (line.contains("#@#")) 3 else 2
        line.trimStart().startsWith("@@") -> 1
        else -> 0
    }

    private fun list(type: Int): ArrayList<AdReg> = when (type) {
        0 -> r
        1 -> wr
        2 -> e
        else -> we
    }

    /** 添加规则并追加到规则文件（文件末行没有换行时先补上）；解析不了的规则不添加 */
    fun put(rule: String) {
        val reg = AdUtils.parser(rule, ID) ?: return
        AdUtils.esPut(list(type(rule, reg)), reg)
        val f = File(path)
        // Reads the last byte to see whether the file already ends with a newline.
        val newLine = f.length() > 0 && RandomAccessFile(f, "r").use { it.seek(f.length() - 1); it.read() != '\n'.code }
        f.appendText((if (newLine) "\n" else "") + rule.trim() + "\n")
    }

    /** 删除规则，并从规则文件中删去解析结果相同的行 */
    fun del(reg: AdReg) {
        val t = (0..3).firstOrNull { AdUtils.esDelete(list(it), reg) } ?: return
        // Drops every line that parses to the same rule in the same list, although only one list
        // entry was removed. The trailing empty line is kept, so a final newline survives.
        val lines = UFile.getFile2String(path).lines().filter { AdUtils.parser(it, ID) != reg || type(it, reg) != t }
        UFile.writeStringFile(path, lines.joinToString("\n"))
    }

    fun size(): Int = r.size + wr.size + e.size + we.size
}
