package com.intellij.httpClient.postman.converter

import com.fasterxml.jackson.databind.JsonNode
import com.fasterxml.jackson.databind.node.ObjectNode
import com.intellij.httpClient.postman.converter.action.HttpEnvironmentFiles
import com.intellij.httpClient.postman.converter.dto.httpClient.HttpEnvItem
import com.intellij.httpClient.postman.converter.dto.httpClient.HttpPostmanCollectionEnv
import com.intellij.httpClient.postman.postmanMapper
import com.intellij.openapi.project.Project
import com.intellij.openapi.vfs.VfsUtil
import com.intellij.openapi.vfs.VirtualFile

/**
 * Writes the variables and auth settings of a converted collection, and the values of a Postman
 * environment file, into HTTP client environment files: one environment named after the
 * collection (or the Postman environment), secrets in the private file. Existing environment files
 * keep their other environments.
 */
class PostmanEnvironmentConverter {
  fun convertEnvironment(
    project: Project,
    collectionEnv: HttpPostmanCollectionEnv?,
    postmanEnvFile: VirtualFile?,
    httpEnvFiles: HttpEnvironmentFiles?,
  ): PostmanEnvironmentConversionResult? {
    val postmanEnv = postmanEnvFile?.let { postmanMapper.readTree(VfsUtil.loadText(it)) }
    val environmentName = postmanEnv?.get("name")?.textValue() ?: collectionEnv?.name ?: return null

    val publicVariables = postmanMapper.createObjectNode()
    val privateVariables = postmanMapper.createObjectNode()
    collectionEnv?.envItems?.forEach { put(it, publicVariables, privateVariables) }
    // values of the Postman environment win over the collection's own variables
    postmanEnv?.get("values")?.filter { it["enabled"]?.asBoolean(true) ?: true }?.forEach { value ->
      val key = value["key"]?.textValue() ?: return@forEach
      val item = HttpEnvItem(key, value["value"]?.asText().orEmpty(), value["type"]?.textValue() == "secret")
      put(item, publicVariables, privateVariables)
    }
    collectionEnv?.authItems?.takeIf { it.isNotEmpty() }?.let { authItems ->
      val auth = publicVariables.putObject("Security").putObject("Auth")
      for (authEnv in authItems) {
        val config = auth.putObject(authEnv.name)
        for (item in authEnv.items) {
          if (item.isSecret) privateVariables.put(item.name, item.value) else config.put(item.name, item.value)
        }
      }
    }

    val publicResult = envFileResult(httpEnvFiles?.publicHttpEnvFile, environmentName, publicVariables)
    val privateResult = envFileResult(httpEnvFiles?.privateHttpEnvFile, environmentName, privateVariables)
    return PostmanEnvironmentConversionResult(environmentName, publicResult, privateResult)
  }

  private fun put(item: HttpEnvItem, publicVariables: ObjectNode, privateVariables: ObjectNode) {
    (if (item.isSecret) privateVariables else publicVariables).put(item.name, item.value)
  }

  /**
   * Null when there is nothing to write; otherwise the file's environments with this one replaced
   * or added.
   */
  private fun envFileResult(file: VirtualFile?, environmentName: String, variables: ObjectNode): PostmanEnvironmentConversionResult.HttpEnvFileResult? {
    if (variables.isEmpty) return null
    val existing: JsonNode? = file?.let { postmanMapper.readTree(VfsUtil.loadText(it)) }
    val environments = existing as? ObjectNode ?: postmanMapper.createObjectNode()
    environments.set<JsonNode>(environmentName, variables)
    return PostmanEnvironmentConversionResult.HttpEnvFileResult(file, postmanMapper.writerWithDefaultPrettyPrinter().writeValueAsString(environments))
  }
}
