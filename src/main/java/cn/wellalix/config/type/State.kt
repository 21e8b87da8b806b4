/*
 * Six states in a fixed order; kill is last, after complete and stop.
 */
package cn.wellalix.config.type

/**
 * 加载状态：ready 待加载，start 开始，ing 进行中，complete 完成，stop 停止，kill 已销毁
 */
enum class State {
    ready, start, ing, complete, stop, kill
}
