/*
 * Gives the JSON schema machinery two schema providers, one for the private environment file names
 * and one for the shared ones. Each provider is given the file names it matches, the name of a
 * schema resource bundled on the classpath, and a localized display name. A schema applies to a
 * file only when its name is one of those names, the project is not in dumb mode, and the project
 * has HTTP request files. That last check runs under a read action.
 */
package com.intellij.httpClient.http.request.environment

import com.intellij.httpClient.execution.RestClientBundle
import com.intellij.httpClient.http.request.HttpRequestFileUtils
import com.intellij.openapi.application.runReadAction
import com.intellij.openapi.project.DumbService
import com.intellij.openapi.project.Project
import com.intellij.openapi.vfs.VfsUtil
import com.intellij.openapi.vfs.VirtualFile
import com.jetbrains.jsonSchema.extension.JsonSchemaFileProvider
import com.jetbrains.jsonSchema.extension.JsonSchemaProviderFactory
import com.jetbrains.jsonSchema.extension.SchemaType
import org.jetbrains.annotations.Nls

class HttpRequestEnvironmentJsonSchemaProviderFactory : JsonSchemaProviderFactory {
  override fun getProviders(project: Project): List<JsonSchemaFileProvider> {
    return listOf(HttpRequestEnvironmentJsonSchemaProvider(project,
                                                           HttpRequestEnvironmentInputFilter.ENV_PRIVATE_FILE_NAMES,
                                                           "http-client.private.env-schema.json",
                                                           RestClientBundle.message("http.request.private.env.file.name")),
                  HttpRequestEnvironmentJsonSchemaProvider(project,
                                                           HttpRequestEnvironmentInputFilter.ENV_FILE_NAMES,
                                                           "http-client.env-schema.json",
                                                           RestClientBundle.message("http.request.env.file.name")))
  }

  private class HttpRequestEnvironmentJsonSchemaProvider(val project: Project,
                                                         val envFileName: Array<String>,
                                                         val schemaName: String,
                                                         @Nls val _name: String) : JsonSchemaFileProvider {
    override fun isAvailable(file: VirtualFile): Boolean {
      // The cheap name test runs first, and the dumb-mode test comes before the project-wide
      // lookup, so the lookup only runs for matching names outside dumb mode.
      return file.name in envFileName && !DumbService.isDumb(project) && runReadAction {
        HttpRequestFileUtils.hasHttpFilesInProject(project)
      }
    }

    override fun getName(): String {
      return _name
    }

    override fun getSchemaFile(): VirtualFile? {
      // Returns null when the resource is absent or the VFS cannot resolve its URL.
      return javaClass.getResource("/schemas/$schemaName")?.let { VfsUtil.findFileByURL(it) }
    }

    override fun getSchemaType(): SchemaType {
      return SchemaType.embeddedSchema
    }
  }
}
