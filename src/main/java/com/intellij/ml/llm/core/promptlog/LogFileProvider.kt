/*
 * Picks a log file that does not yet exist in a directory and serves as a (Path) -> File function.
 * The name comes from the current second plus the suffix, with a zero-padded counter inserted on
 * collision.
 */
package com.intellij.ml.llm.core.promptlog

import java.io.File
import java.nio.file.Path
import java.time.LocalDateTime
import java.time.format.DateTimeFormatter

internal class LogFileProvider(val suffix: String) : (Path) -> File {
  override fun invoke(path: Path): File {
    return logFilePathProvider(path)
  }

  private fun logFilePathProvider(dir: Path): File {
    // The first candidate is <yyyyMMdd-HHmmss>-<suffix>. Collisions then try
    // <yyyyMMdd-HHmmss>-00000-<suffix>, -00001-, and so on.
    var file = dir.resolve(newName(addCounter = false, suffix)).toFile()
    var counter = 0
    while (file.exists()) {
      // newName reads the clock again on each try, so the timestamp can change between attempts
      // while the counter keeps rising.
      file = dir.resolve(newName(addCounter = true, suffix, counter)).toFile()
      counter++
    }
    return file
  }

  companion object {
    private val dateTimeFormatter = DateTimeFormatter.ofPattern("yyyyMMdd-HHmmss")
    internal fun newName(addCounter: Boolean, suffix: String, counter: Int = 0): String {
      val dateTime = dateTimeFormatter.format(LocalDateTime.now())
      return if (addCounter) {
        // Pads to five digits; counters above 99999 simply print wider.
        val unique = "%05d".format(counter)
        "$dateTime-$unique-$suffix"
      }
      else {
        "$dateTime-$suffix"
      }
    }
  }

}
