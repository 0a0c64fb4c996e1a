/*
 * Base for compose scalar types. It skips validation of any value that contains a ${...}
 * substitution and passes every other value to the subclass check.
 */
package com.intellij.docker.composeFile.model

import com.intellij.codeInspection.ProblemsHolder
import org.jetbrains.yaml.meta.model.YamlScalarType
import org.jetbrains.yaml.psi.YAMLScalar

abstract class ComposeScalarType(name: String) : YamlScalarType(name) {
  protected abstract fun doValidateScalarValue(scalarValue: YAMLScalar, holder: ProblemsHolder)

  /**
   * Being final, this method keeps subclasses from bypassing the substitution skip.
   */
  final override fun validateScalarValue(scalarValue: YAMLScalar, holder: ProblemsHolder) {
    // Values with ${...} substitutions are not validated
    if (scalarValue.text.contains(VARIABLE)) return
    doValidateScalarValue(scalarValue, holder)
  }

  companion object {
    /**
     * Matches ${ followed by at least one character that is not a brace, then }. So "${PORT}:80"
     * matches, but "${}" does not.
     */
    val VARIABLE = Regex("\\$\\{[^{}]+}")
  }
}
