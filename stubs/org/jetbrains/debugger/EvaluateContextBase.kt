// Stand-in for the script debugger's EvaluateContextBase: an evaluate context over a VM's value manager.
package org.jetbrains.debugger

abstract class EvaluateContextBase<VALUE_MANAGER : ValueManager>(val valueManager: VALUE_MANAGER) : EvaluateContext
