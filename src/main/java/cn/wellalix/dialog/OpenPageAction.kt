/*
 * Closes the LoadPageAction's dialog fragment, even after its state was saved.
 */
package cn.wellalix.dialog

/**
 * 对话框中的界面打开了新页面或按了返回：关闭对话框
 */
class OpenPageAction(private val action: LoadPageAction) : () -> Unit {
    override fun invoke() = action.fragment.dismissAllowingStateLoss()
}
