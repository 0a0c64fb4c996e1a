package com.intellij.swagger.core.visualEditing

import com.intellij.swagger.core.SwSpecificationType
import com.intellij.swagger.core.visualEditing.templates.SwLanguageAgnosticTemplateData

/**
 * What a gutter action inserts ([templateData]), where ([relativePosition]) and for which specification version.
 */
data class SwGutterActionData(
  val templateData: SwLanguageAgnosticTemplateData,
  val relativePosition: SwGenerationRelativePosition,
  val specificationType: SwSpecificationType,
)
