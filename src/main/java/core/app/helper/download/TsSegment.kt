/*
 * Mutable per-segment record: source url, decryption key and iv, progress state and retry count.
 */
package core.app.helper.download

/**
 * m3u8 的一个分段：state 0 未下载，1 下载中，8 完成；retryCount 为失败重试次数；
 * key、iv 为它的 AES-128 密钥与偏移量（没有加密时 key 为 null）
 */
class TsSegment {
    var url = ""
    var key: ByteArray? = null
    var iv = ""
    var state = 0
    var retryCount = 0
}
