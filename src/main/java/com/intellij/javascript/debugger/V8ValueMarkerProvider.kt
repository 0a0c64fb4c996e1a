/*
 * Lets the debugger tag JavaScript objects with integer markers and recognize them again later.
 * markValue takes the next counter value, adds it to the shared marker set, maps it to the value's
 * ref id in the current suspend context, and stores the object on the VM under that marker.
 * computeRefIds later reads those stored objects back to rebuild the marker-to-ref-id map for
 * markers still in the set. The counter and the set are only touched while locked on markers.
 */
package com.intellij.javascript.debugger

import com.intellij.openapi.util.text.StringUtil
import com.intellij.util.ArrayUtilRt
import com.intellij.xdebugger.frame.XValueMarkerProvider
import it.unimi.dsi.fastutil.ints.IntOpenHashSet
import org.jetbrains.debugger.EvaluateContext
import org.jetbrains.debugger.VariableView
import org.jetbrains.debugger.values.ObjectValue
import org.jetbrains.debugger.values.Value
import java.util.Arrays

abstract class V8ValueMarkerProvider(private val debugProcess: JavaScriptDebugProcess<*>) : XValueMarkerProvider<VariableView, Int>(VariableView::class.java) {
  private val markers = IntOpenHashSet()
  private var nextMarker = 0
  /**
   * The holder is rooted at "global" when the process has files only in the local file system, and
   * at "window" otherwise.
   */
  private val markedObjectExpression = (if (debugProcess.isFilesOnlyInLocalFileSystem) "global" else "window") + ".__IDEA__MARKED__VALUES__"

  /**
   * Marking needs a ref id for the map and an evaluation expression to store the object.
   */
  override fun canMark(value: VariableView) = getRefId(value.value) != null && value.evaluationExpression != null

  override fun markValue(value: VariableView): Int {
    // Taking and recording the number under one lock gives concurrent marks distinct markers, and
    // since the counter only grows, markers are never reused.
    val marker = synchronized(markers) {
      val marker = nextMarker++
      markers.add(marker)
      marker
    }

    markersRefIds!!.addMarker(marker, getRefId(value.value)!!)
    storeMarkedValue(value.evaluateContext, marker, value.evaluationExpression!!)
    return marker
  }

  override fun getMarker(value: VariableView): Int? {
    val refId = getRefId(value.value) ?: return null
    return markersRefIds!!.getMarker(refId)
  }

  override fun unmarkValue(value: VariableView, marker: Int) {
    markersRefIds?.removeMarker(marker)
    synchronized(markers) {
      markers.remove(marker)
    }
    // Sets the marker's slot to null, so the holder no longer keeps the object.
    storeMarkedValue(value.evaluateContext, marker, "null")
  }

  private val markersRefIds: ValueMarkersRefIds?
    get() = (debugProcess.session.suspendContext as JavaScriptSuspendContext).markersRefIds

  abstract fun getRefId(value: Value?): String?

  internal fun computeRefIds(): ValueMarkersRefIds {
    val refIds = ValueMarkersRefIds()
    // The copy is made under the lock so that the asynchronous callback below works on a stable
    // array.
    val ids = synchronized(markers) { if (markers.isEmpty()) ArrayUtilRt.EMPTY_INT_ARRAY else markers.toIntArray() }
    if (ids.isNotEmpty()) {
      val evaluateContext = debugProcess.mainVm!!.evaluateContext!!
      evaluateContext.evaluate(markedObjectExpression)
        .onSuccess { evaluateResult ->
          (evaluateResult.value as? ObjectValue)?.properties?.onSuccess { properties ->
            Arrays.sort(ids)
            for (property in properties) {
              // Property names are markers; names that do not parse become -1 and are skipped, and
              // the binary search relies on the sort above.
              val id = StringUtil.parseInt(property.name, -1)
              if (id != -1 && Arrays.binarySearch(ids, id) >= 0) {
                refIds.addMarker(id, getRefId(property.value)!!)
              }
            }
          }
        }
    }

    // Returned at once; entries arrive when the evaluation completes.
    return refIds
  }

  // Keeps the marked object in a global object, keyed by its marker, so it can be found again
  private fun storeMarkedValue(evaluateContext: EvaluateContext, marker: Int, value: String) {
    // If the holder is missing and WeakMap is undefined, nothing is stored; otherwise a plain
    // object is created, and the value text is inserted verbatim.
    evaluateContext.evaluate("""
    (function() {
      var m = $markedObjectExpression;
      if (m == null) {
        if (typeof WeakMap == "undefined") {
          return;
        }
        m = {};
        $markedObjectExpression = m;
      }
      m[$marker] = $value;
    })()
      """.trimIndent())
      .onError { LOG.info("Cannot set marker object: $it") }
  }
}
