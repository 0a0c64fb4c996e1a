/*
 * Gives the navigation target: the first compose file of the deployer's current deployInfo as a
 * local VirtualFile, or null if there is no file or it can't be found.
 */
package com.intellij.docker.runtimes.deploy

import com.intellij.openapi.vfs.LocalFileSystem
import com.intellij.openapi.vfs.VirtualFile

internal class DockerComposeDeployerRuntimeNavigatableLazyClosure1x1(private val deployer: DockerComposeDeployer) : () -> VirtualFile? {
    override fun invoke(): VirtualFile? {
        return deployer.deployInfo.composeFiles.firstOrNull()?.let {
            LocalFileSystem.getInstance().findFileByIoFile(it)
        }
    }

}
