/*
 * Writes a report of response statistics into the builder. It prints one line per group, ordered
 * by total size with the largest first, then a summary line with the summed count and size.
 */
@file:JvmName("JSLanguageServiceStatisticsCollectorKt")

package com.intellij.lang.javascript.service

import com.intellij.openapi.util.text.StringUtil

fun printLanguageServiceStatistics(groups: Map<String, JSLanguageServiceResponseStatistics>, builder: StringBuilder) {
  // For example, with group a at 2 responses and 10 bytes and group b at 1 response and 30 bytes,
  // b is printed first.
  for (testEntry in groups.entries.sortedByDescending { it.value.totalSize }) {
    val message = "${testEntry.key}, ${testEntry.value.count} responses, ${StringUtil.formatFileSize(testEntry.value.totalSize)}."
    builder.append(message).append('\n')
  }
  // An empty map still yields the summary line, showing zero responses.
  val count = groups.values.sumOf { it.count }
  val totalSize = groups.values.sumOf { it.totalSize }
  val message = "${count} responses received for ${StringUtil.formatFileSize(totalSize)}."
  builder.append(message).append('\n')
}
