/*
 * Matches a YAML scalar that is a property value and is the exact source PSI of the urlValue of
 * the URL model element it maps to.
 */
package com.intellij.swagger.core.reference

import com.intellij.swagger.core.meta.SwElementProvider
import com.intellij.swagger.core.model.api.SwUrl
import com.intellij.util.ProcessingContext

import org.jetbrains.yaml.psi.YAMLScalar

/** `basePath` reference condition */
internal object SwaggerElementPatternsIsYamlBasePathClosure : (YAMLScalar, ProcessingContext?) -> Boolean {
  override fun invoke(yamlScalar: YAMLScalar, context: ProcessingContext?): Boolean {
    if (!isPropertyValue(yamlScalar)) return false

    // The model lookup is done on the scalar itself, and any model element that is not a URL ends
    // the check with false.
    val swUrl: SwUrl = SwElementProvider.getModelElement(yamlScalar) as? SwUrl ?: return false
    return swUrl.urlValue.sourcePsi == yamlScalar
  }
}
