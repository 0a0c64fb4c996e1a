package com.intellij.ml.llm.completion.inline

// Char iterator that performs look ahead to decide where the next call to `next` should stop
class LookAheadCharSuspendingIterator(override val delegate: CharSuspendingIterator, lookAheadSize: Int,
                                      // the argument of `stop` is the next not yet requested character
                                      // the return value is supposed to be the offset (0-based) indicating where the `next` should stop;
                                      // -1 means that we should not stop
                                      private val stop: (Char) -> Int) : DelegatingCharSuspendingIterator {
    /**
     * Ring buffer of look-ahead characters; a size of zero makes the modulo arithmetic in append
     * and nextFromBuffer divide by zero.
     */
    private val buf: Array<Char> = Array(lookAheadSize) { '\u0000' }
    private var bufOffset = 0
    private var bufSize = 0
    /**
     * Set once the delegate is exhausted or a stop offset was reported; after that the buffer is
     * only drained, never refilled.
     */
    private var finish = false

    override suspend fun next(): Char? {
        fillLookAheadBuffer()
        return nextFromBuffer()
    }

    // reads characters until the buffer is full, the delegate is exhausted or `stop` reports a stop offset
    private suspend fun fillLookAheadBuffer() {
        if (finish) return
        while (bufSize < buf.size) {
            val c = delegate.next() // ask for the next character
            when {
                c == null -> {
                    finish = true
                    return
                }
                else -> {
                    append(c)
                    val stopIn = stop(c)
                    if (stopIn != -1) {
                        // The offset is checked after append, so it may equal the buffered count,
                        // which keeps every character including the one just read.
                        assert(stopIn <= bufSize)
                        // Truncating drops the buffered characters at and after the offset, so
                        // callers never see them.
                        bufSize = stopIn
                        finish = true
                        return
                    }
                }
            }
        }
    }

    private fun append(c: Char) {
        // Writes just past the last buffered character, wrapping around; e.g. size 4, offset 3,
        // count 2 writes slot 1.
        buf[(bufOffset + bufSize) % buf.size] = c
        bufSize++
    }

    private fun currentFromBuffer(): Char? = if (bufSize == 0) null else buf[bufOffset]

    private fun nextFromBuffer(): Char? {
        val character = currentFromBuffer()
        if (character != null) {
            bufOffset = (bufOffset + 1) % buf.size
            bufSize--
        }
        return character
    }

    /**
     * Fills the buffer like next but does not consume, so repeated peeks return the same
     * character.
     */
    override suspend fun peek(): Char? {
        fillLookAheadBuffer()
        return currentFromBuffer()
    }
}
