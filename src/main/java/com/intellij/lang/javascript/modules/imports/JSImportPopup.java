/*
 * Builds the chooser popup that lists import candidates paired with executors. The caller's
 * factory creates a renderer per candidate, which draws each row and supplies the text matched
 * when filtering. Each chosen item is passed in turn to the caller's processor, and the popup
 * hides if dumb mode starts in the project.
 */
package com.intellij.lang.javascript.modules.imports;

import com.intellij.codeInsight.navigation.NavigationUtil;
import com.intellij.lang.javascript.ecmascript6.ES6QualifiedNamedElementRenderer;
import com.intellij.lang.javascript.psi.JSElement;
import com.intellij.openapi.editor.ex.util.EditorUtil;
import com.intellij.openapi.project.Project;
import com.intellij.openapi.ui.popup.IPopupChooserBuilder;
import com.intellij.openapi.ui.popup.JBPopup;
import com.intellij.openapi.ui.popup.JBPopupFactory;
import com.intellij.openapi.ui.popup.PopupChooserBuilder;
import com.intellij.openapi.util.NlsContexts;
import com.intellij.psi.PsiElement;
import com.intellij.util.Processor;

import java.awt.Component;
import java.util.List;
import java.util.Set;

import javax.swing.JList;
import javax.swing.JScrollPane;
import javax.swing.ListCellRenderer;

import org.jetbrains.annotations.NotNull;
import org.jetbrains.annotations.Nullable;

public final class JSImportPopup {

  public static @NotNull JBPopup createPopup(
    @NotNull Project project,
    @NotNull RendererFactory factory,
    @NotNull List<? extends JSImportCandidateWithExecutor> elements,
    @Nullable @NlsContexts.PopupTitle String title,
    @NotNull Processor<? super JSImportCandidateWithExecutor> processor
  ) {
    // The list must not be empty. This check only runs when assertions are enabled.
    assert elements.size() > 0 : "Attempted to show a navigation popup with zero elements";

    ListCellRenderer<JSImportCandidateWithExecutor> defaultRenderer =
      new ListCellRenderer<>() {
        @Override
        public Component getListCellRendererComponent(
          JList<? extends JSImportCandidateWithExecutor> list,
          JSImportCandidateWithExecutor value,
          int index,
          boolean isSelected,
          boolean cellHasFocus
        ) {
          // The renderer receives the candidate's PSI element when there is one and the candidate
          // itself otherwise, so a factory's renderers must accept both kinds of value.
          PsiElement element = value.getElement();
          // A new renderer is requested from the factory for each cell painted.
          ListCellRenderer<Object> renderer = factory.create(value);
          return renderer.getListCellRendererComponent(list, element != null ? element : value, index, isSelected, cellHasFocus);
        }
      };

    IPopupChooserBuilder<? extends JSImportCandidateWithExecutor> builder = JBPopupFactory.getInstance()
      .createPopupChooserBuilder(elements)
      .setFont(EditorUtil.getEditorFont())
      .setRenderer(defaultRenderer)
      .setNamerForFiltering(el -> {
        // Filtering text is the element text, a space and the container text when the candidate
        // has a JS element and its renderer is a qualified-name renderer, so typed text can also
        // match the container. In every other case it is the candidate name.
        PsiElement element = el.getElement();
        if (element != null) {
          ListCellRenderer<Object> renderer = factory.create(el);
          if ((renderer instanceof ES6QualifiedNamedElementRenderer) && (element instanceof JSElement)) {
            // Only the type argument is unchecked here. The instanceof checks above guarantee the
            // renderer and element kinds.
            ES6QualifiedNamedElementRenderer<JSElement> psiRenderer = (ES6QualifiedNamedElementRenderer<JSElement>)renderer;
            return psiRenderer.getElementText((JSElement)element) + " " + psiRenderer
              .getContainerText((JSElement)element, el.getName());
          }
        }
        return el.getName();
      })
      .withHintUpdateSupply();
    if (title != null) {
      builder.setTitle(title);
    }
    // The callback can receive several selected values. It skips null entries and processes the
    // rest in selection order.
    JBPopup result = builder.setItemsChosenCallback(selectedValues -> {
        for (JSImportCandidateWithExecutor element : selectedValues) {
          if (element != null) {
            processor.process(element);
          }
        }
      }).
      createPopup();
    // Borders can be cleared only when the builder is the concrete PopupChooserBuilder, since only
    // it exposes the scroll pane.
    if (builder instanceof PopupChooserBuilder) {
      JScrollPane pane = ((PopupChooserBuilder<?>)builder).getScrollPane();
      pane.setBorder(null);
      pane.setViewportBorder(null);
    }
    NavigationUtil.hidePopupIfDumbModeStarts(result, project);
    return result;
  }

  /**
   * Supplies the cell renderer for one candidate. It is called for every painted cell and every
   * filtering lookup.
   */
  public interface RendererFactory {
    @NotNull
    ListCellRenderer<Object> create(@NotNull JSImportCandidateWithExecutor candidate);
  }
}
