/*
 * Application service that routes Git hash requests to per-root wrappers. registerService creates
 * a wrapper for a valid service that has a root and drops it when the given lifetime is disposed.
 * computeGitHash asks the wrappers in turn and returns the first non-null result.
 */
package com.intellij.indexing.shared.git

import com.intellij.indexing.shared.ultimate.git.GitBlobSet
import com.intellij.indexing.shared.ultimate.git.GitHashesProjectService
import com.intellij.openapi.Disposable
import com.intellij.openapi.components.Service
import com.intellij.openapi.util.Disposer
import com.intellij.openapi.vfs.VirtualFile
import java.util.concurrent.ConcurrentHashMap

@Service
class SharedGitHashesService {
  private val providers = ConcurrentHashMap<VirtualFile, GitHashesProjectServiceWrapper>()

  fun registerService(service: GitHashesProjectService, lifetime: Disposable) {
    if (!service.isValid()) return

    val rootFile = service.getGitRootFile() ?: return
    // The service must also implement GitHashesProjectServiceWrapperDriver, or the cast throws.
    // Registering the same root again replaces the earlier wrapper.
    val wrapper = GitHashesProjectServiceWrapper(rootFile, service as GitHashesProjectServiceWrapperDriver, lifetime)
    providers[rootFile] = wrapper
    // The two-argument remove deletes the entry only if it still maps to this wrapper, so
    // disposing an older lifetime keeps a newer registration.
    Disposer.register(lifetime) { providers.remove(rootFile, wrapper) }
  }

  fun <Y : Any?> computeGitHash(
    file: VirtualFile,
    force: Boolean = false,
    action: (GitBlobSet, VirtualFile) -> Y,
  ): Y? {
    for (provider in providers.values) {
      // Iteration order over the map is unspecified. An action that returns null falls through to
      // the next wrapper.
      provider.computeGitHash(file, force, action)?.let { return it }
    }
    return null
  }
}
