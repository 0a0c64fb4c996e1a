/*
 * Enum type that adds no members of its own to FreshableType.
 */
package com.intellij.lang.typescript.tsc.gen

interface EnumType : FreshableType
