/*
 * Lets a GraphChartBuilderImpl be shown through the older diagram provider framework. It creates
 * the adapter data and presentation models around the builder. It also supplies fixed minimal
 * parts: no visibility levels, no node categories, no relationships, no creation actions, and a
 * VFS resolver that never maps a name back to an element. The element manager belongs to each
 * provider instance, while the color manager and extras live in a private object shared by all
 * instances.
 */
package com.intellij.uml.v2.oldapiadapters

import com.intellij.diagram.DiagramColorManager
import com.intellij.diagram.DiagramDataModel
import com.intellij.diagram.DiagramElementManager
import com.intellij.diagram.DiagramNodeContentManager
import com.intellij.diagram.DiagramPresentationModel
import com.intellij.diagram.DiagramProvider
import com.intellij.diagram.DiagramRelationshipManager
import com.intellij.diagram.DiagramVfsResolver
import com.intellij.diagram.DiagramVisibilityManager
import com.intellij.diagram.EmptyDiagramVisibilityManager
import com.intellij.diagram.extras.DiagramExtras
import com.intellij.openapi.actionSystem.AnAction
import com.intellij.openapi.graph.view.Graph2D
import com.intellij.openapi.project.Project
import com.intellij.openapi.vfs.VirtualFile
import com.intellij.uml.utils.DiagramBundle
import com.intellij.uml.v2.GraphChartBuilderImpl

class GraphChartAdapterForDiagramProvider : DiagramProvider<Any>() {
  private val myElementManager = GraphChartAdapterForDiagramElementManager()

  override fun getID(): String {
    return "GraphChartAdapterForDiagramProvider"
  }

  override fun getPresentableName(): String {
    return DiagramBundle.message("filetype.diagram.display.name")
  }

  override fun getRefinedPresentableName(element: Any?, additionalElements: MutableCollection<Any>): String {
    // The builder's title is used only when the element is a GraphChartBuilderImpl and
    // getChartTitle is non-null. Every other case falls back to the generic presentable name.
    return (element as? GraphChartBuilderImpl<*, *>)?.let {
      return it.getChartTitle() ?: presentableName
    } ?: presentableName
  }

  override fun createDataModel(
    project: Project,
    element: Any?,
    file: VirtualFile?,
    presentationModel: DiagramPresentationModel
  ): DiagramDataModel<Any> {
    // The element must be a GraphChartBuilderImpl, because a null or other element makes this cast
    // throw. The type arguments are unchecked and fixed to Any.
    return GraphChartAdapterForDiagramDataModel(element as GraphChartBuilderImpl<Any, Any>, this)
  }

  override fun createPresentationModel(project: Project, graph: Graph2D): DiagramPresentationModel {
    // The Any, Any type arguments match those of the data model cast in createDataModel.
    return GraphChartAdapterForDiagramPresentationModel<Any, Any>(graph, project, this)
  }

  override fun createVisibilityManager(): DiagramVisibilityManager {
    return EmptyDiagramVisibilityManager.INSTANCE
  }

  override fun createNodeContentManager(): DiagramNodeContentManager {
    return DiagramNodeContentManager.NO_CATEGORIES
  }

  override fun getElementManager(): DiagramElementManager<Any> {
    return  myElementManager
  }

  override fun getColorManager(): DiagramColorManager {
    return Holder.myColorManager
  }

  override fun getVfsResolver(): DiagramVfsResolver<Any> {
    return object : DiagramVfsResolver<Any> {
      override fun getQualifiedName(element: Any?): String? {
        // A null element gives "null" through Kotlin's Any?.toString().
        return element.toString()
      }

      override fun resolveElementByFQN(fqn: String, project: Project): Any? {
        // Returns null for every name, so the qualified names produced above never resolve back to
        // elements.
        return null
      }
    }
  }

  override fun getRelationshipManager(): DiagramRelationshipManager<Any> {
    // Unchecked cast of the shared no-relationship manager to the Any element type.
    return DiagramRelationshipManager.NO_RELATIONSHIP_MANAGER as DiagramRelationshipManager<Any>
  }

  override fun getExtras(): DiagramExtras<Any> {
    return Holder.myExtras
  }

  override fun getCreateNewActions(): Array<AnAction> {
    return emptyArray()
  }

  override fun getCreateNewNodeElementActions(): Array<AnAction> {
    return emptyArray()
  }

  /**
   * The object is initialized on first access, so both members are created lazily and then shared
   * by every provider instance.
   */
  private object Holder {
    val myColorManager: DiagramColorManager = GraphChartAdapterForDiagramColorManager()
    val myExtras: DiagramExtras<Any> = GraphChartAdapterForDiagramExtras()
  }
}
