/*
 * Builds the Structure view for files detected as Swagger or OpenAPI specifications.
 * getStructureViewBuilderOrNull decides whether a file gets a view at all, and if so wraps its
 * specification model in OpenapiStructureViewBuilder. needShowElementInStructure filters which
 * model elements become nodes, and the traverser extension resolves the tree walker from the
 * node's file type. createCategoryPresentation chooses the label and icon for each synthetic
 * container node, and createItemPresentation turns any label, location, icon and colour into the
 * fixed presentation object the view displays.
 */
package com.intellij.swagger.core.structureView

import com.intellij.icons.AllIcons
import com.intellij.ide.structureView.StructureViewBuilder
import com.intellij.navigation.ColoredItemPresentation
import com.intellij.navigation.ItemPresentation
import com.intellij.openapi.editor.colors.TextAttributesKey
import com.intellij.psi.PsiFile
import com.intellij.swagger.core.SwSpecificationType
import com.intellij.swagger.core.SwaggerBundle.message
import com.intellij.swagger.core.detectIsSwaggerLikeSpecificationFile
import com.intellij.swagger.core.index.isIndexingRightNow
import com.intellij.swagger.core.model.api.SwDefinition
import com.intellij.swagger.core.model.api.SwHttpOperation
import com.intellij.swagger.core.model.api.SwModelElement
import com.intellij.swagger.core.model.api.SwSyntheticContainer
import com.intellij.swagger.core.model.api.SwUrl
import com.intellij.swagger.core.model.api.isCallBacksContainer
import com.intellij.swagger.core.model.api.isComponentsContainer
import com.intellij.swagger.core.model.api.isDefinitionsContainer
import com.intellij.swagger.core.model.api.isExamplesContainer
import com.intellij.swagger.core.model.api.isHeadersContainer
import com.intellij.swagger.core.model.api.isLinksContainer
import com.intellij.swagger.core.model.api.isParametersContainer
import com.intellij.swagger.core.model.api.isPathsContainer
import com.intellij.swagger.core.model.api.isRequestBodiesContainer
import com.intellij.swagger.core.model.api.isResponsesContainer
import com.intellij.swagger.core.model.api.isSecuritySchemesContainer
import com.intellij.swagger.core.model.specification.SwSpecificationFile
import com.intellij.swagger.core.model.specification.SwaggerFileHelper
import com.intellij.swagger.core.model.specification.openapi.v3.Openapi3Callback
import com.intellij.swagger.core.model.specification.openapi.v3.Openapi3Example
import com.intellij.swagger.core.model.specification.openapi.v3.Openapi3Header
import com.intellij.swagger.core.model.specification.openapi.v3.Openapi3Link
import com.intellij.swagger.core.model.specification.openapi.v3.Openapi3RequestBody
import com.intellij.swagger.core.traverser.SpecificationTraverser
import com.intellij.swagger.core.traverser.SpecificationTraverserFactory
import com.intellij.swagger.core.traverser.SwTreeUtil
import javax.swing.Icon

/**
 * No builder is made while indexing is running or when the file is not detected as a
 * specification, so callers must handle null and get no Structure view in those cases.
 */
internal fun getStructureViewBuilderOrNull(psiFile: PsiFile): StructureViewBuilder? =
  if (!isIndexingRightNow(psiFile.project) && psiFile.detectIsSwaggerLikeSpecificationFile(false)) {
    // The virtual file is taken from originalFile; if it has none, the safe-call chain ends in
    // null and no builder is created, just as when createSpecificationFile returns null.
    psiFile.originalFile.virtualFile
      ?.let { file -> SwaggerFileHelper.createSpecificationFile(psiFile, file, psiFile.project, isLight = false) }
      ?.let { specification -> OpenapiStructureViewBuilder(specification, psiFile) }
  }
  else {
    null
  }

/**
 * Matching uses is, so subclasses of the listed types are shown too; every other model element
 * kind returns false and is left out of the tree.
 */
internal fun needShowElementInStructure(modelElement: SwModelElement): Boolean = when (modelElement) {
  is SwSpecificationFile,
  is SwUrl,
  is SwHttpOperation,
  is SwDefinition,
  is SwSyntheticContainer,
  is Openapi3RequestBody,
  is Openapi3Link,
  is Openapi3Header,
  is Openapi3Example,
  is Openapi3Callback -> true
  else -> false
}

/**
 * The !! throws a NullPointerException when the factory has no traverser for the containing file's
 * type, so this must only be called for nodes in file types that have a registered traverser.
 */
internal fun OpenapiStructureViewElement.traverser(): SpecificationTraverser {
  val fileType = sourcePsi.containingFile.fileType
  return SpecificationTraverserFactory.getTraverserFor(fileType)!!
}

/**
 * Branches are tested top to bottom and the first true predicate picks the label and icon; a
 * container that matches none falls back to its own containerName with no icon.
 */
internal fun createCategoryPresentation(modelElement: SwSyntheticContainer): ItemPresentation = when {
  modelElement.isPathsContainer -> createItemPresentation(
    message("structure.view.categories.paths"), icon = AllIcons.General.Web
  )

  modelElement.isComponentsContainer -> createItemPresentation(
    message("structure.view.categories.openapi.v3.components"), icon = AllIcons.Hierarchy.Subtypes
  )

  modelElement.isDefinitionsContainer -> {
    // The enclosing SwSpecificationFile is looked up from the container's PSI; if none is found,
    // specificationType is null, which fails the OpenAPI3Family check, so the Swagger v2
    // "definitions" label is shown.
    val specificationType = SwTreeUtil.getParentOfType(modelElement.sourcePsi, SwSpecificationFile::class.java, false)?.specificationType
    createItemPresentation(
      if (specificationType is SwSpecificationType.OpenAPI3Family) {
        message("structure.view.categories.openapi.v3.top.level.schemes")
      }
      else {
        message("structure.view.categories.swagger.v2.definitions")
      },
      icon = AllIcons.Hierarchy.Subtypes)
  }

  modelElement.isParametersContainer -> createItemPresentation(
    message("structure.view.categories.parameters"), icon = AllIcons.Hierarchy.Subtypes
  )

  modelElement.isResponsesContainer -> createItemPresentation(
    message("structure.view.categories.responses"),
    icon = AllIcons.Hierarchy.Subtypes,
  )

  modelElement.isRequestBodiesContainer -> createItemPresentation(
    message("structure.view.categories.openapi.v3.request.bodies"), icon = AllIcons.Hierarchy.Subtypes
  )

  modelElement.isCallBacksContainer -> createItemPresentation(
    message("structure.view.categories.openapi.v3.callbacks"), icon = AllIcons.Hierarchy.Subtypes
  )

  modelElement.isExamplesContainer -> createItemPresentation(
    message("structure.view.categories.openapi.v3.examples"), icon = AllIcons.Hierarchy.Subtypes
  )

  modelElement.isHeadersContainer -> createItemPresentation(
    message("structure.view.categories.openapi.v3.headers"), icon = AllIcons.Hierarchy.Subtypes
  )

  modelElement.isLinksContainer -> createItemPresentation(
    message("structure.view.categories.openapi.v3.links"), icon = AllIcons.Hierarchy.Subtypes
  )

  modelElement.isSecuritySchemesContainer -> createItemPresentation(
    message("structure.view.categories.openapi.v3.security.schemes"), icon = AllIcons.Nodes.Padlock
  )

  else -> createItemPresentation(modelElement.containerName)
}

/**
 * Each getter returns the argument captured at creation, so the presentation never changes
 * afterwards; getIcon ignores its boolean flag, and the null defaults mean no location text, icon
 * or colouring.
 */
internal fun createItemPresentation(
  presentableText: String,
  locationString: String? = null,
  icon: Icon? = null,
  attributesKey: TextAttributesKey? = null,
): ItemPresentation = object : ColoredItemPresentation {
  override fun getPresentableText(): String = presentableText

  override fun getLocationString(): String? = locationString

  override fun getIcon(unused: Boolean): Icon? = icon

  override fun getTextAttributesKey(): TextAttributesKey? = attributesKey
}
