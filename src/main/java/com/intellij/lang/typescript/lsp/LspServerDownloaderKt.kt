/*
 * Lets a Kotlin UI DSL cell holding a NodePackageField bind its selected package ref two-way to a
 * mutable Kotlin property, through the field's getter and setter.
 */
@file:JvmName("LspServerDownloaderKt")

package com.intellij.lang.typescript.lsp

import com.intellij.javascript.nodejs.util.NodePackageField
import com.intellij.javascript.nodejs.util.NodePackageRef
import com.intellij.ui.dsl.builder.Cell
import com.intellij.ui.dsl.builder.toMutableProperty
import kotlin.reflect.KMutableProperty0

fun Cell<out NodePackageField>.bind(property: KMutableProperty0<NodePackageRef>): Cell<NodePackageField> {
  return bind(NodePackageField::getSelectedRef, NodePackageField::setSelectedRef, property.toMutableProperty())
}
