/*
 * Represents a debugger variable backed by a PSI element and lets the debugger navigate to that
 * element. The element and any inline references are held through smart pointers, so they keep
 * tracking the code as it changes. The source position is computed from the pointer each time it
 * is asked for.
 */
package com.intellij.javascript.debugger

import com.intellij.lang.javascript.psi.JSReferenceExpression
import com.intellij.openapi.project.Project
import com.intellij.openapi.vfs.findDocument
import com.intellij.pom.Navigatable
import com.intellij.psi.PsiElement
import com.intellij.psi.SmartPointerManager
import com.intellij.psi.SmartPsiElementPointer
import com.intellij.util.SmartList
import com.intellij.xdebugger.XSourcePosition
import org.jetbrains.debugger.ValueModifier
import org.jetbrains.debugger.VariableImpl

class NavigatableVariableBackedPsiElement(name: String, element: PsiElement, valueModifier: ValueModifier?) : VariableImpl(name, null, valueModifier), NavigatableVariable {
  val elementPointer: SmartPsiElementPointer<PsiElement> = SmartPointerManager.getInstance(element.project).createSmartPsiElementPointer(element)

  // pointers to the element and to its inline references, starting with the element itself
  val inlineReferences: MutableList<SmartPsiElementPointer<PsiElement>> by lazy {
    // The list is created on first access and starts with elementPointer, so later inline
    // references follow the element itself.
    SmartList(elementPointer)
  }

  fun addInlineReference(element: PsiElement) {
    inlineReferences.add(SmartPointerManager.getInstance(element.project).createSmartPsiElementPointer(element))
  }

  /**
   * This is true only while the pointer still resolves to an element that implements Navigatable.
   */
  override fun hasSourcePosition() = navigatableElement != null

  private val navigatableElement: Navigatable?
    get() = elementPointer.element as? Navigatable

  // For a reference expression the position points to the resolved declaration
  override fun getSourcePosition(): XSourcePosition? {
    val navigatable = navigatableElement ?: return null
    return object : XSourcePosition {
      /**
       * The line is taken from getOffset, through the document of the pointer's file; an
       * IllegalStateException is thrown when that document can't be found.
       */
      override fun getLine(): Int = elementPointer.virtualFile.findDocument()?.getLineNumber(offset) ?: throw IllegalStateException()

      override fun getOffset(): Int {
        val root = navigatableElement
        // If the reference doesn't resolve, the start of the pointer's range is used; when that
        // range is gone too, an IllegalStateException is thrown.
        return if (root is JSReferenceExpression) {
          root.resolve()?.textRange?.startOffset ?: elementPointer.psiRange?.startOffset ?: throw IllegalStateException()
        }
        else {
          elementPointer.psiRange?.startOffset ?: throw IllegalStateException()
        }
      }

      override fun getFile() = elementPointer.virtualFile

      /**
       * The navigatable is captured when the position is created, while the offset and line are
       * read again on each call.
       */
      override fun createNavigatable(project: Project) = navigatable
    }
  }
}
