/*
 * Builds a FileContext for Ruby files. getFileContext returns null for non-Ruby PSI and for files
 * without a virtual file. Otherwise it collects the file's name and path, the Ruby files its
 * requires resolve to, and the classes, modules and methods found under it. findRequiredFiles
 * resolves each require against the file's load path and its directory.
 */
package com.intellij.ruby.llm.context

import com.intellij.ml.llm.context.FileContext
import com.intellij.ml.llm.context.filebuilder.FileContextBuilder
import com.intellij.psi.PsiElement
import com.intellij.psi.PsiFile
import com.intellij.psi.util.PsiTreeUtil
import com.intellij.psi.util.PsiUtilCore
import org.jetbrains.plugins.ruby.ruby.lang.psi.RFile
import org.jetbrains.plugins.ruby.ruby.lang.psi.controlStructures.classes.RClass
import org.jetbrains.plugins.ruby.ruby.lang.psi.controlStructures.methods.RMethod
import org.jetbrains.plugins.ruby.ruby.lang.psi.controlStructures.modules.RModule
import org.jetbrains.plugins.ruby.ruby.lang.psi.impl.holders.utils.RFileUtil
import org.jetbrains.plugins.ruby.utils.RubyVirtualFileScanner

internal class RubyFileContextBuilder : FileContextBuilder {

    override fun getFileContext(psiFile: PsiFile): FileContext? {
        if (psiFile !is RFile) {
            return null
        }

        val vFile = psiFile.virtualFile ?: return null
        val fileName = psiFile.name
        val location = vFile.path
        val requiredFiles = findRequiredFiles(psiFile)
        // findChildrenOfAnyType walks the whole subtree, so nested classes and modules and the
        // methods inside them are collected as well as top-level ones.
        val containers = PsiTreeUtil.findChildrenOfAnyType(psiFile, RClass::class.java, RModule::class.java).toList()
        val methods = PsiTreeUtil.findChildrenOfAnyType(psiFile, RMethod::class.java).toList()
        return FileContext(psiFile, fileName, location, null, requiredFiles, containers, methods)
    }

    private fun findRequiredFiles(file: RFile): List<PsiElement> {
        val project = file.getProject()
        val vFile = file.getVirtualFile()
        // The load-path map is built once and reused for every require in the file.
        val map = RFileUtil.createMapByLoadpath(file.getLoadPath())
        val files: MutableList<PsiElement> = ArrayList<PsiElement>()
        for (require in file.getRequires()) {
            for (vVirtualFile in RFileUtil.findFilesForName(
                project,
                require.getPath(),
                map,
                vFile.getParent(),
                require.isRelative(),
                null
            )) {
                // One require can resolve to several files; each one that is a Ruby file is added,
                // and the others are skipped.
                if (RubyVirtualFileScanner.isRubyFile(vVirtualFile)) {
                    files.add(PsiUtilCore.getPsiFile(project, vVirtualFile))
                }
            }
        }
        return files
    }
}
