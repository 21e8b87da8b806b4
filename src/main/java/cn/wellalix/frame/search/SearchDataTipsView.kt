/*
 * Shows search tips in a scrolling view. An empty keyword gives a tag list of recent saved
 * searches. A non-empty keyword gives local matches from browsing history, bookmarks and saved
 * searches, plus optional remote suggestions fetched on a background thread and put in front when
 * they arrive. setKeyword is the single entry point, and lastKeyword is the state it shares with
 * the click handlers, delete dialogs and late suggestion callbacks.
 */
package cn.wellalix.frame.search

import android.content.Context
import android.util.AttributeSet
import android.view.View
import android.widget.FrameLayout

import androidx.core.widget.NestedScrollView

import cn.wellalix.config.App
import cn.wellalix.config.AppInfo
import cn.wellalix.config.sql.Bookmark
import cn.wellalix.config.sql.HistorySql
import cn.wellalix.config.sql.SearchHistorySql
import cn.wellalix.utils.DiaUtils
import cn.wellalix.widget.TagListView
import cn.wellalix.widget.listview.ListItem
import cn.wellalix.widget.listview.ListView

import common.app.data.type.toIcon
import cn.nr19.u.Fun

import java.net.URLEncoder

import m.you.hou.R

import com.zhy.http.okhttp.request.GetRequest
import com.zhy.http.okhttp.request.RequestCall

import org.json.JSONException
import org.json.JSONObject
import org.litepal.LitePal

class SearchDataTipsView(context: Context, attrs: AttributeSet?) : NestedScrollView(context, attrs) {
	lateinit var tipsView:View
	lateinit var tagListView:TagListView
	lateinit var listView: ListView
	
	/**
	 * The setter wires both tagListView and listView, so it only works after init has found those
	 * views. The tag with id -1 is the clear-all tag: it asks for confirmation instead of reaching
	 * the listener.
	 */
	var onItemClickListener:((item: ListItem, position: Int)-> Unit)? = null
	set(value) {
		field = value
		tagListView.setOnItemClickListener { view: View?, position: Int, item: ListItem ->
			if (item.id == -1) {
				//清空历史记录
				DiaUtils.text(App.getString(R.string.tips_clear_all_record)) { dialog, which ->
					LitePal.deleteAll(SearchHistorySql::class.java)
					// Passes the current keyword while resetting lastKeyword to empty, so the
					// same-keyword guard in setKeyword does not skip this reload.
					setKeyword(lastKeyword.also { lastKeyword = "" })
				}
			} else {
				value?.invoke(item, position)
			}
		}
		
		// Clicks on listView go to the same listener. A position with no item is ignored.
		listView.nAdapter.setOnItemClickListener { adapter, view, position ->
			value?.let { listener ->
				listView.getItem(position)?.let { listener(it, position) }
			}
		}
	}

	var lastKeyword = ""
	fun setKeyword(keyword:String) {
		// Only a repeated non-empty keyword is skipped. An empty keyword always rebuilds the
		// recent list.
		if (keyword.isNotEmpty() && lastKeyword == keyword) {
			return
		}
		tagListView.clearItems()
		tagListView.hideNullView = true
		if (keyword.isEmpty()) {
			val layoutParam = FrameLayout.LayoutParams(FrameLayout.LayoutParams.MATCH_PARENT, FrameLayout.LayoutParams.WRAP_CONTENT)
			val margin = Fun.dp2px(context, 5)
			layoutParam.leftMargin = margin
			layoutParam.rightMargin = margin
			layoutParam.bottomMargin = margin
			layoutParam.topMargin = margin
			
			val temp = ArrayList<ListItem>()
			// Takes the 16 newest records. Inserting each at index 0 reverses them: times 3, 2, 1
			// end up as 1, 2, 3, with the newest last.
			LitePal.order("time desc").limit(16).find(SearchHistorySql::class.java).forEach {
				temp.add(0, ListItem(it.id, it.value))
			}
			// The clear-all tag is added only when at least one record exists, and it goes before
			// all records.
			if(temp.size >= 1) {
				//清空历史记录
				temp.add(0, ListItem().apply {
					imgId = R.mipmap.chahao
					name = App.getString(R.string.info_delete)
					color = App.getColor(R.color.textGrayColor)
					id = -1
				})
			}
			
			tagListView.add(temp)
		} else {
			//item列表
			val items = ArrayList<ListItem>()
			
			//1.搜索建议
			val suggestion = !AppInfo.X.closeSearchTips && keyword.length in 1..9
			// Suggestions are requested only when they are not turned off and the keyword has 1 to
			// 9 characters. A 10-character keyword gets local matches only.
			if (suggestion) {
				App.runInBackground {
					val url = "http://suggestion.baidu.com/su?wd=" + URLEncoder.encode(keyword, "UTF-8") + "&p=3" + "&cb="
					var op0: String? = null
					// 建议先收在本线程自己的列表里，到界面线程再并入 items
					val tips = ArrayList<ListItem>()
					try {
						val headers = LinkedHashMap<String, String>()
						headers["Accept"] = "text/html, application/xhtml+xml, application/xml; q=0.9, */*; q=0.8"
						headers["User-Agent"] = AppInfo.userAgent
						val call = RequestCall(GetRequest(url, null, null, headers, 0))
						call.readTimeOut(15000L)
						// Any failure in the request leaves op0 null, so no suggestions are shown
						// for this keyword.
						op0 = call.execute().body()!!.string()
					} catch (e: Exception) {
					}
					op0?.let { it0->
						try {
							//去掉返回内容首尾的包装字符
							val json = it0.substring(1, it0.length - 2)
							try {
								val array = JSONObject(json).getJSONArray("s");
								for (i in 0 until array.length()) {
									// Suggestions go in at index 0, and are put before the local
									// matches on the UI thread, in reverse of the server order.
									tips.add(0, ListItem(0, array.get(i) as String).apply {
										imgId = R.mipmap.sousuo
									})
								}
							} catch (ex:JSONException) {
								ex.printStackTrace();
							}
							
							App.runOnUi {
								// 输入已变：这些建议属于旧的关键词，不再显示
								if (lastKeyword != keyword) return@runOnUi
								// By this time items usually already holds the local matches, so
								// the suggestions are placed in front of them.
								items.addAll(0, tips)
								tagListView.clearItems()
								tagListView.add(items)
							}
						} catch (e:Exception) {
							e.printStackTrace()
						}
					}
				}
			}
			
			//2.历史记录
			if (AppInfo.X.search2History) {
				// History and bookmark matches are each capped at 10. Their t2 values, 4 and 3,
				// tell the long-press delete which table to use.
				LitePal.where("name like ? or url like ? ", "%$keyword%", "%$keyword%")
					.limit(10)
					.find(HistorySql::class.java).forEach {
						items.add(ListItem(it.id, it.name, it.url).apply {
							imgId = it.type.toIcon()
							t2 = 4
						})
					}
			}
			
			//3.书签
			if (AppInfo.X.searchBookmarkRecord) {
				LitePal.where("name like ? or url like ? ", "%$keyword%", "%$keyword%")
					.limit(10)
					.find(Bookmark::class.java).forEach {
						// The bookmark id is narrowed to Int to fit ListItem.
						items.add(ListItem(it.id.toInt(), it.name, it.url).apply {
							imgId = it.type.toIcon()
							t2 = 3
						})
					}
			}
			
			//4.搜索记录
			LitePal.where("value like ?", "%$keyword%").limit(10).find(SearchHistorySql::class.java).forEach {
				items.add(ListItem(it.id, it.value).apply {
					imgId = R.mipmap.search3
				})
			}
			
			// Posted to the UI thread after all local queries finish. It then scrolls down by the
			// height of tipsView.
			App.runOnUi {
				tagListView.add(items)
				scrollTo(0, tipsView.height)
			}
		}
		// Set before any suggestion request returns, so the check in the UI callback compares
		// against the newest keyword.
		lastKeyword = keyword
	}
	
	init {
		// Inflates the layout with this view as its root, which makes listTag and listView
		// findable just below.
		tipsView = View.inflate(context, R.layout.search_tips_main, this)
		//标签
		tagListView = findViewById(R.id.listTag)
		listView = findViewById(R.id.listView)
		
		tagListView.applyTheme(R.layout.tag_list_item)
		listView.setup(R.layout.search_normal_item)
		listView.setBackgroundColor(App.getColor(R.color.searchRootBackground))
		//长按删除
		tagListView.setOnItemLongClickListener { view: View?, position: Int, item: ListItem ->
			if (item.id == -1) {
				//清空历史记录
				DiaUtils.text(App.getString(R.string.tips_clear_all_record)) { dialog, which ->
					LitePal.deleteAll(SearchHistorySql::class.java)
					setKeyword(lastKeyword.also { lastKeyword = "" })
				}
			} else {
				//删除指定记录
				DiaUtils.text(App.getString(R.string.tipsDelete)) { dialog, which ->
					// 历史（t2 4）、书签（t2 3）的提示从各自的表中删除
					LitePal.delete(when (item.t2) { 4 -> HistorySql::class.java; 3 -> Bookmark::class.java; else -> SearchHistorySql::class.java }, item.id.toLong())
					// Reloads the current keyword after the delete, using the same reset trick as
					// the clear-all dialog.
					setKeyword(lastKeyword.also { lastKeyword = "" })
				}
			}
		}
	}
}
