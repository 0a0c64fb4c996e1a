/*
 * Resolves a web-types symbol location to a PSI element, wrapped in a cached-value result whose
 * dependencies decide when it must be recomputed. A file-offset location yields the nearest
 * enclosing JS declaration at that offset. File and module exports look up the first name segment
 * as an export of the module, then resolve each further dot-separated segment as a qualified
 * access. When any lookup fails, the result holds null and depends only on VFS structure
 * modifications.
 */
package com.intellij.javascript.webSymbols

import com.intellij.lang.ecmascript6.psi.JSExportAssignment
import com.intellij.lang.ecmascript6.resolve.ES6PsiUtil
import com.intellij.lang.ecmascript6.resolve.JSFileReferencesUtil
import com.intellij.lang.javascript.psi.JSElement
import com.intellij.lang.javascript.psi.JSNamedElement
import com.intellij.lang.javascript.psi.JSObjectLiteralExpression
import com.intellij.lang.javascript.psi.ecmal4.JSClass
import com.intellij.openapi.project.Project
import com.intellij.openapi.vfs.VirtualFile
import com.intellij.openapi.vfs.VirtualFileManager.VFS_STRUCTURE_MODIFICATIONS
import com.intellij.psi.PsiElement
import com.intellij.psi.PsiManager
import com.intellij.psi.util.CachedValueProvider
import com.intellij.psi.util.PsiTreeUtil
import com.intellij.webSymbols.webTypes.WebTypesSymbol

object JSSymbolResolver {

  /**
   * Both export branches read context.first(), so context must be non-empty for them or the call
   * throws NoSuchElementException.
   */
  fun resolveSymbol(location: WebTypesSymbol.Location, project: Project,
                    context: List<VirtualFile>): CachedValueProvider.Result<PsiElement> =
    when (location) {
      is WebTypesSymbol.FileOffset -> location.findFile()?.let {
        resolveFileSymbol(it, location.offset, project, context)
      }
      is WebTypesSymbol.FileExport -> location.findFile()?.let {
        PsiManager.getInstance(project).findFile(it)?.let { psiFile ->
          resolveModuleSymbol(location.symbolName, listOf(psiFile), project, context)
        }
      }
      is WebTypesSymbol.ModuleExport -> {
        // The module name is resolved relative to the first context file and may give several
        // modules, each tried in turn by resolveModuleSymbol.
        PsiManager.getInstance(project).findFile(context.first())?.let {
          JSFileReferencesUtil.resolveModuleReference(it, location.moduleName)?.let {
            resolveModuleSymbol(location.symbolName, it, project, context)
          }
        }
      }
    } ?: CachedValueProvider.Result.create(null, VFS_STRUCTURE_MODIFICATIONS)

  private fun resolveModuleSymbol(symbolName: String, modules: Collection<PsiElement>, project: Project,
                                  context: List<VirtualFile>): CachedValueProvider.Result<PsiElement>? {
    val psiContext = PsiManager.getInstance(project).findFile(context.first())
                     ?: return CachedValueProvider.Result.create(null, VFS_STRUCTURE_MODIFICATIONS)
    // The first module that yields a match wins. A module that is not a JSElement is mapped
    // through getModuleForPsiElement and skipped if that gives no JSElement.
    modules.forEach lit@{ module ->
      val jsModule =
        (module as? JSElement)
        ?: (JSFileReferencesUtil.getModuleForPsiElement(emptyArray(), module) as? JSElement)
        ?: return@lit
      // The first segment is the exported name, the remaining ones are qualified accesses on it
      val (moduleSymbolName, namespace) = symbolName.split('.').let { it[0] to it.subList(1, it.size) }
      // For "Foo.bar.baz", export Foo is looked up here, then bar and baz are resolved in turn on
      // every candidate. Invalid or element-less results are dropped.
      ES6PsiUtil.resolveSymbolInModule(moduleSymbolName, psiContext, jsModule)
        .asSequence()
        .filter { it.isValidResult }
        .mapNotNull { it.element }
        .flatMap {
          // Each segment may fan out to several elements or to none; an empty list drops this
          // candidate so the next one is tried.
          var result = listOf(it)
          namespace.forEach { ns ->
            result = resolveQualifiedAccess(result, ns)
          }
          result
        }
        .firstOrNull()
        ?.let {
          // The result depends on the context files, the matching module and VFS structure, so it
          // is invalidated when any of them changes.
          return CachedValueProvider.Result.create(it, context + module + VFS_STRUCTURE_MODIFICATIONS)
        }
    }
    // No module produced a match; resolveSymbol turns this null into a null result.
    return null
  }

  private fun resolveFileSymbol(file: VirtualFile, offset: Int, project: Project,
                                context: List<VirtualFile>): CachedValueProvider.Result<PsiElement>? {
    val psiFile = PsiManager.getInstance(project).let {
      it.findFile(file)
    } ?: return null
    // findElementAt gives the leaf at the offset, or null when the offset falls outside the file.
    val element = psiFile.findElementAt(offset) ?: return null
    // The nearest enclosing class, object literal, export assignment or named element is taken as
    // the symbol's declaration.
    val target = PsiTreeUtil.getParentOfType(element,
                                             JSClass::class.java, JSObjectLiteralExpression::class.java, JSExportAssignment::class.java,
                                             JSNamedElement::class.java)
                 ?: return null
    // Unlike module results, there is no VFS dependency here; only the context files and the
    // target element are tracked.
    return CachedValueProvider.Result.create(target, context + target)
  }

  /**
   * Each element resolves the name on its own and all results are concatenated; an empty input
   * list gives an empty output.
   */
  private fun resolveQualifiedAccess(elements: List<PsiElement>, name: String): List<PsiElement> =
    elements.flatMap { ES6PsiUtil.createResolver(it).resolveQualifiedName(name) }

}
