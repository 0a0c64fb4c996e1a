// Stand-in for the script debugger's VariableView: a VM variable as a node of the variables tree.
package org.jetbrains.debugger

import com.intellij.icons.AllIcons
import com.intellij.xdebugger.frame.XCompositeNode
import com.intellij.xdebugger.frame.XNamedValue
import com.intellij.xdebugger.frame.XValueChildrenList
import com.intellij.xdebugger.frame.XValueNode
import com.intellij.xdebugger.frame.XValuePlace
import org.jetbrains.concurrency.Promise
import org.jetbrains.debugger.values.ArrayValue
import org.jetbrains.debugger.values.ObjectValue
import org.jetbrains.debugger.values.Value
import org.jetbrains.debugger.values.ValueType
import javax.swing.Icon

/**
 * Shows one VM variable as a tree node: a missing value reads as undefined, arrays and objects are
 * presented through the view support, and an object's children are its properties that the member
 * filter keeps. The evaluation expression joins the parent variable's name and this one with a
 * dot.
 */
class VariableView(override val variableName: String, val variable: Variable, private val context: VariableContext) : XNamedValue(variableName), VariableContext {
  constructor(variable: Variable, context: VariableContext) : this(variable.name, variable, context)

  val value: Value?
    get() = variable.value

  override val evaluateContext: EvaluateContext
    get() = context.evaluateContext

  override val parent: VariableContext
    get() = context

  override val viewSupport: DebuggerViewSupport
    get() = context.viewSupport

  override val memberFilter: Promise<MemberFilter>
    get() = context.viewSupport.getMemberFilter(this)

  override val vm: Vm?
    get() = context.vm

  override fun watchableAsEvaluationExpression(): Boolean = context.watchableAsEvaluationExpression()

  override fun getEvaluationExpression(): String? {
    if (!watchableAsEvaluationExpression()) return null
    val parentName = context.variableName ?: return variableName
    return "$parentName.$variableName"
  }

  override fun computePresentation(node: XValueNode, place: XValuePlace) {
    val value = value
    if (value == null) {
      node.setPresentation(null, null, "undefined", false)
      return
    }
    val icon = getIcon(value)
    when {
      value is ArrayValue -> viewSupport.computeArrayPresentation(value, variable, this, node, icon)
      value is ObjectValue -> viewSupport.computeObjectPresentation(value, variable, this, node, icon)
      else -> node.setPresentation(icon, null, value.valueString ?: "", false)
    }
  }

  override fun computeChildren(node: XCompositeNode) {
    val value = value as? ObjectValue
    if (value == null) {
      node.addChildren(XValueChildrenList.EMPTY, true)
      return
    }
    memberFilter.onSuccess { filter ->
      value.properties.onSuccess { properties ->
        val list = XValueChildrenList(properties.size)
        for (property in properties) {
          if (filter.isMemberVisible(property)) list.add(VariableView(filter.rawNameToSource(property), property, this))
        }
        node.addChildren(list, true)
      }.onError { node.setErrorMessage(it.message ?: it.toString()) }
    }
  }

  companion object {
    @JvmStatic
    fun getIcon(value: Value): Icon = when (value.type) {
      ValueType.FUNCTION -> AllIcons.Nodes.Method
      else -> if (value.type.isObjectType) AllIcons.Debugger.Db_db_object else AllIcons.Nodes.Variable
    }

    @JvmStatic
    fun setObjectPresentation(value: ObjectValue, icon: Icon, node: XValueNode) {
      node.setPresentation(icon, value.className ?: "Object", value.valueString ?: "", true)
    }

    @JvmStatic
    fun setArrayPresentation(value: Value, context: VariableContext, icon: Icon, node: XValueNode) {
      val length = (value as? ArrayValue)?.length
      node.setPresentation(icon, null, value.valueString ?: if (length == null) "Array" else "Array[$length]", length != 0)
    }
  }
}
