/*
 * Finds or creates the environment file beside an HTTP file and makes sure it holds an empty
 * object for the modificator's environment. It uses the first existing file among the candidate
 * names. In that file it adds the environment to the top-level object, or prepends a new top-level
 * object if none exists. If no candidate exists, it creates a file under the first name.
 */
package com.intellij.httpClient.http.request.environment

import com.intellij.json.JsonUtil
import com.intellij.json.psi.JsonElementGenerator
import com.intellij.json.psi.JsonFile
import com.intellij.json.psi.JsonPsiUtil
import com.intellij.psi.PsiFile

internal class EnvironmentFileModificatorEnsureEnvEnvFileClosure(
  private val modificator: EnvironmentFileModificator,
  private val publicFile: Boolean,
  private val httpFile: PsiFile,
) : () -> JsonFile? {
  override fun invoke(): JsonFile? {
    var env = modificator.envFileNames(publicFile)
      .firstNotNullOfOrNull { httpFile.containingDirectory.findFile(it) }
    val generator = JsonElementGenerator(httpFile.project)
    // A matching file that is not JSON ends the process with null and is left unchanged.
    if (env != null && env !is JsonFile) {
      return null
    }
    return if (env is JsonFile) {
      val topObject = JsonUtil.getTopLevelObject(env)
      if (topObject != null) {
        JsonPsiUtil.addProperty(topObject, generator.createProperty(modificator.envName, "{\n}"), false)
      }
      else {
        val newTopLevel = generator.createObject("""
                "${modificator.envName}": {
                }
              """.trimIndent())
        val child = env.firstChild
        if (child != null) {
          env.addBefore(newTopLevel, child)
        }
        else {
          env.add(newTopLevel)
        }
      }
      env
    } else {
      env = httpFile.containingDirectory.createFile(modificator.envFileNames(publicFile)[0])
      if (env !is JsonFile) {
        return null
      }
      env.add(generator.createObject("""
              "${modificator.envName}": {
              }
            """.trimIndent()))
      env
    }
  }
}
