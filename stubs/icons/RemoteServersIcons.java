// Stand-in for the remote-servers plug-in's icon holder RemoteServersIcons: every icon is a blank placeholder.
package icons;

import com.intellij.openapi.util.IconLoader;

import javax.swing.Icon;

public final class RemoteServersIcons {
  public static final Icon ResumeScaled = IconLoader.blank(16, 16);
  public static final Icon SuspendScaled = IconLoader.blank(16, 16);

  private RemoteServersIcons() {
  }
}
