/*
 * Builds and caches one JSON schema per Swagger, OpenAPI or AsyncAPI specification type for a
 * project. A bundled schema resource is picked by type family and read as text. The text is passed
 * through the type-specific patches and wrapped in an in-memory JSON file. That file is then
 * parsed into a JsonSchemaObject under a read action. The file and parsed schema are stored
 * together as a pair, so callers get both from a single lookup.
 */
package com.intellij.swagger.core.model

import com.intellij.json.JsonLanguage
import com.intellij.openapi.application.runReadAction
import com.intellij.openapi.components.Service
import com.intellij.openapi.fileTypes.FileTypeManager
import com.intellij.openapi.fileTypes.LanguageFileType
import com.intellij.openapi.project.Project
import com.intellij.openapi.util.io.FileUtil
import com.intellij.openapi.vfs.VirtualFile
import com.intellij.psi.PsiManager
import com.intellij.swagger.core.SwSpecificationType
import com.intellij.swagger.core.providers.SwJsonSchemaPatchUtils
import com.intellij.testFramework.LightVirtualFile
import com.intellij.util.containers.ConcurrentFactoryMap
import com.intellij.util.text.NameUtilCore
import com.jetbrains.jsonSchema.impl.JsonSchemaObject
import com.jetbrains.jsonSchema.impl.JsonSchemaReader
import java.io.InputStream
import java.util.concurrent.ConcurrentMap

@Service(Service.Level.PROJECT)
class SwSpecificationSchemaStorage(private val project: Project) {
  /**
   * The factory map calls computeSchema the first time a type is looked up, and later lookups for
   * that type return the cached pair.
   */
  private val schemasBySpecificationType: ConcurrentMap<SwSpecificationType, Pair<VirtualFile, JsonSchemaObject>> = ConcurrentFactoryMap.createMap {
    computeSchema(it)
  }

  fun getSchemaFor(specificationType: SwSpecificationType): Pair<VirtualFile, JsonSchemaObject>? {
    // NONE is answered with null before the map is touched; any other type outside the four
    // families still reaches getRootSchemaResourcePath and throws.
    return when (specificationType) {
      is SwSpecificationType.NONE -> {
        null
      }
      else -> {
        schemasBySpecificationType[specificationType]
      }
    }
  }

  private fun computeSchema(specificationType: SwSpecificationType): Pair<VirtualFile, JsonSchemaObject> {
    val schemaFile = getSchemaFile(specificationType)
    val schemaObject = computeSchemaObject(schemaFile, project)
    return Pair(schemaFile, schemaObject)
  }

  private fun computeSchemaObject(schemaFile: VirtualFile, project: Project): JsonSchemaObject {
    // Looking up PSI for the file needs read access, so the lookup and schema parsing both run
    // inside the read action.
    return runReadAction {
      val schemaPsiFile = PsiManager.getInstance(project).findFile(schemaFile)
      // The assert is checked only when JVM assertions are enabled; otherwise a missing PSI file
      // fails at the following !! with a NullPointerException.
      assert(schemaPsiFile != null) { "PSI must be created for a bundled schema file" }
      val reader = JsonSchemaReader(schemaFile)
      val schemaObject = reader.read(schemaPsiFile!!)
      assert(schemaObject != null) { "Json schema object must be created for a bundled schema file" }
      schemaObject!!
    }
  }

  private fun getSchemaFile(specificationType: SwSpecificationType): VirtualFile {
    val resourcePath = getRootSchemaResourcePath(specificationType)
    // The path is resolved against this class's class loader, so it is relative to the resources
    // root, with no leading slash.
    val resourceAsStream: InputStream? = this::class.java.classLoader.getResourceAsStream(resourcePath)
    resourceAsStream ?: throw RuntimeException("No bundled json schema found in resources folder: '$resourcePath'")

    val defaultSchemaContent = FileUtil.loadTextAndClose(resourceAsStream)
    // The bundled text and the specification type go to SwJsonSchemaPatchUtils, and the text it
    // returns becomes the schema file content.
    val patchedSchemaContent = SwJsonSchemaPatchUtils.applySuitablePatches(
      defaultSchemaContent,
      specificationType,
    )

    // For a secondary part whose id ends in "/pathItem", the name would read as the presentable
    // name followed by " [path item]".
    val schemaName = buildString {
      append(specificationType.presentableName)
      if (specificationType is SwSpecificationType.SecondarySpecificationPart && specificationType.partSchemaId.isNotBlank()) {
        val shortPartId = specificationType.partSchemaId.substringAfterLast("/")
        val prettyName = NameUtilCore.nameToWords(shortPartId).joinToString(" ") { it.lowercase() }
        append(" [$prettyName]")
      }
    }

    val jsonFileType: LanguageFileType? = FileTypeManager.getInstance().findFileTypeByLanguage(JsonLanguage.INSTANCE)

    // The file exists only in memory, and the cache keeps it alive, so the same VirtualFile
    // instance is returned for every later lookup of this type.
    return LightVirtualFile("$schemaName.json", jsonFileType, patchedSchemaContent)
  }

  private fun getRootSchemaResourcePath(specificationType: SwSpecificationType): String {
    return when (specificationType) {
      is SwSpecificationType.Swagger2Family -> "schema/swagger_2_0.json"
      is SwSpecificationType.OpenAPI30Family -> "schema/openapi_3_0_0.json"
      is SwSpecificationType.OpenAPI31Family -> "schema/openapi_3_1_0.json"
      is SwSpecificationType.AsyncAPIFamily -> "schema/asyncapi_2.json"
      else -> throw RuntimeException("No schema file exist for specification type: $specificationType")
    }
  }
}
