/*
 * Drains an okio Source into an in-memory buffer and returns its bytes or their UTF-8 text.
 * Coroutine cancellation is checked before each read.
 */
package pellevan.saykit.core

import kotlin.text.Charsets
import okio.Buffer
import okio.Source
import pellevan.shared.util.checkIsActive

object SourceReader {
    suspend fun readAllBytes(source: Source): ByteArray {
        val buffer = Buffer()
        source.use {
            buffer.use {
                // Each pass reads at most DEFAULT_BUFFER_SIZE bytes. The loop ends when a read
                // returns 0 or -1.
                do {
                    checkIsActive()
                } while (source.read(buffer, DEFAULT_BUFFER_SIZE.toLong()) > 0)
            }
        }
        return buffer.readByteArray()
    }

    suspend fun readAllText(source: Source): String {
        return readAllBytes(source).toString(Charsets.UTF_8)
    }
}
