/*
 * Version-command arguments: the common main arguments plus a file path read from the output
 * option.
 */
package com.intellij.indexing.shared.generator

import com.intellij.platform.util.ArgsParser
import java.nio.file.Path

class DumpVersionArgs(parser: ArgsParser) : MainArgs(parser) {
  val outputFile: Path by parser.arg(
    "output",
    "path to indexes metadata JSON file to generate"
  ).file()
}
