/*
 * YAML counterpart of the JSON path check: it accepts a key-value whose model element is a URL, as
 * long as its value is not a scalar.
 */
package com.intellij.swagger.core.reference

import com.intellij.swagger.core.meta.SwElementProvider
import com.intellij.swagger.core.model.api.SwUrl
import com.intellij.util.ProcessingContext

import org.jetbrains.yaml.psi.YAMLKeyValue
import org.jetbrains.yaml.psi.YAMLScalar

internal object SwaggerElementPatternsIsPathInYamlClosure : (YAMLKeyValue, ProcessingContext?) -> Boolean {
  override fun invoke(yamlKeyValue: YAMLKeyValue, context: ProcessingContext?): Boolean {
    // A key-value with no value at all passes this test and goes on to the model lookup.
    if (yamlKeyValue.value is YAMLScalar) return false

    return SwElementProvider.getModelElement(yamlKeyValue) is SwUrl
  }
}
