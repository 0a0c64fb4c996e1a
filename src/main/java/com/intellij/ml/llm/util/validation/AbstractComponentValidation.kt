package com.intellij.ml.llm.util.validation

import com.intellij.openapi.Disposable
import com.intellij.openapi.ui.ComponentValidator
import com.intellij.openapi.ui.ValidationInfo
import java.util.function.Supplier
import javax.swing.JComponent

/**
 * Abstract validation for [JComponent]
 *
 * @param component Component, linked to this validation
 */
internal abstract class AbstractComponentValidation<out T : JComponent>(val component: T) : Supplier<ValidationInfo?> {

    /**
     * Installs validator on the component
     *
     * @param parentDisposable Parent disposable
     */
    fun install(parentDisposable: Disposable): ComponentValidator =
        ComponentValidator(parentDisposable)
            .withValidator(this)
            .installOn(component)
}
