package com.intellij.swagger.core.reference

import com.intellij.psi.util.PsiTreeUtil
import com.intellij.swagger.core.meta.SwElementProvider
import com.intellij.swagger.core.model.specification.openapi.v3.Openapi3Server
import com.intellij.util.ProcessingContext
import org.jetbrains.yaml.psi.YAMLMapping
import org.jetbrains.yaml.psi.YAMLScalar

/**
 * Matches the `url` value of an OpenAPI 3 server: the nearest mapping above the scalar must be the
 * server, and its url must come from this scalar.
 */
internal object SwaggerElementPatternsIsYamlOpenapi3ServerUrlClosure : (YAMLScalar, ProcessingContext?) -> Boolean {
  override fun invoke(yamlScalar: YAMLScalar, context: ProcessingContext?): Boolean {
    if (!isPropertyValue(yamlScalar)) return false
    val parentMapping = PsiTreeUtil.getParentOfType(yamlScalar, YAMLMapping::class.java, true)
    val modelElement = SwElementProvider.getModelElement(parentMapping)
    return modelElement is Openapi3Server && modelElement.urlValue.sourcePsi == yamlScalar
  }
}
