/*
 * Base for URL targets built on a Swagger model element. Subclasses supply the parameters. The
 * query parameters offered to callers are those located in the query, each wrapped in a view that
 * reads the parameter when asked. The source label comes from the endpoint location for remote
 * targets and from the file name otherwise.
 */
package com.intellij.swagger.core.providers.resolve

import com.intellij.microservices.url.Authority
import com.intellij.microservices.url.UrlQueryParameter
import com.intellij.microservices.url.UrlTargetInfo
import com.intellij.psi.PsiElement
import com.intellij.swagger.core.SwaggerCoreIcons
import com.intellij.swagger.core.getEndpointLocation
import com.intellij.swagger.core.model.api.SwModelBase
import com.intellij.swagger.core.model.api.SwModelElement
import com.intellij.swagger.core.model.api.SwParameter
import com.intellij.swagger.core.model.api.isInQuery
import com.intellij.swagger.core.traverser.SwTreeUtil
import javax.swing.Icon

abstract class SwTargetInfo<Type : SwModelElement>(
  val modelElement: Type,
  override val schemes: List<String>,
  override val authorities: List<Authority>,
  override val methods: Set<String>,
  val isRemote: Boolean = false
) : UrlTargetInfo {
  override val icon: Icon get() = SwaggerCoreIcons.Endpoint

  abstract val parameters: Sequence<SwParameter>

  /**
   * This walks up from the element's PSI on every access, so it is not cached and may be null.
   */
  protected val model: SwModelBase? get() = SwTreeUtil.getParentOfType(modelElement.sourcePsi, SwModelBase::class.java, false)

  override fun getSource(): String = if (isRemote) {
    // Only an exact first authority contributes a host; any other kind passes null.
    getEndpointLocation(
      (authorities.firstOrNull() as? Authority.Exact)?.text,
      model?.basePaths.orEmpty()
    )
  }
  else {
    // Returns an empty string when no model or containing file is found.
    model?.sourcePsi?.containingFile?.name ?: ""
  }

  override fun getQueryParameters(): Iterable<UrlQueryParameter> = parameters
    .filter(SwParameter::isInQuery)
    .map {
      object : UrlQueryParameter {
        override val name: String
          get() = it.parameterName.value

        override val description: String
          get() = it.type.value

        /**
         * Every query parameter is reported as repeatable, whatever its definition.
         */
        override val repeatable: Boolean
          get() = true

        override fun resolveToPsiElement(): PsiElement? = it.sourcePsi
      }
    }
    .asIterable()
}
