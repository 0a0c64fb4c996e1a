/*
 * Turns a gutter action into a live template started in the editor that shows the element's file.
 * The nearest enclosing named element, including the element itself, selects the language adapter.
 * The adapter builds the template and the caret offset, and then the caret move and the template
 * start run in one write command. Any lookup that yields null ends the call without editing
 * anything.
 */
@file:JvmName("SwVisualEditingTemplatesKt")

package com.intellij.swagger.core.visualEditing.templates

import com.intellij.codeInsight.template.TemplateManager
import com.intellij.openapi.command.WriteCommandAction
import com.intellij.openapi.editor.Editor
import com.intellij.openapi.fileEditor.FileEditor
import com.intellij.openapi.fileEditor.FileEditorManager
import com.intellij.openapi.fileEditor.TextEditor
import com.intellij.openapi.project.Project
import com.intellij.psi.PsiElement
import com.intellij.psi.PsiNamedElement
import com.intellij.psi.util.PsiTreeUtil
import com.intellij.swagger.core.visualEditing.SwGutterActionData

fun insertNewSemanticNode(actionData: SwGutterActionData, psiElement: PsiElement, project: Project) {
  val editor = findSelectedEditor(psiElement) ?: return
  val parentNamedElement = PsiTreeUtil.getParentOfType(psiElement, PsiNamedElement::class.java, false) ?: return

  val adapter = createTargetLanguageTemplateAdapter(parentNamedElement) ?: return
  val (caretOffset, modelElementTemplate) = adapter.createLiveTemplateWithVariables(
    actionData = actionData,
    project = parentNamedElement.project
  ) ?: return

  // The caret is moved before startTemplate because the template is started at the caret position.
  WriteCommandAction.writeCommandAction(project, psiElement.containingFile).compute<Unit, Throwable> {
    editor.caretModel.moveToOffset(caretOffset)
    TemplateManager.getInstance(project).startTemplate(editor, modelElementTemplate, false, emptyMap(), null)
  }
}

private fun findSelectedEditor(psi: PsiElement): Editor? {
  // Only text editors qualify, so any other kind of editor selected for the file yields null.
  val editor: FileEditor? = FileEditorManager.getInstance(psi.project).getSelectedEditor(psi.containingFile.virtualFile)
  return (editor as? TextEditor)?.editor
}

fun String.addTemplateVariableMarkers(): String {
  // wrap each VAR_<n> occurrence in dollar signs so it becomes a live template variable
  return VARIABLE_REGEX.replace(this) { matchResult ->
    val numberGroup = matchResult.groups[VARIABLE_NUMBER_GROUP]?.value
    // Multi-digit numbers are kept whole, so VAR_12 becomes $VAR_12$. If the named group is
    // missing, the match is left unchanged.
    if (numberGroup != null)
      "${DOLLAR}VAR_${numberGroup}$DOLLAR" // VAR_1 -> $VAR_1$
    else
      matchResult.value
  }
}

private const val VARIABLE_NUMBER_GROUP = "number"
private val VARIABLE_REGEX = Regex("VAR_(?<$VARIABLE_NUMBER_GROUP>\\d+)")
/**
 * DOLLAR keeps a bare $ out of string templates, where it would start an interpolation.
 */
private const val DOLLAR = "$"
