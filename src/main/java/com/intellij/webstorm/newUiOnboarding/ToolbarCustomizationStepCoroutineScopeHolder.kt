/*
 * Platform service that holds an injected coroutine scope and exposes it as a plain Java field.
 */
package com.intellij.webstorm.newUiOnboarding

import com.intellij.openapi.components.Service
import kotlinx.coroutines.CoroutineScope

@Service
private class ToolbarCustomizationStepCoroutineScopeHolder(@JvmField val coroutineScope: CoroutineScope)
