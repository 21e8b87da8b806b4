/*
 * Reacts to a button being checked in one of two radio groups inside page.framePlayMode by mapping
 * each mode button id to a setPlayMode code from 1 to 8. groupIndex says which child group this
 * listener serves. After a choice, the other group's check is cleared so that only one mode stays
 * selected across both groups.
 */
package cn.wellalix.page.videoplayer

import android.widget.RadioButton
import android.widget.RadioGroup
import cn.wellalix.config.AppInfo
import m.you.hou.R

class ModeCheckedChangeListener(
    val page: VideoPage,
    private val groupIndex: Int
) : RadioGroup.OnCheckedChangeListener {

    override fun onCheckedChanged(group: RadioGroup, checkedId: Int) {
        // Clearing a group reports -1, and the clearCheck calls below do this, so the method
        // returns early here.
        if (checkedId == -1) return
        val button = group.findViewById<RadioButton>(checkedId)
        if (button != null && button.isChecked) {
            when (checkedId) {
                R.id.modeDefault -> page.setPlayMode(1)
                R.id.modeX5 -> {
                    // Without X5, mode 2 is not set here; an X5Callback holding this listener is
                    // posted to the view's queue instead.
                    if (!AppInfo.x5Available) {
                        page.framePlayMode.post(X5Callback(this))
                    } else {
                        page.setPlayMode(2)
                    }
                }
                R.id.modeFloat -> {
                    page.setPlayMode(3)
                }
                R.id.modeDlna -> {
                    page.setPlayMode(4)
                }
                R.id.modeDownload -> {
                    page.setPlayMode(5)
                }
                R.id.modeApp -> {
                    page.setPlayMode(6)
                }
                R.id.modeMx -> {
                    page.setPlayMode(7)
                }
                R.id.modeIdm -> {
                    page.setPlayMode(8)
                }
            }
            page.framePlayMode.check(checkedId)

            //去除另外一个的选中
            when (groupIndex) {
                0 -> (page.framePlayMode.getChildAt(1) as RadioGroup).clearCheck()
                1 -> (page.framePlayMode.getChildAt(0) as RadioGroup).clearCheck()
            }

        }
    }
}
