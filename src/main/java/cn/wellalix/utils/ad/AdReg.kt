package cn.wellalix.utils.ad

import java.io.Serializable

/**
 * 一条已解析的广告规则
 *  r 网址匹配式（Adblock Plus 写法，小写；元素隐藏规则为 *）
 *  k 查找键，见 AdUtils
 *  g 选项标记，每个字符一个条件，见 AdUtils.parser
 *  gn $domain= 网站列表，如 a.com|~b.com
 *  f 所属规则文件 id（0 为自定义规则）
 *  selector 元素隐藏规则的 CSS 选择器
 */
data class AdReg(
    val r: String,
    val k: Int,
    val g: String,
    val gn: String,
    val f: Int,
    val selector: String = ""
) : Serializable
