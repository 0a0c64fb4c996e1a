// Stand-in for the host platform's FindModel: what to search for (text, case, regular expression) and who to tell when it changes.
package com.intellij.find;

import org.jetbrains.annotations.NotNull;
import org.jetbrains.annotations.Nullable;

import java.util.List;
import java.util.concurrent.CopyOnWriteArrayList;
import java.util.regex.Pattern;
import java.util.regex.PatternSyntaxException;

public class FindModel implements Cloneable {
  /** Told after each change of the model. */
  public interface FindModelObserver {
    void findModelChanged(@NotNull FindModel findModel);
  }

  private final List<FindModelObserver> myObservers = new CopyOnWriteArrayList<>();
  private String myStringToFind = "";
  private boolean myCaseSensitive;
  private boolean myRegularExpressions;
  private boolean myMultiline;
  private boolean myGlobal;

  public void addObserver(@NotNull FindModelObserver observer) {
    myObservers.add(observer);
  }

  private void changed() {
    for (FindModelObserver observer : myObservers) observer.findModelChanged(this);
  }

  /** Takes the other model's settings, telling the observers once. */
  public void copyFrom(@NotNull FindModel model) {
    myStringToFind = model.myStringToFind;
    myCaseSensitive = model.myCaseSensitive;
    myRegularExpressions = model.myRegularExpressions;
    myMultiline = model.myMultiline;
    myGlobal = model.myGlobal;
    changed();
  }

  /** A copy of the settings, with no observers of its own. */
  @Override
  public FindModel clone() {
    FindModel copy = new FindModel();
    copy.copyFrom(this);
    return copy;
  }

  public @NotNull String getStringToFind() {
    return myStringToFind;
  }

  public void setStringToFind(@NotNull String stringToFind) {
    if (!stringToFind.equals(myStringToFind)) {
      myStringToFind = stringToFind;
      changed();
    }
  }

  public boolean isCaseSensitive() {
    return myCaseSensitive;
  }

  public void setCaseSensitive(boolean caseSensitive) {
    if (caseSensitive != myCaseSensitive) {
      myCaseSensitive = caseSensitive;
      changed();
    }
  }

  public boolean isRegularExpressions() {
    return myRegularExpressions;
  }

  public void setRegularExpressions(boolean regularExpressions) {
    if (regularExpressions != myRegularExpressions) {
      myRegularExpressions = regularExpressions;
      changed();
    }
  }

  /** Whether the search runs over the project rather than one file. */
  public boolean isGlobal() {
    return myGlobal;
  }

  public void setGlobal(boolean global) {
    if (global != myGlobal) {
      myGlobal = global;
      changed();
    }
  }

  public boolean isMultiline() {
    return myMultiline;
  }

  public void setMultiline(boolean multiline) {
    if (multiline != myMultiline) {
      myMultiline = multiline;
      changed();
    }
  }

  /** The search text as a pattern, null when it is no valid regular expression. */
  public @Nullable Pattern compileRegExp() {
    try {
      return Pattern.compile(myStringToFind, myCaseSensitive ? 0 : Pattern.CASE_INSENSITIVE | Pattern.UNICODE_CASE);
    }
    catch (PatternSyntaxException e) {
      return null;
    }
  }
}
