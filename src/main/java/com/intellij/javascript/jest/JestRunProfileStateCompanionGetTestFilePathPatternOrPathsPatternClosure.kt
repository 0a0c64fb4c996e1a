package com.intellij.javascript.jest

import com.intellij.javascript.testing.JSTestRunnerUtil
import com.intellij.openapi.util.SystemInfo

/**
 * One path of the "--testPathPattern" alternation: the path as a JavaScript regexp, where on Windows a backslash
 * matches any single character.
 */
internal object JestRunProfileStateCompanionGetTestFilePathPatternOrPathsPatternClosure : (String) -> CharSequence {
  override fun invoke(path: String): CharSequence {
    return if (SystemInfo.isWindows) JSTestRunnerUtil.escapeJavaScriptRegexp(path.replace('\\', '\u0000')).replace('\u0000', '.')
    else JSTestRunnerUtil.escapeJavaScriptRegexp(path)
  }
}
