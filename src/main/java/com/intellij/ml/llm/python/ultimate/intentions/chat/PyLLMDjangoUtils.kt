/*
 * Finds Django models for the chat intentions. Each query picks the first module that has a Django
 * facet and builds a DjangoModelApi for it. When that fails, the project counts as non-Django and
 * getAllModels returns an empty list. getAllModels keeps only applications whose model lies in the
 * project and gathers their model classes. findModelClass climbs from a PSI element to its
 * enclosing class and keeps it only if isDjangoModelClass finds django.db.models.base.Model among
 * that class's ancestors.
 */
package com.intellij.ml.llm.python.ultimate.intentions.chat

import com.intellij.openapi.fileEditor.FileEditorManager
import com.intellij.openapi.project.Project
import com.intellij.openapi.project.ProjectUtil
import com.intellij.psi.PsiDocumentManager
import com.intellij.psi.PsiElement
import com.intellij.psi.PsiFile
import com.intellij.psi.PsiManager
import com.intellij.psi.util.PsiTreeUtil
import com.jetbrains.django.facet.DjangoFacet
import com.jetbrains.django.model.modelApi.DjangoModelApi
import com.jetbrains.django.model.modelApi.DjangoModelClass
import com.jetbrains.python.psi.PyClass
import com.jetbrains.python.psi.types.TypeEvalContext

object PyLLMDjangoUtils {

  fun isDjangoProject(project: Project): Boolean {
    // Only the first facet module is used, and any further Django modules are ignored.
    val moduleWithDjango = ProjectUtil.getModules(project).firstOrNull { DjangoFacet.isPresent(it) } ?: return false
    val djangoApi = DjangoModelApi.create(moduleWithDjango).getSuccessOrNull()
    return djangoApi != null
  }

  fun getAllModels(project: Project): List<DjangoModelClass> {
    val moduleWithDjango = ProjectUtil.getModules(project).firstOrNull { DjangoFacet.isPresent(it) } ?: return emptyList()
    val djangoApi = DjangoModelApi.create(moduleWithDjango).getSuccessOrNull() ?: return emptyList()
    val psiManager = PsiManager.getInstance(project)
    // An application with no model element, or with one outside the project content, is dropped.
    val projectApplications = djangoApi.getApplications().filter { it.getModel()?.let(psiManager::isInProject) ?: false }
    val currentFile = getCurrentOpenFile(project)
    // The type context is built for each application from the selected editor's file, which may be
    // null.
    return projectApplications.flatMap { it.getModelClasses(TypeEvalContext.codeCompletion(project, currentFile)) }
  }

  fun isDjangoModelClass(pyClass: PyClass): Boolean {
    return pyClass
      .getAncestorTypes(TypeEvalContext.codeCompletion(pyClass.project, pyClass.containingFile))
      .any { it?.classQName == "django.db.models.base.Model" }
  }

  fun findModelClass(element: PsiElement): PyClass? {
    val pyClass = PsiTreeUtil.getParentOfType(element, PyClass::class.java) ?: return null
    if (!isDjangoModelClass(pyClass)) {
      return null
    }
    return pyClass
  }

  val customCommonPrompt = """
    You can suggest 2-3 best things to do with Django project include 2 above. Make it as a list.
    Give VERY SHORT answer (about 300 symbols just list of intentions without descriptions as an example) like "for example you can..."
    Invite the user to select one of the suggested actions to proceed by entering the number
    For example: "For information on how to perform any of the above actions, enter its number."
""".trimIndent()

  private fun getCurrentOpenFile(project: Project): PsiFile? {
    val editorManager = FileEditorManager.getInstance(project)

    // Yields null when no text editor is selected.
    return editorManager.selectedTextEditor?.let {
      PsiDocumentManager.getInstance(project).getPsiFile(it.document)
    }
  }
}
