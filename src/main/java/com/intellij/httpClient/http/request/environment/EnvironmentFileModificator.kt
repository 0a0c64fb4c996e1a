/*
 * Adds entries to the named HTTP client environment in its JSON environment file through live
 * templates: an auth configuration under Security and Auth, or a variable in the environment's
 * object. Each public flow first finds or creates the public or private env file. It then opens
 * that file in an editor on the EDT, moves the caret into the target object and starts a template
 * inside a write command. The template listener completes CompletableDeferred values that the
 * suspending caller awaits, so the result arrives only when the user finishes or cancels the
 * template. PSI reads run under readAction and edits go through writeCommand.
 */
package com.intellij.httpClient.http.request.environment

import com.intellij.codeInsight.template.Template
import com.intellij.codeInsight.template.TemplateEditingAdapter
import com.intellij.codeInsight.template.TemplateManager
import com.intellij.codeInsight.template.impl.TemplateImpl
import com.intellij.codeInsight.template.impl.TemplateSettings
import com.intellij.json.JsonElementTypes
import com.intellij.json.JsonUtil
import com.intellij.json.psi.JsonElementGenerator
import com.intellij.json.psi.JsonFile
import com.intellij.json.psi.JsonObject
import com.intellij.json.psi.JsonPsiUtil
import com.intellij.openapi.application.EDT
import com.intellij.openapi.application.readAction
import com.intellij.openapi.command.WriteCommandAction
import com.intellij.openapi.editor.Editor
import com.intellij.openapi.fileEditor.FileEditorManager
import com.intellij.openapi.fileEditor.OpenFileDescriptor
import com.intellij.openapi.project.Project
import com.intellij.psi.PsiFile
import com.intellij.psi.SmartPsiElementPointer
import com.intellij.psi.util.getElementType
import com.intellij.refactoring.suggested.getStartOffset
import kotlinx.coroutines.CompletableDeferred
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.currentCoroutineContext
import kotlinx.coroutines.job
import kotlinx.coroutines.withContext

/**
 * Bound to one environment name and the request file it was asked from.
 */
class EnvironmentFileModificator(val envName: String, val file: PsiFile) {

  private val project: Project = file.project

  /**
   * Looks the environment up for file.originalFile and picks its public or private env file; null
   * when no environment has that name or the file is not a JsonFile.
   */
  fun getEnvFile(publicFile: Boolean = true): JsonFile? {
    return HttpClientEnvironmentsProvider.getByName(file.originalFile, envName)?.let { item ->
      if (publicFile) item.publicEnvFile else item.privateEnvFile
    } as? JsonFile
  }

  /**
   * Gives the env editor and the auth id the template produced, or null when the env file, the
   * Auth object, the template or its NAME variable is missing, or the template does not finish.
   */
  suspend fun addAuthConfig(id: String?): Pair<Editor, String>? {
    val envFile = ensureEnv(file, true) ?: return null
    val authObjectRef = ensureAuthObjectInEnv(envFile) ?: return null
    // Opening an editor through FileEditorManager has to happen on the EDT, hence the context
    // switch.
    val envEditor = withContext(Dispatchers.EDT) { authEnvEditor(envFile) }
    // The registered template is copied, so the variable changes below stay off the shared one.
    val template = TemplateSettings.getInstance().getTemplate("auth", "HTTP Request")?.copy() ?: return null

    // With a given id, NAME is filled with the quoted id and the template skips that stop; without
    // NAME the whole call gives null.
    if (id != null) {
      val variable = template.variables.firstOrNull { it.name == "NAME" } ?: return null
      variable.alwaysStopAt = false
      variable.expressionString = "\"${id}\""
    }

    // The editor deferred is completed on every path, null on failure, so the await below cannot
    // hang; the id is completed only on success, so it is awaited only after a non-null editor.
    val deferredEditor = CompletableDeferred<Editor?>()
    val deferredAuthId = CompletableDeferred<String>()
    writeCommand(project) {
      applyAuthConfig(authObjectRef, envEditor, template, deferredAuthId, deferredEditor)
    }
    val editor = deferredEditor.await() ?: return null
    val authId = deferredAuthId.await()
    return editor to authId
  }

  /**
   * Gives the new variable's name from the public or private env file, or null on any failure or
   * cancel.
   */
  suspend fun addVariable(publicFile: Boolean, defaultValue: String? = null): String? {
    val envFile = ensureEnv(file, publicFile) ?: return null
    val envEditor = withContext(Dispatchers.EDT) { variableEnvEditor(envFile) }
    val template = TemplateSettings.getInstance().getTemplate("var", "HTTP Request")?.copy() ?: return null

    // The default is only preset as a quoted value; unlike the auth NAME, the user still stops at
    // it.
    if (defaultValue != null) {
      val variable = template.variables.firstOrNull { it.name == "VAR_VALUE" } ?: return null
      variable.expressionString = "\"${defaultValue}\""
    }

    // Made a child of the caller's job, so cancelling the caller also ends this wait.
    val name = CompletableDeferred<String?>(currentCoroutineContext().job)
    writeCommand(project) {
      variableWrite(envFile, envEditor, template, name)
    }
    return name.await()
  }

  /**
   * Caret offset for the template inside an object: when the element before the closing brace is
   * not the opening brace, the template starts at that element; otherwise at the closing brace.
   * Example: for "{}" the brace comes right before "}", so the offset is that of "}".
   */
  internal fun getOffsetToStartTemplate(envObject: JsonObject): Int {
    return if (envObject.lastChild.prevSibling.getElementType() != JsonElementTypes.L_CURLY) {
      envObject.lastChild.prevSibling.getStartOffset()
    }
    else {
      envObject.lastChild.getStartOffset()
    }
  }

  /**
   * The env file is created in a write command only when the read finds none; a null from creation
   * passes through ensureEnvLoaded as null.
   */
  private suspend fun ensureEnv(httpFile: PsiFile, publicFile: Boolean): JsonFile? {
    val file = readAction { getEnvFile(publicFile) } ?: writeCommand(httpFile.project) { createEnvFile(publicFile, httpFile) }
    return writeCommand(httpFile.project) { ensureEnvLoaded(file) }
  }

  private fun createEnvFile(publicFile: Boolean, httpFile: PsiFile): JsonFile? =
    EnvironmentFileModificatorEnsureEnvEnvFileClosure(this, publicFile, httpFile)()

  private fun ensureEnvLoaded(envFile: JsonFile?): JsonFile? = envFile?.let { EnvironmentFileModificatorEnsureEnvClosure2(it)() }

  private suspend fun ensureAuthObjectInEnv(envFile: JsonFile): SmartPsiElementPointer<JsonObject>? {
    // The status is read under a read action; only the two creating cases need a write command.
    return when (val authObjectStatus = readAction { authObjectStatus(envFile) }) {
      is AuthEnsurance.Existing -> authObjectStatus.pointer
      is AuthEnsurance.CreatingEnsurance -> writeCommand(envFile.project) { authObjectCreate(authObjectStatus, envFile) }
    }
  }

  private fun authObjectStatus(envFile: JsonFile): AuthEnsurance =
    EnvironmentFileModificatorEnsureAuthObjectInEnvAuthObjectStatusClosure(envFile, this)()

  /**
   * Adds the Auth object (and the Security object holding it when that is missing too) at the end of its parent; the
   * pointer is to the Auth object as parsed back from the edited file.
   */
  private fun authObjectCreate(status: AuthEnsurance.CreatingEnsurance, envFile: JsonFile): SmartPsiElementPointer<JsonObject>? {
    val generator = JsonElementGenerator(project)
    // The let yields null when the target pointer's element is gone, and then the method returns
    // null.
    when (status) {
      is AuthEnsurance.CreateInSecurity -> status.securityPointer.element?.let {
        JsonPsiUtil.addProperty(it, generator.createProperty("Auth", "{\n}"), false)
      }
      is AuthEnsurance.CreateWithSecurity -> status.envPointer.element?.let {
        JsonPsiUtil.addProperty(it, generator.createProperty("Security", "{\n\"Auth\": {\n}\n}"), false)
      }
    } ?: return null
    // The status is read again so the pointer refers to the Auth object as it is now in the file;
    // anything but Existing gives null.
    return (authObjectStatus(envFile) as? AuthEnsurance.Existing)?.pointer
  }

  /**
   * Opens the env file with focus; callers run this on the EDT.
   */
  private fun authEnvEditor(envFile: JsonFile): Editor? =
    FileEditorManager.getInstance(project).openTextEditor(OpenFileDescriptor(project, envFile.virtualFile), true)

  private fun variableEnvEditor(envFile: JsonFile): Editor? =
    FileEditorManager.getInstance(project).openTextEditor(OpenFileDescriptor(project, envFile.virtualFile), true)

  /**
   * Starts the auth template at the end of the Auth object; the editor is given once it is started (null when there is
   * no Auth object or editor, or the template is broken off), the auth id once it is finished: the name of the object's
   * last property, which the template added.
   */
  private fun applyAuthConfig(authObjectRef: SmartPsiElementPointer<JsonObject>, envEditor: Editor?, template: TemplateImpl,
                              deferredAuthId: CompletableDeferred<String>, deferredEditor: CompletableDeferred<Editor?>) {
    val authObject = authObjectRef.element
    // A gone Auth object or no editor ends the flow with a null editor; the auth id is never
    // completed, and the caller never awaits it.
    if (authObject == null || envEditor == null) {
      deferredEditor.complete(null)
      return
    }
    envEditor.caretModel.moveToOffset(getOffsetToStartTemplate(authObject))
    TemplateManager.getInstance(project).startTemplate(envEditor, template, object : TemplateEditingAdapter() {
      override fun templateFinished(template: Template, brokenOff: Boolean) {
        // The id is read back from the file after editing: the name of the Auth object's last
        // property, where the template was started.
        val authId = (authObjectStatus(authObject.containingFile as JsonFile) as? AuthEnsurance.Existing)?.pointer?.element
          ?.propertyList?.lastOrNull()?.name
        if (brokenOff || authId == null) {
          deferredEditor.complete(null)
          return
        }
        deferredAuthId.complete(authId)
        deferredEditor.complete(envEditor)
      }

      // On cancel only the editor is completed, as null, which makes the caller return before
      // awaiting the id.
      override fun templateCancelled(template: Template?) {
        deferredEditor.complete(null)
      }
    })
  }

  /**
   * Starts the variable template at the end of the environment's object; the name is the object's last property once the
   * template is finished, null when it is broken off or there is no environment object or editor.
   */
  private fun variableWrite(envFile: JsonFile, envEditor: Editor?, template: TemplateImpl, name: CompletableDeferred<String?>) {
    // The environment object is the value of the envName property in the file's top-level object.
    val envObject = JsonUtil.getTopLevelObject(envFile)?.findProperty(envName)?.value as? JsonObject
    if (envObject == null || envEditor == null) {
      name.complete(null)
      return
    }
    envEditor.caretModel.moveToOffset(getOffsetToStartTemplate(envObject))
    TemplateManager.getInstance(project).startTemplate(envEditor, template, object : TemplateEditingAdapter() {
      override fun templateFinished(template: Template, brokenOff: Boolean) {
        // The object is looked up again because the template has changed the PSI since it started.
        val envValue = JsonUtil.getTopLevelObject(envFile)?.findProperty(envName)?.value as? JsonObject
        name.complete(if (brokenOff) null else envValue?.propertyList?.lastOrNull()?.name)
      }

      override fun templateCancelled(template: Template?) {
        name.complete(null)
      }
    })
  }

  /**
   * Picks the list of environment file names for public or private files.
   */
  internal fun envFileNames(publicFile: Boolean) = if (publicFile) {
    HttpRequestEnvironmentInputFilter.ENV_FILE_NAMES
  }
  else {
    HttpRequestEnvironmentInputFilter.ENV_PRIVATE_FILE_NAMES
  }

  /**
   * Status of the Auth object: found, or one of two ways to create it; being sealed makes the when
   * in ensureAuthObjectInEnv exhaustive.
   */
  internal sealed interface AuthEnsurance {
    class Existing(val pointer: SmartPsiElementPointer<JsonObject>) : AuthEnsurance

    /**
     * Pointer is pointed to a security block
     */
    class CreateInSecurity(val securityPointer: SmartPsiElementPointer<JsonObject>) : CreatingEnsurance

    /**
     * Pointer is pointed to the env where to place the security
     */
    class CreateWithSecurity(val envPointer: SmartPsiElementPointer<JsonObject>) : CreatingEnsurance

    /**
     * ensures to create an auth property.
     */
    sealed interface CreatingEnsurance : AuthEnsurance
  }

  companion object {
    /**
     * Switches to the EDT and runs the block as a write command, returning its value; a
     * RuntimeException from the block reaches the caller.
     */
    suspend fun <T> writeCommand(project: Project, block: () -> T): T = withContext(Dispatchers.EDT) {
      runWriteCommand(project, block)
    }

    private fun <T> runWriteCommand(project: Project, block: () -> T): T =
      WriteCommandAction.writeCommandAction(project).compute<T, RuntimeException> { block() }
  }
}
