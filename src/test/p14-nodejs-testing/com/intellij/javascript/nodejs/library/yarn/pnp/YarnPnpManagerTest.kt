/*
 * Runs yarn 4 for real on a small Plug'n'Play project. It then checks YarnPnpManager's dependency
 * lookup, the project content, the External Libraries node and the dependency tree nodes built
 * from the result. Loading the pnp file and updating the workspace model are asynchronous, so the
 * first test polls for both against one shared 60-second deadline and drains the Swing event queue
 * between checks. The second test skips yarn: it feeds a hand-written dependency tree straight to
 * the reader and the library builder, and checks that building twice gives equal libraries.
 */
package com.intellij.javascript.nodejs.library.yarn.pnp

import com.intellij.ide.projectView.ProjectViewNode
import com.intellij.ide.projectView.ViewSettings
import com.intellij.ide.projectView.impl.nodes.PsiFileNode
import com.intellij.ide.projectView.impl.nodes.SyntheticLibraryElementNode
import com.intellij.javascript.nodejs.interpreter.NodeJsInterpreterManager
import com.intellij.javascript.nodejs.interpreter.NodeJsInterpreterRef
import com.intellij.javascript.nodejs.interpreter.local.NodeJsLocalInterpreterType
import com.intellij.javascript.nodejs.library.yarn.pnp.model.YarnPnpDependencyTreeReader
import com.intellij.javascript.nodejs.library.yarn.pnp.model.YarnPnpSyntheticLibraryBuilder
import com.intellij.javascript.nodejs.library.yarn.pnp.workspaceModel.YarnPnpExternalLibraryNodeProvider
import com.intellij.javascript.nodejs.library.yarn.pnp.workspaceModel.YarnPnpWorkspaceLibraryEntity
import com.intellij.openapi.application.ReadAction
import com.intellij.openapi.extensions.ExtensionPointName
import com.intellij.openapi.util.io.FileUtil
import com.intellij.openapi.vfs.LocalFileSystem
import com.intellij.platform.backend.workspace.WorkspaceModel
import com.intellij.workspaceModel.core.fileIndex.WorkspaceFileIndex
import host.Launcher
import org.junit.jupiter.api.Assertions.assertEquals
import org.junit.jupiter.api.Assertions.assertFalse
import org.junit.jupiter.api.Assertions.assertNull
import org.junit.jupiter.api.Assertions.assertTrue
import org.junit.jupiter.api.Assumptions.assumeTrue
import org.junit.jupiter.api.Test
import org.junit.jupiter.api.io.TempDir
import java.nio.file.Files
import java.nio.file.Path
import java.util.concurrent.TimeUnit
import javax.swing.SwingUtilities

/** The registered Yarn PnP manager reads a Plug'n'Play project's dependencies from its .pnp.cjs, made by a real yarn install, the pnp file is excluded and the workspace's library shows under External Libraries with its dependencies. */
class YarnPnpManagerTest {
  /**
   * Runs a command in dir, with stderr merged into stdout and both written to install.log there;
   * returns false if the command cannot start, takes over 180 seconds or exits non-zero.
   */
  private fun run(dir: Path, vararg command: String): Boolean {
    val process = try {
      ProcessBuilder(*command).directory(dir.toFile()).redirectErrorStream(true).redirectOutput(dir.resolve("install.log").toFile()).start()
    }
    catch (e: java.io.IOException) {
      return false
    }
    // Because of &&, exitValue is read only after the process has ended; on a running process it
    // would throw.
    return process.waitFor(180, TimeUnit.SECONDS) && process.exitValue() == 0
  }

  @Test
  fun `a dependency of a plug'n'play workspace is found from its pnp file`(@TempDir dir: Path, @TempDir tools: Path) {
    val node = NodeJsLocalInterpreterType.findNodeInPath()
    assumeTrue(node != null, "no node on PATH")
    // On Windows the npm launcher is npm.cmd, which ProcessBuilder does not find under the plain
    // name.
    val npm = if (System.getProperty("os.name").startsWith("Windows")) "npm.cmd" else "npm"
    // A network failure skips the test instead of failing it.
    assumeTrue(run(tools, npm, "install", "@yarnpkg/cli-dist@4", "--no-audit", "--no-fund"), "yarn could not be installed (offline?)")
    // The pinned version 7.0.0 is what the dependency node's text is expected to show below.
    Files.writeString(dir.resolve("package.json"), """{"name": "pnp-app", "packageManager": "yarn@4.5.0", "dependencies": {"is-number": "7.0.0"}, "dependenciesMeta": {"is-number": {"unplugged": true}}}""")
    Files.writeString(dir.resolve("yarn.lock"), "")
    // Yarn runs through the node found above, using the yarn.js from the tools folder.
    assumeTrue(run(dir, node!!.interpreterSystemDependentPath, tools.resolve("node_modules/@yarnpkg/cli-dist/bin/yarn.js").toString(), "install"), "yarn install failed (offline?)")
    val project = Launcher.run(arrayOf(dir.toString())) {}.project!!
    NodeJsInterpreterManager.getInstance(project).setInterpreterRef(NodeJsInterpreterRef.create(node))
    val manager = YarnPnpManager.getInstance(project)
    // Refreshes the file system first, since these files were made outside the IDE; !! fails if a
    // file is missing.
    val file = { name: String -> LocalFileSystem.getInstance().refreshAndFindFileByNioFile(dir.resolve(name))!! }

    manager.addPnpJsFile(file(".pnp.cjs"))
    val deadline = System.currentTimeMillis() + 60_000
    // Polls every 100 ms until the workspace list is set or the deadline passes; single fails if
    // more than one pnp file is registered.
    while (manager.getPnpFiles().single().workspaceList == null && System.currentTimeMillis() < deadline) Thread.sleep(100)

    val dependency = manager.findDependency(file("package.json"), "is-number")!!
    assertTrue(dependency.requireableLocation.contains("is-number"), dependency.requireableLocation)
    // A package the workspace does not depend on gives null.
    assertNull(manager.findDependency(file("package.json"), "left-pad"))
    // the registered exclude contributor keeps the pnp file out of the project's content, once the model's update has run
    SwingUtilities.invokeAndWait {}
    val fileIndex = WorkspaceFileIndex.getInstance(project)
    assertFalse(fileIndex.isInContent(file(".pnp.cjs")))
    assertTrue(fileIndex.isInContent(file("package.json")))

    // the registered External Libraries provider shows the workspace's library from its model entity
    val model = WorkspaceModel.getInstance(project)
    fun libraryEntities() = model.currentSnapshot.entities(YarnPnpWorkspaceLibraryEntity::class.java).toList()
    // Same polling against the same deadline, draining the Swing queue on each round.
    while (libraryEntities().isEmpty() && System.currentTimeMillis() < deadline) { SwingUtilities.invokeAndWait {}; Thread.sleep(50) }
    val entity = libraryEntities().single()
    val provider = ExtensionPointName<Any>("com.intellij.projectView.externalLibraries.workspaceModelNodesProvider").extensionList
      .filterIsInstance<YarnPnpExternalLibraryNodeProvider>().single()
    // !! fails if the provider gives no node for the entity.
    val library = provider.createNode(entity, project, null)!!.value as YarnPnpSyntheticLibrary
    assertEquals(entity.workspaceLocation, library.workspace.location)

    // the registered tree provider shows the workspace's dependencies under its library node (is-number unplugged to a folder)
    val libraryNode = provider.createNode(entity, project, null) as SyntheticLibraryElementNode
    val treeProvider = ExtensionPointName<Any>("com.intellij.treeStructureProvider").extensionList.filterIsInstance<YarnPnpTreeStructureProvider>().single()
    val settings = object : ViewSettings {}
    // Tree modification runs in a read action; the dependency node is picked by the start of its
    // test text.
    val dependencyNode = ReadAction.compute<ProjectViewNode<*>, Throwable> {
      treeProvider.modify(libraryNode, libraryNode.children.toList(), settings).map { it as ProjectViewNode<*> }
        .single { it.toTestString(null)!!.startsWith("is-number") }
    }
    assertEquals("is-number 7.0.0", dependencyNode.toTestString(null))
    // a dependency's package.json gets that dependency's own dependencies in place of its children
    val packageJsonNode = ReadAction.compute<PsiFileNode, Throwable> { dependencyNode.children.filterIsInstance<PsiFileNode>().single { it.value.name == "package.json" } }
    val replaced = treeProvider.modify(packageJsonNode, listOf(dependencyNode), settings)
    // Both sides are compared by name only; substringBefore drops the version from each node's
    // text.
    assertEquals(manager.findDependency(file("package.json"), "is-number")!!.children.map { it.name },
                 replaced.map { (it as ProjectViewNode<*>).toTestString(null)!!.substringBefore(' ') })
  }

  @Test
  fun `a workspace's library built from a second load of the same tree is the same library`(@TempDir dir: Path) {
    // Creates the folder that the is-number node below points at.
    Files.createDirectories(dir.resolve(".yarn/unplugged/is-number/node_modules/is-number"))
    val project = Launcher.run(arrayOf(dir.toString())) {}.project!!
    // The pnp file is left empty; the dependency tree comes from the JSON string instead.
    Files.writeString(dir.resolve(".pnp.cjs"), "")
    val path = { name: String -> FileUtil.toSystemIndependentName(dir.resolve(name).toString()) }
    // Workspace 0 is the project folder and depends on node 1, which is is-number in its unplugged
    // folder; all paths use forward slashes.
    val json = """{"environment": {}, "dependencyTree": {"workspaces": [{"id": 0}], "nodes": [
      {"id": 0, "name": "pnp-app", "requireableLocation": "${path("")}", "dependencies": [1]},
      {"id": 1, "name": "is-number", "requireableLocation": "${path(".yarn/unplugged/is-number/node_modules/is-number")}", "dependencies": []}]}}"""
    val pnpFile = YarnPnpFile(LocalFileSystem.getInstance().refreshAndFindFileByNioFile(dir.resolve(".pnp.cjs"))!!, project)
    // Each call builds a fresh reader, tree and library.
    fun build() = YarnPnpSyntheticLibraryBuilder(project, YarnPnpDependencyTreeReader(pnpFile) { "pnp-app" }.read(json).workspaces.single()).build()!!

    val library = build()
    assertEquals(1, library.sourceRoots.size)
    // A second, separately built library must be equal and have an equal hash code, so equality
    // goes by content rather than by identity.
    assertEquals(library, build())
    assertEquals(library.hashCode(), build().hashCode())
  }
}
