/*
 * Decides from the scalar's position in the tree alone; the referenced target is never looked up.
 */
package com.intellij.swagger.core.reference

import com.intellij.util.ProcessingContext
import org.jetbrains.yaml.psi.YAMLKeyValue
import org.jetbrains.yaml.psi.YAMLScalar

/**
 * Matches the value (not the key) of a `$ref` key.
 */
internal object SwaggerElementPatternsIsYamlKeyWithReferenceMarkerClosure : (YAMLScalar, ProcessingContext?) -> Boolean {
  override fun invoke(yamlScalar: YAMLScalar, context: ProcessingContext?): Boolean {
    val parentKeyValue = yamlScalar.parent as? YAMLKeyValue ?: return false
    // Only the value side of the pair counts.
    if (parentKeyValue.value != yamlScalar) return false
    // The key must be exactly $ref.
    return parentKeyValue.keyText == "\$ref"
  }
}
