// Stand-in for the JavaScript plug-in's icon holder JavaScriptPsiIcons: every icon is a blank placeholder.
package icons;

import com.intellij.openapi.util.IconLoader;

import javax.swing.Icon;

/**
 * Each placeholder is 16 by 16 and draws nothing, where the plug-in loads real images.
 */
public final class JavaScriptPsiIcons {
  private static Icon blank() {
    return IconLoader.blank(16, 16);
  }

  public static final class Classes {
    public static final Icon TypeScriptClass = blank();
    public static final Icon TypeScript_alias = blank();
    public static final Icon Typescript_Enum = blank();
    public static final Icon Typescript_Interface = blank();
    public static final Icon Typescript_Module = blank();
  }

  public static final class FileTypes {
    public static final Icon JavaScriptFile = blank();
    public static final Icon TSX = blank();
    public static final Icon TypeScriptFile = blank();
  }

  public static final class Members {
    public static final Icon TypeScript_index_signature = blank();
  }

  public static final class Nodes {
    public static final Icon ReadonlyMark = blank();
  }
}
