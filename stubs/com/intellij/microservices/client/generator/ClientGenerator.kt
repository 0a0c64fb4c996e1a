// Stand-in for the microservices plug-in's ClientGenerator: an extension that turns an OpenAPI document into client code.
package com.intellij.microservices.client.generator

import com.intellij.microservices.oas.OpenApiSpecification
import com.intellij.openapi.project.Project
import com.intellij.openapi.vfs.VirtualFile

interface ClientGenerator {
  fun getTitle(): String

  fun generateClientPreview(project: Project, openApiSpecification: OpenApiSpecification, clientGeneratorSettings: ClientGeneratorSetting): VirtualFile
}
