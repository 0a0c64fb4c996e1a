package com.intellij.docker.deployment.ui

import javax.swing.JTextArea

/**
 * The read-only command preview of a Docker run configuration: one preview line a row.
 */
class DockerCommandPreviewField : JTextArea() {
  fun setSplittedText(lines: List<String>) {
    text = lines.joinToString("\n")
  }
}
