/*
 * Classifies how a named environment in a JSON environment file holds its auth settings. There are
 * three cases: a Security object that already contains an Auth object, a Security object with no
 * Auth object, or no Security object at all. Each result wraps a smart pointer to the element a
 * caller would edit next.
 */
package com.intellij.httpClient.http.request.environment

import com.intellij.json.JsonUtil
import com.intellij.json.psi.JsonFile
import com.intellij.json.psi.JsonObject
import com.intellij.refactoring.suggested.createSmartPointer

internal class EnvironmentFileModificatorEnsureAuthObjectInEnvAuthObjectStatusClosure(val envFile: JsonFile, val modificator: EnvironmentFileModificator) :
  () -> EnvironmentFileModificator.AuthEnsurance {

  override fun invoke(): EnvironmentFileModificator.AuthEnsurance {
    // The top-level object and the environment property must exist and hold an object, or the
    // assertions or the cast throw.
    val envObject = JsonUtil.getTopLevelObject(envFile)!!.findProperty(modificator.envName)!!.value as JsonObject
    val securityValue = envObject.findProperty("Security")?.value

    if (securityValue is JsonObject) {
      val authValue = securityValue.findProperty("Auth")?.value
      if (authValue is JsonObject) {
        return EnvironmentFileModificator.AuthEnsurance.Existing(authValue.createSmartPointer())
      }

      return EnvironmentFileModificator.AuthEnsurance.CreateInSecurity(securityValue.createSmartPointer())
    }

    return EnvironmentFileModificator.AuthEnsurance.CreateWithSecurity(envObject.createSmartPointer())
  }
}
