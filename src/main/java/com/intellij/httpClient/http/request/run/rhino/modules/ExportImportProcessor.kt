package com.intellij.httpClient.http.request.run.rhino.modules

import kotlin.ranges.IntRange

private fun StringBuilder.appendRange(value: CharSequence, range: IntRange) {
  // IntRange is inclusive, while append takes an exclusive end, hence last + 1; range 2..4 copies
  // three chars.
  append(value, range.first, range.last + 1)
}

private fun String.at(offset: Int): PositionedString = PositionedString(this, offset)
