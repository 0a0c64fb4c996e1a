package com.intellij.docker.composeFile.model

import com.intellij.codeInspection.ProblemsHolder
import org.jetbrains.yaml.psi.YAMLScalar

class DurationType : ComposeScalarType("duration") {
  /**
   * Accepts any value; the duration syntax (for example 1m30s) is left to compose.
   */
  override fun doValidateScalarValue(scalarValue: YAMLScalar, holder: ProblemsHolder) {
  }
}
