/*
 * Moves an inline OpenAPI 3 or Swagger 2 model declaration into the shared container section of
 * the same file and puts a $ref to it where the declaration was. Both isAvailable and invoke take
 * the first model element that SwTreeUtil finds among the caret element's parents. invoke then
 * picks a default name and target path from the model's type, finds or builds the container along
 * that path and appends a copy of the declaration there. Next it swaps the inline mapping for the
 * reference and opens a rename dialog on the new key. The copy must be made before the
 * replacement, because the copy is built from the inline mapping's text.
 */
package com.intellij.swagger.core.intentions

import com.intellij.codeInsight.CodeInsightUtilCore
import com.intellij.codeInsight.intention.PsiElementBaseIntentionAction
import com.intellij.openapi.application.ApplicationManager
import com.intellij.openapi.application.invokeLater
import com.intellij.openapi.editor.Editor
import com.intellij.openapi.project.Project
import com.intellij.openapi.util.NlsSafe
import com.intellij.psi.PsiElement
import com.intellij.psi.PsiFile
import com.intellij.psi.util.PsiTreeUtil
import com.intellij.refactoring.rename.RenameDialog
import com.intellij.swagger.core.SwaggerBundle
import com.intellij.swagger.core.model.api.SwDefinition
import com.intellij.swagger.core.model.api.SwModelElement
import com.intellij.swagger.core.model.specification.Openapi3PathsProvider
import com.intellij.swagger.core.model.specification.Swagger2PathsProvider
import com.intellij.swagger.core.model.specification.openapi.v3.Openapi3Callback
import com.intellij.swagger.core.model.specification.openapi.v3.Openapi3Definition
import com.intellij.swagger.core.model.specification.openapi.v3.Openapi3Example
import com.intellij.swagger.core.model.specification.openapi.v3.Openapi3Header
import com.intellij.swagger.core.model.specification.openapi.v3.Openapi3RequestBody
import com.intellij.swagger.core.model.specification.openapi.v3.Openapi3Response
import com.intellij.swagger.core.or
import com.intellij.swagger.core.refactoring.getIndent
import com.intellij.swagger.core.traverser.SpecificationTraverserFactory
import com.intellij.swagger.core.traverser.SwTreeUtil
import org.jetbrains.yaml.YAMLElementGenerator
import org.jetbrains.yaml.YAMLUtil
import org.jetbrains.yaml.psi.YAMLKeyValue
import org.jetbrains.yaml.psi.YAMLMapping
import org.jetbrains.yaml.psi.YAMLValue

/**
 * Extracts model declaration on a separate level and replaces
 * initial declaration with $ref.
 */
class SwExtractModelDeclarationIntention : PsiElementBaseIntentionAction() {
  override fun getText(): String = SwaggerBundle.message("intention.extract.model.declaration.name")

  override fun getFamilyName(): String = SwaggerBundle.message("intention.extract.model.declaration.name")

  override fun isAvailable(project: Project, editor: Editor?, element: PsiElement): Boolean {
    // The intention is offered only when that element's source PSI is a YAML mapping.
    val node = findSuitableModelElements(element).firstOrNull()?.sourcePsi ?: return false
    if (node !is YAMLMapping) return false

    //filter out model references
    val nodeText = node.text
    // A mapping whose text starts with $ref is already a reference, so there is nothing to
    // extract.
    val isReference = nodeText.startsWith("\$ref")
    return !isReference
  }

  override fun invoke(project: Project, editor: Editor?, element: PsiElement) {
    editor ?: return
    val swModelElement = findSuitableModelElements(element).firstOrNull() ?: return
    val model = swModelElement.sourcePsi ?: return
    // Because the call is not strict, this is the model itself when it is a mapping, otherwise its
    // nearest enclosing mapping.
    val declarationValue: YAMLMapping = PsiTreeUtil.getParentOfType(model, YAMLMapping::class.java, false) ?: return

    val suggestedModelData = suggestModelPath(swModelElement) ?: return
    val actualDeclarationKey = introduceModelDeclaration(swModelElement, suggestedModelData, declarationValue) ?: return
    // This must run after introduceModelDeclaration, since replacing declarationValue changes the
    // text that the copy was built from.
    replaceInlinedDeclarationWithReference(suggestedModelData, declarationValue)
    renameIntroducedModel(actualDeclarationKey, editor)
  }

  private fun introduceModelDeclaration(
    swModelElement: SwModelElement,
    suggestedModelData: SuggestedModelData,
    declarationValue: YAMLMapping
  ): PsiElement? {
    val suggestedPath = suggestedModelData.path
    // The array is spread into the vararg, and each entry is one nested key under the file root.
    val container = findOrCreateContainerNode(swModelElement, *suggestedPath) ?: return null
    // The line break is added first so that the new key starts on its own line after the
    // container's existing content.
    container.add(createEol(container.project))
    // add returns the inserted element, and its key becomes the target of the later rename.
    val createdKeyValue = container.add(createDeclarationNode(suggestedModelData.name, declarationValue)) as? YAMLKeyValue

    return createdKeyValue?.key
  }

  private fun replaceInlinedDeclarationWithReference(
    suggestedModelData: SuggestedModelData,
    declarationValue: YAMLMapping
  ) {
    val modelPathSegments = suggestedModelData.path
    val referencePath = modelPathSegments + suggestedModelData.name
    // For path segments a and b and the name Schema, this gives #/a/b/Schema, and the inserted
    // text is $ref: '#/a/b/Schema'.
    val modelRef = referencePath.joinToString("/", prefix = "#/")
    val referenceKeyValue = "\$ref: '$modelRef'"
    // The whole inline mapping is replaced by the single $ref key-value.
    declarationValue.replace(createValue(declarationValue.project, referenceKeyValue))
  }

  /**
   * The names are fixed defaults, and the user can change them in the rename dialog that follows.
   */
  private fun suggestModelPath(swModelElement: SwModelElement): SuggestedModelData? =
    when (swModelElement) {
      is Openapi3RequestBody -> SuggestedModelData(
        "RequestBody",
        arrayOf(Openapi3PathsProvider.COMPONENTS, Openapi3PathsProvider.REQUEST_BODIES)
      )
      is Openapi3Response -> SuggestedModelData(
        "Response",
        arrayOf(Openapi3PathsProvider.COMPONENTS, Openapi3PathsProvider.RESPONSES)
      )
      is Openapi3Definition -> SuggestedModelData(
        "Schema",
        arrayOf(Openapi3PathsProvider.COMPONENTS, Openapi3PathsProvider.OBJECT_DEFINITIONS)
      )
      is Openapi3Callback -> SuggestedModelData(
        "Callback",
        arrayOf(Openapi3PathsProvider.COMPONENTS, Openapi3PathsProvider.CALLBACKS)
      )
      is Openapi3Header -> SuggestedModelData(
        "Header",
        arrayOf(Openapi3PathsProvider.COMPONENTS, Openapi3PathsProvider.HEADERS)
      )
      is Openapi3Example -> SuggestedModelData(
        "Example",
        arrayOf(Openapi3PathsProvider.COMPONENTS, Openapi3PathsProvider.EXAMPLES)
      )
      is SwDefinition -> SuggestedModelData(
        "Definition",
        arrayOf(Swagger2PathsProvider.OBJECT_DEFINITIONS)
      )
      else -> null
    }

  private fun findOrCreateContainerNode(swModelElement: SwModelElement, vararg pathSegments: String): PsiElement? {
    val root = swModelElement.sourcePsi?.containingFile ?: return null
    val fileType = root.fileType
    val traverser = SpecificationTraverserFactory.getTraverserFor(fileType) ?: return null

    val project = root.project

    // Starting from the file, each segment is looked up under the current parent. When the lookup
    // fails, a line break, an indent and an empty key named after the segment are added.
    val result = pathSegments.foldIndexed<String, PsiElement>(root) { depth, parent, pathSegment ->
      return@foldIndexed traverser.findByPath(parent, pathSegment)
             ?: (traverser.getTopLevelValueOf(parent as? PsiFile) or parent).let {
               it.add(createEol(project))
               it.add(createIndent(project, childIndent(it, depth)))
               // The element returned by add becomes the parent for the next segment, so missing
               // levels are built one inside another.
               it.add(createNodeWithName(project, pathSegment))
             }
    }
    return result
  }

  private fun findSuitableModelElements(psiElement: PsiElement) =
    SwTreeUtil.getParentsOfTypes(
      psiElement,
      SwDefinition::class.java,
      Openapi3Definition::class.java,
      Openapi3Callback::class.java,
      Openapi3RequestBody::class.java,
      Openapi3Header::class.java,
      Openapi3Example::class.java
    )

  private fun renameIntroducedModel(declarationKeyValue: PsiElement, editor: Editor) {
    val reformattedKeyValue =
      CodeInsightUtilCore.forcePsiPostprocessAndRestoreElement(declarationKeyValue) ?: return
    // The post-processing step may reformat the tree, so the restored key is used here and its
    // key-value becomes the rename target.
    val keyValue = PsiTreeUtil.getParentOfType(reformattedKeyValue, YAMLKeyValue::class.java, true)!!
    // Unit tests stop here so that no modal dialog opens.
    if (ApplicationManager.getApplication().isUnitTestMode) return
    // Showing the dialog later lets the current edit finish first.
    invokeLater {
      RenameDialog(keyValue.project, keyValue, null, editor).show()
    }
  }

  private fun createDeclarationNode(name: String, childMapping: PsiElement): YAMLKeyValue {
    // The mapping's text starts at its first key without leading whitespace, while later lines
    // keep their indentation. Adding the mapping's indent keeps all lines aligned.
    val indent = childMapping.getIndent()
    val project = childMapping.project
    val text = indent + childMapping.text
    return createNodeWithName(project, name, text)
  }

  private fun createValue(project: Project, value: String): YAMLValue {
    // Only the value is kept, and the placeholder key is thrown away.
    return createNodeWithName(project, "nobodyShouldSeeIt", value).value!!
  }

  private fun createNodeWithName(project: Project, name: String, value: String = ""): YAMLKeyValue {
    return YAMLElementGenerator.getInstance(project).createYamlKeyValue(name, value)
  }

  private fun createEol(project: Project): PsiElement {
    return YAMLElementGenerator.getInstance(project).createEol()
  }

  private fun createIndent(project: Project, size: Int): PsiElement {
    return YAMLElementGenerator.getInstance(project).createIndent(size)
  }

  private fun childIndent(parent: PsiElement, default: Int): Int {
    // The parent can be a key-value whose value is a mapping, or a mapping itself.
    val mapping = (parent as? YAMLKeyValue)?.value as? YAMLMapping ?: parent as? YAMLMapping
    // With no existing key to copy the indent from, the nesting depth is used, so a new key at
    // depth 1 gets an indent of 1.
    val sibling = mapping?.keyValues?.firstOrNull() ?: return default
    return YAMLUtil.getIndentToThisElement(sibling)
  }

  /**
   * name is the suggested key for the extracted model, and path lists the container keys from the
   * file root down.
   */
  private class SuggestedModelData(
    @NlsSafe val name: String,
    val path: Array<String>
  )
}
