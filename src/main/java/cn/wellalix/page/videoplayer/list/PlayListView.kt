/*
 * Shows VideoPlayListItem entries in a RecyclerView with no overscroll effect, with rows bound by
 * the inner PlayListAdapter. Assigning list replaces the contents and asks the adapter to redraw
 * every row.
 */
package cn.wellalix.page.videoplayer.list

import android.content.Context
import android.util.AttributeSet
import android.widget.TextView

import androidx.recyclerview.widget.RecyclerView

import cn.wellalix.R
import cn.wellalix.config.App
import com.chad.library.adapter.base.BaseQuickAdapter
import com.chad.library.adapter.base.BaseViewHolder

class PlayListView : RecyclerView  {

    /**
     * Must be assigned before list is set or refreshList runs, because the list setter calls
     * refreshList and reading an unassigned lateinit throws.
     */
    lateinit var nAdapter:PlayListAdapter

    var blackMode:Boolean = false

    var list:MutableList<VideoPlayListItem> = mutableListOf()
        set(value) {
            // The same MutableList instance is kept and only its elements are swapped.
            field.clear()
            field.addAll(value)
            refreshList()
        }

    var rowSize = 1

    constructor(context: Context) : super(context) {
        overScrollMode = RecyclerView.OVER_SCROLL_NEVER
    }

    constructor(context: Context, attributes: AttributeSet) : super(context, attributes){
        overScrollMode = RecyclerView.OVER_SCROLL_NEVER
    }

    fun getItem(i:Int):VideoPlayListItem{
        return list[i]
    }

    inner class PlayListAdapter(id:Int, data:MutableList<VideoPlayListItem>) : BaseQuickAdapter<VideoPlayListItem, BaseViewHolder>(id, data) {

        override fun convert(helper: BaseViewHolder, item: VideoPlayListItem) {
            helper.getView<TextView>(R.id.name).apply {
                this.text = item.name
                isSelected = item.isSelect
            }
            // A selected item always gets text_select. Other items get white when blackMode is on,
            // else content_text. blackMode is read only here, so changing it shows after the next
            // refreshList.
            helper.setTextColor(R.id.name, if(item.isSelect) App.getColor(R.color.text_select) else if(blackMode) App.getColor(
                android.R.color.white
            ) else App.getColor(R.color.content_text))
        }
    }

    fun refreshList(){
        App.withActivity {
            nAdapter.notifyDataSetChanged()
        }
    }

}
