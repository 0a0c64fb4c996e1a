/*
 * Replaces the number sub-format of each ordinal placeholder with a Format that appends an English
 * suffix, changing the given MessageFormat in place and returning it. A non-number is appended as
 * its text.
 */
package com.intellij.docker.agent.i18n

import java.text.DecimalFormat
import java.text.FieldPosition
import java.text.Format
import java.text.MessageFormat
import java.text.ParsePosition

/**
 * Makes "{0,number,ordinal}" placeholders print English ordinals: 1st, 2nd, 3rd, 4th, 11th, 21st.
 */
internal fun applyOrdinalFormat(format: MessageFormat): MessageFormat {
  format.formats.forEachIndexed { index, subFormat ->
    if (subFormat is DecimalFormat && subFormat.toPattern().contains("ordinal")) {
      format.setFormat(index, OrdinalFormat)
    }
  }
  return format
}

private object OrdinalFormat : Format() {
  override fun format(obj: Any?, toAppendTo: StringBuffer, pos: FieldPosition): StringBuffer {
    val number = (obj as? Number)?.toLong() ?: return toAppendTo.append(obj)
    val suffix = when {
      // Checked first so 11, 12 and 13 get "th": 112 % 100 = 12 gives 112th, while 122 gives
      // 122nd.
      number % 100 in 11..13 -> "th"
      number % 10 == 1L -> "st"
      number % 10 == 2L -> "nd"
      number % 10 == 3L -> "rd"
      else -> "th"
    }
    return toAppendTo.append(number).append(suffix)
  }

  override fun parseObject(source: String, pos: ParsePosition): Any? = null
}
