/*
 * Puts a gutter action on each named auth configuration in an environment JSON file and runs the
 * token acquisition flow for it. A click resolves the configuration property and its environment
 * name by fixed PSI parent hops. It then either offers a popup to refresh or acquire anew, or
 * acquires directly. acquireTokenForCurrentEnv may first let the user pick a nearby private
 * environment file that defines the required variables. It then builds a composite environment,
 * starts the auth flow and shows the result, with the popup's choice reaching the suspended caller
 * through a CompletableDeferred.
 */
package com.intellij.httpClient.http.request.environment.codeinsight

import com.intellij.codeInsight.daemon.LineMarkerInfo
import com.intellij.codeInsight.daemon.LineMarkerProviderDescriptor
import com.intellij.httpClient.execution.RestClientBundle
import com.intellij.httpClient.http.request.authentication.showAuthToolWindow
import com.intellij.httpClient.http.request.authentication.showHintAboutAuthFlowResult
import com.intellij.httpClient.http.request.authentication.startAuthFlow
import com.intellij.httpClient.http.request.environment.HttpClientEnvironmentsProvider
import com.intellij.httpClient.http.request.environment.HttpRequestEnvironmentInputFilter
import com.intellij.httpClient.http.request.environment.HttpRequestIndex
import com.intellij.httpClient.http.request.environment.auth.HttpAuthAwareEnvironment
import com.intellij.httpClient.http.request.environment.auth.HttpClientEnvironmentAuthStorage
import com.intellij.httpClient.http.request.environment.impl.HttpRequestEnvironmentDistDetailsServiceImpl
import com.intellij.icons.AllIcons
import com.intellij.ide.DataManager
import com.intellij.json.JsonUtil
import com.intellij.json.psi.JsonFile
import com.intellij.json.psi.JsonObject
import com.intellij.json.psi.JsonProperty
import com.intellij.json.psi.JsonStringLiteral
import com.intellij.openapi.actionSystem.ActionPlaces
import com.intellij.openapi.actionSystem.AnActionEvent
import com.intellij.openapi.actionSystem.CommonDataKeys
import com.intellij.openapi.actionSystem.DefaultActionGroup
import com.intellij.openapi.actionSystem.ex.ActionUtil
import com.intellij.openapi.application.EDT
import com.intellij.openapi.application.readAction
import com.intellij.openapi.application.smartReadAction
import com.intellij.openapi.editor.markup.GutterIconRenderer
import com.intellij.openapi.ui.popup.JBPopupFactory
import com.intellij.openapi.vfs.VirtualFile
import com.intellij.openapi.vfs.findPsiFile
import com.intellij.psi.PsiElement
import com.intellij.psi.PsiFile
import com.intellij.psi.PsiManager
import com.intellij.psi.search.GlobalSearchScope
import com.intellij.psi.search.GlobalSearchScopes
import com.intellij.psi.search.GlobalSearchScopesCore
import com.intellij.ui.awt.RelativePoint
import com.intellij.util.concurrency.annotations.RequiresReadLock
import com.intellij.util.containers.toArray
import java.awt.event.MouseEvent
import javax.swing.Icon
import kotlinx.coroutines.CompletableDeferred
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.withContext

/**
 * Accepts only the nesting {"<env>": {"Security": {"Auth": {"<name>": {...}}}}} at the top of the
 * file. Each JSON property sits two parents below its enclosing property (property, then object,
 * then property), which is why each step climbs two levels.
 */
internal fun isAuthProperty(property: JsonProperty): Boolean {
  if (property.value !is JsonObject) return false

  val authProperty = property.parent?.parent as? JsonProperty ?: return false
  if (authProperty.name != "Auth") return false

  val securityProperty = authProperty.parent?.parent as? JsonProperty ?: return false
  if (securityProperty.name != "Security") return false
  // Security's object, the env property, the top-level object and then the file: four hops, so
  // Security must be directly inside an environment object at the file's top level.
  if (securityProperty.parent?.parent?.parent?.parent !is JsonFile) return false

  return true
}

/**
 * Because the property's value must be an object, a string literal reaching the check can only be
 * the property's name, never its value.
 */
private fun getAuthConfigurationProperty(element: PsiElement): JsonProperty? {
  val literal = element.parent as? JsonStringLiteral ?: return null
  val property = literal.parent as? JsonProperty
  return if (property != null && property.value is JsonObject)
    property
  else
    null
}

/**
 * Climbs six parents (Auth object, Auth property, Security object, Security property, env object,
 * env property) and returns that name. For {"dev": {"Security": {"Auth": {"my-auth": {}}}}} and
 * the "my-auth" property it gives "dev"; the Security and Auth names are not checked here.
 */
internal fun getEnvNameForAuthProperty(authConfigProperty: JsonProperty) = authConfigProperty.parent?.parent?.parent?.parent?.parent?.parent?.let {
  (it as? JsonProperty)?.name
}

private fun getToken(e: MouseEvent, element: PsiElement) {
  // Returns silently when the element is not a configuration name or no environment name can be
  // found.
  val configuration = getAuthConfigurationProperty(element) ?: return
  val env = getEnvNameForAuthProperty(configuration) ?: return

  // Builds the data context from the clicked component and point, so the actions see the context
  // of the gutter click.
  val context = DataManager.getInstance().getDataContext(e.component, e.x, e.y)

  val project = element.project
  val manager = HttpClientEnvironmentAuthStorage.getInstance(project)

  val vFile = element.containingFile.virtualFile

  // When the stored token can be refreshed the user picks between refreshing and acquiring anew;
  // otherwise a new acquire runs directly.
  if (manager.hasSomethingRefreshable(vFile, env, configuration.name)) {
    JBPopupFactory.getInstance().createActionGroupPopup(
      RestClientBundle.message("http.client.auth.acquire.action.popup.title"),
      DefaultActionGroup().also { group ->
        group.add(AcquireTokenForConfigAction(element, refresh = true))
        group.add(AcquireTokenForConfigAction(element, refresh = false))
      },
      context,
      JBPopupFactory.ActionSelectionAid.SPEEDSEARCH,
      true,
      ActionPlaces.ICON_NAVIGATION
    ).show(RelativePoint(e))
  }
  else {
    // Runs the acquire action directly, passing the mouse event as its input event.
    ActionUtil.invokeAction(
      AcquireTokenForConfigAction(element, refresh = false),
      context,
      ActionPlaces.ICON_NAVIGATION,
      e,
      null
    )
  }
}

/**
 * Acquires a token for the auth configuration [id] of [env]. When [requiredVarNames] is not empty,
 * the user may choose one of the nearby private environment files that define at least one of them.
 */
internal suspend fun acquireTokenForCurrentEnv(
  e: AnActionEvent,
  currentFile: PsiFile,
  env: String,
  id: String,
  refresh: Boolean,
  requiredVarNames: Set<String>,
) {
  // A null chooser result means the user made no choice, and the trailing ?: return then ends the
  // whole flow.
  val privateFileChooseResult = if (requiredVarNames.isNotEmpty()) {
    // smartReadAction waits until indexing is done, since HttpRequestIndex is queried inside.
    val privateFiles = smartReadAction(currentFile.project) {
      val currentDirectory = currentFile.containingDirectory

      // Each scope is non-recursive: it covers files directly in the current directory, its parent
      // and each direct subdirectory, and nothing deeper.
      var scope: GlobalSearchScope = GlobalSearchScopesCore.directoryScope(currentDirectory, false)
      currentDirectory?.parentDirectory?.let {
        scope = scope.uniteWith(GlobalSearchScopesCore.directoryScope(it, false))
      }
      val subdirectories = currentDirectory.subdirectories.map { it.virtualFile }
      if (subdirectories.isNotEmpty()) {
        scope = scope.uniteWith(
          GlobalSearchScopes.directoriesScope(currentFile.project, false, *subdirectories.toArray(VirtualFile.EMPTY_ARRAY))
        )
      }

      // Keeps only files that are named as private environment files and whose env object defines
      // at least one required variable.
      HttpRequestIndex.getEnvironmentFiles(env, scope)
        .filter { it.name in HttpRequestEnvironmentInputFilter.ENV_PRIVATE_FILE_NAMES }
        .filter { containsRequiredVariables(it, currentFile.manager, env, requiredVarNames) }
    }
    choosePrivateFile(currentFile, privateFiles, env, e)
  }
  else {
    // A result with no file means the composite environment is built without a private file.
    FileChooseResult(null) // do not show popup, use default
  } ?: return

  // If the composite environment does not support auth, nothing further happens.
  val currentEnvironment = readAction {
    HttpRequestEnvironmentDistDetailsServiceImpl.createComposite(
      currentFile.project,
      env,
      HttpClientEnvironmentsProvider.EnvironmentDescriptor(
        envName = env,
        publicFile = currentFile,
        privateFile = privateFileChooseResult.file?.let { it.findPsiFile(currentFile.project) },
        hasFileForCreation = false
      )
    )
  } as? HttpAuthAwareEnvironment ?: return

  val project = currentFile.project
  // The flow runs as one the user started (not automatic), and its result and logs are shown both as an
  // editor hint, when an editor is in the context, and in the auth tool window.
  val (result, logs) = startAuthFlow(
    project,
    currentEnvironment,
    id,
    refresh = refresh,
    isAutomatic = false
  )
  e.getData(CommonDataKeys.EDITOR)?.let { editor ->
    showHintAboutAuthFlowResult(editor, result)
  }

  // The tool window gets the result and logs even when no editor was available for the hint.
  showAuthToolWindow(project, id, result, logs)
}

/**
 * Suspends until the deferred is completed, either at once when no candidate files exist or from
 * the popup's step or listener, which both receive it.
 */
private suspend fun choosePrivateFile(
  currentFile: PsiFile,
  privateFiles: List<VirtualFile>,
  env: String,
  e: AnActionEvent
): FileChooseResult? {
  val deferredPrivateFile = CompletableDeferred<FileChooseResult?>()
  if (privateFiles.isNotEmpty()) {
    // The popup is created and shown on the EDT, while the caller keeps waiting in its own
    // context.
    withContext(Dispatchers.EDT) {
      val popupStep = HttpRequestEnvironmentAuthConfigLineMarkerProviderChoosePrivateFileClosure2x1(
        currentFile,
        deferredPrivateFile,
        RestClientBundle.message("http.client.auth.private.file.chooser.popup.title", env),
        buildList {
          // The first entry carries no file, so the user can still proceed without a private file.
          add(FileChooseResult(null))
          privateFiles.forEach { add(FileChooseResult(it)) }
        }
      )
      val popup = JBPopupFactory.getInstance().createListPopup(popupStep)
      popup.addListener(HttpRequestEnvironmentAuthConfigLineMarkerProviderChoosePrivateFileClosure2x3x1(deferredPrivateFile))
      popup.showInBestPositionFor(e.dataContext)
    }
  }
  else {
    deferredPrivateFile.complete(
      FileChooseResult(null) // do not show popup, use default
    )
  }
  return deferredPrivateFile.await()
}

/**
 * @return true if the [env] object of the given environment file defines at least one of [requiredVarNames]
 */
@RequiresReadLock
private fun containsRequiredVariables(file: VirtualFile, manager: PsiManager, env: String, requiredVarNames: Set<String>) =
  (manager.findFile(file) as? JsonFile)?.let { psi ->
    JsonUtil.getTopLevelObject(psi)?.let { topLevelObject ->
      topLevelObject.findProperty(env)?.value
    } as JsonObject?
  }?.let { object_ ->
    requiredVarNames.any { object_.findProperty(it) != null }
  } ?: false

/**
 * Gutter mark on the name of each auth configuration (Security.Auth.<name>) of an environment file
 * that acquires its token.
 */
class HttpRequestEnvironmentAuthConfigLineMarkerProvider : LineMarkerProviderDescriptor() {
  /**
   * The name and icon describe the marker in the IDE's line marker settings.
   */
  override fun getName(): String = RestClientBundle.message("http.client.auth.acquire.token.line.marker")

  override fun getIcon(): Icon = AllIcons.Actions.Execute

  override fun getLineMarkerInfo(element: PsiElement): LineMarkerInfo<*>? {
    // Only the leaf of the property's name gets the mark.
    if (element.firstChild != null) return null
    val property = getAuthConfigurationProperty(element) ?: return null
    // The literal must be the property's name element and the property must sit under
    // Security.Auth of an environment. The object-value check already happened in
    // getAuthConfigurationProperty.
    if (property.nameElement != element.parent || !isAuthProperty(property)) return null

    // The mark covers only the leaf's range, uses the same bundle message as tooltip and
    // accessible name, and hands clicks to getToken.
    return LineMarkerInfo(
      element,
      element.textRange,
      AllIcons.Actions.Execute,
      { RestClientBundle.message("http.client.auth.acquire.token.line.marker") },
      { e, elt -> getToken(e, elt) },
      GutterIconRenderer.Alignment.CENTER,
      { RestClientBundle.message("http.client.auth.acquire.token.line.marker") }
    )
  }
}
