/*
 * Stores key-value settings in the private configs SharedPreferences file. The getters read typed
 * values with a default, and set picks the put method by the value's runtime type.
 */
package cn.wellalix.utils

import android.content.Context
import android.content.SharedPreferences
import cn.wellalix.config.App

/**
 * 配置：保存在 SharedPreferences 中的键值
 */
object Configs {

    private val sp: SharedPreferences
        get() = App.ctx.getSharedPreferences("configs", Context.MODE_PRIVATE)

    fun get(key: String, def: Boolean): Boolean = sp.getBoolean(key, def)

    fun get(key: String, def: Int): Int = sp.getInt(key, def)

    fun get(key: String, def: String): String = sp.getString(key, def) ?: def

    fun set(key: String, value: Any?) {
        sp.edit().apply {
            when (value) {
                is Boolean -> putBoolean(key, value)
                is Int -> putInt(key, value)
                // Null removes the key. Any type other than Boolean or Int is saved as text, so
                // Long 5 is stored as "5" and must be read with the String getter.
                null -> remove(key)
                else -> putString(key, value.toString())
            }
        }.apply()
    }
}
