package com.intellij.lang.typescript.compiler.ui

/**
 * Settings of its own that a TypeScript service may show on the TypeScript page; the standard service has none.
 */
interface TypeScriptServerServiceSettings
