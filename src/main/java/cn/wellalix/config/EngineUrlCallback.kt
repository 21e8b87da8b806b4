package cn.wellalix.config

import cn.wellalix.utils.Configs
import lib.common.util.ui.UiUtils

/**
 * Only id 0 with a non-empty template containing "%s" replaces the engine url; other results are
 * ignored.
 */
object EngineUrlCallback : (Int, String) -> Unit {
    override fun invoke(id: Int, code: String) {
        // only a loaded template containing the "%s" placeholder is taken as the new engine url
        if (id == 0 && !UiUtils.isBlank(code) && code.contains("%s")) {
            AppInfo.engineUrl = code
            // The accepted template is both set on AppInfo and stored under "engineUrl".
            Configs.set("engineUrl", code)
        }
    }


}
