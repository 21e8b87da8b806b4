/*
 * A ViewGroup that inflates one view per ListItem and flows the views left to right into wrapped
 * rows, tracking one selected item by index. add inflates itemLayoutRes, fills the name, msg and
 * img children, stores the view on the item and appends the item to list, so list indexes, view
 * ids and listener indexes match. onMeasure packs each child into the first row with room and
 * caches rows, row widths and row heights, which onLayout then reads to place the children, so
 * layout depends on the latest measure pass. Selection restyles views through updateItemStyle,
 * using the colours and backgrounds set by applyTheme or the property setters.
 */
package cn.wellalix.widget

import android.content.Context
import android.content.res.Resources
import android.util.AttributeSet
import android.view.View
import android.view.ViewGroup
import android.widget.ImageView
import cn.nr19.u.UView
import lib.common.util.ui.UiUtils
import cn.wellalix.config.App
import cn.wellalix.utils.AppUtils
import cn.wellalix.widget.listview.ListItem
import m.you.hou.R

public class TagListView @JvmOverloads constructor(context: Context?, attrs: AttributeSet? = null, defStyleAttr: Int = 0) :
    ViewGroup(context, attrs, defStyleAttr) {
    public var sign: Int = 0

    public var scroll = false

    private var itemLayoutRes: Int = 0

    /**
     * Sets the item layout that add inflates, so it must run before add. The colours and
     * backgrounds come from app resources and overwrite any values set earlier through the
     * properties.
     */
    public fun applyTheme(layoutRes: Int) {
        itemLayoutRes = layoutRes
        selectedColor = App.getColor(R.color.select)
        unselectedColor = App.getColor(R.color.text)
        selectedBackgroundRes = R.drawable.item_tag_select
        notSelectedBackgroundRes = R.drawable.item_tag
    }

    //是否要在选中时同时将drawable颜色改为选中色
    private var tintImageOnSelect = false
    /**
     * When an item has no image id and its image string is empty or fails to load, add hides the
     * img child only if this is true; otherwise the child keeps its inflated visibility.
     */
    public var hideNullView = false
    public var nDrawImageSelectedTind: Boolean
        get() = tintImageOnSelect
        set(value) {
            tintImageOnSelect = value
        }
    /**
     * Starts at 0, not -1, so the first setSelected before any clear restyles item 0 as unselected
     * when that item exists; -1 means nothing is selected.
     */
    private var selectedIndex: Int = 0
    public var mCutSelectItem: Int
        get() = selectedIndex
        set(index) {
            selectedIndex = index
        }

    private var selectedColor: Int = 0
    public var nColorSelected: Int
        get() = selectedColor
        set(color) {
            selectedColor = color
        }
    private var unselectedColor: Int = 0
    public var nColorNotSelected: Int
        get() = unselectedColor
        set(color) {
            unselectedColor = color
        }

    private var selectedBackgroundRes: Int = 0
    private var notSelectedBackgroundRes: Int = 0

    public var bk_dw_selected_resId : Int
        get() = selectedBackgroundRes
        set(resId) {
            selectedBackgroundRes = resId
        }
    public var bk_dw_notselected_resId: Int
        get() = notSelectedBackgroundRes
        set(resId) {
            notSelectedBackgroundRes = resId
        }

    /**
     * Both listeners receive the item view, its id (the item's index) and the item. A null
     * listener makes a click do nothing, while a long click is still reported as handled.
     */
    private var onItemClickListener: ((viewItem: View, index:Int, item: ListItem)->Unit)? = null
    private var onItemLongClickListener: ((viewItem: View, index:Int, item: ListItem)->Unit)? = null

    public val list: MutableList<ListItem> = mutableListOf<ListItem>()

    //行
    private val rows = mutableListOf<MutableList<View>>()

    //记录行高
    private val rowHeights = mutableListOf<Int>()

    //行宽
    private val rowWidths = mutableListOf<Int>()

    public val mList: List<ListItem> get() = list

    /**
     * Items are appended after any already present, so a second call extends the list rather than
     * replacing it.
     */
    fun add(items: List<ListItem>) {
        for (e in items) {
            val v = View.inflate(context, itemLayoutRes, null)
            if (!UiUtils.isEmpty(e.name) && v != null && v.findViewById<View>(R.id.name) != null) {
                UiUtils.findTextView(v, R.id.name).text = e.name
            }
            if (!UiUtils.isEmpty(e.msg)) {
                var fc = v == null || v.findViewById<View>(R.id.msg) == null
                if (!fc) {
                    UiUtils.findTextView(v, R.id.msg).text = e.msg
                }
            }
            // A non-zero imgId wins over the img string. Otherwise the string is passed to
            // AppUtils.loadImage, and the view is shown only when that call returns true.
            val img = v.findViewById<ImageView>(R.id.img)
            if (img != null) {
                if (e.imgId != 0) {
                    img.setVisibility(View.VISIBLE)
                    img.setImageResource(e.imgId)
                } else if (UiUtils.isEmpty(e.img) || !AppUtils.loadImage(getContext(), img, e.img)) {
                    if (hideNullView) img.setVisibility(View.GONE)
                } else {
                    img.setVisibility(View.VISIBLE)
                }
            }
            // the view id is the item's index in the list
            v.setId(list.size)
            v.setOnClickListener { onItemClickListener?.invoke(v, v.id, e) }
            v.setOnLongClickListener {
                onItemLongClickListener?.invoke(v, v.id, e)
                true
            }
            e.view = v
            // The item is appended before the posted addView runs, so that deferred check can look
            // it up by v.id.
            list.add(e)
            // 等待加入时列表已清空（或这一项已换了视图）的，不再加入
            App.post { if (list.getOrNull(v.id)?.view === v) addView(v) }
        }
    }

    public fun clearItems() {
        list.clear()
        removeAllViews()
        if (selectedIndex != -1) updateItemStyle(selectedIndex, false)
        selectedIndex = -1
    }

    public fun updateItemStyle(index: Int, selected: Boolean) {
        if (index < 0 || index > list.size - 1) return
        var textColor = selectedColor
        var bk = selectedBackgroundRes
        if (!selected) {
            textColor = unselectedColor
            bk = notSelectedBackgroundRes
        }
        // The name text colour is always set. The background and the tint below are optional: they
        // need drbk to exist with a non-zero resource, and tintImageOnSelect to be true,
        // respectively.
        UiUtils.findTextView(list[index].view, R.id.name).setTextColor(textColor)
        if (bk != 0 && list[index].view!!.findViewById<View>(R.id.drbk) != null) {
            //setBackgroundResource
            list[index].view!!.findViewById<View>(R.id.drbk).setBackgroundResource(bk)
        }
        // The image is tinted with the same colour as the text, so a deselected item's image
        // returns to unselectedColor.
        if (tintImageOnSelect) {
            val img = list[index].view!!.findViewById<View>(R.id.img)
            if (img == null) return
            if (img is ImageView) {
                UView.setTint(img, textColor)
            }
        }
    }

    /**
     * The previous item is deselected first. If index is out of range, list[index] throws and the
     * catch logs it, leaving selectedIndex at -1 with nothing shown as selected.
     */
    public fun setSelected(index: Int) {
        try {
            if (selectedIndex != -1) {
                updateItemStyle(selectedIndex, false)
            }
            selectedIndex = -1
            list[index].isSelected = true
            selectedIndex = index
            updateItemStyle(index, true)
        } catch (e: Exception) {
            e.printStackTrace()
        }
    }

    /**
     * Places children row by row, starting from the top-left padding corner, each at the running x
     * plus its left margin. Rows advance by the cached row height, which already includes vertical
     * margins.
     */
    override fun onLayout(changed: Boolean, l: Int, t: Int, r: Int, b: Int) {
        var curL = paddingLeft
        var curT = paddingTop
        //遍历行
        for (i in rows.indices) {
            //获取行数据
            val rowHeight = rowHeights[i]
            val row = rows[i]
            //遍历一行的子view
            var j = -1
            while (++j < row.size) {
                //获取子view
                val child = row[j]
                //获取子view的布局参数
                val layoutParams = child.layoutParams as MarginLayoutParams
                //为子view布局
                child.layout(
                    curL + layoutParams.leftMargin,
                    curT + layoutParams.topMargin,
                    curL + layoutParams.leftMargin + child.measuredWidth,
                    curT + layoutParams.topMargin + child.measuredHeight
                )
                // The next child starts after this child's full margin box, matching the width
                // that onMeasure summed for the row.
                curL =
                    curL + layoutParams.leftMargin + child.measuredWidth + layoutParams.rightMargin
            }
            //走完一行，curL等于paddingLeft，curT向下偏移一整行的高度
            curL = paddingLeft
            curT += rowHeight
        }
    }

    /**
     * Rows are assigned first-fit, so children can be grouped out of add order. With 300 px free
     * and rows 200 and 100 wide, a 120 px child skips row 0 (320) and joins row 1 (220).
     */
    override fun onMeasure(widthMeasureSpec: Int, heightMeasureSpec: Int) {
        //获取父view分配的宽度
        val nWidth = MeasureSpec.getSize(widthMeasureSpec)
        val nWidthMot = MeasureSpec.getMode(widthMeasureSpec)

        //获取父view分配的高度
        val nHeight = MeasureSpec.getSize(heightMeasureSpec)
        val nHeightMot = MeasureSpec.getMode(heightMeasureSpec)

        //清空行缓存区
        rowHeights.clear()
        rows.clear()
        rowWidths.clear()
        //获取子view
        var row: MutableList<View>? = null
        var viewGroupWidth = 0
        //遍历孩子
        for (i in 0 until childCount) {
            // Each child is measured with the parent's own specs, so its margins are not
            // subtracted from the space it may take.
            val child = getChildAt(i)
            //测孩子
            measureChild(child, widthMeasureSpec, heightMeasureSpec)
            //测孩子的宽高
            val w = child.measuredWidth
            val h = child.measuredHeight
            val layoutParams =
                child.layoutParams as MarginLayoutParams
            val childW = w + layoutParams.leftMargin + layoutParams.rightMargin
            //遍历所有的行
            //确定该child属于哪一行
            var rowIndex = -1
            var j = -1
            while (++j < rowWidths.size) {
                // The test is strict, so a row that would exactly fill the free width is rejected.
                // A child wider than the free width never fits an existing row and gets a row of
                // its own.
                val rowWidth = rowWidths[j] + childW
                //获取宽度，判定是否放得下该子项
                if (rowWidth < nWidth - paddingLeft - paddingRight) {
                    //当前行放的下
                    rowIndex = j
                    break
                }
            }
            if (rowIndex == -1) {
                //该child在一行放不下，需要帮他新建一行
                row = ArrayList<View>()
                rows.add(row)
                //新建行的宽高初始化
                rowWidths.add(0)
                rowHeights.add(0)
                //标记划分新的一行
                rowIndex = rows.size - 1
            }
            //将child放入对应的行中去
            rows[rowIndex].add(child)
            //获取该行的行宽（所有view的宽相加）
            rowWidths[rowIndex] += w + layoutParams.rightMargin + layoutParams.leftMargin
            //获取该行的行高（取行内最高的view的高度）
            rowHeights[rowIndex] = Math.max(
                rowHeights[rowIndex],
                h + layoutParams.topMargin + layoutParams.bottomMargin
            )
        }

        //上一循环已经将child放入对应的行中

        //整个ViewGroup的宽度
        viewGroupWidth = nWidth
        // Without EXACTLY, the width is the widest row plus the padding, or the padding total when
        // there are no rows. With EXACTLY it never falls below nWidth.
        if (nWidthMot != MeasureSpec.EXACTLY) {
            viewGroupWidth = 0 + paddingLeft + paddingRight
        }
        // A lone child wider than the free width makes its row wider than nWidth, so the width can
        // exceed nWidth even under EXACTLY.
        for (rowWidth in rowWidths) {
            if (viewGroupWidth < rowWidth + paddingLeft + paddingRight) {
                viewGroupWidth = rowWidth + paddingLeft + paddingRight
            }
        }

        //整个viewgroup的高度
        var viewGroupHeight = paddingTop + paddingBottom
        //行高加起来
        for (rowHeight in rowHeights) {
            // The height is the sum of the row heights plus the padding. For example, rows of 40 and
            // 52 with no padding give 92.
            viewGroupHeight += rowHeight
        }

        //计算出了ViewGroup实际占用的宽高
        setMeasuredDimension(viewGroupWidth, viewGroupHeight)
    }

    // 项目由 add 无父布局地载入，addView 给的布局参数须是 MarginLayoutParams
    override fun generateDefaultLayoutParams(): LayoutParams =
        MarginLayoutParams(LayoutParams.WRAP_CONTENT, LayoutParams.WRAP_CONTENT)

    /**
     * Replaces any earlier listener. Views already added read the field at click time, so the new
     * listener applies to them too.
     */
    public fun setOnItemClickListener(listener: (viewItem: View, index:Int, item: ListItem)->Unit) {
        onItemClickListener = listener
    }
    public fun setOnItemLongClickListener(listener: (viewItem: View, index:Int, item: ListItem)->Unit) {
        onItemLongClickListener = listener
    }
    /**
     * Matches by id, not by reference, and selects the first item with that id; no match leaves
     * the selection unchanged.
     */
    public fun setSelected(item: ListItem) {
        var i = -1
        while (++i < list.size) {
            if (list[i].id == item.id) {
                setSelected(i)
                return
            }
        }
    }

    fun getView(): View {
        return this
    }

    fun setTheme(theme: Resources.Theme?) {
        applyTheme(itemLayoutRes)
    }
}
