/*
 * Tests the first start of BrowserActivity: the welcome dialog and its service agreement, and what
 * accepting, dismissing or refusing it leaves in Configs. They also cover the default UA and home
 * item records written to LitePal. Each test starts with welcome set to true, so the firstOpen
 * flag is not preset and the dialog appears.
 */
package cn.wellalix

import android.view.View
import android.widget.ListView
import android.widget.TextView
import cn.wellalix.config.sql.HomeItemSql
import cn.wellalix.config.sql.UaSql
import cn.wellalix.frame.vue.VueHome
import cn.wellalix.page.base.VuePageFt
import cn.wellalix.utils.Configs
import com.umeng.commonsdk.UMConfigure
import org.junit.Assert.assertEquals
import org.junit.Assert.assertFalse
import org.junit.Assert.assertTrue
import org.junit.Test
import org.junit.runner.RunWith
import org.litepal.LitePal
import org.robolectric.RobolectricTestRunner
import org.robolectric.shadows.ShadowDialog

@RunWith(RobolectricTestRunner::class)
class StartTest {

    @Test
    fun firstStartShowsWelcomeThenHomeListsDefaultItems() {
        val aty = start(welcome = true)
        val dialog = ShadowDialog.getLatestDialog()
        assertTrue(dialog.isShowing)
        assertTrue(dialog.findViewById<TextView>(R.id.ttTips).text.contains("《服务协议》"))

        dialog.findViewById<View>(R.id.btnYes).performClick()
        assertFalse(dialog.isShowing)
        assertFalse(Configs.get("firstOpen", true))
        // Accepting stores firstOpen as false and configures UMConfigure with the umkey string.
        assertEquals(aty.getString(R.string.umkey), UMConfigure.appKey)

        assertEquals(4, LitePal.findAll(UaSql::class.java).size)
        assertEquals(10, LitePal.findAll(HomeItemSql::class.java).size)
        val page = aty.cur() as VuePageFt
        assertEquals("m:home", page.PAGE_URL)
        val list = find<ListView>(page.vue as VueHome)!!
        // The home list shows the same 10 entries as the HomeItemSql table, with 油猴脚本 first.
        assertEquals(10, list.adapter.count)
        assertEquals("油猴脚本", list.adapter.getItem(0))
    }

    @Test
    fun welcomeShowsAgainUntilAcceptedAndDefaultsInstallOnce() {
        start(welcome = true)
        val first = ShadowDialog.getLatestDialog()
        first.dismiss()
        // Dismissing without accepting keeps firstOpen true, yet installVersion is already set.
        // The defaults therefore count as installed, which is why the second start does not add
        // more rows.
        assertTrue(Configs.get("firstOpen", true))
        assertTrue(Configs.get("installVersion", 0) != 0)

        start(welcome = true)
        val second = ShadowDialog.getLatestDialog()
        assertTrue(second !== first && second.isShowing)
        // 默认数据只在首次安装时写入
        assertEquals(10, LitePal.findAll(HomeItemSql::class.java).size)
    }

    @Test
    fun refusingTheWelcomeClosesTheApp() {
        val aty = start(welcome = true)
        ShadowDialog.getLatestDialog().findViewById<View>(R.id.btnNo).performClick()
        // btnNo finishes the activity and leaves firstOpen true, so the welcome dialog returns on
        // the next start.
        assertTrue(aty.isFinishing)
        assertTrue(Configs.get("firstOpen", true))
    }
}
