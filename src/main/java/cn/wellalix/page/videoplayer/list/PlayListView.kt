package cn.wellalix.page.videoplayer.list

import android.content.Context
import android.util.AttributeSet
import android.widget.TextView

import androidx.recyclerview.widget.RecyclerView

import cn.wellalix.R
import cn.wellalix.config.App

class PlayListView : RecyclerView  {

    lateinit var nAdapter:PlayListAdapter

    var blackMode:Boolean = false

    var list:MutableList<VideoPlayListItem> = mutableListOf()
        set(value) {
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

    inner class PlayListAdapter(id:Int, data:MutableList<VideoPlayListItem>) : o.e.a.c.a.a<VideoPlayListItem, o.e.a.c.a.g>(id, data) {

        override fun u(helper: o.e.a.c.a.g, item: VideoPlayListItem) {
            helper.z(R.id.name).apply {
                (this as TextView).text = item.name
                isSelected = item.isSelect
            }
            helper.E(R.id.name, if(item.isSelect) App.getColor(R.color.text_select) else if(blackMode) App.getColor(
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
