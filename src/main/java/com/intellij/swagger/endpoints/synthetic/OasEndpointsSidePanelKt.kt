/*
 * Builds the side-panel preview data off the UI thread and defines the key that ties a preview
 * editor to its specification. The specification is serialized into an in-memory YAML file, and
 * its PSI file and document are looked up so an editor can be opened on it.
 */
@file:JvmName("OasEndpointsSidePanelKt")

package com.intellij.swagger.endpoints.synthetic

import com.intellij.microservices.endpoints.EndpointsListItem
import com.intellij.microservices.oas.OpenApiSpecification
import com.intellij.microservices.oas.serialization.getOpenApiSpecification
import com.intellij.microservices.oas.serialization.generateOasPreview
import com.intellij.openapi.Disposable
import com.intellij.openapi.application.ModalityState
import com.intellij.openapi.application.ReadAction
import com.intellij.openapi.fileTypes.FileTypeManager
import com.intellij.openapi.project.Project
import com.intellij.openapi.util.Key
import com.intellij.psi.PsiDocumentManager
import com.intellij.psi.PsiManager
import com.intellij.testFramework.LightVirtualFile
import com.intellij.util.concurrency.AppExecutorUtil

import org.jetbrains.yaml.YAMLLanguage

internal fun getOpenApiSpecificationInBackground(
  endpoints: List<EndpointsListItem>,
  currentProject: Project,
  disposable: Disposable,
  onFinish: (OasSideData?) -> Unit,
) {
  // Runs as a non-blocking read action on the app executor. It is dropped once the disposable is
  // disposed, a newer request with the same disposable replaces a pending one, and the result
  // reaches onFinish on the UI thread.
  ReadAction.nonBlocking<OasSideData?> {
    // No specification gives a null result, which onFinish receives as null.
    val specification = getOpenApiSpecification(endpoints) ?: return@nonBlocking null
    val file = LightVirtualFile(
      "openapi-endpoint-preview.yml",
      FileTypeManager.getInstance().findFileTypeByLanguage(YAMLLanguage.INSTANCE),
      specification.generateOasPreview()
    )
    val psiFile = PsiManager.getInstance(currentProject).findFile(file)!!
    val document = PsiDocumentManager.getInstance(currentProject).getDocument(psiFile)!!
    return@nonBlocking OasSideData(specification, file, document)
  }
    .expireWith(disposable)
    .coalesceBy(disposable)
    .finishOnUiThread(ModalityState.defaultModalityState()) { onFinish(it) }
    .submit(AppExecutorUtil.getAppExecutorService())
}

val OPENAPI_EDITOR_MODELS = Key.create<OpenApiSpecification>("swagger.OasSidePanel.models")
