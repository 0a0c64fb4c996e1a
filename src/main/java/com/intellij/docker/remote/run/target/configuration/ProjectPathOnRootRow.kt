/*
 * Adds a labelled text field bound to a mutable String property for the project path on the
 * target, and keeps the row's visibility in a flag. The flag can be set before or after the row
 * exists: refreshVisibility does nothing while the row is null, and adding the row applies the
 * stored flag.
 */
package com.intellij.docker.remote.run.target.configuration

import com.intellij.docker.i18n.DockerBundle
import com.intellij.ui.dsl.builder.Panel
import com.intellij.ui.dsl.builder.Row
import com.intellij.ui.dsl.builder.bindText
import javax.swing.JComponent
import kotlin.reflect.KMutableProperty0

class ProjectPathOnRootRow(private val property: KMutableProperty0<String>) {

    private var projectPathOnRootRow: Row? = null
    private var projectPathOnRootComment: JComponent? = null
    /**
     * Defaults to true, so the row shows unless setVisible(false) has been called.
     */
    private var isVisible: Boolean = true

    fun addProjectRootOnTargetRow(builder: Panel) {
        projectPathOnRootRow = builder.row(DockerBundle.message("ProjectPathOnRootRow.row.project.path.on.target")) {
            textField()
                .bindText(property)
                .comment(DockerBundle.message("ProjectPathOnRootRow.row.project.path.on.target.comment"), 100)
                .also { projectPathOnRootComment = it.component }
        }

        refreshVisibility()
    }


    private fun setVisible(value: Boolean) {
        isVisible = value
        refreshVisibility()
    }


    private fun refreshVisibility() {
        projectPathOnRootRow?.visible(isVisible)
    }
}
