/*
 * Builds a TypeScriptServiceStructure from a fixed answer that maps a tsconfig path to its file
 * infos, parsed with Gson. The tests read the node tree: projects under the root, and file groups
 * under each project. The second test replaces the structures after taking a node, and the node
 * then shows the new, empty data.
 */
package com.intellij.lang.typescript.compiler.ui

import com.google.gson.Gson
import com.google.gson.reflect.TypeToken
import com.intellij.lang.typescript.compiler.languageService.protocol.commands.response.TypeScriptIDEGetProjectsInfoResponse.IDEGetProjectsInfo
import org.junit.jupiter.api.Assertions.assertEquals
import org.junit.jupiter.api.Test

class TypeScriptServiceStructureTest {
  /**
   * One file for each group: main.ts is open, util.ts is a project file, x.ts is external, lodash
   * is under node_modules, and lib.es5.d.ts is a TypeScript lib.
   */
  private val answer = """
    {"/p/tsconfig.json": {"fileInfos": [
      {"fileName": "/p/node_modules/typescript/lib/lib.es5.d.ts", "isOpen": false, "isExternal": false},
      {"fileName": "/p/src/main.ts", "isOpen": true, "isExternal": false},
      {"fileName": "/p/src/util.ts", "isOpen": false, "isExternal": false},
      {"fileName": "/p/node_modules/lodash/index.d.ts", "isOpen": false, "isExternal": false},
      {"fileName": "/other/x.ts", "isOpen": false, "isExternal": true}
    ]}}
  """

  private fun structure(): TypeScriptServiceStructure {
    // The TypeToken keeps the generic map type, so Gson builds IDEGetProjectsInfo values rather
    // than plain maps.
    val type = object : TypeToken<Map<String, IDEGetProjectsInfo>>() {}.type
    return TypeScriptServiceStructure(Gson().fromJson(answer, type))
  }

  @Test
  fun `the service project tree groups the files of each project`() {
    val structure = structure()
    val project = structure.rootNode.children.single()
    // The project name carries the total file count of 5.
    assertEquals("/p/tsconfig.json [files: 5]", project.name)
    assertEquals(listOf("Open files [files: 1]", "Project files [files: 1]", "External files [files: 1]",
                        "Node modules [files: 1]", "Libs [files: 1]"),
                 project.children.map { it.name })
    assertEquals("/p/src/main.ts", project.children[0].children.single().name)
  }

  @Test
  fun `a project gone from the answer shows no files`() {
    val structure = structure()
    val project = structure.rootNode.children.single()
    // The node is taken before the map is replaced, so its name and children reflect the current
    // structures, not those it was created from.
    structure.structures = emptyMap()
    assertEquals(0, project.children.size)
    assertEquals("/p/tsconfig.json [files: null]", project.name)
  }
}
