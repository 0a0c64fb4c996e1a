// Stand-in for the Tailwind CSS support's icon holder TailwindcssIcons: every icon is a blank placeholder.
package icons;

import com.intellij.openapi.util.IconLoader;

import javax.swing.Icon;

public final class TailwindcssIcons {
  private static Icon blank() {
    return IconLoader.blank(16, 16);
  }

  public static final Icon Tailwind_16 = blank();
}
