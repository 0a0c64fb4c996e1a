/*
 * Provides a non-editable combo box that lists the environments an HTTP request file can run with,
 * filled asynchronously. reset disables the box and builds the item list in a non-blocking read
 * action in smart mode on the application executor: a default item, one item per environment name
 * the provider finds, then the shared empty item. On the UI thread it then installs the model, a
 * renderer that draws invalid items in error colors, and the requested selection. Pending work
 * expires when the parent disposable is disposed.
 */
package com.intellij.httpClient.http.request.run.config;

import com.intellij.httpClient.execution.RestClientBundle;
import com.intellij.httpClient.http.request.environment.HttpClientEnvironmentsProvider;
import com.intellij.httpClient.http.request.environment.HttpRequestEnvironment;
import com.intellij.openapi.Disposable;
import com.intellij.openapi.application.ApplicationManager;
import com.intellij.openapi.application.ModalityState;
import com.intellij.openapi.application.ReadAction;
import com.intellij.openapi.project.Project;
import com.intellij.openapi.ui.ComboBox;
import com.intellij.openapi.util.NlsSafe;
import com.intellij.openapi.util.text.StringUtil;
import com.intellij.psi.PsiFile;
import com.intellij.ui.CollectionComboBoxModel;
import com.intellij.ui.ColoredListCellRenderer;
import com.intellij.ui.SimpleTextAttributes;
import com.intellij.util.concurrency.AppExecutorUtil;
import com.intellij.util.concurrency.annotations.RequiresBackgroundThread;

import java.util.ArrayList;
import java.util.List;

import javax.swing.JList;

import org.jetbrains.annotations.Nls;
import org.jetbrains.annotations.NotNull;
import org.jetbrains.annotations.Nullable;

public class HttpEnvironmentComboBox extends ComboBox<HttpEnvironmentComboBox.HttpEnvironmentItem> {
  /**
   * Shared valid item appended last to every list that reset builds.
   */
  private static final @NotNull HttpEnvironmentItem EMPTY =
    new HttpRegularEnvironmentItem(HttpRequestEnvironment.EMPTY_NAME, true);

  /**
   * Bounds the background computation started by reset; once it is disposed, a pending update
   * expires and never touches the combo box.
   */
  private final @NotNull Disposable myParentDisposable;

  public HttpEnvironmentComboBox(@NotNull Disposable parentDisposable) {
    myParentDisposable = parentDisposable;
    setEditable(false);
    setToolTipText(RestClientBundle.message("http.request.run.configuration.env.combo.box.tooltip"));
  }

  public void reset(@NotNull Project project, @Nullable PsiFile httpFile, @Nullable String environmentName) {
    // Stays disabled until the background list arrives, and is re-enabled only if the new model
    // has more than one item.
    setEnabled(false);

    ReadAction
      .nonBlocking(() -> {
        List<HttpEnvironmentItem> result = new ArrayList<>();
        // Default environment item for the file
        if (httpFile != null) {
          result.add(new HttpDefaultEnvironmentItem(project, httpFile));
        }

        // With no file, the list holds only EMPTY.
        if (httpFile != null) {
          final HttpClientEnvironmentsProvider.EnvironmentsSearchResult environments =
            HttpClientEnvironmentsProvider.INSTANCE.provideEnvironments(httpFile);
          for (String key : environments.asListOfNames()) {
            result.add(new HttpRegularEnvironmentItem(key, true));
          }
        }

        // Add the empty environment item
        result.add(EMPTY);

        return result;
      })
      .inSmartMode(project)
      .expireWith(myParentDisposable)
      .finishOnUiThread(ModalityState.any(), environmentItems -> {
        // A non-empty name absent from the list becomes an invalid placeholder item, so a run
        // configuration naming an environment the file no longer defines still shows that name,
        // rendered as an error.
        HttpEnvironmentItem item = findItemByName(environmentItems, environmentName);
        if (item == null && StringUtil.isNotEmpty(environmentName)) {
          item = new HttpRegularEnvironmentItem(environmentName, false);
        }

        // The model and renderer are replaced on every reset, so earlier items are dropped.
        setModel(new CollectionComboBoxModel<>(environmentItems));
        setRenderer(new ColoredListCellRenderer<>() {
          @Override
          protected void customizeCellRenderer(@NotNull JList<? extends HttpEnvironmentItem> list,
                                               HttpEnvironmentItem value, int index, boolean selected, boolean hasFocus) {
            if (value == null) return;

            boolean valid = value.isValid();
            String name = value.getName();

            append(name, valid ? SimpleTextAttributes.REGULAR_ATTRIBUTES : SimpleTextAttributes.ERROR_ATTRIBUTES);

            // For default environment add concrete name
            if (value instanceof HttpDefaultEnvironmentItem) {
              // Null whenever the default environment is invalid, because the constructor looks up
              // the name only when it is valid.
              String text = ((HttpDefaultEnvironmentItem)value).getRegularEnvironmentName();
              if (text == null) {
                text = RestClientBundle.message("http.request.run.configuration.no.env.name");
              }
              append(" (" + text + ")",
                     valid ? SimpleTextAttributes.GRAY_ATTRIBUTES : SimpleTextAttributes.ERROR_ATTRIBUTES);
            }
          }
        });

        if (item != null) {
          // The placeholder item is selected without being added to the model list.
          getModel().setSelectedItem(item);
        }

        // If there are some environment, make this combo box enabled
        setEnabled(getModel().getSize() > 1);
      }).submit(AppExecutorUtil.getAppExecutorService());
  }

  @Override
  public @Nullable HttpEnvironmentItem getSelectedItem() {
    // Narrows the superclass result. It is null when nothing is selected.
    return (HttpEnvironmentItem)super.getSelectedItem();
  }

  /**
   * Returns the first item whose name equals the given one. A null or empty name returns null
   * without scanning.
   */
  private static @Nullable HttpEnvironmentItem findItemByName(@NotNull List<HttpEnvironmentItem> environmentItems, @Nullable String name) {
    if (StringUtil.isNotEmpty(name)) {
      for (HttpEnvironmentItem item : environmentItems) {
        if (StringUtil.equals(item.getName(), name)) {
          return item;
        }
      }
    }

    return null;
  }

  public interface HttpEnvironmentItem {
    @NotNull @NlsSafe String getName();

    boolean isValid();
  }

  /**
   * Validity and the resolved name are computed once at construction. Construction must run off
   * the dispatch thread, which is why reset creates this item inside its read action.
   */
  private static final class HttpDefaultEnvironmentItem implements HttpEnvironmentItem {
    private final boolean myValid;
    @Nls
    private final @Nullable String myRegularEnvironmentName;

    @RequiresBackgroundThread
    private HttpDefaultEnvironmentItem(@NotNull Project project, @NotNull PsiFile file) {
      ApplicationManager.getApplication().assertIsNonDispatchThread();

      myValid = HttpRequestEnvironment.isDefaultEnvironmentValid(project, file);
      myRegularEnvironmentName = myValid ? HttpRequestEnvironment.getDefaultEnvName(project, file) : null;
    }

    @Override
    public @NotNull String getName() {
      return HttpRequestEnvironment.DEFAULT_NAME;
    }

    @Override
    public boolean isValid() {
      return myValid;
    }

    public @Nullable @Nls String getRegularEnvironmentName() {
      return myRegularEnvironmentName;
    }
  }

  /**
   * A false validity flag marks a name that reset did not find among the file's environments.
   */
  private static final class HttpRegularEnvironmentItem implements HttpEnvironmentItem {
    private final @NotNull String myName;
    private final boolean myValid;

    private HttpRegularEnvironmentItem(@NotNull String name, boolean valid) {
      myName = name;
      myValid = valid;
    }

    @Override
    public @NotNull @NlsSafe String getName() {
      return myName;
    }

    @Override
    public boolean isValid() {
      return myValid;
    }
  }
}
