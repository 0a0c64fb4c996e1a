/*
 * Fills one settings group with check-box rows, each built by its own closure that receives the
 * configurable. Name suggestion rows are added only when that feature is applicable. Commit
 * summary rows are added only when both the registry key and the feature filter allow them. Most
 * rows are hidden in remote development through the shared predicate. The commit summary
 * sub-options sit under an indent that is enabled only while the "all" check box is selected.
 */
package com.intellij.ml.llm.core.settings

import com.intellij.ml.llm.LLMBundle
import com.intellij.openapi.util.registry.Registry
import com.intellij.ui.components.JBCheckBox
import com.intellij.ui.dsl.builder.Cell
import com.intellij.ui.dsl.builder.Panel
import com.intellij.ui.dsl.builder.bindSelected
import com.intellij.ui.dsl.builder.selected
import com.intellij.ui.layout.ComponentPredicate
import java.util.concurrent.atomic.AtomicReference

internal class LLMConfigurableCreatePanelClosure1x2(
  private val notRemoteDevPredicate: ComponentPredicate,
  private val configurable: LLMConfigurable
) : (Panel) -> Unit {
  override fun invoke(p1: Panel) {
    val group = p1
    group.row(null, LLMConfigurableCreatePanelClosure1x2x1(configurable)).visibleIf(notRemoteDevPredicate)
    // This row has no visibleIf, so it stays visible in remote development.
    group.row(null, LLMConfigurableCreatePanelClosure1x2x2(configurable))
    if (LLMOptionsApplicabilityFilter.isOptionApplicable(LLMFeatureId.NAME_SUGGESTION)) {
      group.row(null, LLMConfigurableCreatePanelClosure1x2x3(configurable)).visibleIf(notRemoteDevPredicate)
      group.row(null, LLMConfigurableCreatePanelClosure1x2x4(configurable)).visibleIf(notRemoteDevPredicate)
    }


    if (Registry.`is`("llm.generate.commit.summary") && LLMOptionsApplicabilityFilter.isOptionApplicable(LLMFeatureId.COMMIT_SUMMARY)) {

      // Filled in by the row closures that create the check boxes
      val all = AtomicReference<Cell<JBCheckBox>?>()
      val update = AtomicReference<Cell<JBCheckBox>?>()
      val file = AtomicReference<Cell<JBCheckBox>?>()
      group.row(null, LLMConfigurableCreatePanelClosure1x2x5(all, configurable)).visibleIf(notRemoteDevPredicate)
      // The indented block is enabled from the "all" cell, which the row above must already have
      // stored. If it is still null, an UninitializedPropertyAccessException is thrown.
      group.indent {
        this.row(null, LLMConfigurableCreatePanelClosure1x2x6x1(update, configurable))
        this.indent(LLMConfigurableCreatePanelClosure1x2x6x2(configurable, update))
        this.row(null, LLMConfigurableCreatePanelClosure1x2x6x3(file, configurable))
        this.indent(LLMConfigurableCreatePanelClosure1x2x6x4(configurable, file))
        // The getter closure reads settings and the setter method reference writes them back on
        // apply.
        this.row(null) {
          checkBox(LLMBundle.message("action.ai.generated.summary.file.selection.setting"))
            .bindSelected(LLMConfigurableCreatePanelClosure1x2x6x5x1(configurable.settings), configurable.settings::setSelectionGenerateCommitSummaryEnabled)
        }
      }.enabledIf((all.get() ?: throw UninitializedPropertyAccessException("lateinit property all has not been initialized")).selected)
        .visibleIf(notRemoteDevPredicate)

    }
  }
}
