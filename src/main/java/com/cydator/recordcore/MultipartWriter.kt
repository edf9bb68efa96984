/*
 * Writes parts of a multipart/form-data body straight to a stream; neither method writes the
 * closing --boundary-- line.
 */
package com.cydator.recordcore

import java.io.DataOutputStream
import java.io.InputStream

/** Writes multipart/form-data parts, each opened by "--boundary". */
object MultipartWriter {
    fun writeTextPart(out: DataOutputStream, boundary: String, name: String, value: String?) {
        // writeBytes keeps only the low byte of each char, so the boundary and name should be
        // ASCII; the value is written as UTF-8 bytes instead.
        out.writeBytes("--$boundary\r\nContent-Disposition: form-data; name=\"$name\"\r\n\r\n")
        // A null value is sent as an empty field.
        out.write((value ?: "").toByteArray(Charsets.UTF_8))
        out.writeBytes("\r\n")
    }

    fun writeFilePart(out: DataOutputStream, boundary: String, name: String, fileName: String, input: InputStream) {
        out.writeBytes("--$boundary\r\nContent-Disposition: form-data; name=\"$name\"; filename=\"")
        out.write(fileName.toByteArray(Charsets.UTF_8))
        out.writeBytes("\"\r\nContent-Type: application/octet-stream\r\n\r\n")
        // copyTo leaves the input stream open, so closing it is up to the caller.
        input.copyTo(out)
        out.writeBytes("\r\n")
    }
}
