/*
 * Keeps an in-memory registry that maps random keys to a specification's path and its project's
 * location hash, and serves registered specifications back by key. prepareUIWebPageUrl registers a
 * file and returns a preview page URL that carries the key. getSpecification later parses the key
 * from a request URL and resolves it to the file on disk, an open project and a PSI file. It then
 * asks the resource provider for the specification text and returns it as JSON bytes. The map is
 * the only state the two paths share, so a key works only after registration in the same IDE
 * session.
 */
package com.intellij.swagger.core.ui.rest

import com.intellij.openapi.application.runReadAction
import com.intellij.openapi.project.Project
import com.intellij.openapi.project.ProjectManager
import com.intellij.openapi.vfs.VfsUtil
import com.intellij.openapi.vfs.VirtualFile
import com.intellij.psi.PsiManager
import com.intellij.swagger.core.ErrorType
import com.intellij.swagger.core.SwaggerBundle
import com.intellij.swagger.core.SwaggerResource
import com.intellij.swagger.core.SwaggerResult
import com.intellij.swagger.core.ui.SwPreviewType
import com.intellij.swagger.core.ui.rest.resource.SwPreviewResourceProvider

import java.nio.file.Path
import java.util.UUID
import java.util.concurrent.ConcurrentHashMap

/**
 * Shared across threads, keyed by the random key handed out in URLs, with one entry per registered
 * spec path and project pair.
 */
private val specDataToId = ConcurrentHashMap<SpecificationId, SpecData>()

/**
 * Replaces every occurrence of each key in turn, in the map's iteration order, so later keys also
 * see text inserted by earlier ones; e.g. "a{x}" with {"{x}" to "1"} gives "a1".
 */
fun inlineVariablesIntoTemplate(template: String, variables: Map<String, String>): String =
  variables.entries.fold(template) { acc, (key, value) -> acc.replace(key, value) }

fun prepareUIWebPageUrl(
  specification: VirtualFile,
  project: Project,
  previewType: SwPreviewType,
): String? {
  // Null when the file has no canonical path, in which case nothing is registered.
  val uuid = addSpecAndProject(specification, project) ?: return null

  return buildBaseUrlHandledBySwaggerPlugin()
    .withSubPath("html")
    .withSpecificationKey(uuid)
    .withPreviewType(previewType)
    .toExternalForm()
}

private fun addSpecAndProject(specification: VirtualFile, project: Project): SpecificationId? {
  // A fresh key on every call, so reopening a preview for the same file yields a new URL and the
  // earlier key for that file stops resolving.
  val specificationId = SpecificationId(UUID.randomUUID())
  val specPath = specification.canonicalPath ?: return null
  val projectHash = project.locationHash

  removeOldKeyAssociatedWithValue(
    key = specificationId,
    specData =
      SpecData(
        specPath = specPath,
        projectHash = projectHash,
      ),
  )

  return specificationId
}

// Drops any keys already pointing to the same spec data, so that each
// spec path and project pair is reachable through a single key only
private fun removeOldKeyAssociatedWithValue(key: SpecificationId, specData: SpecData) {
  // filterValues builds a separate map, so the removals below do not change the collection being
  // iterated; matching uses SpecData's equals.
  val oldKeys = specDataToId.filterValues { it == specData }.keys

  oldKeys.forEach { oldKey -> specDataToId.remove(oldKey) }

  // Stored after the removals, so the new key is not swept away with the old ones.
  specDataToId[key] = specData
}

internal fun getSpecification(
  urlParser: SwUrlParser,
  resourceProvider: SwPreviewResourceProvider,
): SwaggerResult<SwaggerResource> {
  val specificationId = urlParser.recognizeSpecificationId()

  if (specificationId == null) {
    return SwaggerResult.failure(
      ErrorType.DOES_NOT_EXIST,
      SwaggerBundle.message("preview.error.unknown.path", urlParser.presentableUrl),
      "Unknown specification key was provided: ${urlParser.presentableUrl}",
    )
  }

  // A key that parses but was replaced by a newer registration, or never issued, ends up here.
  val specData = specDataToId[specificationId] ?: run {
    return SwaggerResult.failure(
      ErrorType.DOES_NOT_EXIST,
      SwaggerBundle.message(
        "preview.error.specification.was.not.found",
        specificationId,
      ),
      "Spec key: $specificationId, does not exist in spec key map",
    )
  }

  // Reads the map a second time; if the entry is removed in between, this fails with the same
  // error as a missing file.
  val virtualFile = getSpecVirtualFile(specificationId) ?: run {
    return SwaggerResult.failure(
      ErrorType.DOES_NOT_EXIST,
      SwaggerBundle.message(
        "preview.error.specification.was.not.found",
        specificationId,
      ),
      "Virtual file for $specificationId does not exist",
    )
  }

  // Picks the first open project whose location hash matches; a closed project makes the key
  // unusable.
  val project = ProjectManager.getInstance().openProjects.firstOrNull {
    it.locationHash == specData.projectHash
  }

  if (project == null) {
    return SwaggerResult.failure(
      ErrorType.DOES_NOT_EXIST,
      SwaggerBundle.message(
        "preview.error.specification.was.not.found",
        specificationId,
      ),
      "Project with hash: ${specData.projectHash} does not exist",
    )
  }

  return getSpecificationAndContentType(
    project = project,
    virtualFile = virtualFile,
    resourceProvider = resourceProvider,
  )
}

private fun getSpecificationAndContentType(
  project: Project,
  virtualFile: VirtualFile,
  resourceProvider: SwPreviewResourceProvider,
): SwaggerResult<SwaggerResource> {
  // PSI lookup needs read access, hence the read action.
  val psiFile = runReadAction { PsiManager.getInstance(project).findFile(virtualFile) }
    ?: return SwaggerResult.failure(
      ErrorType.DOES_NOT_EXIST,
      SwaggerBundle.message("preview.error.specification.was.not.found", virtualFile.name),
      "Psi file for virtual file: $virtualFile does not exist",
    )

  val specificationText = resourceProvider.getSpec(psiFile, project)

  return when {
    specificationText.isFailure -> SwaggerResult.failure(specificationText.failureOrThrow)
    else -> SwaggerResult.success(
      SwaggerResource(
        resource = specificationText.successOrThrow.toByteArray(),
        contentType = "application/json",
      ),
    )
  }
}

/**
 * Passes true so the virtual file system may refresh to find a file not yet known to it.
 */
private fun getSpecVirtualFile(spec: SpecificationId): VirtualFile? =
  specDataToId[spec]
    ?.let { specData ->
      VfsUtil.findFile(Path.of(specData.specPath), true)
    }
