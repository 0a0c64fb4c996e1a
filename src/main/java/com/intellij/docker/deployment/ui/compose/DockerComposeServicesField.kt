/*
 * A text field that edits a list of Docker Compose service names, with an inline add button and an
 * expandable editor. The expandable editor uses parseServices to split the one-line text into one
 * name per line and joinServices to join the lines back. parsedServices reads the current text
 * into a mutable list. toggleService edits that list and writes it back through updateTextField,
 * so every toggle rewrites the text with ", " separators.
 */
package com.intellij.docker.deployment.ui.compose

import com.intellij.docker.i18n.DockerBundle
import com.intellij.icons.AllIcons
import com.intellij.openapi.Disposable
import com.intellij.openapi.fileChooser.FileChooserDescriptor
import com.intellij.openapi.ui.TextFieldWithBrowseButton
import com.intellij.ui.components.fields.ExpandableTextField
import javax.swing.Icon

class DockerComposeServicesField : TextFieldWithBrowseButton(
  ExpandableTextField(
    { it.parseServices() },
    { it.joinServices() }
  ).apply {
    emptyText.text = DockerBundle.message("DockerComposeServicesField.empty.text")
  }
) {
  // The cast always holds because the constructor passes an ExpandableTextField as the child
  // component.
  val expandableTextField = childComponent as ExpandableTextField

  // Left empty so the field gets no file path completion, since it holds names rather than paths.
  override fun installPathCompletion(fileChooserDescriptor: FileChooserDescriptor?, parent: Disposable?) {
    // Do nothing
  }

  override fun getDefaultIcon(): Icon = AllIcons.General.InlineAdd

  override fun getHoveredIcon(): Icon = AllIcons.General.InlineAddHover

  fun parsedServices() = mutableListOf<String>().apply {
    // The trim removes spaces and control characters, so text that is only whitespace yields an
    // empty list.
    text.trim { it <= ' ' }.let {
      if (it.isNotEmpty()) {
        addAll(it.parseServices())
      }
    }
  }

  fun updateTextField(services: List<String>) {
    text = if (services.isNotEmpty()) services.joinServices() else ""
  }

  // With text "web, db", toggling "db" gives "web" and toggling "cache" gives "web, db, cache"; a
  // duplicated name loses only its first copy.
  fun toggleService(service: String) {
    val currentServices = parsedServices()
    if (currentServices.contains(service)) {
      currentServices.remove(service)
    }
    else {
      currentServices.add(service)
    }
    updateTextField(currentServices)
  }
}

/**
 * The service names in the text, separated by commas or white space.
 */
internal fun String.parseServices(): List<String> = split(',', ' ', '\t', '\n').map { it.trim() }.filter { it.isNotEmpty() }

internal fun List<String>.joinServices(): String = joinToString(", ")
