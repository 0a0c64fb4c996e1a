/*
 * Declares no members, so implementing it adds only a type tag.
 */
package com.intellij.lang.typescript.tsc.gen

interface JSDocContainer
