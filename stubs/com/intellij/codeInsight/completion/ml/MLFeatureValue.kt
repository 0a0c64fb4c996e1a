// Stand-in for the host platform's MLFeatureValue (completion ML ranking): the value of one feature; a categorical value is its enum constant's name.
package com.intellij.codeInsight.completion.ml

sealed class MLFeatureValue {
  data class CategoricalValue(val value: String) : MLFeatureValue()

  companion object {
    @JvmStatic
    fun <T : Enum<*>> categorical(value: T): MLFeatureValue = CategoricalValue(value.name)
  }
}
