// Stand-in for the host platform's Swing helpers (com.intellij.openapi.ui): user data on a component, kept as a client property.
package com.intellij.openapi.ui

import com.intellij.openapi.util.Key
import javax.swing.JComponent

fun <T> JComponent.putUserData(key: Key<T>, data: T?) {
  putClientProperty(key, data)
}
