/*
 * Thin wrappers over java.io for deleting, checking, and reading or writing text and serialized
 * objects. Failures come back as false, "" or null instead of exceptions.
 */
package cn.nr19.u

import java.io.File
import java.io.FileInputStream
import java.io.FileOutputStream
import java.io.IOException
import java.io.ObjectInputStream
import java.io.ObjectOutputStream
import java.io.Serializable

/**
 * 文件读写
 */
object UFile {

    /** 删除文件或目录（连同其内容） */
    fun del(path: String): Boolean = File(path).deleteRecursively()

    fun has(path: String): Boolean = File(path).exists()

    /** 写入文本，目录不存在则创建 */
    fun writeStringFile(path: String, content: String): Boolean = try {
        // writeText replaces any content already in the file.
        File(path).apply { parentFile?.mkdirs() }.writeText(content)
        true
    } catch (e: IOException) {
        false
    }

    /** 读取文本，读取失败返回 "" */
    fun getFile2String(path: String): String = try {
        File(path).readText()
    } catch (e: IOException) {
        ""
    }

    fun saveSerializableObj(path: String, obj: Serializable): Boolean = try {
        // Unlike writeStringFile, this makes no folders, so a missing parent folder ends in false.
        ObjectOutputStream(FileOutputStream(path)).use { it.writeObject(obj) }
        true
    } catch (e: IOException) {
        false
    }

    /** 读取对象，文件不存在或读取失败返回 null */
    fun readSerializableObj(path: String): Any? = try {
        // Catching Exception means a class that no longer exists, or mismatched data, also returns
        // null.
        ObjectInputStream(FileInputStream(path)).use { it.readObject() }
    } catch (e: Exception) {
        null
    }
}
