package com.intellij.httpClient.actions.copyPaste

import com.intellij.httpClient.http.request.HttpRequestVariableSubstitutor
import com.intellij.httpClient.http.request.HttpRequestVariableSubstitutorImpl
import com.intellij.httpClient.http.request.environment.HttpRequestEnvironment
import com.intellij.httpClient.http.request.run.HttpRequestGlobalContext
import com.intellij.openapi.project.Project
import com.intellij.psi.PsiFile
import com.intellij.openapi.util.NlsSafe

/**
 * Where the variables of a request copied as curl are taken from: the global variables that
 * response handlers set, alone or with an environment of the environment files.
 */
sealed class Environment {
  /** The names of the variables the environment declares. */
  abstract val variables: Set<String>

  abstract fun getSubstitutor(project: Project, file: PsiFile): HttpRequestVariableSubstitutor

  /** No environment: the global variables only. */
  object NoEnvironment : Environment() {
    override val variables: Set<String> = emptySet()

    override fun getSubstitutor(project: Project, file: PsiFile): HttpRequestVariableSubstitutor =
      HttpRequestVariableSubstitutorImpl.create(project, HttpRequestEnvironment.empty(), HttpRequestGlobalContext.getInstance(project))

    override fun toString(): String = "No environment"
  }

  class FileEnvironment(@NlsSafe val name: String, override val variables: Set<String>) : Environment() {
    override fun getSubstitutor(project: Project, file: PsiFile): HttpRequestVariableSubstitutor =
      HttpRequestVariableSubstitutorImpl.create(project, HttpRequestEnvironment.create(project, name, file), HttpRequestGlobalContext.getInstance(project))

    override fun toString(): String = name
  }
}
