package com.intellij.lang.ecmascript6.editor

import com.intellij.codeInsight.editorActions.TextBlockTransferableData
import com.intellij.lang.Language
import com.intellij.lang.ecmascript6.psi.ES6ImportExportDeclaration
import com.intellij.lang.ecmascript6.psi.impl.ES6CreateImportUtil
import com.intellij.lang.ecmascript6.refactoring.ES6ReferenceExpressionsInfo
import com.intellij.lang.ecmascript6.resolve.ES6PsiUtil
import com.intellij.lang.javascript.psi.JSFile
import com.intellij.lang.javascript.psi.JSLiteralExpression
import com.intellij.lang.javascript.psi.JSNamedElement
import com.intellij.lang.javascript.psi.JSXmlLiteralExpression
import com.intellij.lang.javascript.psi.JSReferenceExpression
import com.intellij.openapi.command.WriteCommandAction
import com.intellij.openapi.util.TextRange
import com.intellij.psi.PsiComment
import com.intellij.psi.PsiElement
import com.intellij.psi.PsiFile
import com.intellij.psi.search.GlobalSearchScope
import com.intellij.psi.util.PsiTreeUtil
import java.awt.datatransfer.DataFlavor

/**
 * Copy with imports between ES6 modules: the copied code keeps the module-level declarations its plain names resolve to (by
 * name and file), and where it is pasted into another module, the exported ones that module does not declare or import yet are
 * imported.
 */
open class ES6CopyPasteProcessorBase : JSCopyPasteProcessorBase<ES6CopyPasteProcessorBase.ES6ReferencesData>() {

  /** The names the copied code refers to, each with the path of the file that declares it. */
  class ES6ReferencesData(val references: Map<String, String>) : TextBlockTransferableData {
    override fun getFlavor(): DataFlavor = FLAVOR
  }

  override val dataFlavor: DataFlavor get() = FLAVOR

  override fun collectTransferableData(rangesWithParents: List<Pair<PsiElement, TextRange>>): ES6ReferencesData? {
    val references = LinkedHashMap<String, String>()
    for ((parent, range) in rangesWithParents) {
      for (reference in PsiTreeUtil.findChildrenOfType(parent, JSReferenceExpression::class.java)) {
        val name = reference.referenceName
        if (reference.qualifier != null || name == null || !range.contains(reference.textRange)) continue
        val resolved = reference.resolve() as? JSNamedElement ?: continue
        // a declaration copied along is no import, and only a module's exported declarations by their own name can be imported
        if (resolved.containingFile == parent.containingFile && range.contains(resolved.textRange)) continue
        if (resolved.name != name || !ES6PsiUtil.isExported(resolved)) continue
        val path = resolved.containingFile?.originalFile?.virtualFile?.path ?: continue
        references[name] = path
      }
    }
    return if (references.isEmpty()) null else ES6ReferencesData(references)
  }

  override fun processTransferableData(values: List<ES6ReferencesData>, exportScope: PsiElement, pasteContext: PsiElement,
                                       pasteContextLanguage: Language) {
    val project = exportScope.project
    val declarations = LinkedHashMap<JSNamedElement, String>()
    for (value in values) {
      for ((name, path) in value.references) {
        // the pasting module's own declarations need no import
        val file = findFile(path, exportScope, GlobalSearchScope.allScope(project)) ?: continue
        val declaration = PsiTreeUtil.findChildrenOfType(file, JSNamedElement::class.java)
                            .firstOrNull { it.name == name && ES6PsiUtil.isExported(it) } ?: continue
        declarations[declaration] = name
      }
    }
    if (declarations.isEmpty()) return
    WriteCommandAction.runWriteCommandAction(project, null, null, {
      ES6CreateImportUtil.addRequiredImports(ES6ReferenceExpressionsInfo.create(declarations), exportScope)
    })
  }

  override fun isAcceptablePasteContext(context: PsiElement): Boolean = !isInvalidImportPasteContext(context)

  override fun isAcceptableCopyContext(file: PsiFile, contextElements: List<PsiElement>): Boolean = file is JSFile

  override fun getExportScope(file: PsiFile, caret: Int): PsiElement? =
    ES6PsiUtil.findExternalModule(getContextElementOrFile(file, caret)) ?: file as? JSFile

  companion object {
    @JvmField
    val FLAVOR = DataFlavor(ES6ReferencesData::class.java, "ES6 imports")

    /** Code pasted into a comment, a string or an import or export declaration is text there: nothing is imported for it. */
    @JvmStatic
    fun isInvalidImportPasteContext(context: PsiElement): Boolean =
      PsiTreeUtil.getNonStrictParentOfType(context, PsiComment::class.java, JSLiteralExpression::class.java,
                                           ES6ImportExportDeclaration::class.java).let { it != null && it !is JSXmlLiteralExpression }

    /**
     * Imports, into the module of the pasted element, the exported declarations of other files that the element's plain names
     * resolve to.
     */
    @JvmStatic
    fun tryAddImportElements(element: PsiElement) {
      val file = element.containingFile ?: return
      val declarations = LinkedHashMap<JSNamedElement, String>()
      for (reference in PsiTreeUtil.findChildrenOfType(element, JSReferenceExpression::class.java)) {
        val name = reference.referenceName
        if (reference.qualifier != null || name == null) continue
        val resolved = reference.resolve() as? JSNamedElement ?: continue
        if (resolved.containingFile == file || resolved.name != name || !ES6PsiUtil.isExported(resolved)) continue
        declarations[resolved] = name
      }
      if (declarations.isEmpty()) return
      val exportScope = ES6PsiUtil.findExternalModule(element) ?: file as? JSFile ?: return
      ES6CreateImportUtil.addRequiredImports(ES6ReferenceExpressionsInfo.create(declarations), exportScope)
    }
  }
}
