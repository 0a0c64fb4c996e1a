package com.intellij.httpClient.http.request.psi.references

import com.intellij.httpClient.http.request.HttpRequestPsiFile
import com.intellij.httpClient.http.request.environment.HttpClientEnvironmentsProvider
import com.intellij.httpClient.http.request.variables.HttpClientFileVariableStorage
import com.intellij.json.psi.JsonFile
import com.intellij.json.psi.JsonObject
import com.intellij.openapi.project.Project
import com.intellij.psi.PsiElement
import com.intellij.psi.PsiElementResolveResult
import com.intellij.psi.PsiFile
import com.intellij.psi.ResolveResult
import com.intellij.psi.util.PsiTreeUtil

/**
 * Resolves `{{name}}` as a run fills it in: the file's own `@name = value` declarations, which shadow
 * the environments (a declaration is not its own value's target); otherwise the properties of that name in every environment the file can run with
 * (public and private files), so one name may have several targets.
 */
object HttpRequestPsiReferencesUtil {
  @JvmStatic
  fun getResolveResults(project: Project, file: PsiFile, variableName: String, context: PsiElement): Array<ResolveResult> {
    if (file is HttpRequestPsiFile) {
      val fileVariables = HttpClientFileVariableStorage.findVariableIn(file, variableName).filter { !PsiTreeUtil.isAncestor(it, context, false) }
      if (fileVariables.isNotEmpty()) return PsiElementResolveResult.createResults(fileVariables)
    }
    val properties = HttpClientEnvironmentsProvider.provideEnvironments(file).asList().flatMap { environment ->
      listOfNotNull(environment.publicEnvFile, environment.privateEnvFile).mapNotNull { envFile ->
        val envObject = ((envFile as? JsonFile)?.topLevelValue as? JsonObject)?.findProperty(environment.name)?.value as? JsonObject
        envObject?.findProperty(variableName)
      }
    }
    return PsiElementResolveResult.createResults(properties)
  }
}
