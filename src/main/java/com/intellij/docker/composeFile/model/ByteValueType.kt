package com.intellij.docker.composeFile.model

import com.intellij.codeInspection.ProblemsHolder
import org.jetbrains.yaml.psi.YAMLScalar

class ByteValueType private constructor() : ComposeScalarType("byte-value") {
  /**
   * Accepts any value; byte sizes (for example 512m) are left to compose.
   */
  override fun doValidateScalarValue(scalarValue: YAMLScalar, holder: ProblemsHolder) {
  }

  companion object {
    private val INSTANCE = ByteValueType()

    @JvmStatic
    fun getInstance(): ByteValueType = INSTANCE
  }
}
