/*
 * Shows the images of a chosen page as a selectable single-column list or three-column grid, with
 * a select-all box and a selected-count label. loadImages fills the shared list from the page's
 * "images" content, and setViewStyle builds a new adapter and layout manager over that same list.
 * Row taps, row checkboxes and the select-all box all change ListItem.isSelected and the
 * selectSize counter together, then refresh the label. Each row fetches its image once to record
 * its memory size and dimensions in the item's msg, and later binds reuse that text.
 */
package cn.wellalix.page.local

import android.annotation.SuppressLint
import android.content.Context
import android.content.res.Resources
import android.graphics.Bitmap
import android.graphics.drawable.Drawable
import android.util.AttributeSet
import android.view.View
import android.widget.CheckBox
import android.widget.CompoundButton
import android.widget.ImageView
import androidx.recyclerview.widget.RecyclerView
import com.blankj.utilcode.util.ConvertUtils
import cn.wellalix.config.App
import cn.wellalix.config.AppInfo
import cn.wellalix.config.item.OItem
import cn.wellalix.ui.adapter.BaseListItemAdapter
import cn.wellalix.widget.listview.ListItem
import androidx.recyclerview.widget.GridLayoutManager
import m.you.hou.R
import com.bumptech.glide.load.engine.DiskCacheStrategy
import com.chad.library.adapter.base.BaseQuickAdapter
import com.chad.library.adapter.base.BaseViewHolder
import com.blankj.utilcode.util.GsonUtils
import com.bumptech.glide.Glide
import com.bumptech.glide.request.target.CustomTarget
import com.bumptech.glide.request.transition.Transition
import cn.wellalix.page.base.VuePage

@SuppressLint("NotifyDataSetChanged", "SetTextI18n")
/**
 * 页面图片管理
 */
class ImageManagerLpage
constructor(context: Context,attrs: AttributeSet?,defStyleAttr:Int):VuePage(context,null){

    //列表样式 0 单列列表 1 多栏列表
    var style = 0
    // Rebuilt by every setViewStyle call; it always wraps list, so changes to list show after a
    // notify.
    var adapter :ImageAdapter? = null
    // While true, checkbox toggles reported through onSelectChange are ignored; row taps still
    // toggle selection.
    var batchX = false                   //是否启用了 多选模式
    // Count of items whose isSelected is true. Toggles raise or lower it by one, and the
    // select-all box sets it to list.size or 0.
    var selectSize = 0
    val list = arrayListOf<ListItem>()  //列表数据源
    lateinit var recycler:RecyclerView  //列表
    lateinit var bottomBar:View         //底部条多选管理
    lateinit var selectAll:CheckBox
    // Sign of the page whose images are listed, stored by loadImages before the request.
    var bindPageSign = ""

    init {
        setView(inflate(context,R.layout.lpage_imagemanager,null))
        //初始化
        recycler = findViewById(R.id.listView)
        bottomBar = findViewById(R.id.batchManagerDIV)

        // Starts as the single-column list; setViewStyle uses recycler, so it must run after that
        // field is found.
        setViewStyle(0)
        //切换布局
        findViewById<ImageView>(R.id.btnMode).setOnClickListener(ImageClickListener(0,this))
        //下载
        findViewById<View>(R.id.btnDownload).setOnClickListener(ImageClickListener(1 , this))
        //全选按钮
        selectAll = findViewById<CheckBox>(R.id.checkSelectAll).apply {
            // Setting isChecked from code, as onSelectChange does, also fires this listener: all
            // items follow the box, except when it is cleared because one item was unticked.
            setOnCheckedChangeListener { buttonView, isChecked ->
               if (!isChecked && selectSize < list.size) return@setOnCheckedChangeListener
               // Example: with 5 items, ticking the box marks all 5, sets selectSize to 5 and the
               // label to 5 / 5; clearing it while all are selected unmarks them and sets 0.
               for (i in list){
                   i.isSelected = isChecked
                   adapter?.notifyDataSetChanged()
                   selectSize = if (isChecked) list.size else 0
                   updateSelectText()
               }
            }
        }
    }

    /**
     * 加载图片集合
     */
    fun loadImages(pageSign: String){

        bindPageSign = pageSign
        list.clear()

        // Without a window nothing is requested, and the list stays cleared.
        App.aty.getWindowFt()?.let { ft->

            // 获取指定的页面
            ft.getPage(bindPageSign)?.getPageContent("images") {
                // If parsing fails the stack trace is printed, an error is shown and the cleared
                // list is redrawn.
                try {
                    // The content is parsed as a JSON array of OItem, and each entry is appended
                    // in order.
                    GsonUtils.fromJson<List<OItem>>(it, GsonUtils.getListType(OItem::class.java)).forEach { i ->
                        list.add(ListItem().apply {
                            // The item name becomes the name and its url the image address.
                            name = i.name
                            img = i.url
                        })
                    }

                    adapter?.notifyDataSetChanged()

                }catch (e:Exception){
                    e.printStackTrace()
                    adapter?.notifyDataSetChanged()
                    App.toast(App.getString(R.string.tips_error))
                }
            }
        }
    }

    /**
     * 设置布局类型
     * @param viewStyle 0 单列列表，1 多栏列表
     */
    fun setViewStyle(viewStyle:Int){

        style = viewStyle
        if(style == 0){
            //切换单列列表
            adapter = ImageAdapter(R.layout.item_image_1,list)
            recycler.layoutManager = GridLayoutManager(context,1)
            // 100 dp in pixels: at density 3.0 this is 300.5, truncated to 300.
            adapter!!.itemHeight = (100 * Resources.getSystem().displayMetrics.density + 0.5).toInt()
        }else{
            //切换多栏列表
            adapter = ImageAdapter(R.layout.item_image_3,list)
            recycler.layoutManager = GridLayoutManager(context,3)
            // Three columns, so each square cell takes a third of the screen width.
            adapter!!.itemHeight = (AppInfo.screenWidth / 3)
        }

        // Binding attaches the new adapter to the recycler in place of the previous one, so the
        // callbacks below are set again on each new adapter.
        adapter!!.bindToRecyclerView(recycler)
        adapter!!.onSelectChange = {isSelete,position ->

            //勾选状态改变
            if(!batchX){
                list[position].isSelected = isSelete
                if(isSelete){
                    selectSize ++
                }else{
                    selectSize --
                }
                updateSelectText()
                // Assigning the box runs its own listener: at full count it marks every item
                // again, and below full count that listener returns early.
                selectAll.isChecked = selectSize == list.size
            }
        }
        adapter?.setOnItemClickListener(object : BaseQuickAdapter.OnItemClickListener{
            // Tapping a row toggles it even while batchX is true; only that one row is redrawn, so
            // its checkbox takes the new state.
            override fun onItemClick(adapter: BaseQuickAdapter<*, *>?, view: View, position: Int) {
                //切换选中状态
                list[position].isSelected = !list[position].isSelected
                if(list[position].isSelected){
                    selectSize ++
                }else{
                    selectSize --
                }
                adapter?.notifyItemRangeChanged(position,1)
                updateSelectText()
                selectAll.isChecked = selectSize == list.size
            }

        })
    }

    // Example: 2 of 5 selected gives the label 全选 （2 / 5）.
    fun updateSelectText(){
        //更新已选择项目的数量
        selectAll.text = "全选 （$selectSize / ${list.size}）"
    }

    /**
     * 图片列视图
     */
    inner class ImageAdapter(layoutId:Int ,data:List<ListItem>):BaseListItemAdapter(layoutId ,data){
        /**
         * Row height in pixels, also used as the bound for downscaled previews; 0 leaves the
         * layout's own height.
         */
        var itemHeight = 0
        override fun convert(h: BaseViewHolder?, s: ListItem?) {
            val transform = DiskCacheStrategy.ALL

            if(s==null || h == null)return

            // Single-column rows are titled with the image address and grid cells with the name;
            // ttContent shows msg, which holds the measured size once it is known.
            if(style == 0){
                setViewText(h.getView<View>(cn.wellalix.R.id.ttTitle),s.img)
            }else{
                setViewText(h.getView<View>(cn.wellalix.R.id.ttTitle),s.name)
            }
            setViewText(h.getView<View>(cn.wellalix.R.id.ttContent),s.msg)

            //设置列表项高度
            if(itemHeight !=0 ){
                val lp = h.itemView?.layoutParams
                lp?.height = itemHeight
            }

            //多选选择
            if(h.getView<View>(cn.wellalix.R.id.ttName) != null){
                (h.getView<View>(cn.wellalix.R.id.ttName) as CheckBox).apply {
                    // The recycled row's listener still holds its previous item; it is removed
                    // before the box takes this item's state.
                    setOnCheckedChangeListener(null)
                    isChecked = s.isSelected

                    setOnCheckedChangeListener(object: CompoundButton.OnCheckedChangeListener{
                        override fun onCheckedChanged(
                            buttonView: CompoundButton?,
                            isChecked: Boolean
                        ) {
                            // A box that already matches its item reports nothing; any other
                            // change goes to onSelectChange with the row's current position.
                            if(s.isSelected == isChecked)return
                            onSelectChange?.invoke(isChecked,h.adapterPosition)
                        }
                    })
                }
            }
            //加载图片并计算图片大小
            val iv = h.getView<View>(cn.wellalix.R.id.ttValue) as ImageView
            // An empty msg means the image has not been measured yet, so the full bitmap is
            // fetched once; later binds go straight to the scaled load below.
            if(s.msg.isNullOrEmpty()){
                val loadimg = Glide.with(context).asBitmap().diskCacheStrategy(transform)
                loadimg.load(s.img)
                loadimg.into(object: CustomTarget<Bitmap>(){
                    override fun onResourceReady(resource: Bitmap, transition: Transition<in Bitmap>?) {
                        // Example: a 1080*1920 bitmap at 4 bytes per pixel has 8294400 bytes,
                        // formatted as a memory size and followed by a blank line and 1080*1920.
                        s.msg = ConvertUtils.byte2FitMemorySize(resource.byteCount.toLong())
                        s.msg += "\n\n"+resource.width+"*"+resource.height
                        // The size stays with the item; the row is written only while it still
                        // shows this item.
                        if (list.getOrNull(h.adapterPosition) !== s) return
                        setViewText(h.getView<View>(cn.wellalix.R.id.ttContent),s.msg)

                        // Example: with itemHeight 300, a 1920-pixel-tall bitmap is loaded again
                        // bounded to 300*300, while a 200-pixel-tall one is shown as fetched.
                        if(resource.height > itemHeight){
                            //原图是否大于显示图片，如果大于就压缩预览图
                            Glide.with(context).load(s.img).diskCacheStrategy(transform).override(itemHeight ,itemHeight).into(iv)
                        }else{
                            iv.setImageBitmap(resource)
                        }
                    }

                    override fun onLoadCleared(placeholder: Drawable?) {

                    }
                })
            }else{
                // Images that are already measured are loaded directly, bounded to itemHeight on
                // both sides.
                Glide.with(context).load(s.img).diskCacheStrategy(transform).override(itemHeight ,itemHeight).into(iv)
            }
        }

    }

}
