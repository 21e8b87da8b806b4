/*
 * Maps a record's type number to the icon resource shown for it.
 */
package common.app.data.type

import m.you.hou.R

/** 记录（HistorySql、Bookmark）的 type 对应的图标：8 视频，15 栏目，其余网页 */
fun Int.toIcon(): Int = when (this) {
    8 -> R.mipmap.ic_video
    15 -> R.mipmap.ic_file
    else -> R.mipmap.ic_website
}
