/*
 * Supplies OpenAPI specification endpoints to the IDE's endpoints view. Groups come from the
 * remote specification model or from specification files in a search scope, and each group lists
 * its own endpoints with an HTTP-method presentation, URL targets and a validity check.
 * Documentation takes two calls in order: prepareDocumentationRequest copies a text fragment of
 * the endpoint's source into an in-memory file, then getEndpointDocumentation shows that file in a
 * preview editor. The preview editor is wrapped in a panel whose disposal releases it. Changes are
 * tracked through the project's YAML/JSON modification tracker.
 */
package com.intellij.swagger.endpoints

import com.intellij.json.psi.JsonProperty
import com.intellij.microservices.endpoints.EndpointType
import com.intellij.microservices.endpoints.EndpointTypes
import com.intellij.microservices.endpoints.EndpointsDocumentationProvider
import com.intellij.microservices.endpoints.EndpointsFilter
import com.intellij.microservices.endpoints.EndpointsProvider
import com.intellij.microservices.endpoints.EndpointsUrlTargetProvider
import com.intellij.microservices.endpoints.ExternalEndpointsFilter
import com.intellij.microservices.endpoints.FrameworkPresentation
import com.intellij.microservices.endpoints.SearchScopeEndpointsFilter
import com.intellij.microservices.endpoints.presentation.HttpMethodPresentation
import com.intellij.microservices.url.UrlTargetInfo
import com.intellij.navigation.ItemPresentation
import com.intellij.openapi.Disposable
import com.intellij.openapi.editor.Editor
import com.intellij.openapi.editor.EditorFactory
import com.intellij.openapi.editor.colors.CodeInsightColors
import com.intellij.openapi.fileTypes.FileTypeManager
import com.intellij.openapi.project.Project
import com.intellij.openapi.util.Disposer
import com.intellij.openapi.util.ModificationTracker
import com.intellij.psi.PsiDocumentManager
import com.intellij.psi.PsiElement
import com.intellij.psi.PsiManager
import com.intellij.psi.PsiNamedElement
import com.intellij.psi.search.GlobalSearchScope
import com.intellij.swagger.core.SwaggerBundle
import com.intellij.swagger.core.SwaggerCoreIcons
import com.intellij.swagger.core.createOpenApiPreviewEditor
import com.intellij.swagger.core.getYamlJsonModificationTracker
import com.intellij.swagger.core.isElementValid
import com.intellij.swagger.core.suggestRemoteSpecificationUrl
import com.intellij.swagger.core.documentation.jsonDocumentationFragment
import com.intellij.swagger.core.documentation.yamlDocumentationFragment
import com.intellij.swagger.core.model.api.SwEndpoint
import com.intellij.swagger.core.model.api.SwModelBase
import com.intellij.swagger.core.model.remote.RemoteSpecificationModel
import com.intellij.swagger.core.model.specification.SpecificationBasedModel
import com.intellij.swagger.core.model.specification.SpecificationHttpOperation
import com.intellij.swagger.core.model.specification.SwSpecificationFile
import com.intellij.swagger.core.providers.resolve.createEndpointData
import com.intellij.testFramework.LightVirtualFile
import com.intellij.util.ui.components.BorderLayoutPanel

import icons.MicroservicesIcons

import javax.swing.JComponent

import org.jetbrains.yaml.psi.YAMLKeyValue

class SwEndpointsProvider : EndpointsUrlTargetProvider<SwModelBase, SwEndpoint>,
                            EndpointsDocumentationProvider<SwModelBase, SwEndpoint, SwEndpointDocumentationRequest> {

  override val endpointType: EndpointType = EndpointTypes.API_DEFINITION_TYPE

  override fun getStatus(project: Project): EndpointsProvider.Status = EndpointsProvider.Status.AVAILABLE

  override val presentation =
    FrameworkPresentation("OpenAPI", SwaggerBundle.message("openapi.specification"), MicroservicesIcons.Oas.Openapi)

  /**
   * The endpoint's source PSI serves as the documentation target and may be null.
   */
  override fun getDocumentationElement(group: SwModelBase, endpoint: SwEndpoint): PsiElement? = endpoint.sourcePsi

  override fun getUrlTargetInfo(group: SwModelBase, endpoint: SwEndpoint): Iterable<UrlTargetInfo> {
    // setOfNotNull yields an empty set when createEndpointData returns null and a one-element set
    // otherwise.
    return setOfNotNull(createEndpointData(endpoint))
  }

  override fun getEndpointPresentation(group: SwModelBase, endpoint: SwEndpoint): ItemPresentation {
    // The deprecated-attribute text style is passed only when the endpoint's deprecation value is
    // exactly true; for false or null it is null, so the default style applies.
    return HttpMethodPresentation(
      endpoint.url,
      endpoint.httpMethod.value,
      getLocationString(group),
      SwaggerCoreIcons.Endpoint,
      CodeInsightColors.DEPRECATED_ATTRIBUTES.takeIf { endpoint.isDeprecated.value == true }
    )
  }

  /**
   * Requires endpoint.sourcePsi to be non-null, because the !! throws otherwise. Returns null when
   * no file type is registered for the element's language. The in-memory file gets that file type
   * and its default extension, and its text is only the fragment from getElementPreviewText, not
   * the whole specification.
   */
  override fun prepareDocumentationRequest(group: SwModelBase, endpoint: SwEndpoint): SwEndpointDocumentationRequest? {
    val psiElement = endpoint.sourcePsi!!
    val project = psiElement.project
    val fileType = FileTypeManager.getInstance().findFileTypeByLanguage(psiElement.language) ?: return null
    val ext = fileType.defaultExtension
    val virtualFile = LightVirtualFile("openapi-endpoint-preview.${ext}", fileType, getElementPreviewText(psiElement))
    val file = PsiManager.getInstance(project).findFile(virtualFile)!!
    val document = PsiDocumentManager.getInstance(project).getDocument(file)!!
    return SwEndpointDocumentationRequest(project, virtualFile, document)
  }

  override fun getEndpointDocumentation(request: SwEndpointDocumentationRequest, parentDisposable: Disposable): JComponent {
    // A new editor is created on each call, so every returned panel owns its own editor.
    val editor = createOpenApiPreviewEditor(request.project, request.file, request.document)
    // Registering the panel under parentDisposable ties the editor's release to the caller's
    // lifetime.
    return DisposablePanel(parentDisposable, editor)
  }

  override fun isValidEndpoint(group: SwModelBase, endpoint: SwEndpoint): Boolean = endpoint.isElementValid()

  override fun getEndpointGroups(project: Project, filter: EndpointsFilter): Iterable<SwModelBase> {
    // An external filter yields every remote specification in the all-scope, each substituted for
    // this project. A search-scope filter yields the specification files in its content scope. Any
    // other filter, or a null content scope, yields an empty list.
    return if (filter is ExternalEndpointsFilter) {
      RemoteSpecificationModel.getInstance(project)
        .getBaseModelElements(GlobalSearchScope.allScope(project))
        .map { it.substitute(project) }
    }
    else {
      val contentSearchScope = (filter as? SearchScopeEndpointsFilter)?.contentSearchScope
      if (contentSearchScope != null) SpecificationBasedModel.getBaseModelElements(contentSearchScope) else emptyList()
    }
  }

  override fun getEndpoints(group: SwModelBase): Iterable<SwEndpoint> = group.endpoints

  /**
   * Endpoint data is tied to YAML and JSON changes through this project-level tracker.
   */
  override fun getModificationTracker(project: Project): ModificationTracker = project.getYamlJsonModificationTracker()

  /**
   * YAML key-values and JSON properties are turned into documentation fragments of their own
   * format, and any other element falls back to its full text.
   */
  private fun getElementPreviewText(psiElement: PsiElement): String = when (psiElement) {
    is YAMLKeyValue -> psiElement.yamlDocumentationFragment()
    is JsonProperty -> psiElement.jsonDocumentationFragment()
    else -> psiElement.text
  }

  override fun shouldShowOpenApiPanel(): Boolean = false

  /**
   * For a remote specification file, the suggested remote URL wins when one is found. Otherwise
   * the name of the group's source PSI is used if it is a named element. For example, a local
   * group whose source PSI is an unnamed element gets the localized "unknown.specification"
   * message.
   */
  private fun getLocationString(group: SwModelBase): String {
    if (group is SwSpecificationFile && group.isRemote) {
      suggestRemoteSpecificationUrl(group)?.let { return it }
    }

    return group.sourcePsi?.let { if (it is PsiNamedElement) it.name else null } ?: SwaggerBundle.message("unknown.specification")
  }

  /**
   * The init block registers the panel with the parent Disposable, so disposing the parent
   * disposes the panel.
   */
  private class DisposablePanel(parent: Disposable, val editor: Editor) : BorderLayoutPanel(), Disposable {
    init {
      Disposer.register(parent, this)

      addToCenter(editor.component)
    }

    override fun dispose() {
      // Editors obtained from EditorFactory must be released explicitly, and this is the only
      // place where the preview editor is released.
      EditorFactory.getInstance().releaseEditor(editor)
    }
  }
}

private val SwEndpoint.isDeprecated: Boolean get() = (this as? SpecificationHttpOperation)?.isDeprecated?.value == true
