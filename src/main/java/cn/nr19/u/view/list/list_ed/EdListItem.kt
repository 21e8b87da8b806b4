package cn.nr19.u.view.list.list_ed

import cn.nr19.u.view.list.i.IListItem

/**
 * 设定列表的一行。type：0、6、10 名称加值，2 开关（值为 "true"/"false"），5 名称加箭头，8 分组标题
 */
class EdListItem(var type: Int, name: String, var value: String = "") : IListItem(name)
