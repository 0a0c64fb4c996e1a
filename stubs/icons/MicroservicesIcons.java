// Stand-in for the microservices plug-in's icon holder MicroservicesIcons: every icon is a blank placeholder.
package icons;

import com.intellij.openapi.util.IconLoader;

import javax.swing.Icon;

public final class MicroservicesIcons {
  private static Icon blank() {
    return IconLoader.blank(16, 16);
  }

  public static final class Oas {
    public static final Icon Openapi = blank();
  }
}
