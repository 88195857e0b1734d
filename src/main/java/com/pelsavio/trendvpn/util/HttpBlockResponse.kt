/*
 * Builds a complete HTTP/1.1 response that serves a block page. readContent loads an HTML
 * template, either from the app's assets or from a file path given by the IBlockRecord, and
 * applies the record's text replacements. buildResponse then puts a header in front whose
 * Content-Length is the byte count of that content. On an IOException or a short read the body is
 * empty, so the response is just a header with length 0.
 */
package com.pelsavio.trendvpn.util

import android.content.Context
import com.pelsavio.trendvpn.IBlockRecord
import java.io.FileInputStream
import java.io.IOException
import java.io.InputStream

object HttpBlockResponse {

    private val TAG = "TrendVpn.Http"

    /**
     * The caller passes the encoded payload's byte size, not a character count, so the length
     * stays correct for multi-byte text.
     */
    private fun buildHeader(contentLength: Int): ByteArray {
        val sb = StringBuilder()
        sb.append("HTTP/1.1").append(" 200 ").append("OK").append("\r\n")
        sb.append("Cache-Control: no-cache\r\n")
        sb.append("Content-type: text/html\r\n")
        sb.append("Content-Length: ").append(contentLength).append("\r\n")
        sb.append("Connection: close\r\n")
        sb.append("\r\n")
        val header = sb.toString()
        return header.toByteArray()
    }

    private fun readContent(ctx: Context, r: IBlockRecord): ByteArray {
        var fis: InputStream? = null
        var content = ""

        try {
            fis = if (r.assetFile) {
                ctx.assets.open(r.filePath)
            } else {
                FileInputStream(r.filePath)
            }

            if (fis != null) {
                // available() is taken as the whole size; if read returns fewer bytes, content
                // stays empty rather than partial.
                val len = fis.available()
                if (len > 0) {
                    val buf = ByteArray(len)
                    if (fis.read(buf) == len) {
                        content = String(buf)

                        val repls = r.replaceMap
                        if (repls != null && repls.isNotEmpty()) {
                            for (k in repls.keys) {
                                val rep = repls[k]
                                if (rep != null) {
                                    // Replacements run in the map's key order and are
                                    // case-sensitive, so a later key can also match text inserted
                                    // by an earlier one.
                                    content = content.replace(k, rep, false)
                                }
                            }
                        }
                    }
                }
            }
        } catch (t: IOException) {
        } finally {
            fis?.close()
        }

        return content.toByteArray()
    }

    fun buildResponse(c: Context, r: IBlockRecord): ByteArray {
        var response: ByteArray

        val payload = readContent(c, r)
        val header = buildHeader(payload.size)

        // The payload is read first so that its final size is known before the header is written.
        response = header + payload
        return response
    }

}
