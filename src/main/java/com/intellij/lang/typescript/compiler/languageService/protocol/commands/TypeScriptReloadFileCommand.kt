/*
 * Cacheable "reload" command for one VirtualFile; only when it is serialized does it turn the file
 * into a normalized name and path, which it sends as a TypeScriptFileObject.
 */
package com.intellij.lang.typescript.compiler.languageService.protocol.commands

import com.intellij.lang.javascript.service.JSLanguageServiceCacheableCommand
import com.intellij.lang.javascript.service.JSLanguageServiceUtil
import com.intellij.lang.javascript.service.protocol.JSLanguageServiceObject
import com.intellij.lang.javascript.service.protocol.JSLanguageServiceSimpleCommand
import com.intellij.openapi.vfs.VirtualFile

class TypeScriptReloadFileCommand(val file: VirtualFile) : JSLanguageServiceCacheableCommand, JSLanguageServiceSimpleCommand {

    override fun getCommand(): String {
        return "reload"
    }

    override fun toSerializableObject(): JSLanguageServiceObject {
        // If normalization yields null, this falls back to an empty string, so a file object is
        // always returned instead of failing.
        val s = JSLanguageServiceUtil.normalizeNameAndPath(file) ?: ""
        return TypeScriptFileObject(s)
    }
}
