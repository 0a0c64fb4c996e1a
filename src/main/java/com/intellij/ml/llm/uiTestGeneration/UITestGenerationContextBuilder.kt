/*
 * Fills an LLM chat builder with prompt messages for generating Playwright UI tests in the given
 * language. System messages set the task, the markdown output format and the language. A user
 * message then lists those important elements of the webpage that have a preferred locator, each
 * with a generated name. A final system message asks for the tests. Each builder extension appends
 * to the same chat, so the order in which the caller invokes them decides the order of the
 * messages.
 */
package com.intellij.ml.llm.uiTestGeneration

import ai.grazie.model.llm.chat.v5.LLMChat
import com.intellij.aqua.frameworks.core.completion.ImportantElementsStorage
import com.intellij.aqua.frameworks.core.completion.getAllImportantElementsAsync
import com.intellij.aqua.frameworks.core.pageobject.PageObjectGenerator
import com.intellij.aqua.wi.browser.interop.ExtendedLocatorType
import com.intellij.aqua.wi.browser.interop.LocatorType
import com.intellij.aqua.wi.browser.interop.preferredLocator
import com.intellij.aqua.wi.browser.interop.toPageElementWithSelectors
import com.intellij.concurrency.ConcurrentCollectionFactory
import com.intellij.lang.Language
import com.intellij.openapi.project.Project

class UITestGenerationContextBuilder(
  private val project: Project,
  private val importantElementStorage: ImportantElementsStorage,
  private val language: Language
) {
  private val pageObjectGenerator = PageObjectGenerator()

  fun LLMChat.Builder.buildProjectContext() {
    system("We are working on generating automated tests")
    system("Please provide output in markdown")
    system("Use ${language.displayName} and Playwright framework")
  }

  suspend fun LLMChat.Builder.buildWebPageContextAsync() {
    user("You have a webpage that contains")
    // Holds the names already given out so that generateElementName can see them; each new name is
    // added right after it is generated.
    val usedNames = ConcurrentCollectionFactory.createConcurrentSet<String>()
    // Elements are converted with a CSS locator type as the locator to look for.
    val cssLocatorType = ExtendedLocatorType(LocatorType.CSS, false, null)
    // collect suspends until the flow completes, and one bullet message is appended per element in
    // the order the elements are emitted.
    importantElementStorage.getAllImportantElementsAsync()
      .collect { domElement ->
        val elementWithLocators = domElement.toPageElementWithSelectors(cssLocatorType)
        // elements without a usable locator are skipped
        val preferredLocator = elementWithLocators.preferredLocator ?: return@collect
        val elementName = pageObjectGenerator.generateElementName(language, elementWithLocators, usedNames)
        usedNames.add(elementName)
        // Each bullet line shows the name, the locator type's readable name and the locator value.
        user("* element \"$elementName\" with ${preferredLocator.locatorType.type.presentableName} locator `${preferredLocator.locatorValue}`")
      }
  }

  fun LLMChat.Builder.buildTheRequest() {
    system("Generate tests interacting with the given elements")
  }
}
