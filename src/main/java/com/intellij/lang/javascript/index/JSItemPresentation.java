/*
 * Builds the text, location string, icon and deprecation styling shown for a named script element
 * in lists and completion popups. Presentable text is the element's short name plus a function
 * signature or declared type, cut to a fixed length. The location string is chosen by element
 * kind: namespace, enclosing class, package or hierarchy search name. appendFileName adds a
 * "parameter" or "local variable" label or a file description to it. getFileName turns a file into
 * a label through a chain of fallbacks: library or SDK entry names, built-in library labels, node
 * package names, and finally a project-relative path or the bare file name.
 */
package com.intellij.lang.javascript.index;

import com.intellij.lang.actionscript.psi.ActionScriptPsiImplUtil;
import com.intellij.lang.javascript.DialectDetector;
import com.intellij.lang.javascript.JavaScriptBundle;
import com.intellij.lang.javascript.library.JSCorePredefinedLibrariesProvider;
import com.intellij.lang.javascript.presentable.JSFormatUtil;
import com.intellij.lang.javascript.presentable.JSNamedElementPresenter;
import com.intellij.lang.javascript.psi.JSDocOwner;
import com.intellij.lang.javascript.psi.JSExecutionScope;
import com.intellij.lang.javascript.psi.JSFile;
import com.intellij.lang.javascript.psi.JSFunction;
import com.intellij.lang.javascript.psi.JSFunctionExpression;
import com.intellij.lang.javascript.psi.JSFunctionItem;
import com.intellij.lang.javascript.psi.JSParameter;
import com.intellij.lang.javascript.psi.JSPsiElementBase;
import com.intellij.lang.javascript.psi.JSQualifiedName;
import com.intellij.lang.javascript.psi.JSType;
import com.intellij.lang.javascript.psi.JSTypeDeclarationOwner;
import com.intellij.lang.javascript.psi.JSVariable;
import com.intellij.lang.javascript.psi.ecmal4.JSAttributeList;
import com.intellij.lang.javascript.psi.ecmal4.JSAttributeListOwner;
import com.intellij.lang.javascript.psi.ecmal4.JSClass;
import com.intellij.lang.javascript.psi.ecmal4.JSNamespaceDeclaration;
import com.intellij.lang.javascript.psi.ecmal4.JSPackageStatement;
import com.intellij.lang.javascript.psi.impl.CompositeRootCollection;
import com.intellij.lang.javascript.psi.resolve.JSResolveUtil;
import com.intellij.lang.javascript.psi.stubs.JSImplicitPrototypeElement;
import com.intellij.lang.typescript.library.TypeScriptLibraries;
import com.intellij.lang.typescript.psi.TypeScriptPsiUtil;
import com.intellij.navigation.ColoredItemPresentation;
import com.intellij.openapi.editor.colors.CodeInsightColors;
import com.intellij.openapi.editor.colors.TextAttributesKey;
import com.intellij.openapi.fileEditor.UniqueVFilePathBuilder;
import com.intellij.openapi.project.BaseProjectDirectories;
import com.intellij.openapi.project.DumbService;
import com.intellij.openapi.project.Project;
import com.intellij.openapi.projectRoots.Sdk;
import com.intellij.openapi.roots.JdkOrderEntry;
import com.intellij.openapi.roots.LibraryOrderEntry;
import com.intellij.openapi.roots.OrderEntry;
import com.intellij.openapi.roots.ProjectFileIndex;
import com.intellij.openapi.roots.ProjectRootManager;
import com.intellij.openapi.util.Iconable;
import com.intellij.openapi.util.text.StringUtil;
import com.intellij.openapi.util.text.Strings;
import com.intellij.openapi.vfs.JarFileSystem;
import com.intellij.openapi.vfs.VfsUtilCore;
import com.intellij.openapi.vfs.VirtualFile;
import com.intellij.openapi.vfs.VirtualFileSystem;
import com.intellij.psi.PsiElement;
import com.intellij.psi.PsiFile;
import com.intellij.psi.PsiNamedElement;

import java.io.File;
import java.util.List;

import javax.swing.Icon;

import org.jetbrains.annotations.NotNull;
import org.jetbrains.annotations.Nullable;

public class JSItemPresentation implements ColoredItemPresentation {
  public static final String TYPESCRIPT_PACKAGE = "typescript";
  /**
   * Maximum length of the signature or type suffix before it is truncated with an ellipsis.
   */
  private static final int LENGTH_LIMIT = 30;
  @NotNull
  private final PsiNamedElement myElement;
  private static final String NODE_MODULES = "node_modules/";

  private static final String NODE_TYPES = NODE_MODULES + "@types/";

  public JSItemPresentation(@NotNull final PsiNamedElement element) {
    myElement = element;
  }

  @Override
  public String getPresentableText() {
    String postfix = "";
    if (myElement instanceof JSFunctionItem) {
      // While the project is in dumb mode (indexes not ready), no signature is built and only the
      // short name is shown.
      postfix = DumbService.isDumb(myElement.getProject()) ? "" : JSFormatUtil.buildFunctionSignaturePresentation((JSFunctionItem)myElement);
    }
    else if (myElement instanceof JSTypeDeclarationOwner &&
             ((JSTypeDeclarationOwner)myElement).getTypeElement() != null) {
      final JSType type = ((JSTypeDeclarationOwner)myElement).getJSType();
      if (type != null) postfix = ": " + type.getTypeText();
    }
    // Example: a 40-character suffix becomes its first 30 characters followed by "..."; the short
    // name itself is never cut.
    if (postfix.length() > LENGTH_LIMIT) {
      postfix = postfix.substring(0, LENGTH_LIMIT) + "...";
    }
    return new JSNamedElementPresenter(myElement).getShortName() + postfix;
  }

  @Override
  @Nullable
  public String getLocationString() {
    return getLocationString(false);
  }

  /**
   * The completion flag is only passed through to file naming, where it selects unique paths and
   * shorter built-in library labels.
   */
  @Nullable
  public String getLocationString(boolean completion) {
    final PsiFile psiFile = myElement.getContainingFile();

    boolean showPathInformation = true;

    PsiElement clazz;
    JSAttributeList holder;
    JSQualifiedName elementNamespace =
      myElement instanceof JSPsiElementBase ?
      ((JSPsiElementBase)myElement).getNamespace():
      null;

    String qName = myElement instanceof JSPsiElementBase ?
                   ((JSPsiElementBase)myElement).getQualifiedName() :
                   myElement.getName();
    // A non-empty namespace yields e.g. "(ns.sub, app.js)". An empty namespace skips the other
    // kind checks and falls through to the function-expression and plain file-name cases below.
    if (elementNamespace != null) {
      StringBuilder presentation = new StringBuilder();
      final String namespace = elementNamespace.getQualifiedName();

      if (!namespace.isEmpty()) {
        presentation.append("(");
        presentation.append(namespace);
        appendFileName(psiFile, true, presentation, completion);

        presentation.append(")");
        return presentation.toString();
      }
    }
    else if (myElement instanceof JSVariable || myElement instanceof JSFunction || myElement instanceof JSNamespaceDeclaration || myElement instanceof JSImplicitPrototypeElement) {
      // Implicit prototype elements report their owner class directly; other elements use the
      // parent found by JSResolveUtil.findParent, which may also be a file or package statement.
      clazz = myElement instanceof JSImplicitPrototypeElement ? ((JSImplicitPrototypeElement)myElement).getOwnerClass() : JSResolveUtil.findParent(myElement);

      if (clazz instanceof JSClass) {
        StringBuilder result = new StringBuilder();
        holder = myElement instanceof JSAttributeListOwner ? ((JSAttributeListOwner)myElement).getAttributeList() : null;

        final String qualifiedName = ((JSClass)clazz).getQualifiedName();
        if (qualifiedName != null) result.append(qualifiedName);

        final String namespace = ActionScriptPsiImplUtil.getNamespace(holder);
        if (namespace != null) {
          result.append(".").append(namespace);
        }

        // For ActionScript files, library and SDK entry names are not looked up, so the file name
        // is used. The label is appended as ", name", or as "(name)" when neither a class name nor
        // a namespace was written.
        appendFileName(psiFile, !DialectDetector.isActionScript(psiFile), result, completion);
        return result.toString();
      }
      else if ((clazz instanceof JSFile && DialectDetector.isActionScript(clazz)) || clazz instanceof JSPackageStatement) {
        String packageName = qName == null ? "" : StringUtil.getPackageName(qName);
        return packageName.length() > 0 ? "(" + packageName + ")":"";
      }
    }
    else if (myElement instanceof JSClass) {
      String packageName = representationFromQName(qName);
      // Classes without a package fall through to the file name, except in ActionScript, where the
      // empty string is returned.
      if (!StringUtil.isEmpty(packageName) || DialectDetector.isActionScript(myElement)) {
        return packageName;
      }
    }

    // Reached by classes without a package outside ActionScript, by members whose parent is
    // neither a class nor a package, and by elements with an empty namespace.
    if (myElement instanceof JSFunctionExpression) {
      String qNameForSearch = JSResolveUtil.getQNameToStartHierarchySearch((JSFunctionExpression)myElement);
      if (qNameForSearch != null) {
        StringBuilder result = new StringBuilder(qNameForSearch);
        appendFileName(psiFile, showPathInformation, result, completion);
        return result.toString();
      }
    }

    // Last fallback: only the file or local label, e.g. "(app.js)".
    StringBuilder res = new StringBuilder();
    appendFileName(psiFile, showPathInformation, res, completion);
    return res.toString();
  }

  private void appendFileName(PsiFile psiFile, boolean showPathInformation, StringBuilder presentation, boolean completion) {
    // Parameters and local variables are labeled by kind instead of by file. TypeScript field
    // parameters are not treated as local, so they get the file name.
    if (isLocalParameter(myElement)) {
      appendParenthesizedIfNeeded(presentation, JavaScriptBundle.message("javascript.language.term.parameter"));
    } else if (isLocalVariable(myElement)) {
      appendParenthesizedIfNeeded(presentation, ((JSVariable)myElement).isConst()
                                                ? JavaScriptBundle.message("javascript.language.term.local.const")
                                                : JavaScriptBundle.message("javascript.language.term.local.variable"));
    } else if (psiFile != null) {
      appendParenthesizedIfNeeded(presentation, getFileName(psiFile, showPathInformation, true, completion));
    }
  }

  /**
   * True for non-parameter variables whose declaration scope is a function, or is neither a class
   * nor any other execution scope.
   */
  public static boolean isLocalVariable(@Nullable PsiElement myElement) {
    return !(myElement instanceof JSParameter) &&
           myElement instanceof JSVariable &&
           isLocalScope(((JSVariable)myElement).getDeclarationScope());
  }

  public static boolean isLocalParameter(@Nullable PsiElement myElement) {
    return myElement instanceof JSParameter && !TypeScriptPsiUtil.isFieldParameter((JSParameter)myElement);
  }

  /**
   * Opens "(text)" on an empty builder and otherwise appends ", text". A leading "(" and trailing
   * ")" in text are stripped first so parentheses don't nest. Callers that open their own
   * parenthesis, as the namespace case does, must close it themselves. Empty or null text adds
   * nothing.
   */
  private static void appendParenthesizedIfNeeded(StringBuilder presentation, String text) {
    if (StringUtil.isEmpty(text)) return;
    if (text.charAt(0) == '(') text = StringUtil.trimEnd(StringUtil.trimStart(text, "("), ")");
    boolean addParens = presentation.length() == 0;
    presentation.append(addParens ? "(":", ").append(text);
    if (addParens) presentation.append(")");
  }

  private static boolean isLocalScope(PsiElement scope) {
    return !(scope instanceof JSClass) && (!(scope instanceof JSExecutionScope) || scope instanceof JSFunction);
  }

  @NotNull
  private static String representationFromQName(final String qName) {
    String packageName = qName != null ? StringUtil.getPackageName(qName) :"";
    return !StringUtil.isEmpty(packageName) ? "(" + packageName + ")":"";
  }

  @NotNull
  public static String getFileName(@NotNull final PsiFile psiFile) {
    return getFileName(psiFile, true);
  }

  @NotNull
  public static String getFileName(@NotNull final PsiFile psiFile, final boolean showLocation) {
    return getFileName(psiFile, showLocation, false, false);
  }

  /**
   * Fallback order: with showLibraryLocation and a library file, the first library or SDK entry
   * name; then a built-in label for predefined or core library files; then a node package
   * description for library files; then the unique path when showFilePath is set, or the bare
   * name.
   */
  @NotNull
  public static String getFileName(@NotNull final PsiFile psiFile, boolean showLibraryLocation, boolean showFilePath, boolean completion) {
    VirtualFile file = psiFile.getOriginalFile().getViewProvider().getVirtualFile();
    boolean isFromLibrary = false;

    if (showLibraryLocation) {
      ProjectFileIndex projectFileIndex = ProjectRootManager.getInstance(psiFile.getProject()).getFileIndex();
      if (projectFileIndex.isInLibrary(file)) {
        List<OrderEntry> entriesForFile = projectFileIndex.getOrderEntriesForFile(file);
        for (int i = 0; i < entriesForFile.size(); ++i) {
          OrderEntry entry = entriesForFile.get(i);
          String entryName = null;

          if (entry instanceof LibraryOrderEntry) {
            entryName = entry.getPresentableName();
            // Keep only the last segment of library names that contain the platform separator;
            // e.g. with "/" as separator, "x/lib/foo" becomes "foo".
            final int lastSlash = entryName.lastIndexOf(File.separatorChar);
            if (lastSlash != -1) {
              entryName = entryName.substring(lastSlash + 1);
            }
          }
          else if (entry instanceof JdkOrderEntry) {
            Sdk sdk = ((JdkOrderEntry)entry).getJdk();

            // For a composite SDK the name depends on which of its roots holds the file.
            if (sdk instanceof CompositeRootCollection) {
              entryName = ((CompositeRootCollection)sdk).getName(file);
            }
            else {
              entryName = ((JdkOrderEntry)entry).getJdkName();
            }
          }

          // The first entry that yields a name wins; entries of other kinds are skipped.
          if (entryName != null) {
            return entryName;
          }
        }

        // No entry named the file, so describe the file itself. A library.swf inside an archive is
        // swapped for the archive file.
        file = getNameOfPhysicalFile(file);
        isFromLibrary = true;
      }
    }

    // Checked against the possibly swapped file, so the predefined label takes priority over
    // package and path naming.
    if (JSResolveUtil.isFromPredefinedFile(psiFile) || JSCorePredefinedLibrariesProvider.isCoreLibraryFile(file)) {
      return formatPredefinedFileName(file.getName(), completion);
    }

    // For library files, a node package description, if the path has one, replaces this name.
    String fileName = showFilePath ? getUniqueFileName(psiFile, file, completion) : file.getName();

    if (isFromLibrary) {
      String packageDesc = getNodePackageDesc(file);
      if (packageDesc != null) return packageDesc;
    }

    return fileName;
  }

  @NotNull private static String getUniqueFileName(@NotNull PsiElement context,
                                                   @NotNull VirtualFile virtualFile,
                                                   boolean completion) {
    Project project = context.getProject();

    // In completion outside dumb mode, the platform's unique path builder is used. Otherwise the
    // path is relative to the content root, then to the project base directory, and last the bare
    // name is used. An empty relative path (the file is the root itself) also falls back to the
    // next option.
    if (completion && !DumbService.isDumb(project)) {
      @NotNull String uniqueVirtualFilePath = UniqueVFilePathBuilder.getInstance().getUniqueVirtualFilePath(context.getProject(), virtualFile);
      return uniqueVirtualFilePath;
    }

    ProjectFileIndex projectFileIndex = ProjectRootManager.getInstance(context.getProject()).getFileIndex();
    VirtualFile contentRootForFile = projectFileIndex.getContentRootForFile(virtualFile);
    if (contentRootForFile != null) {
      String path = VfsUtilCore.getRelativePath(virtualFile, contentRootForFile);
      if (path != null && !path.isEmpty()) {
        return path;
      }
    }

    VirtualFile baseDirectoryFor = BaseProjectDirectories.getInstance(project).getBaseDirectoryFor(virtualFile);
    if (baseDirectoryFor != null) {
      String path = VfsUtilCore.getRelativePath(virtualFile, baseDirectoryFor);
      if (path != null && !path.isEmpty()) {
        return path;
      }
    }

    return virtualFile.getName();
  }

  @Nullable
  private static String getNodePackageDesc(@NotNull VirtualFile file) {
    String path = file.getPath();
    // Only the first occurrence counts, so nested node_modules report the outermost package.
    // Example: "/p/node_modules/@types/node/fs.d.ts" gives rest "node/fs.d.ts" and "(node)".
    int i = path.indexOf(NODE_TYPES);

    if (i != -1) {
      String rest = path.substring(i + NODE_TYPES.length());
      return getPackageDesc(rest, file);
    }
    else {
      i = path.indexOf(NODE_MODULES);

      if (i != -1) {
        String rest = path.substring(i + NODE_MODULES.length());
        return getPackageDesc(rest, file);
      }
    }

    return null;
  }

  @NotNull
  private static String formatPredefinedFileName(@NotNull String name, boolean completion) {
    String trimmedName = TypeScriptLibraries.trimLibFileName(name);
    // A result that is the same instance means nothing was trimmed, so the name is shown as is;
    // identity, not equality, makes this test.
    if (Strings.areSameInstance(trimmedName, name)) return name;
    // In completion, DOM library files get the short "(DOM)" label.
    if (name.contains(".dom.") && completion) return "(DOM)";

    String temp = JavaScriptBundle.message("javascript.library.built.in");
    // Outside completion the trimmed part is kept, as "(built-in label, trimmed)". In completion,
    // or when trimming leaves nothing, only the built-in label is shown.
    trimmedName = completion || StringUtil.isEmpty(trimmedName) ? "(" + temp + ")" : "(" + temp + ", " + trimmedName + ")";
    return trimmedName;
  }

  @NotNull
  private static String getPackageDesc(@NotNull String rest, @NotNull VirtualFile file) {
    // Examples: "lodash/index.js" gives "(lodash)", "@scope/pkg/x.js" gives "(@scope/pkg)", and
    // "left-pad" with no slash gives "(left-pad)". A scoped path with one slash, "@scope/x.js",
    // keeps only "(@scope)".
    int j = rest.indexOf('/');

    if (j == -1) {
      return "(" + rest + ")";
    }
    else {
      String start = rest.substring(0, j);
      if (start.length() > 0 && start.charAt(0) == '@') {
        j = rest.indexOf('/', j + 1);
        if (j != -1) {
          start = rest.substring(0, j);
        }
      }
      if (TYPESCRIPT_PACKAGE.equals(start)) {
        // Display file name if inferred from typescript package
        return "(" + start + ", " + TypeScriptLibraries.trimLibFileName(file.getName()) + ")";
      }
      return "(" + start + ")";
    }
  }

  public static VirtualFile getNameOfPhysicalFile(VirtualFile file) {
    // Only a library.swf entry in an archive is replaced by the local archive file; any other
    // file, or one with no local archive, is returned unchanged.
    if ("library.swf".equals(file.getName())) {
      final VirtualFileSystem fileSystem = file.getFileSystem();
      if (fileSystem instanceof JarFileSystem) {
        final VirtualFile fileForJar = ((JarFileSystem)fileSystem).getLocalByEntry(file);
        if (fileForJar != null) {
          file = fileForJar;
        }
      }
    }
    return file;
  }


  @Override
  @Nullable
  public Icon getIcon(boolean open) {
    // Requests the icon with visibility and read-only decorations; the open flag is ignored.
    return myElement.getIcon(Iconable.ICON_FLAG_VISIBILITY | Iconable.ICON_FLAG_READ_STATUS);
  }

  @Nullable
  @Override
  public TextAttributesKey getTextAttributesKey() {
    // Documented elements marked deprecated get the deprecated text attributes; null keeps the
    // default styling.
    return myElement instanceof JSDocOwner && ((JSDocOwner)myElement).isDeprecated() ? CodeInsightColors.DEPRECATED_ATTRIBUTES : null;
  }
}
