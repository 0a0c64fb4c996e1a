/*
 * Checks that node:test files are read into a tree of suites and tests, including describe/it
 * aliases and sub-tests started through a test's context. structureOf writes the given source as
 * math.test.js into a temp directory, opens that directory as a project through Launcher, looks
 * the file up as PSI and asks the indexing handler for its builders. Exactly one builder must
 * claim the file, and its cached structure is cast to NodeJsTestFileStructure. Each test then
 * compares the names found at each level of the tree.
 */
package com.intellij.javascript.testFramework.nodejs.testRunner

import com.intellij.javascript.testFramework.JsTestFileIndexingHandler
import com.intellij.lang.javascript.psi.JSFile
import com.intellij.openapi.vfs.LocalFileSystem
import com.intellij.psi.PsiManager
import host.Launcher
import org.junit.jupiter.api.Assertions.assertEquals
import org.junit.jupiter.api.Test
import org.junit.jupiter.api.io.TempDir
import java.nio.file.Files
import java.nio.file.Path

class NodeJsTestFileStructureBuilderTest {
  /**
   * trimIndent strips the raw literal's shared indentation before writing; the written name must
   * match the path looked up two lines below, and single() fails the test if no builder or more
   * than one builder claims the file.
   */
  private fun structureOf(dir: Path, text: String): NodeJsTestFileStructure {
    Files.writeString(dir.resolve("math.test.js"), text.trimIndent())
    val project = Launcher.run(arrayOf(dir.toString())) {}.project!!
    val file = PsiManager.getInstance(project).findFile(LocalFileSystem.getInstance().findFileByPath("$dir/math.test.js")!!) as JSFile
    return JsTestFileIndexingHandler.getFileStructureBuildersForFile(file).single().fetchCachedTestFileStructure(file) as NodeJsTestFileStructure
  }

  @Test
  fun `the test tree is read from a node-test file`(@TempDir dir: Path) {
    val structure = structureOf(dir, """
      const { describe, it } = require('node:test');
      describe('math', () => {
        it('adds', () => {});
        it('divides', (t) => {
          t.test('by zero', () => {});
        });
      });
      it.only('top', () => {});
      helper('not a test', () => {});
      """)
    // Only the test calls appear at the top: it.only still gives a test named "top", while the
    // helper call with the same callback shape is not taken.
    assertEquals(listOf("math", "top"), structure.children.map { it.name })
    val math = structure.children[0]
    assertEquals(listOf("adds", "divides"), math.children.map { it.name })
    // a test calling sub-tests on its context becomes a suite of them
    assertEquals(listOf("by zero"), math.children[1].children.map { it.name })
  }

  @Test
  fun `an ES import of node-test is followed through its alias and namespace`(@TempDir dir: Path) {
    val structure = structureOf(dir, """
      import { describe as group, test } from 'node:test';
      import * as nt from 'node:test';
      group('math', () => {
        test('adds', () => {});
      });
      nt.it('top', () => {});
      """)
    // group, the alias of describe, makes "math" a suite, and nt.it through the namespace import
    // gives the top-level test "top".
    assertEquals(listOf("math", "top"), structure.children.map { it.name })
    assertEquals(listOf("adds"), structure.children[0].children.map { it.name })
  }
}
