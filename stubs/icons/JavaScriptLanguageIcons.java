// Stand-in for the JavaScript plug-in's icon holder JavaScriptLanguageIcons: every icon is a blank placeholder.
package icons;

import com.intellij.openapi.util.IconLoader;

import javax.swing.Icon;

/**
 * Each placeholder is 16 by 16 and draws nothing, where the plug-in's real icons load their images
 * from resources.
 */
public final class JavaScriptLanguageIcons {
  private static Icon blank() {
    return IconLoader.blank(16, 16);
  }

  public static final class FileTypes {
    public static final Icon JestSnapshot = blank();
    public static final Icon Stylelint = blank();
    public static final Icon Eslint = blank();
  }

  public static final class Flowjs {
    public static final Icon Flow13 = blank();
  }

  public static final class Jest {
    public static final Icon SnapshotGutter = blank();
  }

  public static final class Nodejs {
    public static final Icon Yarn = blank();
    public static final Icon Express = blank();
  }

  public static final class Testing {
    public static final Icon TestRunnerWatch = blank();
    public static final Icon Jest = blank();

    public static final class Vitest {
      public static final Icon Vitest = blank();
    }
  }

  public static final class BuildTools {
    public static final Icon Gulp16 = blank();

    public static final class Grunt {
      public static final Icon Grunt = blank();
    }

    public static final class Npm {
      public static final Icon Npm_16 = blank();
    }
  }
}
