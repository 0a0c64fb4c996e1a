/*
 * Resolves file variable values for a request. Empty answers None for every name, while FileBased
 * finds declarations through HttpClientFileVariableStorage and caches one Value per name, using
 * the caller's valueComputer to produce the text.
 */
package com.intellij.httpClient.http.request.variables

import com.intellij.httpClient.http.request.HttpRequestPsiFile
import com.intellij.httpClient.http.request.psi.HttpFileVariable

sealed interface HttpFileVariablesProvider {

  fun getFileVariableValue(name: String, unambiguous: Boolean, valueComputer: (HttpFileVariable) -> String): Value

  fun clone(): HttpFileVariablesProvider

  sealed interface Value {
    object None : Value
    object InProgress : Value
    object Ambiguous : Value
    class Computed(val value: String) : Value
  }

  object Empty : HttpFileVariablesProvider {
    override fun getFileVariableValue(name: String, unambiguous: Boolean, valueComputer: (HttpFileVariable) -> String): Value {
      return Value.None
    }

    override fun clone(): HttpFileVariablesProvider = this
  }

  class FileBased(private val file: HttpRequestPsiFile) : HttpFileVariablesProvider {
    private val computedValues = mutableMapOf<String, Value>()
    override fun getFileVariableValue(name: String, unambiguous: Boolean, valueComputer: (HttpFileVariable) -> String): Value {
      // Any cached result, including Ambiguous, None or InProgress, is returned without calling
      // valueComputer again.
      computedValues[name]?.let { return it }
      val variables = HttpClientFileVariableStorage.findVariableIn(file, name)
      // When unambiguous is set, two or more declarations give Ambiguous; otherwise the first
      // declaration found is used.
      if (variables.size > 1 && unambiguous) {
        computedValues[name] = Value.Ambiguous
        return Value.Ambiguous
      }
      val variable = variables.firstOrNull()
      if (variable == null) {
        computedValues[name] = Value.None
        return Value.None
      }
      // a cyclic reference met during the computation below gets InProgress
      computedValues[name] = Value.InProgress

      val value = Value.Computed(valueComputer(variable))
      computedValues[name] = value
      return value
    }

    /**
     * The copy uses the same file but starts with an empty cache, so its values are computed
     * again.
     */
    override fun clone(): HttpFileVariablesProvider = FileBased(file)
  }
}
