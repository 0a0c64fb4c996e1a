/*
 * Downloads the remote OpenAPI/Swagger specifications listed in project settings, parses them into
 * typed models and tells the endpoints view that its items changed.
 * queueUpdateRemoteSpecifications reads the configured URLs and queues a background task. The task
 * first deletes stale local downloads, then calls downloadFilesAndNotify, which maps each URL to a
 * local location, downloads it, parses it through tryParseSpecification, and reports success or
 * partial failure. tryParseSpecification picks a JSON or YAML factory from the file type and a
 * model class from the detected specification version, and returns null if either is unknown or
 * parsing fails.
 */
package com.intellij.swagger.core.remote

import com.fasterxml.jackson.core.JsonFactory
import com.fasterxml.jackson.core.JsonParseException
import com.fasterxml.jackson.databind.JsonMappingException
import com.fasterxml.jackson.databind.ObjectMapper
import com.fasterxml.jackson.dataformat.yaml.YAMLFactory
import com.intellij.json.JsonFileType
import com.intellij.microservices.endpoints.EndpointsViewListener
import com.intellij.openapi.diagnostic.Logger
import com.intellij.openapi.fileTypes.FileType
import com.intellij.openapi.progress.ProgressIndicator
import com.intellij.openapi.progress.Task
import com.intellij.openapi.project.Project
import com.intellij.openapi.vfs.PersistentFSConstants
import com.intellij.openapi.vfs.VirtualFile
import com.intellij.swagger.core.SwDownloadManager
import com.intellij.swagger.core.SwDownloadableFileType
import com.intellij.swagger.core.SwSpecificationType
import com.intellij.swagger.core.SwaggerBundle
import com.intellij.swagger.core.model.remote.RemoteSpecificationFile
import com.intellij.swagger.core.model.remote.openapi.v3.Openapi3RemoteSpecificationFile
import com.intellij.swagger.core.model.remote.openapi.v31.Openapi31RemoteSpecificationFile
import com.intellij.swagger.core.model.remote.swagger.v2.Swagger2RemoteSpecificationFile
import com.intellij.swagger.core.model.specification.SwSpecificationFile
import com.intellij.swagger.core.model.specification.SwaggerFileHelper
import com.intellij.swagger.core.notifications.SwaggerNotifications
import com.intellij.swagger.core.settings.SwaggerSettings
import com.intellij.util.Url
import org.jetbrains.yaml.YAMLFileType
import org.yaml.snakeyaml.LoaderOptions
import java.io.IOException
import java.io.InputStreamReader

object RemoteSpecificationManager {
  private val LOG = Logger.getInstance(RemoteSpecificationManager::class.java)

  fun queueUpdateRemoteSpecifications(force: Boolean, notify: Boolean, project: Project, onFinishHandler: (List<SwSpecificationFile>) -> Unit = {}) {
    // Entries without a URL string are dropped here, so neither the task nor the notification
    // counts ever see them.
    val urls = SwaggerSettings.getInstance(project).state.remoteSpecificationUrls.mapNotNull { it.urlString }

    UpdateTask(project, urls, onFinishHandler, force, notify, SwaggerBundle.message("actions.reload.all.remote.specifications.title")).queue()
  }

  internal fun downloadFilesAndNotify(rawSpecificationUrls: List<String>,
                                      progressIndicator: ProgressIndicator,
                                      force: Boolean,
                                      notify: Boolean,
                                      project: Project): List<SwSpecificationFile> {
    // URLs for which calculateLocalUrlFromRemote returns null are dropped, so filesToDownload can
    // be shorter than rawSpecificationUrls.
    val filesToDownload = rawSpecificationUrls.mapNotNull { SwDownloadManager.calculateLocalUrlFromRemote(it, SwDownloadableFileType.REMOTE_SPECIFICATION) }

    // preload files
    val downloads = filesToDownload.map { SwDownloadManager.downloadFile(it, progressIndicator, force) to it.remoteUrl }

    // A failed download (null file) or an unparseable file adds no entry, so the list can be
    // shorter than the URL list.
    val processedSpecifications = downloads
      .mapNotNull { (virtualFile, url) -> virtualFile?.let { tryParseSpecification(it, url) } }
      .toList()

    if (notify && rawSpecificationUrls.isNotEmpty()) {
      // The comparison uses the raw URL count, so a URL lost at mapping, download or parsing
      // counts as a failure. For example, 3 URLs with 2 parsed gives a failure notice of 2 out of
      // 3.
      if (processedSpecifications.size == rawSpecificationUrls.size) {
        SwaggerNotifications.notifySuccessfulSpecificationsLoading(processedSpecifications, project)
      } else {
        SwaggerNotifications.notifyFailedSpecificationsLoading(processedSpecifications.size, rawSpecificationUrls.size, project)
      }
    }

    // This event is published even when notify is false or nothing was parsed.
    fireSpecificationsAdded(project)
    return processedSpecifications
  }

  fun tryParseSpecification(file: VirtualFile, url: Url): SwSpecificationFile? {
    val specificationKind = SwaggerFileHelper.computeSpecificationType(file)
    val fileType = file.fileType
    // A file that is neither JSON nor YAML returns null here without a log entry.
    val factory = guessFactoryByFileType(fileType) ?: return null
    val specificationClass = guessSpecificationClass(specificationKind)

    if (specificationClass == null) {
      LOG.warn("Unable to determine specification type for file with url: '${url.toDecodedForm()}'")
      return null
    }

    // use closes the reader whether parsing succeeds or throws.
    val specification = InputStreamReader(file.inputStream).use {
      try {
        ObjectMapper(factory).readValue(it, specificationClass)
      } catch (ex: IOException) {
        // Only Jackson parse and mapping errors become null with a warning. Other IOExceptions,
        // such as read failures, propagate to the caller.
        if (ex is JsonParseException || ex is JsonMappingException) {
          LOG.warn("Unable to read $specificationKind specification into $specificationClass class", ex)
          null
        } else {
          throw ex
        }
      }
    }

    // The enricher steps are chained with ?., so a null from withExternalUrl or withVirtualFile
    // skips the steps after it. The parsed specification is returned either way.
    if (specification is RemoteSpecificationFile) {
      with(RemoteSpecificationEnricher) {
        specification
          .withExternalUrl(url)
          ?.withVirtualFile(file)
          ?.reformatAndWriteToTheDisk(guessFactoryByFileType(file.fileType))
      }
    }

    return specification
  }

  /**
   * Nothing is published for a disposed project. syncPublisher delivers the event to listeners on
   * the calling thread.
   */
  private fun fireSpecificationsAdded(project: Project) {
    if (!project.isDisposed) {
      project.messageBus?.syncPublisher(EndpointsViewListener.TOPIC)
        ?.endpointsChanged(EndpointsViewListener.ChangeEvent(project, EndpointsViewListener.ChangeType.ITEMS))
    }
  }

  /**
   * A new factory is built on each call. The YAML code point limit is set to the IDE's maximum
   * IntelliSense file size instead of the LoaderOptions default.
   */
  private fun guessFactoryByFileType(fileType: FileType): JsonFactory? {
    return when (fileType) {
      is JsonFileType -> JsonFactory()
      is YAMLFileType -> YAMLFactory.builder()
        .loaderOptions(LoaderOptions().apply { codePointLimit = PersistentFSConstants.getMaxIntellisenseFileSize() })
        .build()
      else -> null
    }
  }

  /**
   * Every type in Swagger2Family maps to the Swagger 2 model. Any other type returns null, which
   * tryParseSpecification logs and treats as unparseable.
   */
  private fun guessSpecificationClass(specificationType: SwSpecificationType): Class<out SwSpecificationFile>? {
    return when (specificationType) {
      is SwSpecificationType.Swagger2Family -> Swagger2RemoteSpecificationFile::class.java
      is SwSpecificationType.OPENAPI_3 -> Openapi3RemoteSpecificationFile::class.java
      is SwSpecificationType.OPENAPI_3_1 -> Openapi31RemoteSpecificationFile::class.java
      else -> null
    }
  }

  /**
   * The true passed to Task.Backgroundable makes the task cancellable by the user.
   */
  private class UpdateTask(private val project: Project,
                           private val urls: List<String>,
                           private val onFinishHandler: (List<SwSpecificationFile>) -> Unit,
                           private val force: Boolean,
                           private val notify: Boolean,
                           title: String) : Task.Backgroundable(project, title, true) {

    override fun run(indicator: ProgressIndicator) {
      val filesToDownload = urls.mapNotNull { SwDownloadManager.calculateLocalUrlFromRemote(it, SwDownloadableFileType.REMOTE_SPECIFICATION) }
      // Local downloads outside the current URL set are deleted before downloading, so URLs
      // removed from settings leave no stale files behind. The set comes from the same mapping
      // that downloadFilesAndNotify applies.
      SwDownloadManager.deleteOutdatedDownloads(filesToDownload.map { it.path.toFile() }.toSet(), SwDownloadableFileType.REMOTE_SPECIFICATION)

      // The handler runs on the background thread and receives only the specifications that were
      // parsed successfully.
      onFinishHandler(downloadFilesAndNotify(urls, indicator, force, notify, project))
    }
  }
}
