package com.intellij.swagger.core.reference

import com.intellij.swagger.core.meta.SwElementProvider
import com.intellij.swagger.core.model.specification.openapi.v3.Openapi3Variable
import com.intellij.util.ProcessingContext
import org.jetbrains.yaml.psi.YAMLKeyValue

/**
 * Matches a key-value pair that the model reads as an OpenAPI 3 server variable.
 */
internal object SwaggerElementPatternsIsYamlServerVariableClosure : (YAMLKeyValue, ProcessingContext?) -> Boolean {
  override fun invoke(keyValue: YAMLKeyValue, context: ProcessingContext?): Boolean =
    SwElementProvider.getModelElement(keyValue) is Openapi3Variable
}
