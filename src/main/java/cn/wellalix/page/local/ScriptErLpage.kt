/*
 * A script-editing page that fills its text fields from a script and writes them back as a
 * ScriptItem. load parses a script from a file or URL into nItem and calls fillForm to show it.
 * save runs in two passes: with no path in nItem it derives one from the title, asking before
 * replacing an existing file, then calls itself again. The second pass builds a new ScriptItem
 * from the fields and hands it to ScriptUtils.save.
 */
package cn.wellalix.page.local

import android.content.Context
import android.view.View
import android.widget.EditText

import butterknife.BindView
import butterknife.ButterKnife
import butterknife.OnClick

import cn.wellalix.config.App
import cn.wellalix.config.AppInfo
import cn.wellalix.config.item.ScriptItem
import cn.wellalix.utils.DiaUtils
import cn.wellalix.utils.Manager
import cn.wellalix.utils.ScriptUtils

import lib.base.utils.net.NetUtils
import lib.browser.util.StrUtils
import cn.wellalix.page.base.VuePage
import cn.nr19.u.UFile

import lib.common.util.ui.UiUtils

import java.io.File

import m.you.hou.R

class ScriptErLpage(context: Context) : VuePage(context, null) {

    companion object {
        const val ZERO = 0
    }

    /**
     * The script being edited. An empty path tells save that a target file must be chosen first.
     */
    var nItem: ScriptItem = ScriptItem()

    @BindView(R.id.scripter_title)
    lateinit var mTitle: EditText

    @BindView(R.id.scripter_match)
    lateinit var mMatch: EditText

    @BindView(R.id.scripter_runat)
    lateinit var mRunat: EditText

    @BindView(R.id.scripter_require)
    lateinit var mRequire: EditText

    @BindView(R.id.scripter_resource)
    lateinit var mResource: EditText

    @BindView(R.id.scripter_code)
    lateinit var mCode: EditText

    init {
        // Binds the annotated fields and click handlers. The lateinit fields throw if they are
        // read before this binding.
        ButterKnife.bind(this, this)
    }

    override fun getLayout(): Int = R.layout.lpage_scripter

    fun save() {
        // On the first pass no path is set. Each branch below sets nItem.path and calls save
        // again, so the second call takes the else branch.
        if (nItem.path == "") {
            if (mTitle.text.toString() == "") {
                App.toast(App.getString(R.string.notNullName))
                return
            }
            // The title becomes the file name, so "demo" is saved as scriptPath + "demo.js".
            val path = AppInfo.scriptPath + mTitle.text.toString() + ".js"
            // If the existence check throws, the file counts as missing and the path is used
            // without asking.
            val exists = try {
                File(path).exists()
            } catch (ignored: Exception) {
                false
            }
            if (exists) {
                // Ask before replacing an existing script file
                DiaUtils.text(App.getString(R.string.tips_fileExists2Replace)) { which ->
                    if (which == 0) {
                        // Only when the dialog reports 0 is the path set and save retried.
                        // Otherwise the path stays empty and nothing is written.
                        nItem.path = path
                        save()
                    }
                }
            } else {
                nItem.path = path
                save()
            }
            return
        } else {
            // Only the path comes from nItem. Every other field is read from the form.
            val scriptItem = ScriptItem()//edit继承path
            scriptItem.apply {
                path = nItem.path
                name = mTitle.text.toString()
                runat = mRunat.text.toString()
                match.clear()
                require.clear()
                resource.clear()
                mMatch.text.toString().let {
                    // Match lines are kept as typed and only empty ones are dropped. Require lines
                    // below are trimmed, and blank ones are dropped.
                    if (!UiUtils.isEmpty(it)) it.split("\n").forEach { e ->
                        if (!UiUtils.isEmpty(e)) scriptItem.match.add(e)
                    }
                }
                mRequire.text.toString().split("\n").forEach {
                    if (!UiUtils.isBlank(it)) scriptItem.require.add(it.trim())
                }
                mResource.text.toString().split("\n").forEach {
                    if (!UiUtils.isBlank(it)) {
                        // Each resource line is split at a space into a key and a value. Lines
                        // where either part is null or empty are skipped, and the value is
                        // trimmed.
                        val k = StrUtils.before(it, " ")
                        if (k != null) {
                            val v = StrUtils.after(it, " ")?.trim()
                            if (v != null && !UiUtils.isEmpty(k) && !UiUtils.isEmpty(v)) {
                                resource[k] = v
                            }
                        }
                    }
                }
                code = mCode.text.toString()
            }
            // The callback's boolean chooses between the success toast and the error toast.
            ScriptUtils.save(scriptItem) {
                App.toast(App.getString(if (it) R.string.saveComplete else R.string.tips_error))
            }
        }
    }

    @OnClick
    fun onClick(v: View) {
        when (v.id) {
            R.id.btnHelp -> {
                Manager.open(App.getString(R.string.urlScriptHelp))
                // Notifies any listener after the help page is opened.
                onOpenPageListener?.invoke()
            }
            R.id.buttonBack -> Manager.goBack()
            R.id.buttonSave -> save()
        }
    }

    /**
     * 打开 m:script?file=路径 或 m:script?url=网址：读出的脚本填入表单；
     * 已保存的脚本文件保存回原处，其它来源保存为新脚本
     */
    fun load(url: String) {
        val file = StrUtils.after(url, "?file=")
        val net = StrUtils.after(url, "?url=")
        if (file != null) {
            nItem = ScriptUtils.parse(UFile.getFile2String(file))
            // The path is taken from the file only when it matches the path of a script already in
            // ScriptUtils.scripts.
            if (ScriptUtils.scripts.any { it.path == file }) nItem.path = file
            fillForm()
        } else if (net != null) NetUtils.get(net) { code, content ->
            App.post {
                if (code == 0) {
                    nItem = ScriptUtils.parse(content)
                    fillForm()
                } else App.toast(App.getString(R.string.tips_error))
            }
        }
    }

    /**
     * Each entry ends with a newline, matching the split on "\n" in save.
     */
    fun fillForm() {
        nItem.apply {
            mTitle.setText(name)
            var s = ""
            match.forEach {
                s += "$it\n"
            }
            mMatch.setText(s)
            mRunat.setText(runat)
            mRequire.setText(require.run {
                StringBuilder().apply { this@run.forEach { s -> append("$s\n") } }
            })
            mResource.setText(resource.keys.run {
                // Each resource is written as key, two spaces, value. On save, the value part is
                // trimmed.
                StringBuilder().apply { this@run.forEach { s -> append("$s  ${resource[s]}\n") } }
            })
            mCode.setText(code)
        }
    }
}
