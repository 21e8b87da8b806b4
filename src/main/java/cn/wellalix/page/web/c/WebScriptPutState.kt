package cn.wellalix.page.web.c

import cn.wellalix.config.item.ScriptItem

/**
 * 页面可运行的脚本，isPut 为已注入
 */
class WebScriptPutState(val item: ScriptItem, var isPut: Boolean)
