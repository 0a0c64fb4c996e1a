/*
 * Downloads one file from an image layer. The image is saved as a tar stream, and the file's bytes
 * are read on the IO dispatcher. The bytes are then written to a scratch file inside a write
 * action, and that file is selected in the project view on the EDT.
 */
package com.intellij.docker.view.details.image.layers

import com.intellij.docker.agent.util.execOnIO
import com.intellij.openapi.application.EDT
import com.intellij.openapi.application.writeAction
import com.intellij.openapi.project.Project
import kotlinx.coroutines.CoroutineScope
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.NonCancellable
import kotlinx.coroutines.withContext

internal class DockerImageLayerDownloadNonOpenableFileActionPerformedClosure1x1(
  private val owner: DockerImageLayerDownloadNonOpenableFile,
  private val node: DockerImageLayerFileNodeWrapper,
  private val project: Project,
) : suspend (CoroutineScope) -> Unit {
  override suspend fun invoke(scope: CoroutineScope) {
    val stream = owner.image.context.agent.dockerClient
                   .saveImageCmd(owner.image.id)
                   .execOnIO()

    val fileContent = try {
      withContext(Dispatchers.IO) {
        readLayerContent(stream, node)
      }
    }
    finally {
      // Closing happens after reading even when no content was found or reading throws.
      withContext(NonCancellable + Dispatchers.IO) {
        // NonCancellable lets the close still run when the coroutine is being cancelled.
        closeStream(stream)
      }
    }
    // When either tar entry is missing, no scratch file is created.
    if (fileContent != null) {
      val file = writeAction {
        scratchFile(owner, node, fileContent)
      }
      withContext(Dispatchers.EDT) {
        selectFileInProject(file, project)
      }
    }
  }
}
