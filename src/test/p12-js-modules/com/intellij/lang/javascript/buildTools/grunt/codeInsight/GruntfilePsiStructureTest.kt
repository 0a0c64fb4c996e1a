/*
 * Checks GruntfilePsiStructure, which is read from a Gruntfile's syntax tree, for its config keys
 * and navigation targets. A task registered under a string literal leads to that literal. A task
 * found only in initConfig leads to its config property, and a target leads to the nested
 * property. Registrations outside module.exports and config properties with computed keys are not
 * picked up.
 */
package com.intellij.lang.javascript.buildTools.grunt.codeInsight

import com.intellij.lang.javascript.psi.JSFile
import com.intellij.openapi.vfs.LocalFileSystem
import com.intellij.psi.PsiManager
import host.Launcher
import org.junit.jupiter.api.Assertions.assertEquals
import org.junit.jupiter.api.Test
import org.junit.jupiter.api.io.TempDir
import java.nio.file.Path
import kotlin.io.path.writeText

/**
 * A Gruntfile's tasks and targets found in its syntax tree, to navigate to from the task tree.
 */
class GruntfilePsiStructureTest {
  @Test
  fun `tasks lead to their registration or config, targets to their config property`(@TempDir folder: Path) {
    // Mixes registered tasks, a config with targets, a registerTask call with a non-literal name,
    // and a second function assigned to plain exports.
    folder.resolve("Gruntfile.js").writeText("""
      module.exports = function(grunt) {
        grunt.initConfig({
          uglify: {dist: {src: 'a.js'}, dev: {}},
          clean: ['out']
        });
        grunt.registerTask('build', ['uglify']);
        grunt.registerMultiTask('copy', function() {});
        grunt.registerTask(name, []);
      };
      exports = function(grunt) { grunt.registerTask('other', []); };
      """.trimIndent())
    val project = Launcher.run(arrayOf(folder.toString())) {}.project!!
    val virtualFile = LocalFileSystem.getInstance().refreshAndFindFileByPath(folder.resolve("Gruntfile.js").toString())!!
    val structure = GruntfilePsiStructure.get(PsiManager.getInstance(project).findFile(virtualFile) as JSFile)
    // Config keys come only from initConfig, not from registered tasks.
    assertEquals(setOf("uglify", "clean"), structure.getConfigKeys())
    // A registered task leads to its quoted name literal.
    assertEquals("'build'", structure.getPsiElementToNavigateTo("build", null)?.text)
    assertEquals("'copy'", structure.getPsiElementToNavigateTo("copy", null)?.text)
    // clean is never registered, so it leads to its config property.
    assertEquals("clean: ['out']", structure.getPsiElementToNavigateTo("clean", null)?.text)
    // A target leads to the nested property inside its task's config.
    assertEquals("dist: {src: 'a.js'}", structure.getPsiElementToNavigateTo("uglify", "dist")?.text)
    assertEquals(null, structure.getPsiElementToNavigateTo("uglify", "missing"))
    // clean's value is an array, so it has no targets.
    assertEquals(null, structure.getPsiElementToNavigateTo("clean", "x"))
    // other is registered in a function assigned to exports, not module.exports, so it is not
    // found.
    assertEquals(null, structure.getPsiElementToNavigateTo("other", null))
  }

  @Test
  fun `a config property with a computed key is left out`(@TempDir folder: Path) {
    // The computed key [name] is skipped, while clean is kept.
    folder.resolve("Gruntfile.js").writeText("module.exports = function(grunt) {\n  grunt.initConfig({[name]: {}, clean: ['out']});\n};\n")
    val project = Launcher.run(arrayOf(folder.toString())) {}.project!!
    val virtualFile = LocalFileSystem.getInstance().refreshAndFindFileByPath(folder.resolve("Gruntfile.js").toString())!!
    assertEquals(setOf("clean"), GruntfilePsiStructure.get(PsiManager.getInstance(project).findFile(virtualFile) as JSFile).getConfigKeys())
  }
}
