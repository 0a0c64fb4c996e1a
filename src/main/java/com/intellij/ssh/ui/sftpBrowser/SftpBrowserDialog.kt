/*
 * Keeps the SFTP-specific dialog constructor working. It wraps the channel in
 * SftpRemoteBrowserProvider and forwards the project, flags, host name and path to
 * RemoteBrowserDialog in the same order.
 */
package com.intellij.ssh.ui.sftpBrowser

import com.intellij.openapi.project.Project
import com.intellij.ssh.channels.SftpChannel
import org.jetbrains.annotations.ApiStatus

@Deprecated("Use RemoteBrowserDialog instead")
@ApiStatus.ScheduledForRemoval
class SftpBrowserDialog(sftpChannel: SftpChannel, project: Project?, foldersOnly: Boolean, hostName: String? = null,
                        pathToExpand: String? = null, withCreateDirectoryButton: Boolean = false) : RemoteBrowserDialog(SftpRemoteBrowserProvider(sftpChannel), project, foldersOnly, hostName, pathToExpand, withCreateDirectoryButton )
