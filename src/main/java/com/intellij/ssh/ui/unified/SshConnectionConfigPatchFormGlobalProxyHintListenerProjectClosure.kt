/*
 * Predicate over a project that is true only once it is initialized and not yet disposed.
 */
package com.intellij.ssh.ui.unified

import com.intellij.openapi.project.Project

internal object SshConnectionConfigPatchFormGlobalProxyHintListenerProjectClosure: (Project) -> Boolean {
    override fun invoke(o: Project): Boolean = o.isInitialized && !o.isDisposed
}
