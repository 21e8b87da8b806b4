/*
 * Handles a long press on a row of page.listItemCode by showing that row's URL in a dialog from
 * DiaUtils.text, with copy and cancel labels. When choice 0 comes back, it copies the URL to the
 * system clipboard and shows a toast.
 */
package cn.wellalix.page.videoplayer

import android.content.ClipboardManager
import android.content.Context
import android.view.View
import cn.wellalix.config.App
import cn.wellalix.utils.DiaUtils
import m.you.hou.R
import com.chad.library.adapter.base.BaseQuickAdapter

class CopyUrlLongClickListener(private val page: VideoPage) :
    BaseQuickAdapter.OnItemLongClickListener {

    override fun onItemLongClick(
        adapter: BaseQuickAdapter<*, *>?,
        view: View,
        position: Int
    ): Boolean {
        // A missing item or a null url shows an empty string rather than failing.
        val url = page.listItemCode.getItem(position)?.url ?: ""
        val positive = App.getString(R.string.copy)
        val negative: String = App.getString(R.string.cancel)
        val onChoose: (index: Int) -> Unit = {
            when (it) {
                0 -> {
                    val context = App.getContext()
                    // The item is looked up again when the choice arrives, and a null item or url
                    // copies an empty string.
                    val item =
                        page.listItemCode.getItem(position)
                    val copyUrl = item?.url
                    try {
                        (context.getSystemService(Context.CLIPBOARD_SERVICE) as ClipboardManager).text = copyUrl ?: ""
                    } catch (e: Exception) {
                        e.printStackTrace()
                    }
                    App.toast(App.getString(R.string.tipsCopyComplete))
                }
            }
        }
        DiaUtils.text(url, positive, negative, onChoose)
        // Returning false reports the long press as not consumed.
        return false
    }
}
