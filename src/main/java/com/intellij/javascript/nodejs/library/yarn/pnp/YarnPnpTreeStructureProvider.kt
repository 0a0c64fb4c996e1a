/*
 * Reshapes the project view for Yarn PnP by replacing the default children of two kinds of node
 * with one node per dependency: a Yarn PnP synthetic library, and a package.json file sitting
 * directly in a dependency's folder. A dependency that resolves to a directory gets a navigable
 * folder node, and any other dependency gets an error leaf. Because a dependency's package.json
 * expands into that dependency's own dependencies, the tree nests to any depth.
 */
package com.intellij.javascript.nodejs.library.yarn.pnp

import com.intellij.icons.AllIcons
import com.intellij.ide.projectView.PresentationData
import com.intellij.ide.projectView.ProjectViewNode
import com.intellij.ide.projectView.TreeStructureProvider
import com.intellij.ide.projectView.ViewSettings
import com.intellij.ide.projectView.impl.nodes.PsiDirectoryNode
import com.intellij.ide.projectView.impl.nodes.PsiFileNode
import com.intellij.ide.projectView.impl.nodes.SyntheticLibraryElementNode
import com.intellij.ide.util.treeView.AbstractTreeNode
import com.intellij.json.psi.JsonFile
import com.intellij.json.psi.JsonProperty
import com.intellij.lang.javascript.buildTools.npm.PackageJsonUtil
import com.intellij.openapi.application.ApplicationManager
import com.intellij.openapi.fileEditor.OpenFileDescriptor
import com.intellij.openapi.project.DumbAware
import com.intellij.openapi.project.Project
import com.intellij.openapi.ui.Queryable
import com.intellij.openapi.vfs.JarFileSystem
import com.intellij.openapi.vfs.VirtualFile
import com.intellij.psi.PsiDirectory
import com.intellij.psi.PsiFile
import com.intellij.psi.PsiManager
import com.intellij.psi.util.PsiUtilCore

class YarnPnpTreeStructureProvider : TreeStructureProvider, DumbAware {

  override fun modify(parent: AbstractTreeNode<*>, children: Collection<AbstractTreeNode<*>>, settings: ViewSettings): Collection<AbstractTreeNode<*>> {
    if (parent is SyntheticLibraryElementNode) {
      val library = parent.value as? YarnPnpSyntheticLibrary
      if (library != null) {
        // The workspace's package.json is looked up only when a node navigates, through this
        // supplier.
        return getChildren(library.workspace.dependencies, parent.project, settings) { library.workspace.findPackageJson() }
      }
    }
    // Matches a package.json shown inside a dependency node; its children become that dependency's
    // children, all declared in this same file.
    if (parent is PsiFileNode
        && (parent.parent as? YarnDependencyNode)?.dependency != null
        && PackageJsonUtil.isPackageJsonFile(parent.value as PsiFile)
    ) {
      val currentDependency = (parent.parent as? YarnDependencyNode)?.dependency
      if (currentDependency != null) {
        return getChildren(currentDependency.children, parent.project, settings) { (parent.value as PsiFile).virtualFile }
      }
    }
    return children
  }

  private class YarnDependencyNode(
    project: Project,
    dependencyLocation: PsiDirectory,
    viewSettings: ViewSettings,
    val dependency: YarnPnpDependency,
    val packageJsonDeclaringDependencySupplier: () -> VirtualFile?,
  ) : AllChildrenPsiDirectoryNode(project, dependencyLocation, viewSettings) {

    /**
     * True when the directory lies inside an archive mounted through the jar file system, which
     * selects the jar-folder icon below.
     */
    private val insideArchive = JarFileSystem.getInstance().getRootByEntry(dependencyLocation.virtualFile) != null

    override fun updateImpl(data: PresentationData) {
      data.presentableText = dependency.name
      dependency.version?.let { data.locationString = it.rawVersion }
      if (insideArchive) {
        data.setIcon(AllIcons.Nodes.JarDirectory)
      } else {
        setupIcon(data, value)
      }
    }

    override fun toTestString(printInfo: Queryable.PrintInfo?): String {
      // For example, this yields "lodash 4.17.21", or just "lodash" when no version is known.
      return dependency.name + (dependency.version?.rawVersion?.let { " $it" } ?: "")
    }

    override fun canNavigate(): Boolean = true

    override fun canNavigateToSource(): Boolean = false

    override fun navigate(requestFocus: Boolean) {
      // Opens the declaring package.json with the caret one character past the property's text
      // offset; nothing happens when the file or entry is not found.
      findDeclaredDependencyProperty()?.let { jsonProperty ->
        OpenFileDescriptor(jsonProperty.project, PsiUtilCore.getVirtualFile(jsonProperty)!!, jsonProperty.textOffset + 1)
          .navigate(requestFocus)
      }
    }

    /**
     * Resolves the supplied file to PSI and asks PackageJsonUtil for the entry named after this
     * dependency; null if the supplier gives null, the file is not JSON, or no entry matches.
     */
    private fun findDeclaredDependencyProperty(): JsonProperty? {
      return packageJsonDeclaringDependencySupplier()?.let { file ->
        (PsiManager.getInstance(myProject).findFile(file) as? JsonFile)?.let { jsonFile ->
          PackageJsonUtil.findDependencyByName(jsonFile, dependency.name)
        }
      }
    }
  }

  /**
   * Leaf for a dependency whose location did not resolve to a PSI directory; it has no children
   * and contains no files.
   */
  private class UnresolvedYarnDependencyNode(
    project: Project,
    private val dependency: YarnPnpDependency,
    viewSettings: ViewSettings,
  ) : ProjectViewNode<YarnPnpDependency>(project, dependency, viewSettings) {

    override fun getChildren(): Collection<AbstractTreeNode<*>> = listOf()

    override fun update(presentation: PresentationData) {
      presentation.presentableText = dependency.name
      presentation.locationString = dependency.version?.rawVersion
      presentation.setIcon(AllIcons.General.Error)
    }

    override fun contains(file: VirtualFile): Boolean = false
  }

  companion object {
    /**
     * Keeps input order; one supplier is shared by all siblings, since every caller passes the
     * package.json that declares them all.
     */
    private fun getChildren(
      children: Collection<YarnPnpDependency>,
      project: Project,
      settings: ViewSettings,
      packageJsonDeclaringDependencySupplier: () -> VirtualFile?,
    ): List<AbstractTreeNode<out Any?>> = children
      .map { dependency ->
        val psiLocationDir = dependency.resolveLocation()?.let { PsiManager.getInstance(project).findDirectory(it) }
        if (psiLocationDir != null) {
          YarnDependencyNode(project, psiLocationDir, settings, dependency, packageJsonDeclaringDependencySupplier)
        } else {
          UnresolvedYarnDependencyNode(project, dependency, settings)
        }
      }
  }

  /**
   * Directory node whose children are built straight from the PSI children, each subdirectory
   * again using this class and each file a PsiFileNode.
   */
  open private class AllChildrenPsiDirectoryNode(
    project: Project,
    value: PsiDirectory,
    private val viewSettings: ViewSettings,
  ) : PsiDirectoryNode(project, value, viewSettings) {

    override fun getChildrenImpl(): Collection<AbstractTreeNode<*>> {
      // Reading PSI children requires read access, so this fails fast when it is missing.
      ApplicationManager.getApplication().assertReadAccessAllowed()
      return if (value.isValid) {
        value.children.mapNotNull { element ->
          when (element) {
            is PsiDirectory -> AllChildrenPsiDirectoryNode(myProject, element, viewSettings)
            is PsiFile -> PsiFileNode(myProject, element, viewSettings)
            else -> null
          }
        }
      } else {
        // An invalid directory yields no children.
        listOf()
      }
    }
  }
}
