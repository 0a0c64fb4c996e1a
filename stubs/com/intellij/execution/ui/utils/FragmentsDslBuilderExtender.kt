// Stand-in for the host platform's FragmentsDslBuilderExtender: an extension adding fragments to the settings editors whose id it names.
package com.intellij.execution.ui.utils

import com.intellij.openapi.extensions.ExtensionPointName

interface FragmentsDslBuilderExtender<Settings> {
  val id: String

  fun extend(builder: FragmentsBuilder<Settings>)

  companion object {
    @JvmField
    val EP_NAME = ExtensionPointName<FragmentsDslBuilderExtender<*>>("com.intellij.fragmentsDslBuilderExtender")

    @Suppress("UNCHECKED_CAST")
    fun <Settings> getExtenders(): List<FragmentsDslBuilderExtender<Settings>> = EP_NAME.extensionList.map { it as FragmentsDslBuilderExtender<Settings> }
  }
}
