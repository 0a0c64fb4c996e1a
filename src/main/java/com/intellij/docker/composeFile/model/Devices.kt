/*
 * Defines a compose scalar type named devices on top of the substitution-aware validation hook.
 */
package com.intellij.docker.composeFile.model

import com.intellij.codeInspection.ProblemsHolder
import org.jetbrains.yaml.psi.YAMLScalar

class Devices : ComposeScalarType("devices") {
  override fun doValidateScalarValue(scalarValue: YAMLScalar, holder: ProblemsHolder) {
  }
}
