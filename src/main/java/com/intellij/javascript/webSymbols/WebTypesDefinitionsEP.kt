/*
 * Keeps a deprecated extension-point class that inherits all behavior from the webTypes
 * implementation.
 */
package com.intellij.javascript.webSymbols

import org.jetbrains.annotations.ApiStatus

@Deprecated("Use com.intellij.webSymbols.webTypes extension point instead.")
@ApiStatus.ScheduledForRemoval
class WebTypesDefinitionsEP : com.intellij.webSymbols.webTypes.impl.WebTypesDefinitionsEP()
