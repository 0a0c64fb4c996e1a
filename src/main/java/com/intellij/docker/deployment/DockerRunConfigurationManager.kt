/*
 * Keeps track of the file paths that Docker run configurations refer to, so that when such a file
 * is moved or renamed, each affected configuration's path handler is told to swap the old path for
 * the new one. For every run configuration, each registered path handler extension reports its
 * paths. Each path is stored in a multimap together with a virtual file pointer whose move
 * listener re-keys the entries. Run manager events add, refresh or drop entries, and extension
 * changes rebuild the map or prune it.
 */
package com.intellij.docker.deployment

import com.intellij.docker.deployment.DockerRunConfig.Wrapper.Companion.asDockerRunConfig
import com.intellij.docker.utils.getDockerRunConfigs
import com.intellij.docker.utils.toVirtualFilePointer
import com.intellij.execution.RunManagerListener
import com.intellij.execution.RunnerAndConfigurationSettings
import com.intellij.openapi.Disposable
import com.intellij.openapi.extensions.ExtensionPointListener
import com.intellij.openapi.extensions.PluginDescriptor
import com.intellij.openapi.project.Project
import com.intellij.openapi.util.Disposer
import com.intellij.openapi.util.Ref
import com.intellij.openapi.vfs.pointers.VirtualFilePointer
import com.intellij.util.containers.MultiMap

class DockerRunConfigurationManager(private val project: Project) : Disposable {
    companion object {
        @JvmStatic
        fun getInstance(project: Project): DockerRunConfigurationManager =
            project.getService(DockerRunConfigurationManager::class.java)
    }

    /**
     * Maps a path to its records; the linked set keeps insertion order and collapses records that
     * compare equal under the same path.
     */
    private val configurations = MultiMap.createLinkedSet<String, Record>()

    /**
     * Holds the disposable parent created for each pointer; disposing that parent ends the
     * pointer's life.
     */
    private val pointerParents = HashMap<VirtualFilePointer?, Disposable>()

    private fun releasePointer(record: Record) {
        // Removing before disposing means a second release of the same record finds nothing and
        // does nothing.
        pointerParents.remove(record.pointer)?.let { Disposer.dispose(it) }
    }

    init {
        val ep = DockerRunConfigurationPathHandler.EP_NAME
        ep.addExtensionPointListener(object : ExtensionPointListener<DockerRunConfigurationPathHandler> {
            override fun extensionAdded(
                extension: DockerRunConfigurationPathHandler,
                pluginDescriptor: PluginDescriptor
            ) {
                // A new handler may report paths for configurations already known, so every
                // pointer is released and the map is rebuilt from all Docker run configurations in
                // the project.
                configurations.values().forEach { releasePointer(it) }
                configurations.clear()
                getDockerRunConfigs(project).forEach {
                    registerRunConfig(it.dockerRunConfig)
                }
            }

            override fun extensionRemoved(
                extension: DockerRunConfigurationPathHandler,
                pluginDescriptor: PluginDescriptor
            ) {
                val iterator = configurations.values().iterator()
                while (iterator.hasNext()) {
                    val next = iterator.next()
                    // Only records that came from the removed handler are dropped; records from
                    // other handlers stay.
                    if (next.pathHandler == extension) {
                        releasePointer(next)
                        iterator.remove()
                    }
                }
            }
        }, this)
    }

    override fun dispose() {
        // Pointer parents were created as children of this manager, so the Disposer tears them
        // down along with it.
        configurations.clear()
    }

    private data class Record(
        val runConfig: DockerRunConfig,
        val pathHandler: DockerRunConfigurationPathHandler,
        val pointer: VirtualFilePointer?
    ) {
        /**
         * Equality looks only at the run config's deployment, not the whole config, which lets
         * unregistering and the set's duplicate check match on deployment.
         */
        override fun equals(other: Any?): Boolean {
            if (this === other) return true
            if (javaClass != other?.javaClass) return false

            other as Record

            if (runConfig.deployment != other.runConfig.deployment) return false
            if (pathHandler != other.pathHandler) return false
            if (pointer != other.pointer) return false

            return true
        }

        override fun hashCode(): Int {
            var result = runConfig.deployment.hashCode()
            result = 31 * result + pathHandler.hashCode()
            result = 31 * result + (pointer?.hashCode() ?: 0)
            return result
        }
    }

    private fun handleRename(oldPath: String, newPath: String) {
        // Every record under the old key moves to the new key and keeps its pointer. For example,
        // a rename of /a/Dockerfile to /a/Dockerfile2 calls replacePath, then files the record
        // under /a/Dockerfile2.
        configurations.remove(oldPath)?.forEach { record ->
            record.pathHandler.replacePath(project, record.runConfig, oldPath, newPath)
            configurations.putValue(newPath, Record(record.runConfig, record.pathHandler, record.pointer))
        }
    }

    private fun refresh(dockerRunConfig: DockerRunConfig) {
        // Unregistering first releases the old pointers and drops paths the config no longer uses,
        // before the current paths are registered again.
        unregisterRunConfig(dockerRunConfig)
        registerRunConfig(dockerRunConfig)
    }

    private fun unregisterRunConfig(dockerRunConfig: DockerRunConfig) {
        configurations.values().removeIf { record ->
            (record.runConfig.deployment == dockerRunConfig.deployment).also { if (it) releasePointer(record) }
        }
    }

    private fun registerRunConfig(dockerRunConfig: DockerRunConfig) {
        val ep = DockerRunConfigurationPathHandler.EP_NAME
        // A null pointer is passed so that each reported path gets a pointer of its own.
        ep.extensions.forEach { pathHandler ->
            registerPath(dockerRunConfig, pathHandler, null)
        }
    }

    private fun registerPath(
        dockerRunConfig: DockerRunConfig,
        pathHandler: DockerRunConfigurationPathHandler,
        pointer: VirtualFilePointer?
    ) {
        // Blank paths are skipped, so neither a pointer nor a record is made for them.
        pathHandler.getPaths(project, dockerRunConfig).filter { !it.isBlank() }.forEach { path ->
            val oldName = Ref<String>()
            // Remember the path before a move/rename, then re-key the entries under the new path
            val filePointer = pointer ?: Disposer.newDisposable(this@DockerRunConfigurationManager).let { parent ->
                path.toVirtualFilePointer(false, parent,
                {
                    // The before-move callback saves the old path, because after the move the
                    // pointer only reports the new path.
                    oldName.set(it?.file?.path)
                },
                {
                    val old = oldName.get()
                    val new = it?.file?.path
                    if (old != null && new != null) {
                        handleRename(old, new)
                    }
                }
            ).also { if (it != null) pointerParents[it] = parent else Disposer.dispose(parent) }
            }
            // If no pointer could be made, its parent has already been disposed, and the record is
            // stored with a null pointer, so renames of that path are not tracked.
            configurations.putValue(path, Record(dockerRunConfig, pathHandler, filePointer))
        }
    }

    class RunManagerListenerImpl : RunManagerListener {
        /**
         * Each event finds the manager for the project of the changed configuration; settings that
         * are not Docker run configs are ignored.
         */
        override fun runConfigurationChanged(settings: RunnerAndConfigurationSettings) {
            settings.asDockerRunConfig()?.let {
                getManager(settings).refresh(it.dockerRunConfig)
            }
        }

        override fun runConfigurationAdded(settings: RunnerAndConfigurationSettings) {
            settings.asDockerRunConfig()?.let {
                getManager(settings).registerRunConfig(it.dockerRunConfig)
            }
        }

        override fun runConfigurationRemoved(settings: RunnerAndConfigurationSettings) {
            settings.asDockerRunConfig()?.let {
                getManager(settings).unregisterRunConfig(it.dockerRunConfig)
            }
        }

        private fun getManager(settings: RunnerAndConfigurationSettings) =
            getInstance(settings.configuration.project)
    }
}
