package com.intellij.docker.agent.progress

import java.math.BigDecimal
import java.math.RoundingMode

/**
 * Progress lines as the docker command line prints them: `[=====>     ]  3/10 files`, or, with no
 * [unit], sizes in bytes: `[==>        ]  1.5MB/10MB`.
 */
class DockerProgressDetailsFormat @JvmOverloads constructor(private val unit: String? = null) {
  fun toTtyString(current: Int, total: Int): String = toTtyString(current.toLong(), total.toLong())

  fun toTtyString(current: Long, total: Long): String {
    val bar = progressBar(current, total)
    val amount = if (unit == null) "${humanSizeBytes(current)}/${humanSizeBytes(total)}" else "$current/$total $unit"
    return "$bar  $amount"
  }

  companion object {
    private const val BAR_WIDTH = 50

    @JvmStatic
    fun progressBar(current: Long, total: Long): String {
      if (total <= 0) return "[" + " ".repeat(BAR_WIDTH) + "]"
      val filled = (BAR_WIDTH * current.coerceIn(0, total) / total).toInt()
      val bar = when {
        filled >= BAR_WIDTH -> "=".repeat(BAR_WIDTH)
        else -> "=".repeat(filled) + ">" + " ".repeat(BAR_WIDTH - filled - 1)
      }
      return "[$bar]"
    }

    /**
     * Decimal units as docker prints them, up to two decimals: 999B, 1.5kB, 12.34MB.
     */
    @JvmStatic
    fun humanSizeBytes(size: Long): String {
      val units = arrayOf("B", "kB", "MB", "GB", "TB", "PB")
      var value = size.toDouble()
      var index = 0
      while (value >= 1000 && index < units.size - 1) {
        value /= 1000
        index++
      }
      if (index == 0) return "${size}B"
      return BigDecimal(value).setScale(2, RoundingMode.HALF_UP).stripTrailingZeros().toPlainString() + units[index]
    }
  }
}
