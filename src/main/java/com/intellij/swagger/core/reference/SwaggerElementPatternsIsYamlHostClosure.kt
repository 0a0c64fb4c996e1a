/*
 * Matches a YAML scalar that is a property value and is the exact source PSI of the authorityValue
 * of the authority model element it maps to.
 */
package com.intellij.swagger.core.reference

import com.intellij.swagger.core.meta.SwElementProvider
import com.intellij.swagger.core.model.api.SwAuthority
import com.intellij.util.ProcessingContext

import org.jetbrains.yaml.psi.YAMLScalar

/** `host` reference condition */
internal object SwaggerElementPatternsIsYamlHostClosure : (YAMLScalar, ProcessingContext?) -> Boolean {
  override fun invoke(yamlScalar: YAMLScalar, context: ProcessingContext?): Boolean {
    if (!isPropertyValue(yamlScalar)) return false

    val swAuthority: SwAuthority = SwElementProvider.getModelElement(yamlScalar) as? SwAuthority ?: return false
    // Comparing sources stops other scalars that map to the same authority element from matching,
    // so only the authority value itself qualifies.
    return swAuthority.authorityValue.sourcePsi == yamlScalar
  }
}
