/*
 * Keeps the application context and the current BrowserActivity in companion fields and provides
 * thread helpers. post runs work on the main looper, runInBackground runs it on a cached pool, and
 * withActivity reaches the activity only while it is set and not finishing.
 */
package cn.wellalix.config

import android.app.Application
import android.content.Context
import android.os.Handler
import android.os.Looper
import android.util.Log
import android.widget.Toast
import androidx.appcompat.app.AlertDialog
import cn.wellalix.activity.BrowserActivity
import org.litepal.LitePal
import java.util.concurrent.Executors

/**
 * 应用：全局上下文与常用帮助方法
 */
class App : Application() {

    override fun onCreate() {
        super.onCreate()
        // ctx is set before LitePal starts; any helper here that is called before this line fails
        // on the uninitialized lateinit.
        ctx = this
        LitePal.initialize(this)
    }

    companion object {

        lateinit var ctx: Context

        // 当前浏览器界面
        lateinit var aty: BrowserActivity

        private val handler = Handler(Looper.getMainLooper())
        private val pool = Executors.newCachedThreadPool()

        fun getContext(): Context = ctx

        fun getString(id: Int): String = ctx.getString(id)

        fun getColor(id: Int): Int = ctx.resources.getColor(id, null)

        fun getDimen(id: Int): Int = ctx.resources.getDimensionPixelSize(id)

        fun log(vararg msg: Any?) {
            // Arguments are joined with spaces: log("X5 core", true) writes "X5 core true".
            Log.d("App", msg.joinToString(" "))
        }

        fun toast(msg: String?) {
            post { Toast.makeText(ctx, msg ?: "", Toast.LENGTH_SHORT).show() }
        }

        /** 在界面线程执行 */
        fun post(action: () -> Unit) {
            // On the main thread the action runs at once, before post returns; from other threads
            // it is queued.
            if (Looper.myLooper() == Looper.getMainLooper()) action()
            else handler.post(action)
        }

        /** 在界面线程中使用当前浏览器界面 */
        fun withActivity(action: (BrowserActivity) -> Unit) {
            // When aty was never set or is finishing, the action is dropped without notice.
            post { if (::aty.isInitialized && !aty.isFinishing) action(aty) }
        }

        fun runOnUi(action: (BrowserActivity) -> Unit) = withActivity(action)

        private var loading: AlertDialog? = null

        /** 显示加载中对话框，closeLoading 关闭 */
        fun showLoading(msg: String) = withActivity {
            // Dismissing the old dialog first keeps at most one loading dialog open.
            loading?.dismiss()
            loading = AlertDialog.Builder(it).setMessage(msg).setCancelable(false).show()
        }

        fun closeLoading() = post {
            loading?.dismiss()
            loading = null
        }

        /** 在后台线程执行 */
        fun runInBackground(action: () -> Unit) {
            pool.execute {
                try {
                    action()
                } catch (e: Exception) {
                    e.printStackTrace()
                }
            }
        }

    }
}
