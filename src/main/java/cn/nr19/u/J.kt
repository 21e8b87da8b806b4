package cn.nr19.u

/**
 * 文字判断
 */
object J {

    /** null、空或只有空白 */
    fun empty2(str: String?): Boolean = str.isNullOrBlank()
}
