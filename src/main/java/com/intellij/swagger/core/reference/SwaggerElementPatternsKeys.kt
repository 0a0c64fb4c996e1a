package com.intellij.swagger.core.reference

import com.intellij.openapi.util.Key
import com.intellij.swagger.core.model.api.SwParameter

/**
 * The parameter a query-parameter pattern matched, kept in the pattern's processing context.
 */
val PARAMETER_KEY: Key<SwParameter> = Key.create("swagger.matched.parameter")
