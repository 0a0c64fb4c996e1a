package com.intellij.ml.llm.smartChat.endpoints

import com.intellij.ml.llm.intentions.chat.ChatIntentionTarget
import com.intellij.model.Pointer
import com.intellij.openapi.extensions.ExtensionPointName
import com.intellij.openapi.project.Project

/**
 * The interface representing a provider for extracting code information related to the caret position or selected code in IntelliJ IDEA's editor.
 * It is responsible for retrieving the frontend element (e.g., selected code or containing code at the caret position) or determining the selected code.
 *
 * To use this interface, create a class that implements it and registers it as an extension for the `com.intellij.caretCodeProvider` extension point.
 * By default, the project includes an implementation `DefaultCaretCodeProvider`, which uses the provided`calculateFrontendElementToExplain` will detect the selected code.
 * If users prefer to use a different approach to determine the selected code, they can create and register their own implementation.
 */
interface CaretCodeProvider {
  /**
   * Checks if the extension is applicable for the provided project.
   *
   * @param project The project for which the applicability is checked.
   * @return `true` if this provider is applicable for the given project, `false` otherwise.
   */
  fun isApplicable(project: Project): Boolean

  /**
   * Retrieves the frontend element (e.g., selected code or containing code at the caret position) based on the provided project and intention target.
   *
   * @param project The project for which the frontend element is to be retrieved.
   * @param pointer Intention target that represents the current target in the editor for which the frontend element is to be retrieved.
   * @return The frontend element as a string, or `null` if no element is found.
   */
  suspend fun getFrontendElement(project: Project, pointer: Pointer<out ChatIntentionTarget>): String?

  companion object {
    // This ID must match the extension point declared for implementations to be found.
    val EP_NAME: ExtensionPointName<CaretCodeProvider> =
      ExtensionPointName("com.intellij.caretCodeProvider")

    /**
     * Retrieves a list of applicable `CaretCodeProvider` instances for the provided project.
     *
     * This function uses the `EP_NAME` extension point to obtain all the available `CaretCodeProvider` implementations
     * registered as extensions in the 'com.intellij.caretCodeProvider' extension point.
     * It then filters the list to include only those providers that are applicable for the given project.
     *
     * If no `CaretCodeProvider` implementation is found or all implementations are not applicable for the project,
     * the function will return a single-element list containing the `DefaultCaretCodeProvider`. It uses the `getInstance` function
     * to obtain the instance of the `DefaultCaretCodeProvider` service for the given project.
     *
     * @param project The project for which applicable `CaretCodeProvider` instances are retrieved.
     * @return A list of applicable `CaretCodeProvider` instances or a list containing the `DefaultCaretCodeProvider` if no others are found.
     */
    fun applicableProviders(project: Project): List<CaretCodeProvider> {
      // Every registered extension is asked on each call, so isApplicable should be cheap.
      val result = EP_NAME.extensionList.filter { it.isApplicable(project) }
      // Falling back to the default service means callers never get an empty list.
      if (result.isEmpty()) {
        return listOf(DefaultCaretCodeProvider.getInstance(project))
      }
      // All applicable providers are returned, in extension-list order, not just the first match.
      return result
    }
  }
}
