/*
 * Models every specification type as a sealed hierarchy. Version singletons and secondary-part
 * data classes each carry a schema id. Family classes supply the presentable name, the icon and a
 * toString id. Objects compare by identity, while the data-class parts compare by partSchemaId.
 */
package com.intellij.swagger.core

import com.intellij.icons.AllIcons
import icons.MicroservicesIcons
import javax.swing.Icon

sealed class SwSpecificationType(
  val presentableName: String,
  val icon: Icon
) {

  /**
   * This override is not final, so the data-class parts still generate their own equals, hashCode
   * and toString from partSchemaId.
   */
  override fun equals(other: Any?): Boolean = this === other

  override fun hashCode(): Int = System.identityHashCode(this)

  companion object {
    // Returns only the five top-level singletons; IGNORED and the secondary parts are never
    // included.
    fun values(): Set<SwSpecificationType> {
      return setOf(UNKNOWN, SWAGGER_2, OPENAPI_3, OPENAPI_3_1, ASYNCAPI_2_6)
    }
  }

  /**
   * Both take NONE's shared name and icon and differ only in toString.
   */
  object UNKNOWN : NONE("unknown")
  object IGNORED : NONE("ignored")

  object SWAGGER_2 : Swagger2Family()
  object OPENAPI_3 : OpenAPI30Family()
  object OPENAPI_3_1 : OpenAPI31Family()
  object ASYNCAPI_2_6 : AsyncAPIFamily()

  /**
   * Each part reports its family's name and icon, but its toString is the generated data-class
   * form, not the family id.
   */
  data class Swagger2SecondarySpecificationPart(override val partSchemaId: String) : Swagger2Family(), SecondarySpecificationPart
  data class Openapi3SecondarySpecificationPart(override val partSchemaId: String) : OpenAPI30Family(), SecondarySpecificationPart
  data class Openapi31SecondarySpecificationPart(override val partSchemaId: String) : OpenAPI31Family(), SecondarySpecificationPart

  interface SecondarySpecificationPart {
    val partSchemaId: String
  }

  /**
   * Because NONE is sealed, UNKNOWN and IGNORED are its only subtypes.
   */
  sealed class NONE(private val stringValue: String)
    : SwSpecificationType(
    presentableName = SwaggerBundle.message("unknown.specification"),
    icon = AllIcons.Nodes.Unknown
  ) {
    override fun toString(): String = stringValue
  }

  /**
   * AsyncAPIFamily extends SwSpecificationType directly, so is-checks against this class leave
   * AsyncAPI out.
   */
  abstract class SwaggerLikeRestAPI(presentableName: String, icon: Icon)
    : SwSpecificationType(presentableName = presentableName, icon = icon)

  sealed class Swagger2Family()
    : SwaggerLikeRestAPI(presentableName = SwaggerBundle.message("swagger.2.0.specification.file.presentation"), icon = SwaggerCoreIcons.Swagger) {
    override fun toString(): String = "swagger2"
  }

  /**
   * OpenAPI 3.0 and 3.1 share the OpenAPI icon but have different names and toString ids.
   */
  sealed class OpenAPI3Family(presentableName: String)
    : SwaggerLikeRestAPI(presentableName = presentableName, icon = MicroservicesIcons.Oas.Openapi)

  sealed class OpenAPI30Family
    : OpenAPI3Family(presentableName = SwaggerBundle.message("openapi.3.0.specification.file.presentation")) {
    override fun toString(): String = "openapi30"
  }

  sealed class OpenAPI31Family
    : OpenAPI3Family(presentableName = SwaggerBundle.message("openapi.3.1.specification.file.presentation")) {
    override fun toString(): String = "openapi31"
  }

  sealed class AsyncAPIFamily: SwSpecificationType(
    presentableName = SwaggerBundle.message("asyncapi.2.specification.file.presentation"),
    icon = SwaggerCoreIcons.AsyncAPI
  ) {
    override fun toString(): String = "asyncapi26"
  }
}
