package com.intellij.httpClient.http.request.environment.liveTemplates

import com.intellij.codeInsight.template.TemplateActionContext
import com.intellij.codeInsight.template.TemplateContextType
import com.intellij.httpClient.http.request.environment.HttpRequestEnvironmentFileNames

/**
 * Live templates of HTTP Client environment files (http-client.env.json and its private twin).
 */
class HttpRequestEnvironmentTemplateContextType : TemplateContextType("HTTP Client environment") {
  override fun isInContext(templateActionContext: TemplateActionContext): Boolean =
    HttpRequestEnvironmentFileNames.isEnvFile(templateActionContext.file.name)
}
