package com.intellij.lang.typescript.compiler.languageService.codeFixes

/**
 * Marks an intention that comes from the TypeScript service, so such fixes are ordered after the others.
 */
interface TypeScriptServiceRelatedAction
