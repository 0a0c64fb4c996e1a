package com.intellij.swagger.core.ui

import com.fasterxml.jackson.core.JsonPointer
import com.fasterxml.jackson.core.JsonProcessingException
import com.fasterxml.jackson.databind.JsonNode
import com.fasterxml.jackson.databind.ObjectMapper
import com.fasterxml.jackson.databind.node.ObjectNode
import com.fasterxml.jackson.dataformat.yaml.YAMLMapper
import com.intellij.openapi.application.runReadAction
import com.intellij.openapi.vfs.VirtualFile
import com.intellij.psi.PsiFile
import com.intellij.swagger.core.ErrorType
import com.intellij.swagger.core.SwSpecificationType
import com.intellij.swagger.core.SwaggerBundle
import com.intellij.swagger.core.SwaggerResult
import com.intellij.swagger.core.detectPrimarySpecificationType
import java.io.IOException

/**
 * An object that a reference points at: the file and the JSON pointer path in it (without the leading slash).
 */
internal data class ReferenceData(val targetFile: VirtualFile, val targetPath: String)

/**
 * The name an inlined object gets in the self-contained specification.
 */
internal data class NameMapping(
  val originalPath: String,
  val pathSegments: List<String>,
  val originalName: String,
  val uniqueName: String,
)

/**
 * A reference that could not be inlined: the file it is written in, the reference as written there and why.
 */
internal data class ValidationData(val file: VirtualFile, val referenceName: String, val error: String)

/**
 * Makes a specification self-contained: every object that a reference takes from another file is copied into the
 * specification's definitions (`definitions` for Swagger 2, `components/schemas` otherwise) under a unique name, and
 * the reference points there. The result is JSON text.
 */
class SpecificationReferencesInlineHelper {
  private val jsonMapper = ObjectMapper()
  private val yamlMapper = YAMLMapper()

  /**
   * The self-contained text; fails when the file cannot be read or a reference cannot be inlined.
   */
  fun prepareSpecificationText(file: PsiFile): SwaggerResult<String> {
    val result = prepareSpecificationTextWithValidation(file)
    if (result.isFailure) return SwaggerResult.failure(result.failureOrThrow)
    val (text, unresolved) = result.successOrThrow
    return if (unresolved.isEmpty()) SwaggerResult.success(text)
    else SwaggerResult.failure(swaggerValidationFailure(file, getValidationResult(unresolved, file)))
  }

  /**
   * The self-contained text and the references of the file that could not be inlined, keyed by the reference as the
   * file writes it; a file that cannot be read fails with its syntax error.
   */
  internal fun prepareSpecificationTextWithValidation(file: PsiFile): SwaggerResult<Pair<String, Map<String, ValidationData>>> {
    val topLevelFile = file.viewProvider.virtualFile
    val (text, specificationType) = runReadAction { file.text to topLevelFile.detectPrimarySpecificationType(file) }
    val root = try {
      mapperFor(topLevelFile).readTree(text)
    }
    catch (e: JsonProcessingException) {
      return SwaggerResult.failure(swaggerValidationFailure(file, listOf(generateValidationError(e, file))))
    }
    if (root !is ObjectNode) {
      return SwaggerResult.failure(ErrorType.UNABLE_TO_CONVERT, SwaggerBundle.message("preview.error.validation", file.name),
                                   "Specification ${file.name} is not an object")
    }

    val definitionsPath = definitionsPath(specificationType)
    val knownNames = root.at(JsonPointer.compile("/$definitionsPath")).fieldNames().asSequence().toList()
    val inlining = Inlining(NameSuggester(knownNames, topLevelFile), specificationType, topLevelFile)
    val processedRoot = inlining.substitute(root, topLevelFile, substituteLocalReferences = false, rootReference = null) as ObjectNode

    if (inlining.inlinedObjects.isNotEmpty()) {
      var definitions = processedRoot
      for (segment in definitionsPath.split("/")) {
        definitions = definitions.get(segment) as? ObjectNode ?: definitions.putObject(segment)
      }
      inlining.inlinedObjects.forEach { (name, node) -> definitions.set<JsonNode>(name, node) }
    }
    return SwaggerResult.success(jsonMapper.writerWithDefaultPrettyPrinter().writeValueAsString(processedRoot) to inlining.unresolved)
  }

  fun convertJsonToYaml(textJson: String, specification: PsiFile): SwaggerResult<String> =
    try {
      SwaggerResult.success(yamlMapper.writeValueAsString(jsonMapper.readTree(textJson)))
    }
    catch (e: JsonProcessingException) {
      SwaggerResult.failure(ErrorType.UNABLE_TO_CONVERT, SwaggerBundle.message("preview.error.validation", specification.name),
                            "Unable to convert ${specification.name} to YAML: ${e.originalMessage}")
    }

  internal fun isLocalReference(reference: String): Boolean = reference.startsWith("#")

  /**
   * Where the referenced object is found in the self-contained specification: an object of the top-level file keeps
   * its path, any other is inlined into the definitions under the name the suggester gives it. A reference that cannot
   * be resolved stays as written.
   */
  internal fun suggestInlinedObjectPath(
    reference: String,
    specificationType: SwSpecificationType,
    nameSuggester: NameSuggester,
    containingFile: VirtualFile,
  ): String {
    val inlining = currentInlining ?: return reference
    val referenceData = toReferenceData(reference, containingFile)
    if (referenceData == null) {
      inlining.unresolved(reference, containingFile, SwaggerBundle.message("preview.error.resource.unknown.text", reference))
      return reference
    }
    if (referenceData.targetFile == inlining.topLevelFile) return "#/${referenceData.targetPath}"

    val target = try {
      val document = inlining.documents.getOrPut(referenceData.targetFile) {
        mapperFor(referenceData.targetFile).readTree(referenceData.targetFile.contentsToByteArray())
      }
      if (referenceData.targetPath.isEmpty()) document else document.at(JsonPointer.compile("/${referenceData.targetPath}"))
    }
    catch (e: IOException) {
      inlining.unresolved(reference, containingFile, e.message ?: reference)
      return reference
    }
    catch (e: IllegalArgumentException) {
      inlining.unresolved(reference, containingFile, e.message ?: reference)
      return reference
    }
    if (target == null || target.isMissingNode) {
      inlining.unresolved(reference, containingFile, SwaggerBundle.message("preview.error.resource.unknown.text", reference))
      return reference
    }

    val nameMapping = nameSuggester.createNameMapping(referenceData)
    if (!inlining.inlinedObjects.containsKey(nameMapping.uniqueName)) {
      // reserved before the object's own references are followed, so that a cycle ends here
      inlining.inlinedObjects[nameMapping.uniqueName] = target
      inlining.inlinedObjects[nameMapping.uniqueName] =
        inlining.substitute(target, referenceData.targetFile, substituteLocalReferences = true, rootReference = inlining.rootReference)
    }
    return "#/${definitionsPath(specificationType)}/${nameMapping.uniqueName}"
  }

  private fun toReferenceData(reference: String, containingFile: VirtualFile): ReferenceData? {
    val filePart = reference.substringBefore('#')
    val pointer = reference.substringAfter('#', "").removePrefix("/")
    val targetFile = if (filePart.isEmpty()) containingFile else containingFile.parent?.findFileByRelativePath(filePart)
    return targetFile?.let { ReferenceData(it, pointer) }
  }

  private fun mapperFor(file: VirtualFile): ObjectMapper =
    if (file.extension.equals("json", ignoreCase = true)) jsonMapper else yamlMapper

  private fun definitionsPath(specificationType: SwSpecificationType): String =
    if (specificationType is SwSpecificationType.SWAGGER_2) "definitions" else "components/schemas"

  private var currentInlining: Inlining? = null

  private inner class Inlining(val nameSuggester: NameSuggester, val specificationType: SwSpecificationType, val topLevelFile: VirtualFile) {
    val inlinedObjects: MutableMap<String, JsonNode> = LinkedHashMap()
    val documents: MutableMap<VirtualFile, JsonNode> = HashMap()
    val unresolved: MutableMap<String, ValidationData> = LinkedHashMap()
    var rootReference: String? = null

    fun unresolved(reference: String, file: VirtualFile, error: String) {
      unresolved.putIfAbsent(rootReference ?: reference, ValidationData(file, reference, error))
    }

    /**
     * Rewrites the references of the node's JSON text; references of the top-level file each start a chain whose
     * failures are reported under them.
     */
    fun substitute(node: JsonNode, containingFile: VirtualFile, substituteLocalReferences: Boolean, rootReference: String?): JsonNode {
      val outerInlining = currentInlining
      currentInlining = this
      try {
        val closure = SpecificationReferencesInlineHelperSubstituteExternalReferencesClosure(
          substituteLocalReferences, this@SpecificationReferencesInlineHelper, specificationType, nameSuggester, containingFile)
        val text = REFERENCE_VALUE_REGEX.replace(jsonMapper.writeValueAsString(node)) { match ->
          if (rootReference == null) this.rootReference = match.value
          closure(match).also { if (rootReference == null) this.rootReference = null }
        }
        return jsonMapper.readTree(text)
      }
      finally {
        currentInlining = outerInlining
      }
    }
  }

  private companion object {
    /** The value of a `$ref` key in compact JSON text; group 1 is the reference. */
    val REFERENCE_VALUE_REGEX = Regex("(?<=\"\\\$ref\":\")([^\"]*)(?=\")")
  }
}
