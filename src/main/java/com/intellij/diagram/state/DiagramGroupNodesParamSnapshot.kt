/*
 * Captures one parameter snapshot per group node of a diagram builder and reapplies them later.
 * Factory.makeSnapshot asks the supplied GroupNodeParamSnapshotFactory for each group node's
 * snapshot and stores it under DiagramGroupNodeIdentity.of that node. restoreAsync looks up the
 * builder's current group nodes by the same identity and calls restoreTo on each match, so nodes
 * are matched by identity rather than by descriptor object.
 */
package com.intellij.diagram.state

import com.intellij.diagram.DiagramBuilder
import com.intellij.openapi.application.ModalityState
import com.intellij.openapi.graph.builder.NodeGroupDescriptor
import com.intellij.openapi.graph.util.Futures
import com.intellij.openapi.util.Pair
import com.intellij.util.containers.ContainerUtil
import java.util.concurrent.CompletableFuture
import java.util.function.Supplier

class DiagramGroupNodesParamSnapshot<P : com.intellij.diagram.state.DiagramGroupNodesParamSnapshot.GroupNodeParamSnapshot>(
  private val myGroupNodesParam: Map<DiagramGroupNodeIdentity<Any>, P>
) : DiagramSnapshot {

  interface GroupNodeParamSnapshot {
    fun restoreTo(builder: DiagramBuilder, node: NodeGroupDescriptor)
  }

  interface GroupNodeParamSnapshotFactory<P : com.intellij.diagram.state.DiagramGroupNodesParamSnapshot.GroupNodeParamSnapshot> {
    fun makeSnapshot(builder: DiagramBuilder, node: NodeGroupDescriptor): P
  }

  class Factory<P : com.intellij.diagram.state.DiagramGroupNodesParamSnapshot.GroupNodeParamSnapshot>(private val myGroupNodeSnapshotFactory: GroupNodeParamSnapshotFactory<P>) :
    DiagramSnapshotFactory<DiagramGroupNodesParamSnapshot<P>> {
    companion object {
      @JvmStatic
      fun <P : com.intellij.diagram.state.DiagramGroupNodesParamSnapshot.GroupNodeParamSnapshot> create(
        groupNodeParamSnapshotFactory: GroupNodeParamSnapshotFactory<P>
      ): Factory<P> {
        return Factory(groupNodeParamSnapshotFactory)
      }
    }

    /**
     * map2Map builds one entry per group node; if two nodes give equal identities, only one
     * snapshot is kept.
     */
    override fun makeSnapshot(builder: DiagramBuilder): DiagramGroupNodesParamSnapshot<P> {
      return DiagramGroupNodesParamSnapshot<P>(
        ContainerUtil.map2Map(builder.groupNodeObjects) { groupNode: NodeGroupDescriptor? ->
          Pair.create<DiagramGroupNodeIdentity<Any>, P>(
            DiagramGroupNodeIdentity.of(groupNode!!), myGroupNodeSnapshotFactory.makeSnapshot(builder, groupNode)
          )
        }
      )
    }
  }

  /**
   * True only if a node with an equal identity existed when the snapshot was made.
   */
  fun containsRecordFor(groupNode: NodeGroupDescriptor): Boolean {
    return myGroupNodesParam.containsKey(DiagramGroupNodeIdentity.of(groupNode))
  }

  /**
   * Runs the restore through Futures.inEdt with a null modality state and completes with null.
   * Current nodes without a record stay unchanged, and records without a current node are ignored.
   */
  override fun restoreAsync(builder: DiagramBuilder): CompletableFuture<Void?> {
    return CompletableFuture.supplyAsync(
      Supplier<Void?> {
        for (groupNode in builder.groupNodeObjects) {
          val groupNodeState = myGroupNodesParam[DiagramGroupNodeIdentity.of(groupNode!!)]
          if (groupNodeState != null) {
            groupNodeState.restoreTo(builder, groupNode)
          }
        }
        null
      }, Futures.inEdt(null as ModalityState?)
    )
  }
}
