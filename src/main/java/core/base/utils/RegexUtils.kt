package core.base.utils

/**
 * 正则
 */
object RegexUtils {

    /** str 中第一段匹配 reg 的文字，没有返回 null */
    fun match(str: String, reg: String): String? = Regex(reg).find(str)?.value
}
