/*
 * Builds a list of layers, each with its file listing, for one Docker image by reading the image's
 * saved tar stream together with its CLI history. The public analyze opens the save-image stream
 * and hands it to the internal analyze. That method collects tar entries into per-layer file lists
 * and raw JSON texts, then reads the manifest and config. It pairs history with config history,
 * non-empty layers with diff ids and manifest layer paths, and returns Layer values.
 * Layer.filesTree turns a layer's flat FileInfo list into a tree of LayerFileNode values.
 */
package com.intellij.docker.agent.image.layers

import org.apache.commons.compress.archivers.tar.TarArchiveEntry
import com.intellij.docker.agent.DockerAgent
import com.intellij.docker.agent.DockerAgentImage
import com.intellij.docker.agent.cli.DockerCli
import com.intellij.docker.agent.util.TarCompressionUtil
import com.intellij.docker.agent.util.mapJsonTo
import com.intellij.docker.agent.util.nullize
import java.io.InputStream
import java.nio.file.Path
import java.util.Vector
import java.util.concurrent.CancellationException
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.NonCancellable
import kotlinx.coroutines.flow.cancellable
import kotlinx.coroutines.future.await
import kotlinx.coroutines.runInterruptible
import kotlinx.coroutines.withContext
import org.slf4j.Logger
import org.slf4j.LoggerFactory

private const val OPENABLE_FILE_LIMIT = 20 * 1024 * 1024

/**
 * Matching is case-sensitive and on the suffix only, so "layer.tar" and "x.tgz" match but
 * "LAYER.TAR" does not.
 */
internal fun TarArchiveEntry.isTarFile() = listOf(".tar", ".tar.gz", ".tgz").any { name.endsWith(it) }

class DockerImageLayersAnalyzer(private val agent: DockerAgent, internal val image: DockerAgentImage) {
  /**
   * Property names are capitalised to match the keys of manifest.json; Layers holds tar paths that
   * also key the collected per-layer file lists.
   */
  internal data class Manifest(val Config: String, val RepoTags: List<String>?, val Layers: List<String>)
  internal data class Config(val history: List<ConfigHistory>, val rootfs: ConfigRootFs)
  internal data class ConfigHistory(val created: String?, val author: String?, val created_by: String?, val empty_layer: Boolean?)
  internal data class ConfigRootFs(val type: String, val diff_ids: List<String>)

  data class FileInfo(val parentTarFileName: String, val tempFileForPreviewPath: Path?, val isDirectory: Boolean, val path: String, val size: Long, val link: String?)
  data class Layer(val id: String, val digest: String, val createdAt: String, val createdSince: String, val command: String,
                   val size: String, val comment: String, val content: List<FileInfo>) {
    /**
     * The tree is rebuilt on every access, and only top-level nodes are returned. Example: content
     * holding only "usr/bin/ls" yields a synthesized "usr/bin/" node under a synthesized top-level
     * "usr/" node.
     */
    val filesTree: Set<LayerFileNode>
      get() {
        val filesTree = mutableSetOf<LayerFileNode>()
        val nodes = mutableMapOf<String, LayerFileNode>()
        val path2File = content.associateBy { it.path }
        content.forEach {
          nodes.processFileInfo(path2File, filesTree, it)
        }
        return filesTree.toSet()
      }

    private fun MutableMap<String, LayerFileNode>.processFileInfo(path2File: Map<String, FileInfo>, filesTree: MutableSet<LayerFileNode>, fileInfo: FileInfo) {
      val node = getOrPut(fileInfo.path) { LayerFileNode(fileInfo) }
      if (!node.isTopLevelNode) {
        // Example: "usr/bin/ls" gives parent path "usr/bin/", and "usr/bin/" gives "usr/". Derived
        // parent paths end in "/", so a directory entry in content is reused only if its path has
        // that trailing slash.
        val parentPath = fileInfo.path.removeSuffix("/").removeSuffix(node.name)
        if (node.name != parentPath) {
          val parentNodeInfo = path2File[parentPath]
          if (parentNodeInfo != null) {
            // There is no recursion here, because the parent's own FileInfo is processed by the
            // outer forEach, and that call links it upward.
            val parent = getOrPut(parentPath) { LayerFileNode(parentNodeInfo) }
            parent.add(node)
          }
          else {
            // A missing directory is synthesized with size 0, and getOrPut lets siblings share it.
            // The recursion then climbs until a top-level node is reached; filesTree is a set, so
            // adding the same instance again is harmless.
            val parent = getOrPut(parentPath) { LayerFileNode(FileInfo(fileInfo.parentTarFileName, null, true, parentPath, 0, null)) }
            parent.add(node)
            if (parent.isTopLevelNode) {
              filesTree.add(parent)
            }
            else {
              processFileInfo(path2File, filesTree, parent.info)
            }
          }
        }
      }
      else {
        filesTree.add(node)
      }
    }

    class LayerFileNode(val info: FileInfo) {
      /**
       * The path needs at least one non-blank segment, otherwise chunks.last() throws.
       */
      private val chunks = info.path.split("/").filterNot { it.isBlank() }
      private val _children = Vector<LayerFileNode>()
      var parent: LayerFileNode? = null
        private set
      val name: String = chunks.last()

      internal val isTopLevelNode: Boolean = chunks.size == 1

      val children: Set<LayerFileNode>
        get() = _children.toSet()

      val size: Long
        get() = children.nullize()?.fold(0L) { acc, child -> acc + child.size } ?: info.size

      private fun insert(node: LayerFileNode, index: Int) {
        // Detaching from the previous parent first keeps each node under only one parent.
        node.parent?.remove(node)
        node.parent = this
        _children.insertElementAt(node, index)
      }

      internal fun add(node: LayerFileNode) {
        // Re-adding an existing child removes it inside insert before inserting, so size - 1 is
        // the end position after that removal. For example, with 3 children it is reinserted at
        // index 2, as the last element.
        insert(node, if (node.parent == this) _children.size - 1 else _children.size)
      }

      internal fun remove(node: LayerFileNode) {
        for (index in _children.indices) {
          // LayerFileNode does not override equals, so this matches by identity; a node that is
          // not a child is ignored.
          if (_children[index] == node) {
            remove(index)
            return
          }
        }
      }

      internal fun remove(index: Int) {
        val removed = _children[index]
        _children.removeAt(index)
        removed.parent = null
      }
    }
  }

  /**
   * If cancellation arrives while the save stream is being obtained, the closer runs under
   * NonCancellable so it completes before the exception is rethrown. The stream is closed by use
   * once analysis ends.
   */
  suspend fun analyze(withEmptyLayers: Boolean = false, force: Boolean = false, isFileOpenable: (filePath: String) -> Boolean): List<Layer> {
    val saveImageCmd = agent.dockerClient.saveImageCmd(image.imageId)
    val stream = try {
      runInterruptible(Dispatchers.IO, SaveImageStreamSupplier(saveImageCmd))
    }
    catch (ce: CancellationException) {
      withContext(NonCancellable) { SaveImageCmdCloser(saveImageCmd)() }
      throw ce
    }
    return stream.use { analyze(withEmptyLayers, it, force, isFileOpenable) }
  }

  internal suspend fun analyze(withEmptyLayers: Boolean = false,
                               tarStream: InputStream,
                               force: Boolean = false,
                               isFileOpenable: (filePath: String) -> Boolean): List<Layer> {
    // The history is reversed so its order lines up with the config history when the two are
    // zipped below; the assertion only checks their sizes.
    val dockerHistory = agent.cliFacade.docker().history(image.imageId).await().reversed()

    val jsonFiles = mutableMapOf<String, String>()
    val layer2Files = mutableMapOf<String, List<FileInfo>>()
    // The temporary directory is created at most once, and only if the collector asks for it.
    val tempFilesForPreviewRoot = lazy(LazyThreadSafetyMode.NONE, DockerImageLayersAnalyzerAnalyzeTempFilesForPreviewRootClosure2(this))
    TarCompressionUtil.getTarEntries(tarStream).cancellable().collect(LayerEntryCollector(layer2Files, jsonFiles, isFileOpenable, force,
                                                                                                              tempFilesForPreviewRoot))

    // This throws if the tar held no manifest.json or the manifest's Config entry.
    val imageManifest = jsonFiles["manifest.json"]!!.mapJsonTo<Array<Manifest>>().first()
    val imageConfig = jsonFiles[imageManifest.Config]!!.mapJsonTo<Config>()

    assert(dockerHistory.size == imageConfig.history.size)
    // Entries with empty_layer null or false go under true. For example, flags [null, true, null]
    // give two non-empty entries and one empty entry.
    val history2ConfigHistory = (dockerHistory zip imageConfig.history).groupBy { it.second.empty_layer != true }
    val notEmptyLayersHistory = history2ConfigHistory[true]?.map { it.first } ?: emptyList()
    val emptyLayers = if (withEmptyLayers) (history2ConfigHistory[false]?.map { it.first } ?: emptyList()).mapToLayers() else emptyList()

    assert(notEmptyLayersHistory.size == imageConfig.rootfs.diff_ids.size)
    assert(notEmptyLayersHistory.size == layer2Files.size)
    // The result is ((history, diffId), layer path). zip stops at the shortest list, and a layer
    // path of "abc/layer.tar" gives the short id "abc".
    val layers = (notEmptyLayersHistory zip imageConfig.rootfs.diff_ids zip imageManifest.Layers).map { (historyDiff, fullLayerId) ->
      val (layerHistory, diffId) = historyDiff
      val layerShortId = fullLayerId.split("/").first()
      val files = layer2Files[fullLayerId]!!
      Layer(layerShortId, diffId, layerHistory.createdAt ?: "", layerHistory.createdSince ?: "",
            layerHistory.createdBy ?: "", layerHistory.size ?: "", layerHistory.comment ?: "", files)
    }

    // Empty layers are appended after all non-empty ones rather than interleaved in history order.
    return layers + emptyLayers
  }

  companion object {
    internal val LOG: Logger = LoggerFactory.getLogger(DockerImageLayersAnalyzer::class.java)
    fun Array<DockerCli.History>.mapToLayers() = map { it.toLayer() }
    fun Iterable<DockerCli.History>.mapToLayers() = map { it.toLayer() }
    /**
     * The id is left empty, the digest comes from the history ID with "<missing>" removed, and
     * there are no files.
     */
    private fun DockerCli.History.toLayer() = Layer("", ID?.replace("<missing>", "") ?: "", createdAt?: "", createdSince ?: "", createdBy ?: "", size ?: "", comment ?: "", emptyList())
  }
}
