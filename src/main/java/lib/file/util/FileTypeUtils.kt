/*
 * Classifies files as images or videos by a lowercased extension taken from the last segment of
 * the name.
 */
package lib.file.util

/**
 * 文件类型：按扩展名判断
 */
object FileTypeUtils {

    private val IMAGES = listOf("jpg", "jpeg", "png", "gif", "webp", "bmp")
    private val VIDEOS = listOf("mp4", "m3u8", "ts", "flv", "webm", "mkv", "mov", "avi", "3gp", "m4v")

    /** 文件名或路径的扩展名（小写），没有时为 "" */
    fun getExtension(name: String): String = name.substringAfterLast('/').substringAfterLast('.', "").lowercase()

    fun isImage(ext: String): Boolean = ext.lowercase() in IMAGES

    fun isVideo(ext: String): Boolean = ext.lowercase() in VIDEOS

    /**
     * For example, "dir/Clip.MP4" gives "mp4", which counts as a video.
     */
    fun isVideoFile(path: String): Boolean = isVideo(getExtension(path))
}
