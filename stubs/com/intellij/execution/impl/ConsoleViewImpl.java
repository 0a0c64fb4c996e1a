// Stand-in for the host platform's ConsoleViewImpl: a console over a plain viewer editor; printed text is appended to its document.
package com.intellij.execution.impl;

import com.intellij.execution.filters.Filter;
import com.intellij.execution.filters.HyperlinkInfo;
import com.intellij.execution.process.ProcessEvent;
import com.intellij.execution.process.ProcessHandler;
import com.intellij.execution.process.ProcessListener;
import com.intellij.execution.ui.ConsoleView;
import com.intellij.execution.ui.ConsoleViewContentType;
import com.intellij.openapi.actionSystem.AnAction;
import com.intellij.openapi.editor.Document;
import com.intellij.openapi.editor.Editor;
import com.intellij.openapi.editor.EditorFactory;
import com.intellij.openapi.project.Project;
import com.intellij.openapi.util.Key;
import org.jetbrains.annotations.NotNull;
import org.jetbrains.annotations.Nullable;

import javax.swing.JComponent;
import javax.swing.JPanel;
import java.awt.BorderLayout;
import java.util.List;
import java.util.concurrent.CopyOnWriteArrayList;

public class ConsoleViewImpl extends JPanel implements ConsoleView, com.intellij.openapi.actionSystem.DataProvider {
  private final Project myProject;
  private final Document myDocument = EditorFactory.getInstance().createDocument("");
  private final List<Filter> myFilters = new CopyOnWriteArrayList<>();
  private Editor myEditor;
  private volatile boolean myOutputPaused;
  private int myFilteredOffset;

  public ConsoleViewImpl(@NotNull Project project, boolean viewer) {
    super(new BorderLayout());
    myProject = project;
  }

  /** A console over the project; the search scope (for links) and the predefined filters play no part here. */
  public ConsoleViewImpl(@NotNull Project project, @NotNull com.intellij.psi.search.GlobalSearchScope searchScope, boolean viewer,
                         boolean usePredefinedMessageFilter) {
    this(project, viewer);
  }

  public @NotNull Project getProject() {
    return myProject;
  }

  public synchronized @NotNull Editor getEditor() {
    if (myEditor == null) {
      myEditor = EditorFactory.getInstance().createViewer(myDocument, myProject);
      add(myEditor.getComponent(), BorderLayout.CENTER);
    }
    return myEditor;
  }

  @Override
  public @NotNull JComponent getComponent() {
    getEditor();
    return this;
  }

  /** Prints from any thread, one print at a time. */
  @Override
  public synchronized void print(@NotNull String text, @NotNull ConsoleViewContentType contentType) {
    int startLine = Math.max(myDocument.getLineCount() - 1, 0);
    myDocument.insertString(myDocument.getTextLength(), text);
    updateFoldings(startLine, Math.max(myDocument.getLineCount() - 1, 0));
    applyFilters();
  }

  /**
   * As the host's console does: every filter reads each line that printing has completed (with its line break, and the offset
   * where it ends), and the links it finds are shown, printed with their text and target.
   */
  private synchronized void applyFilters() {
    String text = myDocument.getText();
    int lineEnd;
    while ((lineEnd = text.indexOf('\n', myFilteredOffset) + 1) > 0) {
      String line = text.substring(myFilteredOffset, lineEnd);
      myFilteredOffset = lineEnd;
      for (Filter filter : myFilters) {
        Filter.Result result = filter.applyFilter(line, lineEnd);
        if (result == null) continue;
        for (Filter.ResultItem item : result.getResultItems()) {
          HyperlinkInfo info = item.getHyperlinkInfo();
          if (info == null) continue;
          String target = info instanceof com.intellij.execution.filters.OpenFileHyperlinkInfo fileInfo
                          ? fileInfo.getVirtualFile().getPath() + ":" + (fileInfo.getLine() + 1) + ":" + (fileInfo.getColumn() + 1)
                          : info instanceof com.intellij.execution.filters.BrowserHyperlinkInfo browserInfo ? browserInfo.getUrl() : info.getClass().getName();
          System.out.println("link: " + text.substring(item.getHighlightStartOffset(), item.getHighlightEndOffset()) + " -> " + target);
        }
      }
    }
  }

  @Override
  public void printHyperlink(@NotNull String hyperlinkText, @Nullable HyperlinkInfo info) {
    print(hyperlinkText, ConsoleViewContentType.NORMAL_OUTPUT);
  }

  /** Folds the printed lines from startLine to endLine; the plain console folds nothing. */
  protected void updateFoldings(int startLine, int endLine) {
  }

  /** Folds the whole text again. */
  public void foldImmediately() {
    updateFoldings(0, Math.max(myDocument.getLineCount() - 1, 0));
  }

  @Override
  public synchronized void clear() {
    myDocument.setText("");
    myFilteredOffset = 0;
  }

  /** The console's data: its editor and its project. */
  @Override
  public @Nullable Object getData(@NotNull String dataId) {
    if (com.intellij.openapi.actionSystem.CommonDataKeys.PROJECT.is(dataId)) return myProject;
    return com.intellij.openapi.actionSystem.CommonDataKeys.EDITOR.is(dataId) ? getEditor() : null;
  }

  /** Applies the filters and foldings to the whole text again; printed text is not re-read here. */
  public void rehighlightHyperlinksAndFoldings() {
  }

  /** Text is printed at once here, so nothing waits to be flushed. */
  public void flushDeferredText() {
  }

  /** Shows the component above the console's text. */
  public void addNotificationComponent(@NotNull JComponent notificationComponent) {
    add(notificationComponent, BorderLayout.NORTH);
  }

  @Override
  public void scrollTo(int offset) {
  }

  @Override
  public void attachToProcess(@NotNull ProcessHandler processHandler) {
    processHandler.addProcessListener(new ProcessListener() {
      @Override
      public void onTextAvailable(@NotNull ProcessEvent event, @NotNull Key outputType) {
        print(event.getText(), ConsoleViewContentType.getConsoleViewType(outputType));
      }
    });
  }

  @Override
  public void setOutputPaused(boolean value) {
    myOutputPaused = value;
  }

  @Override
  public boolean isOutputPaused() {
    return myOutputPaused;
  }

  @Override
  public boolean hasDeferredOutput() {
    return false;
  }

  @Override
  public void performWhenNoDeferredOutput(@NotNull Runnable runnable) {
    runnable.run();
  }

  @Override
  public void setHelpId(@NotNull String helpId) {
  }

  @Override
  public void addMessageFilter(@NotNull Filter filter) {
    myFilters.add(filter);
  }

  @Override
  public int getContentSize() {
    return myDocument.getTextLength();
  }

  @Override
  public boolean canPause() {
    return true;
  }

  @Override
  public AnAction @NotNull [] createConsoleActions() {
    return AnAction.EMPTY_ARRAY;
  }

  @Override
  public void allowHeavyFilters() {
  }

  @Override
  public void dispose() {
    if (myEditor != null) EditorFactory.getInstance().releaseEditor(myEditor);
  }
}
