package cn.wellalix

import android.os.Looper
import android.view.View
import android.widget.ListView
import android.widget.TextView
import cn.wellalix.activity.BrowserActivity
import cn.wellalix.config.sql.HomeItemSql
import cn.wellalix.config.sql.UaSql
import cn.wellalix.frame.vue.VueHome
import cn.wellalix.page.base.VuePageFt
import cn.wellalix.utils.Configs
import com.umeng.commonsdk.UMConfigure
import org.junit.Assert.assertEquals
import org.junit.Assert.assertFalse
import org.junit.Assert.assertNotNull
import org.junit.Assert.assertTrue
import org.junit.Test
import org.junit.runner.RunWith
import org.litepal.LitePal
import org.robolectric.Robolectric
import org.robolectric.RobolectricTestRunner
import org.robolectric.Shadows.shadowOf
import org.robolectric.shadows.ShadowDialog

@RunWith(RobolectricTestRunner::class)
class StartTest {

    private fun start(): BrowserActivity {
        val aty = Robolectric.buildActivity(BrowserActivity::class.java).setup().get()
        shadowOf(Looper.getMainLooper()).idle()
        return aty
    }

    @Test
    fun firstStartShowsWelcomeThenHomeListsDefaultItems() {
        val aty = start()
        val dialog = ShadowDialog.getLatestDialog()
        assertTrue(dialog.isShowing)
        assertTrue(dialog.findViewById<TextView>(R.id.ttTips).text.contains("《服务协议》"))

        dialog.findViewById<View>(R.id.btnYes).performClick()
        assertFalse(dialog.isShowing)
        assertFalse(Configs.get("firstOpen", true))
        assertEquals(aty.getString(R.string.umkey), UMConfigure.appKey)

        assertEquals(4, LitePal.findAll(UaSql::class.java).size)
        assertEquals(10, LitePal.findAll(HomeItemSql::class.java).size)
        val page = aty.cur() as VuePageFt
        assertEquals("m:home", page.PAGE_URL)
        val list = findList(page.vue as VueHome)
        assertEquals(10, list.adapter.count)
        assertEquals("油猴脚本", list.adapter.getItem(0))
    }

    private fun findList(v: View): ListView {
        if (v is ListView) return v
        if (v is android.view.ViewGroup) for (i in 0 until v.childCount) {
            try { return findList(v.getChildAt(i)) } catch (e: NoSuchElementException) {}
        }
        throw NoSuchElementException()
    }

    @Test
    fun welcomeShowsAgainUntilAcceptedAndDefaultsInstallOnce() {
        start()
        val first = ShadowDialog.getLatestDialog()
        first.dismiss()
        assertTrue(Configs.get("firstOpen", true))
        assertTrue(Configs.get("installVersion", 0) != 0)

        start()
        val second = ShadowDialog.getLatestDialog()
        assertTrue(second !== first && second.isShowing)
        // 默认数据只在首次安装时写入
        assertEquals(10, LitePal.findAll(HomeItemSql::class.java).size)
    }

    @Test
    fun refusingTheWelcomeClosesTheApp() {
        val aty = start()
        ShadowDialog.getLatestDialog().findViewById<View>(R.id.btnNo).performClick()
        assertTrue(aty.isFinishing)
        assertTrue(Configs.get("firstOpen", true))
        assertNotNull(aty.cur())
    }
}
