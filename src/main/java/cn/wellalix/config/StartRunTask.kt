/*
 * Invoking it only runs EngineInitAction, on whichever thread calls invoke.
 */
package cn.wellalix.config

/**
 * 启动后在后台执行的任务：更新搜索引擎地址
 */
class StartRunTask : () -> Unit {
    override fun invoke() {
        EngineInitAction()
    }
}
