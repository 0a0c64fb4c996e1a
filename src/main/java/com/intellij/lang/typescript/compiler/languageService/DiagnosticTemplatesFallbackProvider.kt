/*
 * Application-wide service that serves diagnostic templates from diagnosticMessages.json in the
 * TypeScript external folder, reading it with the same parser as the per-version provider through
 * its own memory cache.
 */
package com.intellij.lang.typescript.compiler.languageService

import com.intellij.lang.javascript.ecmascript6.TypeScriptUtil
import com.intellij.lang.typescript.compiler.languageService.DiagnosticTemplatesMemoryCache.GetCriteria
import com.intellij.openapi.components.Service
import com.intellij.util.concurrency.annotations.RequiresBackgroundThread

@Service(Service.Level.APP)
class DiagnosticTemplatesFallbackProvider {
    private val myCache = DiagnosticTemplatesMemoryCache { DiagnosticTemplatesEnProvider.getCodeToTemplate(it) }

    /**
     * Nothing is downloaded here, so the result depends only on that fixed file and getCriteria.
     */
    @RequiresBackgroundThread
    fun getTemplates(getCriteria: GetCriteria): List<String> = myCache.getTemplates(TypeScriptUtil.getTypeScriptExternalFolderFile()
                                                                                        .toPath().resolve("diagnosticMessages.json"),
                                                                                    getCriteria)
}
