// Stand-in for the version control log's VcsLogUiImpl: a log view listing the hashes of the commits its refresher shows.
package com.intellij.vcs.log.ui;

import com.intellij.openapi.vcs.VcsException;
import com.intellij.vcs.log.TimedVcsCommit;
import com.intellij.vcs.log.VcsLogFilterCollection;
import com.intellij.vcs.log.data.VcsLogData;
import com.intellij.vcs.log.impl.MainVcsLogUiProperties;
import com.intellij.vcs.log.visible.VisiblePackRefresherImpl;
import org.jetbrains.annotations.NotNull;
import org.jetbrains.annotations.Nullable;

import javax.swing.DefaultListModel;
import javax.swing.JComponent;
import javax.swing.JList;
import javax.swing.JScrollPane;

/**
 * A log view whose main component lists only the hashes of its refresher's commits; unlike the
 * real view, this stub ignores the log data, colour manager, properties and initial filters.
 */
public class VcsLogUiImpl implements MainVcsLogUi {
  private final String myId;
  private final VisiblePackRefresherImpl myRefresher;
  private JScrollPane myMainComponent;

  public VcsLogUiImpl(@NotNull String id, @NotNull VcsLogData logData, @NotNull VcsLogColorManager manager,
                      @NotNull MainVcsLogUiProperties uiProperties, @NotNull VisiblePackRefresherImpl refresher,
                      @Nullable VcsLogFilterCollection initialFilters) {
    myId = id;
    myRefresher = refresher;
  }

  @Override
  public @NotNull String getId() {
    return myId;
  }

  /** The list of the shown commits' hashes, read when first asked for. */
  @Override
  public synchronized @NotNull JComponent getMainComponent() {
    if (myMainComponent == null) {
      DefaultListModel<String> model = new DefaultListModel<>();
      try {
        for (TimedVcsCommit commit : myRefresher.getVisibleCommits()) model.addElement(commit.getId().asString());
      }
      catch (VcsException e) {
        throw new IllegalStateException(e);
      }
      myMainComponent = new JScrollPane(new JList<>(model));
    }
    return myMainComponent;
  }

  @Override
  public void dispose() {
  }
}
