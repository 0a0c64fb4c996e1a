/*
 * Keeps the SFTP-specific browser constructor working. It wraps the channel in
 * SftpRemoteBrowserProvider and forwards to RemoteBrowser with foldersOnly moved ahead of
 * parentDisposable.
 */
package com.intellij.ssh.ui.sftpBrowser

import com.intellij.openapi.Disposable
import com.intellij.ssh.channels.SftpChannel
import org.jetbrains.annotations.ApiStatus
import javax.swing.border.Border

@Deprecated("Use RemoteBrowser with appropriate RemoteBrowserProvider")
@ApiStatus.ScheduledForRemoval
class SftpBrowser(sftpChannel: SftpChannel, parentDisposable: Disposable, foldersOnly: Boolean, pathToExpand: String? = null,
                  border: Border? = null) : RemoteBrowser(SftpRemoteBrowserProvider(sftpChannel), foldersOnly, parentDisposable, pathToExpand, border)
