// Stand-in for the host platform's Iconable: an object that gives an icon for given flags.
package com.intellij.openapi.util;

import javax.swing.Icon;

public interface Iconable {
  int ICON_FLAG_VISIBILITY = 0x0001;
  int ICON_FLAG_READ_STATUS = 0x0002;

  Icon getIcon(@IconFlags int flags);

  /** Marks an int that holds ICON_FLAG_* bits. */
  @interface IconFlags {
  }
}
