/*
 * Places the remote specification URL panel in a settings row, stretched to fill both directions,
 * with a localized hint shown as its comment.
 */
package com.intellij.swagger.core.settings.ui

import com.intellij.swagger.core.SwaggerBundle
import com.intellij.ui.dsl.builder.Align
import com.intellij.ui.dsl.builder.Row
import javax.swing.JPanel

internal class SwaggerConfigurableCreateComponentClosure1x3x1(private val remoteSpecificationUrlsPanel: JPanel) : (Row) -> Unit {
    override fun invoke(row: Row) {
        row.cell(remoteSpecificationUrlsPanel)
            .align(Align.FILL)
            .comment(SwaggerBundle.message("settings.remote.specifications.hint.text"))
    }
}
