/*
 * A modal task, which the user can cancel, exports the current project's index chunk to a target
 * path and reports the outcome through NOTIFICATION_GROUP. run builds the chunk and exports it
 * with plain compression and the project name as metadata. It then posts an informational
 * notification with an action that opens the target's directory. onThrowable posts a warning
 * carrying the error message after the default handling.
 */
package com.intellij.indexing.shared.ultimate.project

import com.intellij.ide.actions.RevealFileAction
import com.intellij.indexing.shared.download.SharedIndexCompression
import com.intellij.indexing.shared.generator.IndexesExporter
import com.intellij.indexing.shared.generator.IndexesExporterRequest
import com.intellij.indexing.shared.message.SharedIndexesBundle
import com.intellij.indexing.shared.metadata.SharedIndexMetadataInfo
import com.intellij.indexing.shared.platform.hash.SharedIndexHashProviders
import com.intellij.notification.NotificationAction
import com.intellij.notification.NotificationType
import com.intellij.openapi.progress.ProgressIndicator
import com.intellij.openapi.progress.Task
import com.intellij.openapi.project.Project
import java.nio.file.Path

class DumpProjectSharedIndexTask(
  private val project: Project,
  private val targetPath: Path,
  title: String,
) : Task.Modal(project, title, true) {

  override fun run(indicator: ProgressIndicator) {
    val chunk = ProjectIndexChunk(project)

    IndexesExporter.exportIndexesChunk(
      project,
      IndexesExporterRequest(
        indexChunk = chunk,
        compression = SharedIndexCompression.PLAIN,
        chunkIndexLocation = targetPath,
        metadata = SharedIndexMetadataInfo(
          productName = project.name
        ),
        hashProviders = SharedIndexHashProviders.getNonDefaultSharedIndexHashingProviders()
          .mapTo(mutableSetOf()) { it.providerId }
      ),
      indicator,
    )

    // This is reached only when the export returns without throwing; a failure goes to onThrowable
    // instead.
    NOTIFICATION_GROUP
      .createNotification(
        SharedIndexesBundle.message("dumping.indexes.success.to.file", targetPath.toString()),
        NotificationType.INFORMATION,
      )
      .addAction(NotificationAction.create(RevealFileAction.getActionName()) { _, _ ->
        RevealFileAction.openDirectory(targetPath.toFile())
      })
      .notify(project)
  }

  override fun onThrowable(error: Throwable) {
    // The default handling runs first, then the warning is shown.
    super.onThrowable(error)
    NOTIFICATION_GROUP
      .createNotification(
        SharedIndexesBundle.message("dumping.indexes.failure.reason", error.message),
        NotificationType.WARNING,
      )
      .notify(project)
  }

}
