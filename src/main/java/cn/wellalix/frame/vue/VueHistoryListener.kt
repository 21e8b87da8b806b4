/*
 * Forwards each change of the history search text to HistoryListView.reData as the filter key;
 * close does nothing.
 */
package cn.wellalix.frame.vue

import cn.wellalix.widget.ChildPageSearchView

/** 历史界面的搜索框：按输入的文字筛选列表 */
class VueHistoryListener(private val listView: HistoryListView) : ChildPageSearchView.QueryListener {
    override fun onQueryChanged(key: String) = listView.reData(key)

    // 关闭前搜索框已清空（onQueryChanged("")），列表已列出全部
    override fun close() {}
}
