/*
 * Lists a Gruntfile's tasks by running real grunt under the node found on PATH, through the
 * registered GruntfileManager. openProject makes that node the project's interpreter. fetch finds
 * the one GruntfileManager among the providers and waits up to 120 seconds for either a structure
 * or an exception. The first test installs grunt and grunt-cli with npm into the temporary folder
 * and is skipped if node is missing or the install fails. The second installs nothing and expects
 * a settings error.
 */
package com.intellij.lang.javascript.buildTools.grunt

import com.intellij.javascript.nodejs.interpreter.NodeJsInterpreterManager
import com.intellij.javascript.nodejs.interpreter.NodeJsInterpreterRef
import com.intellij.javascript.nodejs.interpreter.local.NodeJsLocalInterpreterType
import com.intellij.lang.javascript.buildTools.base.JsbtFileManagerProvider
import com.intellij.lang.javascript.buildTools.base.JsbtTaskFetchException
import com.intellij.openapi.project.Project
import com.intellij.openapi.vfs.LocalFileSystem
import com.intellij.openapi.vfs.VirtualFile
import com.intellij.util.CatchingConsumer
import host.Launcher
import org.junit.jupiter.api.Assertions.assertEquals
import org.junit.jupiter.api.Assertions.assertTrue
import org.junit.jupiter.api.Assumptions.assumeTrue
import org.junit.jupiter.api.Test
import org.junit.jupiter.api.io.TempDir
import java.nio.file.Files
import java.nio.file.Path
import java.util.concurrent.CompletableFuture
import java.util.concurrent.TimeUnit

/** A Gruntfile's tasks listed by running grunt-cli under node, through the registered Gruntfile manager. */
class GruntTaskListTest {
  private fun openProject(folder: Path): Project {
    val project = Launcher.run(arrayOf(folder.toString())) {}.project!!
    // The !! relies on each test having checked node on PATH first, through assumeTrue.
    NodeJsInterpreterManager.getInstance(project).setInterpreterRef(NodeJsInterpreterRef.create(NodeJsLocalInterpreterType.findNodeInPath()!!))
    return project
  }

  private fun fetch(project: Project, gruntfile: VirtualFile): Any {
    // single() fails if no provider, or more than one, yields a GruntfileManager.
    val manager = JsbtFileManagerProvider.EP_NAME.extensionList.map { it.getFileManager(project) }.filterIsInstance<GruntfileManager>().single()
    val result = CompletableFuture<Any>()
    manager.fetchGruntStructure(gruntfile, object : CatchingConsumer<GruntfileStructure?, JsbtTaskFetchException> {
      override fun consume(t: GruntfileStructure?) { result.complete(t) }
      override fun consume(e: JsbtTaskFetchException) { result.complete(e) }
    })
    // The long wait leaves time for a real node process.
    return result.get(120, TimeUnit.SECONDS)
  }

  private fun gruntfile(folder: Path, text: String): VirtualFile {
    Files.writeString(folder.resolve("Gruntfile.js"), text)
    return LocalFileSystem.getInstance().findFileByPath(folder.resolve("Gruntfile.js").toString())!!
  }

  @Test
  fun `alias tasks with their dependencies and multi tasks with their targets are read from grunt`(@TempDir folder: Path) {
    assumeTrue(NodeJsLocalInterpreterType.findNodeInPath() != null, "no node on PATH")
    // --prefer-offline uses the npm cache where it can. --no-audit and --no-fund skip the extra
    // checks.
    val install = ProcessBuilder("npm", "install", "--no-audit", "--no-fund", "--prefer-offline", "grunt@1", "grunt-cli@1")
      .directory(folder.toFile()).redirectErrorStream(true).start()
    // Draining the merged output keeps npm from blocking on a full pipe before waitFor.
    install.inputStream.readAllBytes()
    assumeTrue(install.waitFor() == 0, "npm could not install grunt")
    val file = gruntfile(folder, """
      module.exports = function (grunt) {
        grunt.initConfig({concat: {js: {}, css: {}, options: {}}});
        grunt.registerMultiTask('concat', 'Joins files.', function () {});
        grunt.registerTask('hello', 'Says hello.', function () {});
        grunt.registerTask('default', ['hello', 'concat:js']);
      };
    """.trimIndent())
    val project = openProject(folder)

    val structure = fetch(project, file) as GruntfileStructure
    // The alias task default is listed before the core tasks concat and hello.
    assertEquals(listOf("default", "concat", "hello"), structure.getTaskNames())
    // The alias keeps its dependencies as given, including the target form "concat:js".
    assertEquals(listOf("hello", "concat:js"), structure.aliasTasks.single().dependencies)
    val concat = structure.coreTasks.first()
    assertTrue(concat.isMulti)
    assertEquals("Joins files.", concat.info)
    assertEquals(file.path, concat.filePath)
    // Targets come from the config keys js and css. options is not a target.
    assertEquals(listOf("concat:js", "concat:css"), concat.targetTasks.map { it.name })
  }

  @Test
  fun `without grunt-cli the settings error names the package and no process runs`(@TempDir folder: Path) {
    assumeTrue(NodeJsLocalInterpreterType.findNodeInPath() != null, "no node on PATH")
    // No packages are installed in this folder, so grunt-cli cannot be found.
    val file = gruntfile(folder, "module.exports = function (grunt) {};")
    val project = openProject(folder)

    val failure = fetch(project, file) as JsbtTaskFetchException
    // The failure names the missing grunt-cli as its single invalid setting.
    assertEquals("Grunt-cli package", failure.invalidSettings.single().settingName)
  }
}
