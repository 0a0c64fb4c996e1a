package com.intellij.ssh.impl.sshj.channels

import com.intellij.ssh.SftpProgressTracker
import net.schmizz.sshj.common.StreamCopier
import net.schmizz.sshj.xfer.TransferListener
import java.io.File

/**
 * Reports the bytes of each uploaded file to the tracker, with paths relative to [baseDirectory].
 */
internal class ProgressTrackerListener(
  private val baseDirectory: File,
  private val tracker: SftpProgressTracker,
  private val relativePath: String = "",
) : TransferListener {
  override fun directory(name: String): TransferListener = ProgressTrackerListener(baseDirectory, tracker, "$relativePath$name/")

  override fun file(name: String, size: Long): StreamCopier.Listener {
    val path = relativePath + name
    return StreamCopier.Listener { transferred -> tracker.onFileProgress(path, transferred, size) }
  }
}
