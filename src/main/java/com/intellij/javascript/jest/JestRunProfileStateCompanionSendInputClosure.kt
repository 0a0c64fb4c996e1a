package com.intellij.javascript.jest

import com.intellij.execution.process.ProcessHandler
import java.awt.event.KeyAdapter
import java.awt.event.KeyEvent
import java.io.IOException

/**
 * Forwards keys typed in the console to the jest process (for its watch mode): mapped keys as their packed byte
 * sequences, other typed characters as they are.
 */
internal class JestRunProfileStateCompanionSendInputClosure(private val keyCodeMap: Map<Int, Int>,
                                                            private val processHandler: ProcessHandler) : KeyAdapter() {
  override fun keyPressed(e: KeyEvent) {
    val code = keyCodeMap[e.keyCode] ?: return
    // A packed value holds up to four bytes, highest first; the leading zero bytes are skipped.
    val bytes = ArrayList<Byte>()
    var shift = 24
    while (shift >= 0) {
      val b = (code shr shift) and 0xFF
      if (b != 0 || bytes.isNotEmpty() || shift == 0) bytes.add(b.toByte())
      shift -= 8
    }
    write(bytes.toByteArray())
    e.consume()
  }

  override fun keyTyped(e: KeyEvent) {
    val c = e.keyChar
    if (c != KeyEvent.CHAR_UNDEFINED && !Character.isISOControl(c)) {
      write(c.toString().toByteArray())
    }
  }

  private fun write(bytes: ByteArray) {
    val input = processHandler.processInput ?: return
    try {
      input.write(bytes)
      input.flush()
    }
    catch (_: IOException) {
    }
  }
}
