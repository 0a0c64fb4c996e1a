// Stand-in for the host platform's LookupElementPresentation: the texts a completion item shows.
package com.intellij.codeInsight.lookup;

import org.jetbrains.annotations.Nullable;

public class LookupElementPresentation {
  private String myItemText;
  private String myTypeText;

  public @Nullable String getItemText() {
    return myItemText;
  }

  public void setItemText(@Nullable String text) {
    myItemText = text;
  }

  public @Nullable String getTypeText() {
    return myTypeText;
  }

  public void setTypeText(@Nullable String text) {
    myTypeText = text;
  }

  private boolean myItemTextBold;

  public void setItemTextBold(boolean bold) {
    myItemTextBold = bold;
  }

  public boolean isItemTextBold() {
    return myItemTextBold;
  }

  private String myTailText;

  public @Nullable String getTailText() {
    return myTailText;
  }

  public void setTailText(@Nullable String text) {
    myTailText = text;
  }

  private javax.swing.Icon myIcon;

  public @Nullable javax.swing.Icon getIcon() {
    return myIcon;
  }

  public void setIcon(@Nullable javax.swing.Icon icon) {
    myIcon = icon;
  }

  private boolean myItemTextGrayed;

  public void setItemTextGrayed(boolean grayed) {
    // No getter reads this back here, unlike the platform's isItemTextGrayed.
    myItemTextGrayed = grayed;
  }
}
