/*
 * Shows a vertical list of InstallItem rows, laid out with item_install_app, with overscroll off.
 * Both constructors call setUpView, which builds an InstallAdapter over items and keeps it for
 * getAdapter and nAdapter.
 */
package cn.nr19.u.view.list.install

import android.content.Context
import android.util.AttributeSet
import android.view.View
import androidx.recyclerview.widget.RecyclerView
import app.base.ui.list.adapter.install.InstallAdapter
import app.base.ui.list.adapter.install.InstallItem
import cn.nr19.u.R

class InstallListView: RecyclerView {
    private var listAdapter: InstallAdapter? = null

    private fun setUpView(){
        layoutManager = androidx.recyclerview.widget.LinearLayoutManager(context)
        listAdapter = InstallAdapter(R.layout.item_install_app,items).apply {
            attachToRecyclerView(this@InstallListView)
        }
        adapter = listAdapter
        overScrollMode = View.OVER_SCROLL_NEVER
    }

    /**
     * A null context throws here through the !! before setUpView runs.
     */
    constructor(context: Context?) : super(context!!) {
        setUpView()
    }

    constructor(context: Context?, attrs: AttributeSet?) : super(context!!, attrs) {
        setUpView()
    }

    override fun getAdapter(): InstallAdapter? {
        return listAdapter;
    }

    var nAdapter: InstallAdapter?
        get() = listAdapter
        set(tAdapter) {listAdapter = tAdapter}

    /**
     * Kotlin initializes this before either constructor body runs, so setUpView can already hand
     * it to the adapter.
     */
    val items = ArrayList<InstallItem>()
}
