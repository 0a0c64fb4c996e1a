package com.intellij.ml.llm.python.ultimate.intentions.chat

import com.intellij.ml.llm.core.chat.context.ChatAttachment
import com.intellij.ml.llm.core.chat.context.ChatCodeDescription
import com.intellij.ml.llm.core.chat.context.RelatedCodeChatAttachment
import com.intellij.ml.llm.intentions.chat.AbstractChatIntention
import com.intellij.ml.llm.python.context.PythonContextUtils
import com.intellij.ml.llm.python.ultimate.PythonUltimateLLMBundle
import com.intellij.openapi.editor.Editor
import com.intellij.openapi.project.Project
import com.intellij.psi.PsiElement
import com.intellij.psi.PsiFile
import com.jetbrains.python.psi.PyClass

abstract class PythonDjangoCreateForModelAbstractChatIntention: AbstractChatIntention() {

  override fun getFamilyName() = PythonUltimateLLMBundle.message("intentions.django.family.name")!!
  /**
   * Offered only in a Django project with the caret inside a Django model class; the check on line
   * 143 repeats what findModelClass already guarantees.
   */
  override fun isAvailable(project: Project, editor: Editor?, file: PsiFile?): Boolean {
    if (file == null) return false
    if (editor == null) return false
    if (!PyLLMDjangoUtils.isDjangoProject(project)) {
      return false
    }
    val selectedElement = file.findElementAt(editor.caretModel.offset) ?: return false
    val pyClass = PyLLMDjangoUtils.findModelClass(selectedElement) ?: return false
    if(!PyLLMDjangoUtils.isDjangoModelClass(pyClass)) return false
    return true
  }

  /**
   * Attaches model signatures until the combined text length would exceed 10000 characters. The
   * element's own class comes first, then other models from the same file, then models from other
   * files.
   */
  override fun getAttachments(codeContext: ChatCodeDescription?, elementToExplain: PsiElement?): List<ChatAttachment> {
    val maxLength = 10000
    val elementClass = elementToExplain as? PyClass
    // Without an element there is no project, so nothing is attached.
    val project = elementToExplain?.project ?: return emptyList()
    val elementFile = elementToExplain.containingFile
    val allDjangoModels = PyLLMDjangoUtils.getAllModels(project)
    // The element's own class is excluded here because it is added separately first.
    val filteredSameFileCodeSelect = allDjangoModels.map { it.pyClass }.filter { it.containingFile == elementFile && it != elementClass }
    val filteredOtherFileCodeSelect = allDjangoModels.map { it.pyClass }.filter { it.containingFile != elementFile }

    var totalLength = 0
    val codeAttachments = ArrayList<RelatedCodeChatAttachment>()

    // Adds the model's signature unless the accumulated length would exceed the limit
    fun addToResultIfEnoughLength(pyClass: PyClass): Boolean {
      val signatureText = PythonContextUtils.getClassSignatureMarkdownSnippet(pyClass)
      // The length is counted only when the snippet is accepted. For example, with 9000 already used,
      // a 2000-character snippet would make the total 11000, so it is dropped and the total stays
      // 9000.
      if (totalLength + signatureText.length > maxLength) return false
      totalLength += signatureText.length
      codeAttachments.add(RelatedCodeChatAttachment("Django model ${pyClass.name}", signatureText))
      return true
    }

    run relatedModelsSection@{
      if (elementClass != null) {
        // The result is ignored, so an oversized own class is skipped but related models are still
        // tried against the remaining budget.
        addToResultIfEnoughLength(elementClass)
      }

      for (relatedClass in filteredSameFileCodeSelect) {
        if (!addToResultIfEnoughLength(relatedClass)) {
          return@relatedModelsSection
        }
      }

      for (relatedClass in filteredOtherFileCodeSelect) {
        if (!addToResultIfEnoughLength(relatedClass)) {
          return@relatedModelsSection
        }
      }
    }

    return codeAttachments
  }
}
