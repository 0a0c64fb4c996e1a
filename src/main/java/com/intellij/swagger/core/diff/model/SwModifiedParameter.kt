/*
 * Compares two versions of a parameter on five aspects: whether it is required, where it is
 * defined, its schema, its type and its format. Each comparison is built lazily and shares the
 * root. Nothing is computed until computeChildrenDiffs asks for all five and wraps them in one
 * SwDiffResult.
 */
package com.intellij.swagger.core.diff.model

import com.intellij.swagger.core.SwaggerBundle
import com.intellij.swagger.core.diff.SwDiffResult
import com.intellij.swagger.core.diff.SwModificationType
import com.intellij.swagger.core.model.api.SwParameter

class SwModifiedParameter(
  override val original: SwParameter,
  override val modified: SwParameter,
  override val root: SwModifiedRootElement

) : SwModifiedElement<SwParameter> {

  private val myIsRequiredModified: SwModifiedPrimitive<Boolean> by lazy {
    SwModifiedPrimitive(SwaggerBundle.message("diff.fields.required.title"),
                        original.isRequired().value,
                        modified.isRequired().value,
                        root,
                        fun(it: SwModifiedPrimitive<Boolean>): SwModificationType? {
                          // Callers that left an optional parameter out break once it becomes
                          // required. So false to true is incompatible, while true to false falls
                          // to the else branch and counts as compatible.
                          return when {
                            !it.original && it.modified -> SwModificationType.BACKWARD_INCOMPATIBLE
                            it.original == it.modified -> SwModificationType.NO_CHANGES
                            else -> SwModificationType.BACKWARD_COMPATIBLE
                          }
                        })
  }

  /**
   * As with type and format below, no rating function is given, so the default rating of
   * SwModifiedPrimitive applies.
   */
  private val myDefinedInModified: SwModifiedPrimitive<String> by lazy {
    SwModifiedPrimitive(SwaggerBundle.message("diff.fields.defined.in.title"),
                        original.definedIn.value,
                        modified.definedIn.value,
                        root)
  }

  /**
   * Both getSchema results are passed through unchanged, and SwModifiedObjectSchema accepts null
   * on either side.
   */
  private val mySchemaModified: SwModifiedObjectSchema by lazy {
    SwModifiedObjectSchema(original.getSchema(), modified.getSchema(), root)
  }

  private val myTypeModified: SwModifiedPrimitive<String> by lazy {
    SwModifiedPrimitive(SwaggerBundle.message("diff.fields.type.title"),
                        original.type.value,
                        modified.type.value,
                        root)
  }

  private val myFormatModified: SwModifiedPrimitive<String> by lazy {
    SwModifiedPrimitive(SwaggerBundle.message("diff.fields.format.title"),
                        original.format.value,
                        modified.format.value,
                        root)
  }

  /**
   * All five comparisons form one SwDiffResult, so the set holds a single element.
   */
  override fun computeChildrenDiffs(): Collection<SwDiffResult<*>> =
    setOf(SwDiffResult.fromModifications(myDefinedInModified,
                                         myIsRequiredModified,
                                         mySchemaModified,
                                         myTypeModified,
                                         myFormatModified))
}
