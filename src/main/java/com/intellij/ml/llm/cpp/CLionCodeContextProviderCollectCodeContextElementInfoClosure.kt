/*
 * Resolves the intention target into the C/C++ element info that the other closures consume. That
 * info holds the nearest local context holder around the caret, the nearest global holder around
 * that, and the declaration enclosing the global holder. Each is stored as a smart pointer,
 * together with the language string, and any level that finds nothing falls back to the whole
 * file.
 */
package com.intellij.ml.llm.cpp

import com.intellij.ml.llm.intentions.chat.ChatIntentionTarget
import com.intellij.model.Pointer
import com.intellij.psi.SmartPointerManager
import com.intellij.psi.util.PsiTreeUtil
import com.jetbrains.cidr.lang.psi.OCFile

internal class CLionCodeContextProviderCollectCodeContextElementInfoClosure(
  private val pointer: Pointer<out ChatIntentionTarget>,
  private val provider: CLionCodeContextProvider,
  private val smartPointerManager: SmartPointerManager,
)
  : () -> CLionCodeContextProvider.LLMCppElementInfo? {
  override fun invoke(): CLionCodeContextProvider.LLMCppElementInfo? {
    val target = pointer.dereference() ?: return null
    val ocFile = (target.file as? OCFile) ?: return null
    // Only OC files get this far, so the language is chosen from the file's isCpp flag.
    val langString = if (ocFile.isCpp) "cpp" else "c"
    val elementUnderCaret = target.selectedElement

    // The first parent or the element itself which is a local code context holder
    val statementElement =
      PsiTreeUtil.findFirstParent(elementUnderCaret) { parentElement ->
        provider.LOCAL_CODE_CONTEXT_HOLDERS.any { it.isInstance(parentElement) }
      }
      ?: ocFile

    // The first parent or the element itself which is a global code context holder
    val globalContextElement =
      PsiTreeUtil.findFirstParent(statementElement) { parentElement ->
        provider.GLOBAL_CODE_CONTEXT_HOLDERS.any { it.isInstance(parentElement) }
      }
      ?: ocFile

    // When no declaration encloses the global holder, the file itself is used, so its full text
    // becomes the parent context.
    val globalContextElementDecl =
      provider.findParentOCDeclaration(globalContextElement) ?: ocFile
    // Smart pointers let later closures re-resolve these elements. Their element is null once an
    // element is gone, and those closures turn that into a null result.
    val statementElementPtr = smartPointerManager.createSmartPsiElementPointer(statementElement)
    val globalContextElementPtr = smartPointerManager.createSmartPsiElementPointer(globalContextElement)
    val declarationPointer = smartPointerManager.createSmartPsiElementPointer(globalContextElementDecl)
    return CLionCodeContextProvider.LLMCppElementInfo(statementElementPtr, globalContextElementPtr, declarationPointer, langString)
  }
}
