// Stand-in for the host platform's showAgreementUi: builds and shows the agreement dialog; true when it was closed with the accept code (0). With no screen (headless) nothing can be accepted.
package com.intellij.ide.gdpr

import java.awt.GraphicsEnvironment

fun showAgreementUi(build: AgreementUi.() -> Unit): Boolean {
  if (GraphicsEnvironment.isHeadless()) return false
  val ui = AgreementUi()
  ui.build()
  ui.show()
  return ui.exitCode == 0
}
