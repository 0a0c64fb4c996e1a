/*
 * Connects the JavaScript language service framework to Flow servers. The list of all services
 * comes from FlowJSServerManager, and a single file's service is looked up through its PSI file.
 * Whether a file is a highlighting candidate is decided by FlowJSServerService together with a
 * file-type check.
 */
package com.intellij.lang.javascript.flow.lsp

import com.intellij.lang.javascript.DialectDetector
import com.intellij.lang.javascript.flow.FlowJSServerManager
import com.intellij.lang.javascript.flow.FlowJSServerService
import com.intellij.lang.javascript.service.JSLanguageService
import com.intellij.lang.javascript.service.JSLanguageServiceProvider
import com.intellij.openapi.fileTypes.FileTypeRegistry
import com.intellij.openapi.fileTypes.UnknownFileType
import com.intellij.openapi.project.PossiblyDumbAware
import com.intellij.openapi.project.Project
import com.intellij.openapi.vfs.VirtualFile
import com.intellij.psi.PsiManager

class FlowJSLanguageServiceProvider(val project: Project) : JSLanguageServiceProvider, PossiblyDumbAware {
    override fun getAllServices(): List<JSLanguageService> {
        return FlowJSServerManager.getInstance(project).allServers
    }

    override fun getService(file: VirtualFile): JSLanguageService? {
        // Invalid files and files without a PSI file get no service.
        if (!file.isValid) return null
        val psiFile = PsiManager.getInstance(project).findFile(file) ?: return null
        return FlowJSServerManager.getService(psiFile)
    }

    override fun isHighlightingCandidate(file: VirtualFile): Boolean {
        // The predicate accepts a file whose name maps to an unknown file type or to one of the
        // JavaScript file types, so a name with an unregistered extension still counts.
        return FlowJSServerService.isAcceptableFile(file) {
            val fileType = FileTypeRegistry.getInstance().getFileTypeByFileName(it.name)
            fileType == UnknownFileType.INSTANCE || DialectDetector.JAVASCRIPT_FILE_TYPES.contains(fileType)
        }
    }

    /**
     * Returning false keeps this provider out of use while indexes are being built.
     */
    override fun isDumbAware(): Boolean = false
}
