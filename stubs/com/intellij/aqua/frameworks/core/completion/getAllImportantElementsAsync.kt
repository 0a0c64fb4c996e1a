// Stand-in for the web-testing plug-in's getAllImportantElementsAsync: the recorded elements one by one.
package com.intellij.aqua.frameworks.core.completion

import com.intellij.aqua.wi.browser.interop.DomElement
import kotlinx.coroutines.flow.Flow
import kotlinx.coroutines.flow.asFlow

fun ImportantElementsStorage.getAllImportantElementsAsync(): Flow<DomElement> = elements.asFlow()
