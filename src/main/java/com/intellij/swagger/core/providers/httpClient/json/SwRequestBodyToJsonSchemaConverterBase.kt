/*
 * Builds a read-only, in-memory JSON Schema file from the request body model elements of an
 * OpenAPI/Swagger specification. buildFile runs the steps in a fixed order, and each step mutates
 * one root node created per instance. First the schemas of the root elements are merged into that
 * node. Next come the definitions taken from self-contained copies of their specification files.
 * Finally the root "$ref" is moved under the prefix path, and the node is serialized as
 * pretty-printed JSON. Subclasses must assign myRootModelElements before calling buildFile or
 * prepareDefinitionToInline.
 */
package com.intellij.swagger.core.providers.httpClient.json

import com.fasterxml.jackson.core.JsonFactory
import com.fasterxml.jackson.databind.JsonNode
import com.fasterxml.jackson.databind.ObjectMapper
import com.fasterxml.jackson.databind.node.ObjectNode
import com.fasterxml.jackson.dataformat.yaml.YAMLFactory
import com.intellij.json.JsonFileType
import com.intellij.json.psi.JsonObject
import com.intellij.microservices.oas.serialization.createNestedNodeWithSchemaPrefixes
import com.intellij.openapi.diagnostic.Logger
import com.intellij.openapi.fileTypes.FileType
import com.intellij.psi.util.PsiTreeUtil
import com.intellij.swagger.core.getYamlIndent
import com.intellij.swagger.core.model.api.SwDefinition
import com.intellij.swagger.core.model.api.SwElementWithPointer
import com.intellij.swagger.core.model.api.SwModelElement
import com.intellij.swagger.core.model.specification.SwSpecificationFile
import com.intellij.swagger.core.providers.SwJsonSchemaPatchUtils
import com.intellij.swagger.core.traverser.SwTreeUtil
import com.intellij.swagger.core.ui.SpecificationReferencesInlineHelper
import com.intellij.testFramework.LightVirtualFile
import org.jetbrains.yaml.YAMLFileType
import org.jetbrains.yaml.psi.YAMLMapping
import java.io.IOException
import java.util.regex.Matcher
import java.util.regex.Pattern

abstract class SwRequestBodyToJsonSchemaConverterBase(
    val prefix: List<String>
) {
    private val myFactory: SwJsonMappingsFactory = SwJsonMappingsFactory()
    private val myJsonObjectMapper: ObjectMapper = ObjectMapper(JsonFactory())
    private val myYamlObjectMapper: ObjectMapper = ObjectMapper(YAMLFactory())

    /**
     * Every build step merges into this single node, so calling buildFile again on the same
     * instance merges into what is already there.
     */
    private val myDynamicSchemaRootNode: ObjectNode = myFactory.schemaRoot()
    private val myReferencesInlineHelper: SpecificationReferencesInlineHelper = SpecificationReferencesInlineHelper()

    /**
     * This is lateinit, so reading it before a subclass assigns it throws
     * UninitializedPropertyAccessException.
     */
    protected lateinit var myRootModelElements: Collection<SwModelElement>

    /**
     * handlePrefixes must run last, because the root "$ref" it relocates only exists after the
     * schemas have been merged in. Returns null only when serialization fails.
     */
    protected fun buildFile(): LightVirtualFile? {
        buildTopLevelSchema()
        buildAffectedDefinitionsSchema()
        handlePrefixes()

        val affectedSchema = schemaAsString(myDynamicSchemaRootNode) ?: return null

        return LightVirtualFile("OpenapiRequestBodySchema.json", affectedSchema).apply {
            isWritable = false
        }
    }

    private fun handlePrefixes() {
        if (prefix.isEmpty()) {
            return
        }

        // remove returns the detached "$ref" node, or null when the root has none.
        val node: JsonNode? = myDynamicSchemaRootNode.remove("\$ref")
        createNestedNodeWithSchemaPrefixes(myDynamicSchemaRootNode, prefix).replace("\$ref", node)
    }

    private fun buildTopLevelSchema() {
        val schemaNodes = myRootModelElements.mapNotNull { it.getSchema() }
        // Elements that share a PSI pointer count as one schema. Elements without a pointer are
        // deduplicated by equality.
        val distinctNodes = schemaNodes.distinctBy { (it as? SwElementWithPointer)?.psiPointer ?: it }
        assembleSchemaAndMerge(myDynamicSchemaRootNode, distinctNodes)
    }

    private fun buildAffectedDefinitionsSchema() {
        // The PsiManager comes from the first element. With no elements, or no source PSI, the
        // method returns without adding definitions. Each distinct file is inlined into
        // self-contained text, and any failures are dropped. That text is then reparsed as a light
        // JSON file to reach its specification model.
        val definitionsNodes = myRootModelElements.firstOrNull()?.sourcePsi?.manager
            ?.let { psiManager ->
                myRootModelElements.asSequence()
                    .mapNotNull { it.sourcePsi?.containingFile }
                    .distinctBy { it.virtualFile }
                    .mapNotNull { myReferencesInlineHelper.prepareSpecificationText(it).successOrNull }
                    .mapNotNull { psiManager.findFile(LightVirtualFile("self-contained.json", it)) }
                    .mapNotNull { SwTreeUtil.getParentOfType(it, SwSpecificationFile::class.java, true) }
                    .flatMap(SwRequestBodyToJsonSchemaConverterBaseBuildAffectedDefinitionsSchemaClosure6)
                    .mapNotNull(SwRequestBodyToJsonSchemaConverterBaseBuildAffectedDefinitionsSchemaClosure7(this))
            }
            ?: return

        definitionsNodes.forEach { mergeSchemas(myDynamicSchemaRootNode, it) }
    }

    /**
     * The definition name is read from the file and specification type of the first root element.
     * Returns null when there are no root elements, no containing file, or the definition schema
     * cannot be built.
     */
    internal fun prepareDefinitionToInline(definition: SwDefinition): JsonNode? {
        val definitionSchema = validateAndConvertSchema(definition) ?: return null
        val anyElement = myRootModelElements.firstOrNull() ?: return null
        val definitionSpecType = anyElement.specificationType
        val definitionFile = anyElement.sourcePsi?.containingFile ?: return null
        val definitionName = readDefinitionName(definition, definitionFile, definitionSpecType)
        return myFactory.definition(definitionName, definitionSchema)
    }

    private fun assembleSchemaAndMerge(schemaRootNode: JsonNode, modelElements: Collection<SwModelElement>) {
        // With two or more elements, each schema is merged under a "oneOf" array, which withArray
        // creates if it is absent. A single element merges straight into the root.
        val effectiveNodeToMerge = substituteNodeToMerge(schemaRootNode, modelElements.size > 1)
        modelElements.forEach { modelElement ->
            val validSchemaOrNull = validateAndBuildSchema(modelElement)
            if (validSchemaOrNull != null) {
                mergeSchemas(effectiveNodeToMerge, validSchemaOrNull)
            } else {
                // An unparseable or unsupported element is logged and skipped, so the remaining
                // elements still contribute.
                Logger.getInstance(SwRequestBodyToJsonSchemaConverterBase::class.java).warn("Invalid schema assembled for data model of type ${modelElement.javaClass.name}. Particular schema will be skipped")
            }
        }
    }

    private fun substituteNodeToMerge(schemaRootNode: JsonNode, isMultipleModels: Boolean): JsonNode =
        if (isMultipleModels)
            schemaRootNode.withArray("oneOf")
        else schemaRootNode

    private fun mergeSchemas(schemaRootNode: JsonNode, newNode: JsonNode) {
        SwJsonSchemaPatchUtils.mergeTrees(schemaRootNode, newNode)
    }

    private fun validateAndConvertSchema(modelElement: SwModelElement?): String? {
        return validateAndBuildSchema(modelElement)?.let {
            schemaAsString(it)
        }
    }

    private fun validateAndBuildSchema(modelElement: SwModelElement?): JsonNode? {
        if (modelElement == null) return null
        // Only JSON and YAML source files get a mapper. Any other file type makes the element
        // yield no schema.
        val modelElementSpecFileType = specificationFileTypeFor(modelElement) ?: return null
        val objectMapper = mapperForFileType(modelElementSpecFileType) ?: return null
        val rawDefinitionText = rawElementText(modelElement, modelElementSpecFileType) ?: return null

        // References are rewritten in the raw text before parsing, so the parsed tree already
        // points at "#/definitions/<name>".
        val definitionWithSubstitutedReferences = substituteReferences(rawDefinitionText)

        return validateAndBuildSchema(definitionWithSubstitutedReferences, objectMapper)
    }

    private fun substituteReferences(rawDefinitionText: String): String {
        // Example: in "$ref": "common.yaml#/components/schemas/Pet", the match starts after the
        // last quote, giving "common.yaml#/components/schemas/Pet". That match is replaced with
        // "#/definitions/Pet".
        val matcher: Matcher = REFERENCE_PATTERN.matcher(rawDefinitionText)
        return matcher.replaceAll { matchResult ->
            val definitionName = if (matchResult.groupCount() >= DEFINITION_NAME_GROUP) {
                matchResult.group(DEFINITION_NAME_GROUP)
            } else null

            "#/definitions/${definitionName ?: "Unknown"}"
        }
    }

    private fun validateAndBuildSchema(schemaText: String, objectMapper: ObjectMapper): JsonNode? {
        return try {
            // The mapper chosen by mapperForFileType decides whether the text is read as JSON or
            // YAML. Jackson parse errors are IOExceptions, so they land in the catch and yield
            // null.
            objectMapper.readTree(schemaText)
        } catch (e: IOException) {
            Logger.getInstance(SwRequestBodyToJsonSchemaConverterBase::class.java)
                .warn("Unable to use specification media type as a json schema", e)
            null
        }
    }

    private fun schemaAsString(schema: JsonNode): String? {
        return try {
            // Output is always JSON, even when the source element was YAML.
            myJsonObjectMapper.writerWithDefaultPrettyPrinter().writeValueAsString(schema)
        } catch (e: IOException) {
            Logger.getInstance(SwRequestBodyToJsonSchemaConverterBase::class.java)
                .warn("Unable to use specification media type as a json schema", e)
            null
        }
    }

    private fun specificationFileTypeFor(modelElement: SwModelElement): FileType? =
        modelElement.sourcePsi?.containingFile?.fileType

    private fun mapperForFileType(fileType: FileType): ObjectMapper? = when (fileType) {
        is JsonFileType -> myJsonObjectMapper
        is YAMLFileType -> myYamlObjectMapper

        else -> null
    }

    private fun rawElementText(modelElement: SwModelElement?, fileType: FileType): String? {
        if (modelElement == null) return null
        return when (fileType) {
            is JsonFileType -> {
                // The element must have exactly one JsonObject child. singleOrNull gives null for
                // zero or several, and then no text is returned.
                val schemasObject = modelElement.sourcePsi
                    ?.let { PsiTreeUtil.getChildrenOfTypeAsList(it, JsonObject::class.java).singleOrNull() }
                    ?: return null
                schemasObject.text
            }

            is YAMLFileType -> {
                val mappingElement = modelElement.sourcePsi?.let {
                    PsiTreeUtil.getChildrenOfTypeAsList(it, YAMLMapping::class.java).singleOrNull()
                } ?: return null

                // The indent from getYamlIndent is prepended so the mapping's first line lines up
                // with its later lines, which keep their original indentation in the element text.
                getYamlIndent(mappingElement) + mappingElement.text
            }

            else -> null
        }
    }

    companion object {
        /**
         * Matches any run of characters other than quotes and newlines, then "#/", then zero or
         * more segments ending in "/". Group 2 captures the final path segment, which becomes the
         * definition name.
         */
        private val REFERENCE_PATTERN = Pattern.compile("[^\"'\\n]*#/(\\S+/)*([^/\\s'\"]*)")
        private const val DEFINITION_NAME_GROUP = 2
    }
}
