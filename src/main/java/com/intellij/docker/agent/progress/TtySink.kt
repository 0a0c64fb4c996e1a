package com.intellij.docker.agent.progress

import java.util.function.Consumer

/**
 * Represents a generic tty (teletype) output operator.
 *
 * Offers semantics-aware operations like colored printing, cursor movement and
 * line or screen clearing on top of plain [String] output.
 */
interface TtySink {
  fun coloredTtyPrint(ttyText: String, color: Colors) {
    ttyPrint(color.applyTo(ttyText))
  }

  fun coloredTtyPrintln(ttyText: String, color: Colors) {
    ttyPrintln(color.applyTo(ttyText))
  }

  fun ttyPrintln(ttyText: String) {
    // Lines end with carriage return plus line feed so the cursor returns to column one on a raw
    // terminal.
    ttyPrint(ttyText + NEW_LINE)
  }

  fun ttyPrint(ttyText: String)

  fun ttyCursorUp(lines: Int) {
    // Zero or negative counts print nothing, since an ANSI cursor move with count 0 still moves
    // one line.
    if (lines > 0) ttyPrint("$ESCAPE[${lines}A")
  }

  fun ttyCursorDown(lines: Int) {
    if (lines > 0) ttyPrint("$ESCAPE[${lines}B")
  }

  fun ttyCursorShow(show: Boolean) {
    ttyPrint(if (show) "$ESCAPE[?25h" else "$ESCAPE[?25l")
  }

  fun ttyClearLine() {
    ttyPrint("$ESCAPE[2K")
  }

  fun ttyClearScreen() {
    ttyPrint("$ESCAPE[2J")
    // Clearing leaves the cursor in place, so it is moved to row 1, column 1 afterwards.
    ttyPrint("$ESCAPE[1;1H")
  }

  operator fun invoke(ttyText: String) = ttyPrint(ttyText)

  object NULL : TtySink {
    override fun ttyPrint(ttyText: String) {}
  }

  enum class Colors(private val ansiEscape: String) {
    RED("$ESCAPE[31m"), BLUE("$ESCAPE[34m"), ORANGE("$ESCAPE[38;5;172m"), GREEN("$ESCAPE[38;5;34m");

    /**
     * Every colored span ends with a full reset, so nested colors do not survive past the inner
     * text.
     */
    fun applyTo(text: String): String = "$ansiEscape$text$ANSI_RESET"
  }

  companion object {
    private const val NEW_LINE = "\r\n"
    private const val ESCAPE = '\u001B'
    private const val ANSI_RESET = "${ESCAPE}[0m"

    @JvmStatic
    fun wrap(consumer: Consumer<String>): TtySink = object : TtySink {
      override fun ttyPrint(ttyText: String) {
        consumer.accept(ttyText)
      }
    }

    /**
     * Performs a wrap by delegating any tty-printing operation to a wrapped consumer
     * while ignoring cursor movement and line clearing.
     *
     * @param consumer Data consumer.
     * @return A new [TtySink] instance.
     */
    @JvmStatic
    fun wrapNonTty(consumer: Consumer<String>): TtySink = object : TtySink {
      override fun ttyPrint(ttyText: String) {
        consumer.accept(ttyText)
      }

      override fun ttyCursorUp(lines: Int) {}
      override fun ttyCursorDown(lines: Int) {}
      override fun ttyClearLine() {}
      override fun ttyClearScreen() {}
      override fun ttyCursorShow(show: Boolean) {}
    }
  }
}
