/*
 * Records the install time on first run, then requests the engine list from the new-user address
 * during the hour after install and from the default address otherwise, handing the reply to
 * EngineUrlCallback.
 */
package cn.wellalix.config

import cn.wellalix.utils.Configs
import lib.base.utils.net.NetUtils
import m.you.hou.R

object EngineInitAction : () -> Unit {
    override fun invoke() {
        var code = App.getString(R.string.engineUrl)
        // A missing key reads as "0", so both cases count as no install time yet.
        if (Configs.get("installTime", "0").toLong() == 0L) {
            Configs.set("installTime", System.currentTimeMillis().toString())
        }

        // within the first hour after install the new-user engine list is used
        if (Configs.get("installTime", "0").toLong() + 60 * 60 * 1000L > System.currentTimeMillis()) {
            code = App.getString(R.string.engineNewUser)

        }
        NetUtils.get(code, EngineUrlCallback)

    }
}
