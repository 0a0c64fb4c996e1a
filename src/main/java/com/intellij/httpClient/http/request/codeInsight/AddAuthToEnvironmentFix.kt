/*
 * Quick fix that adds an OAuth2 auth config for a referenced auth id to a named environment file.
 * invoke reads the id from the dynamic variable argument and hands the edit to
 * EnvironmentFileModificator on a coroutine. The preview builds a Security/Auth entry on a copy of
 * the file instead and shows the result as a diff.
 */
package com.intellij.httpClient.http.request.codeInsight

import com.intellij.codeInsight.intention.preview.IntentionPreviewInfo
import com.intellij.codeInsight.intention.preview.IntentionPreviewUtils
import com.intellij.codeInspection.LocalQuickFixAndIntentionActionOnPsiElement
import com.intellij.httpClient.execution.RestClientBundle
import com.intellij.httpClient.http.request.HttpClientCoroutinesService
import com.intellij.httpClient.http.request.dynamicVariables.HttpClientDynamicVariableValue
import com.intellij.httpClient.http.request.environment.EnvironmentFileModificator
import com.intellij.httpClient.http.request.psi.HttpDynamicVariableArg
import com.intellij.json.JsonFileType
import com.intellij.json.JsonUtil
import com.intellij.json.psi.JsonElementGenerator
import com.intellij.json.psi.JsonFile
import com.intellij.json.psi.JsonObject
import com.intellij.json.psi.JsonProperty
import com.intellij.json.psi.JsonPsiUtil
import com.intellij.openapi.editor.Editor
import com.intellij.openapi.project.Project
import com.intellij.psi.PsiElement
import com.intellij.psi.PsiFile
import com.intellij.psi.codeStyle.CodeStyleManager
import kotlinx.coroutines.launch

/**
 * This intention action adds an authentication configuration to the specified environment file.
 */
internal class AddAuthToEnvironmentFix(
  val envName: String,
  element: PsiElement,
) : LocalQuickFixAndIntentionActionOnPsiElement(element) {
  override fun getFamilyName(): String = RestClientBundle.message("http.client.add.auth.quickfix")

  override fun getText(): String {
    return familyName
  }

  override fun invoke(
    project: Project,
    file: PsiFile,
    editor: Editor?,
    startElement: PsiElement,
    endElement: PsiElement,
  ) {
    // Casts the start element to HttpDynamicVariableArg and its value to a string parameter. Any
    // other kind of element or value throws ClassCastException.
    val authId = (startElement as HttpDynamicVariableArg).value.let {
      it as HttpClientDynamicVariableValue.ParameterValue.Str
    }.value

    // Launched on the project's coroutine scope, so invoke returns before the environment file
    // changes.
    HttpClientCoroutinesService.getInstance(project).scope().launch {
      EnvironmentFileModificator(envName, file).addAuthConfig(authId)
    }
  }

  override fun generatePreview(project: Project, editor: Editor, file: PsiFile): IntentionPreviewInfo {
    val envPsiFile = EnvironmentFileModificator(envName, file).getEnvFile()
    // If an environment file exists, the preview edits a copy and leaves the real file untouched.
    // Otherwise it uses a dummy file that holds an empty object for envName and is named like the
    // standard env file.
    val envFile = envPsiFile?.let {
      IntentionPreviewUtils.obtainCopyForPreview(it as PsiFile) as JsonFile
    } ?: JsonElementGenerator(project).createDummyFile(
      """
          {
            "$envName": {
            
            }
          }
        """.trimIndent()
    ).apply {
      name = "http-client.env.json"
    } as JsonFile

    val usedAuthId = startElement.let {
      it as HttpDynamicVariableArg
    }.value.let {
      it as HttpClientDynamicVariableValue.ParameterValue.Str
    }.value

    val jsonElementGenerator = JsonElementGenerator(project)

    // The preview stub always uses an Implicit grant with an empty Client ID and Auth URL, keyed
    // by the auth id.
    val config = jsonElementGenerator.createProperty(
      usedAuthId,
      """{
  "Type": "OAuth2",
  "Grant Type": "Implicit",
  "Client ID": "",
  "Auth URL": ""
}""")

    // Both assertions assume there is a top-level object that contains envName with an object
    // value.
    val topLevelObject = JsonUtil.getTopLevelObject(envFile)!!

    val envObject = topLevelObject.findProperty(envName)!!.value as JsonObject

    // An existing Security object is reused. A non-object Security value has its whole property
    // deleted and replaced, so "Security": "x" becomes "Security": {}. If Security is missing, an
    // empty one is added.
    val securityObject = (envObject.findProperty("Security")?.value as? JsonObject) ?: envObject.findProperty("Security")?.value?.let { old ->
      old.parent?.delete()

      val newObject = jsonElementGenerator.createProperty("Security", "{}")
      JsonPsiUtil.addProperty(envObject, newObject, false).let {
        it as JsonProperty
      }.value as JsonObject
    } ?: JsonPsiUtil.addProperty(envObject, jsonElementGenerator.createProperty("Security", "{}"), false).let {
      it as JsonProperty
    }.value as JsonObject

    // Handles Auth inside Security the same three ways.
    val authObject = (securityObject.findProperty("Auth")?.value as? JsonObject) ?: securityObject.findProperty("Auth")?.value?.let { old ->
      old.parent?.delete()

      val newObject = jsonElementGenerator.createProperty("Auth", "{}")
      JsonPsiUtil.addProperty(securityObject, newObject, false).let {
        it as JsonProperty
      }.value as JsonObject
    } ?: JsonPsiUtil.addProperty(securityObject, jsonElementGenerator.createProperty("Auth", "{}"), false).let {
      it as JsonProperty
    }.value as JsonObject

    JsonPsiUtil.addProperty(authObject, config, false)

    // Reformats the file so the inserted properties get the project's JSON layout before the text
    // is captured for the diff.
    CodeStyleManager.getInstance(project).reformat(envFile)

    // Compares the original env text, or empty text when there is no file, with the edited copy.
    return IntentionPreviewInfo.CustomDiff(JsonFileType.INSTANCE, envFile.name, envPsiFile?.text ?: "", envFile.text)
  }

  /**
   * Returning false keeps invoke from running inside a write action.
   */
  override fun startInWriteAction(): Boolean = false
}
