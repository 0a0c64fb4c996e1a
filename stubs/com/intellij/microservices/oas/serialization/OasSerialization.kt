// Stand-in for the microservices plug-in's OpenAPI serialization helpers: the request body schema (and its JSON schema text) of a one-operation specification,
// specifications of the endpoints whose providers export OpenAPI paths, and their JSON and YAML texts.
package com.intellij.microservices.oas.serialization

import com.fasterxml.jackson.databind.ObjectMapper
import com.fasterxml.jackson.databind.node.ObjectNode
import com.fasterxml.jackson.dataformat.yaml.YAMLFactory
import com.fasterxml.jackson.dataformat.yaml.YAMLGenerator
import com.intellij.microservices.endpoints.EndpointsElementItem
import com.intellij.microservices.endpoints.EndpointsListItem
import com.intellij.microservices.endpoints.EndpointsProvider
import com.intellij.microservices.endpoints.SearchScopeEndpointsFilter
import com.intellij.microservices.oas.OasEndpointPath
import com.intellij.microservices.oas.OasExportProvider
import com.intellij.microservices.oas.OasOperation
import com.intellij.microservices.oas.OasParameterIn
import com.intellij.microservices.oas.OasSchema
import com.intellij.microservices.oas.OpenApiSpecification
import com.intellij.openapi.fileEditor.FileEditorManager
import com.intellij.openapi.fileTypes.FileTypeManager
import com.intellij.openapi.module.Module
import com.intellij.openapi.project.Project
import com.intellij.psi.search.GlobalSearchScope
import com.intellij.testFramework.LightVirtualFile
import java.io.Writer

/**
 * The request body schema of the specification's only operation that has one (JSON preferred); null
 * when there is none or more than one.
 */
fun findSinglePathRequestBodyData(specification: OpenApiSpecification): OasSchema? {
  val bodies = specification.paths.flatMap { it.operations }.mapNotNull { it.requestBody }
  val content = bodies.singleOrNull()?.content ?: return null
  return content["application/json"] ?: content.values.firstOrNull()
}

/**
 * The JSON schema text of the request body of the specification's only operation that has one, its `#/components/schemas/...`
 * references kept resolvable by carrying the specification's component schemas; null when there is no single body.
 */
fun generateOasJsonSchemaForRequestBody(specification: OpenApiSpecification): String? {
  val body = findSinglePathRequestBodyData(specification) ?: return null
  val schema = body.toOasTree().toMutableMap()
  specification.components.schemas?.takeIf { it.isNotEmpty() }?.let { schemas ->
    schema["components"] = mapOf("schemas" to schemas.mapValues { it.value.toOasTree() })
  }
  return ObjectMapper().writerWithDefaultPrettyPrinter().writeValueAsString(schema)
}

/**
 * The specification of the endpoints whose provider exports OpenAPI paths (the operations of one path merged), or null when
 * none of them has a path.
 */
fun getOpenApiSpecification(endpoints: List<EndpointsListItem>): OpenApiSpecification? {
  @Suppress("UNCHECKED_CAST")
  val paths = endpoints.filterIsInstance<EndpointsElementItem<*, *>>().mapNotNull { item ->
    (item.provider as? OasExportProvider<Any, Any>)?.getOasModel(item.group, item.endpoint)
  }
  if (paths.isEmpty()) return null
  return OpenApiSpecification(paths.groupBy { it.path }.map { (path, samePath) ->
    OasEndpointPath(path, samePath.firstNotNullOfOrNull { it.summary }, samePath.flatMap { it.operations }.distinctBy { it.method })
  })
}

/** The specification of the endpoints the providers find in the module (with its dependencies), or null when there are none. */
fun getModuleSpecification(project: Project, module: Module): OpenApiSpecification? =
  getOpenApiSpecification(moduleEndpoints(project, module, EndpointsProvider.getAllProviders()))

/** Writes the module's specification as JSON (one with no paths when the providers export none). */
fun generateOasExports(module: Module, providers: List<EndpointsProvider<*, *>>, writer: Writer) {
  val specification = getOpenApiSpecification(moduleEndpoints(module.project, module, providers)) ?: OpenApiSpecification(emptyList())
  writer.write(ObjectMapper().writerWithDefaultPrettyPrinter().writeValueAsString(specification.toOasTree()))
}

/** The specification as an OpenAPI 3 YAML document. */
fun OpenApiSpecification.generateOasPreview(): String = yamlMapper.writeValueAsString(toOasTree())

/** Opens the supplied specification as an OpenAPI YAML draft (an in-memory file) in the editor; nothing when there is none. */
fun exportOasDraft(project: Project, specification: () -> OpenApiSpecification?) {
  val text = specification()?.generateOasPreview() ?: return
  val fileType = FileTypeManager.getInstance().getFileTypeByFileName("openapi.yaml")
  FileEditorManager.getInstance(project).openFile(LightVirtualFile("openapi.yaml", fileType, text), true)
}

private val yamlMapper = ObjectMapper(YAMLFactory().disable(YAMLGenerator.Feature.WRITE_DOC_START_MARKER).enable(YAMLGenerator.Feature.MINIMIZE_QUOTES))

@Suppress("UNCHECKED_CAST")
private fun moduleEndpoints(project: Project, module: Module, providers: List<EndpointsProvider<*, *>>): List<EndpointsListItem> {
  val filter = SearchScopeEndpointsFilter(GlobalSearchScope.moduleWithDependenciesAndLibrariesScope(module))
  return providers.map { it as EndpointsProvider<Any, Any> }.flatMap { provider ->
    provider.getEndpointGroups(project, filter).flatMap { group ->
      provider.getEndpoints(group).map { endpoint -> EndpointsElementItem(provider, group, endpoint) }
    }
  }
}

private fun OpenApiSpecification.toOasTree(): Map<String, Any> = buildMap {
  put("openapi", "3.0.1")
  put("info", mapOf("title" to "OpenAPI definition", "version" to "v0"))
  put("paths", paths.associate { path ->
    path.path to buildMap<String, Any> {
      path.summary?.let { put("summary", it) }
      path.operations.forEach { put(it.method.methodName, it.toOasTree()) }
    }
  })
  components.schemas?.takeIf { it.isNotEmpty() }?.let { schemas -> put("components", mapOf("schemas" to schemas.mapValues { it.value.toOasTree() })) }
}

private fun OasOperation.toOasTree(): Map<String, Any> = buildMap {
  operationId?.let { put("operationId", it) }
  if (parameters.isNotEmpty()) {
    put("parameters", parameters.map { parameter ->
      buildMap<String, Any> {
        put("name", parameter.name)
        put("in", parameter.inPlace.name.lowercase())
        if (parameter.inPlace == OasParameterIn.PATH) put("required", true)
        parameter.schema?.let { put("schema", it.toOasTree()) }
      }
    })
  }
  requestBody?.let { body -> put("requestBody", mapOf("content" to body.content.mapValues { mapOf("schema" to it.value.toOasTree()) })) }
  put("responses", mapOf("200" to mapOf("description" to "OK")))
}

private fun OasSchema.toOasTree(): Map<String, Any> = buildMap {
  reference?.let { put("\$ref", it) }
  type?.let { put("type", it.typeName) }
  properties?.let { properties -> put("properties", properties.associate { it.name to it.schema.toOasTree() }) }
  requiredSet?.takeIf { it.isNotEmpty() }?.let { put("required", it.toList()) }
}

/**
 * Nests a schema under the property path [prefixes]: each prefix becomes an object property of the node before it. Returns the
 * innermost node, which describes the value at the end of the path ([root] itself when there are no prefixes).
 */
fun createNestedNodeWithSchemaPrefixes(root: ObjectNode, prefixes: List<String>): ObjectNode =
  prefixes.fold(root) { node, prefix -> node.put("type", "object").withObjectProperty("properties").withObjectProperty(prefix) }
