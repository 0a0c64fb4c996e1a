/*
 * Builds a three-level tree from a map of project names to project infos. The root lists one node
 * per project, each project node sorts its files into named groups, and file nodes are leaves.
 * Project children and labels are recomputed from structures on each call, so reassigning
 * structures changes what later calls return. Nodes identify themselves by name strings through
 * getEqualityObjects.
 */
package com.intellij.lang.typescript.compiler.ui

import com.intellij.lang.typescript.compiler.languageService.protocol.commands.response.TypeScriptIDEGetProjectsInfoResponse.IDEGetProjectsFileInfo
import com.intellij.lang.typescript.compiler.languageService.protocol.commands.response.TypeScriptIDEGetProjectsInfoResponse.IDEGetProjectsInfo
import com.intellij.openapi.vfs.VfsUtil
import com.intellij.ui.treeStructure.SimpleNode
import com.intellij.ui.treeStructure.SimpleTreeStructure

/**
 * structures is a var, and project nodes read it on each call rather than keeping a copy.
 */
class TypeScriptServiceStructure(var structures: Map<String, IDEGetProjectsInfo>) : SimpleTreeStructure() {
  val rootNode = object : SimpleNode() {
    override fun getChildren(): Array<SimpleNode> {

      // One ProjectNode per key, in the map's iteration order.
      return structures.keys.map { ProjectNode(it) }.toTypedArray()
    }
  }

  /**
   * Group node with a fixed children array; its label carries the count, e.g. "Libs [files: 3]".
   */
  class NamedNode(private val nodeName: String, private val childrenNodes: Array<SimpleNode>) : SimpleNode() {
    override fun getChildren(): Array<SimpleNode> {
      return childrenNodes
    }

    override fun getEqualityObjects(): Array<Any> {
      return arrayOf(nodeName)
    }

    override fun getName(): String {
      return nodeName + " [files: " + childrenNodes.size + "]"
    }
  }

  /**
   * Inner class so it can look up its info in the enclosing structures map.
   */
  inner class ProjectNode(val projectName: String) : SimpleNode() {
    override fun getChildren(): Array<SimpleNode> {
      // A project no longer in the map shows no children.
      val info = structures[projectName] ?: return emptyArray()

      val openFiles: MutableList<SimpleNode> = ArrayList()
      val nodeModulesFiles: MutableList<SimpleNode> = ArrayList()
      val projectFiles: MutableList<SimpleNode> = ArrayList()
      val externalFiles: MutableList<SimpleNode> = ArrayList()
      val libs: MutableList<SimpleNode> = ArrayList()

      // Sort the project's files into groups; only non-empty groups are shown
      for (fileInfo in info.fileInfos) {
        val node = FileNode(fileInfo)
        // Checks run in priority order, so a file that is open and under node_modules appears only
        // in Open files.
        if (fileInfo.isOpen) {
          openFiles.add(node)
        } else if (fileInfo.isExternal) {
          externalFiles.add(node)
        } else {
          // Only the last path segment is tested, so /a/lib.es5.d.ts goes to Libs but
          // /a/lib.x/b.ts does not.
          val s = VfsUtil.extractFileName(fileInfo.fileName)!!
          if (s.startsWith("lib.")) {
            libs.add(node)
          } else if (fileInfo.fileName.contains("node_modules")) {
              nodeModulesFiles.add(node)
          } else {
            projectFiles.add(node)
          }

        }
      }

      val resultChildren = ArrayList<SimpleNode>()
      // Groups always appear in this fixed order, regardless of the order used to classify files.
      if (openFiles.isNotEmpty()) {
        resultChildren += NamedNode("Open files", openFiles.toTypedArray())
      }
      if (projectFiles.isNotEmpty()) {
        resultChildren += NamedNode("Project files", projectFiles.toTypedArray())
      }
      if (externalFiles.isNotEmpty()) {
        resultChildren += NamedNode("External files", externalFiles.toTypedArray())
      }
      if (nodeModulesFiles.isNotEmpty()) {
        resultChildren += NamedNode("Node modules", nodeModulesFiles.toTypedArray())
      }
      if (libs.isNotEmpty()) {
        resultChildren += NamedNode("Libs", libs.toTypedArray())
      }

      return resultChildren.toTypedArray()
    }

    override fun getEqualityObjects(): Array<Any> {
      return arrayOf(projectName)
    }

    override fun getName(): String {
      val info = structures[projectName]
      // Null when the project is missing, giving a label such as "app [files: null]".
      val integer = info?.fileInfos?.size

      return projectName + " [files: " + integer + "]"
    }
  }

  /**
   * Leaf node; two infos with the same fileName count as equal nodes.
   */
  class FileNode(val fileInfo: IDEGetProjectsFileInfo) : SimpleNode() {
    override fun getChildren(): Array<SimpleNode> {
      return emptyArray()
    }

    override fun getEqualityObjects(): Array<Any> {
      return arrayOf(fileInfo.fileName)
    }

    override fun getName(): String {
      return fileInfo.fileName
    }
  }

  /**
   * Returns the same rootNode instance each time, created once with this structure.
   */
  override fun getRootElement(): SimpleNode {
    return rootNode
  }
}
