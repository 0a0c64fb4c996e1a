/*
 * Merges streamed model code with the original text line by line, so a partial response is shown
 * as the received lines followed by the untouched rest of the original. Each apply() call rejoins
 * all the parts and rescans from the first line. complete() returns only the joined code.
 */
package com.intellij.ml.llm.core.diff

import com.intellij.diff.tools.util.text.LineOffsets
import com.intellij.diff.tools.util.text.LineOffsetsUtil
import com.intellij.ml.llm.core.chat.parts.CodePart
import org.jetbrains.annotations.ApiStatus

@ApiStatus.Internal
@ApiStatus.Experimental
class AIFullTextResponseApplier(private val initialText: CharSequence) : AIResponseApplier {
  /**
   * Once any differing line sets this to true, it stays true across later calls.
   */
  override var hasModifications: Boolean = false

  /**
   * Index of the first original line not yet matched; it is set only when the scan ends without an
   * early return.
   */
  var lastProcessedLine = 0
  private var receivedCode: String = ""

  override fun apply(code: List<CodePart.Code>): CharSequence {
    var codeBuilder = StringBuilder()
    code.forEachIndexed { i, codePart ->
      if (i > 0) codeBuilder.append("\n")
      codeBuilder.append(codePart.text)
    }
    receivedCode = codeBuilder.toString()
    val text1 = initialText
    val text2 = receivedCode
    val offsets1: LineOffsets = LineOffsetsUtil.create(text1)
    val offsets2: LineOffsets = LineOffsetsUtil.create(text2)
    var line1 = 0
    for (line2 in 0 until offsets2.lineCount) {
      if (line1 == offsets1.lineCount) {
        break
      }
      var subText1 =
        text1.subSequence(offsets1.getLineStart(line1), offsets1.getLineEnd(line1)).trim()
      val subText2 =
        text2.subSequence(offsets2.getLineStart(line2), offsets2.getLineEnd(line2)).trim()
      hasModifications = hasModifications || subText1 != subText2
      if (subText1 != subText2) {
        // A last received line that is a prefix of the original line counts as cut off mid-stream.
        // The earlier received lines are kept with their line break, and the original resumes from
        // its current line, so the half line is never shown. If it is the first line, the original
        // is returned unchanged.
        if (line2 == offsets2.lineCount - 1 && subText1.startsWith(subText2)) {
          // generation is incomplete
          // fastforward to the end with the last received code
          return if (line2 > 0) "${text2.subSequence(0,
            offsets2.getLineEnd(line2 - 1, true)
          )}${text1.subSequence(offsets1.getLineStart(line1),
            text1.length)}" else text1
        }
        // A differing line of five characters or fewer after trimming counts as inserted, and the
        // original cursor stays put. A longer line is searched for further down the original, and
        // the lines skipped over count as deleted.
        if (isSignificantLine(subText2)) {
          for (linePos2 in line1 +
                           1 until offsets1.getLineCount()) {
            subText1 = text1.subSequence(offsets1.getLineStart(linePos2),
              offsets1.getLineEnd(linePos2)).trim()
            if (subText1 == subText2) {
              line1 = linePos2 + 1
              break
            }
            if (line2 == offsets2.lineCount - 1 && subText1.startsWith(subText2)) {
              // generation is incomplete
              // fastforward to the end with the last received code
              line1 = linePos2
              return if (line2 > 0) "${text2.subSequence(0,
                offsets2.getLineEnd(line2 - 1, true)
              )}${text1.subSequence(offsets1.getLineStart(line1),
                text1.length)}" else text1
            }
          }
        }
      } else {
        ++line1
      }
    }
    lastProcessedLine = line1
    // Example: original a\nb\nc and received a\nb match two lines, so line1 is 2 and the result is
    // a\nb\nc.
    return if (line1 < offsets1.lineCount) text2 + "\n" + text1.subSequence(offsets1.getLineStart(line1),
      text1.length
    ) else text2
  }

  override fun complete(): CharSequence {
    return receivedCode
  }

  private fun isSignificantLine(text: CharSequence): Boolean = text.length > 5
}
