package com.intellij.javascript.debugger.settings

import com.intellij.openapi.components.BaseState
import com.intellij.openapi.components.PersistentStateComponent
import com.intellij.openapi.components.Service
import com.intellij.openapi.components.State
import com.intellij.openapi.components.Storage
import com.intellij.openapi.components.service
import com.intellij.openapi.fileTypes.FileNameMatcher
import com.intellij.openapi.fileTypes.WildcardFileNameMatcher

/**
 * Keeps the JavaScript debugger's application-wide options, which the platform persists as one
 * State object in javascriptDebugger.xml. Each property reads or writes a field of the current
 * state, so loadState swaps every value at once. Derived views such as the stepping matchers and
 * the object presentation are rebuilt from the state on each read rather than cached.
 */
@State(name = "JavaScriptDebuggerSettings", storages = [Storage("javascriptDebugger.xml")])
@Service(Service.Level.APP)
class JavaScriptDebuggerSettings : PersistentStateComponent<JavaScriptDebuggerSettings.State> {
  private var state = State()

  var isDoNotStepIntoLibraryCode: Boolean
    get() = state.doNotStepIntoLibraryCode
    set(value) {
      state.doNotStepIntoLibraryCode = value
    }

  var isAlwaysDoSmartStepInto: Boolean
    get() = state.alwaysDoSmartStepInto
    set(value) {
      state.alwaysDoSmartStepInto = value
    }

  var isWatchReturnValues: Boolean
    get() = state.watchReturnValues
    set(value) {
      state.watchReturnValues = value
    }

  /** Wildcard patterns (`*`, `?`) of script URLs that stepping never stops in. */
  var steppingFilters: List<String>
    get() = state.steppingFilters
    set(value) {
      // The given list is copied into a new mutable list, so later changes to the caller's list
      // don't reach the stored state.
      state.steppingFilters = value.toMutableList()
    }

  /** The stepping filters as matchers of decoded script URLs; blank patterns are skipped. */
  val computedSteppingFilters: List<FileNameMatcher>
    get() = state.steppingFilters.filter { it.isNotBlank() }.map { WildcardFileNameMatcher(it.trim()) }

  /** Which object properties are shown beside an object's name in the variables tree. */
  val objectPresentation: ObjectPresentation
    get() = ObjectPresentation(state.objectPresentationEnabled, state.propertiesToShow.toList())

  override fun getState(): State = state

  /**
   * The loaded object replaces the current one outright. The property accessors read through this
   * field, so they see the new values at once.
   */
  override fun loadState(state: State) {
    this.state = state
  }

  class ObjectPresentation(val isEnabled: Boolean, val propertiesToShow: List<String>)

  class State : BaseState() {
    /**
     * Every field defaults to false or to an empty list.
     */
    var doNotStepIntoLibraryCode: Boolean by property(false)
    var alwaysDoSmartStepInto: Boolean by property(false)
    var watchReturnValues: Boolean by property(false)
    var objectPresentationEnabled: Boolean by property(false)
    var propertiesToShow: MutableList<String> by list()
    var steppingFilters: MutableList<String> by list()
  }

  companion object {
    /**
     * Returns the single application-level instance from the service container.
     */
    @JvmStatic
    fun getInstance(): JavaScriptDebuggerSettings = service()
  }
}
