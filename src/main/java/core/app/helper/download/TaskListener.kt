/*
 * Callbacks through which an m3u8 download task reports segment progress, failure and completion.
 */
package core.app.helper.download

import cn.wellalix.utils.m3u8.M3u8Task

/**
 * m3u8 任务的进度（已完成分段数 / 分段总数）、失败与完成（分段已合并为一个文件）
 */
interface TaskListener {
    fun onProgress(task: M3u8Task, cur: Int, total: Int)
    fun onError(task: M3u8Task, msg: String)
    fun onComplete(task: M3u8Task)
}
