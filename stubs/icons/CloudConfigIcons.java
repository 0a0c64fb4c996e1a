// Stand-in for the settings-sync plug-in's icon holder CloudConfigIcons: every icon is a blank placeholder.
package icons;

import com.intellij.openapi.util.IconLoader;

import javax.swing.Icon;

public final class CloudConfigIcons {
  private static Icon blank() {
    return IconLoader.blank(16, 16);
  }

  public static final Icon Connected = blank();
  public static final Icon Io_error = blank();
  public static final Icon Io_operation = blank();
  public static final Icon Not_connected = blank();
  public static final Icon Update = blank();
}
