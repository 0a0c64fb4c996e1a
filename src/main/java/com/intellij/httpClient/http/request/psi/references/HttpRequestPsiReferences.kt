package com.intellij.httpClient.http.request.psi.references

import com.intellij.httpClient.http.request.HttpRequestPsiFactory
import com.intellij.httpClient.http.request.dynamicVariables.HttpClientDynamicVariables
import com.intellij.httpClient.http.request.psi.HttpDynamicVariable
import com.intellij.openapi.project.Project
import com.intellij.psi.PsiElement
import com.intellij.psi.util.PsiTreeUtil

/**
 * The target of `{{$name}}` in a message body: a dynamic variable element parsed from the name, which
 * the documentation provider describes; null for a name that is no dynamic variable.
 */
fun resolve(project: Project, name: String): PsiElement? {
  if (HttpClientDynamicVariables.getInstance().variablesCollection.findByName(name) == null) return null
  val file = HttpRequestPsiFactory.createDummyFile(project, "{{$$name}}")
  return PsiTreeUtil.findChildOfType(file, HttpDynamicVariable::class.java)
}
