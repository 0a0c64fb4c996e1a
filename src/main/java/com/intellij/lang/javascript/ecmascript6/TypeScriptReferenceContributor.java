/*
 * Supplies references for two TypeScript constructs: the string literal that names a module
 * declaration, and `///`-style reference comments. For comments, a filter admits only TypeScript
 * end-of-line comments whose whole text matches the reference pattern. The provider then branches
 * on the directive kind in group 1. "types" goes to module resolution, and "lib" resolves a
 * bundled library file by its short name. Anything else, or a "lib" name that finds no library,
 * becomes a file reference set resolved against the containing directory or filesystem roots. The
 * static helpers pull the path from such a comment and resolve it through its last reference.
 */
package com.intellij.lang.javascript.ecmascript6;

import com.intellij.javascript.JSFileReference;
import com.intellij.lang.javascript.DialectDetector;
import com.intellij.lang.javascript.JSTokenTypes;
import com.intellij.lang.javascript.frameworks.modules.JSExactFileReference;
import com.intellij.lang.javascript.psi.JSLiteralExpression;
import com.intellij.lang.javascript.psi.ecma6.TypeScriptModule;
import com.intellij.lang.javascript.psi.resolve.JSModuleReferenceContributor;
import com.intellij.lang.typescript.library.TypeScriptLibraryProvider;
import com.intellij.lang.typescript.psi.TypeScriptPsiUtil;
import com.intellij.openapi.util.TextRange;
import com.intellij.openapi.util.io.FileUtil;
import com.intellij.openapi.util.text.StringUtil;
import com.intellij.openapi.vfs.VirtualFile;
import com.intellij.openapi.vfs.newvfs.ManagingFS;
import com.intellij.patterns.ElementPattern;
import com.intellij.patterns.PatternCondition;
import com.intellij.patterns.PlatformPatterns;
import com.intellij.psi.PsiComment;
import com.intellij.psi.PsiDirectory;
import com.intellij.psi.PsiElement;
import com.intellij.psi.PsiFile;
import com.intellij.psi.PsiFileSystemItem;
import com.intellij.psi.PsiReference;
import com.intellij.psi.PsiReferenceContributor;
import com.intellij.psi.PsiReferenceProvider;
import com.intellij.psi.PsiReferenceRegistrar;
import com.intellij.psi.filters.ElementFilter;
import com.intellij.psi.filters.position.FilterPattern;
import com.intellij.psi.impl.source.resolve.reference.impl.providers.FileReference;
import com.intellij.psi.impl.source.resolve.reference.impl.providers.FileReferenceSet;
import com.intellij.util.ArrayUtilRt;
import com.intellij.util.ObjectUtils;
import com.intellij.util.ProcessingContext;
import com.intellij.util.containers.ContainerUtil;

import java.util.Collection;
import java.util.Collections;
import java.util.regex.Matcher;

import org.jetbrains.annotations.NotNull;
import org.jetbrains.annotations.Nullable;

public class TypeScriptReferenceContributor extends PsiReferenceContributor {
  @Override
  public void registerReferenceProviders(final @NotNull PsiReferenceRegistrar registrar) {
    // Holder.DECLARE_MODULE limits this provider to the literal that is a module declaration's
    // name identifier, such as the string in declare module "foo". The cast therefore normally
    // succeeds.
    registrar.registerReferenceProvider(Holder.DECLARE_MODULE, new PsiReferenceProvider() {
      @Override
      public PsiReference @NotNull [] getReferencesByElement(@NotNull PsiElement element, @NotNull ProcessingContext context) {
        final JSLiteralExpression literal = ObjectUtils.tryCast(element, JSLiteralExpression.class);
        return JSModuleReferenceContributor.getReferencesForStringLiteral(literal, this);
      }
    });

    registrar.registerReferenceProvider(
      PlatformPatterns.psiComment().withElementType(JSTokenTypes.END_OF_LINE_COMMENT).and(new FilterPattern(new ElementFilter() {
        @SuppressWarnings("unchecked")
        @Override
        public boolean isAcceptable(final Object element, final PsiElement context) {
          final PsiElement psiElement = (PsiElement)element;
          if (!DialectDetector.isTypeScript(psiElement)) return false;
          final String text = psiElement.getText();
          return TypeScriptPsiUtil.TYPESCRIPT_REFERENCE_PATH.matcher(text).matches();
        }

        @SuppressWarnings("unchecked")
        @Override
        public boolean isClassAcceptable(final Class hintClass) {
          // Class hints are not used to narrow candidates; all filtering happens in isAcceptable
          // above.
          return true;
        }
      })),

      new PsiReferenceProvider() {
        @Override
        public PsiReference @NotNull [] getReferencesByElement(final @NotNull PsiElement psiElement, @NotNull final ProcessingContext processingContext) {
          final PsiComment comment = ObjectUtils.tryCast(psiElement, PsiComment.class);
          // The filter's matcher result is not kept, so the pattern is run again here to read the
          // groups.
          final @NotNull Matcher matcher = TypeScriptPsiUtil.TYPESCRIPT_REFERENCE_PATH.matcher(psiElement.getText());
          if (comment != null && matcher.find()) {
            final String fileName = TypeScriptPsiUtil.getPathText(matcher);
            // If the matched directive yields no usable path text, the comment gets no references
            // at all.
            if (fileName == null) return PsiReference.EMPTY_ARRAY;
            boolean isTypes = "types".equals(matcher.group(1));
            if (isTypes) {
              // Group 3's start offset is relative to the comment text, so the created ranges
              // cover only the path inside the comment.
              return JSModuleReferenceContributor.getReferences(fileName, comment, matcher.start(3), null);
            } else if ("lib".equals(matcher.group(1))) {
              // Group 3 is the library short name, looked up through the project's TypeScript
              // library service. On null, control falls through to the plain file reference set
              // below.
              final VirtualFile libFile = TypeScriptLibraryProvider
                .getService(psiElement.getProject()).findLibraryByShortName(matcher.group(3));
              if (libFile != null) {
                final TextRange range = TextRange.create(matcher.start(3), matcher.end(3));
                return new PsiReference[]{
                  new JSExactFileReference(psiElement, range, Collections.singleton(libFile.getPath()), ArrayUtilRt.EMPTY_STRING_ARRAY) {
                    @Nullable
                    @Override
                    protected VirtualFile findFileByPath(final @NotNull String path) {
                      if (path.equals(libFile.getPath())) {
                        return libFile;
                      }
                      return super.findFileByPath(path);
                    }
                  },
                };
              }
            }
            // Reached for plain path directives and for "lib" directives whose library was not
            // found. The set splits the path into one reference per segment.
            final FileReferenceSet referenceSet = new FileReferenceSetWithDefaultContext(fileName, comment, matcher.start(3), this);
            return referenceSet.getAllReferences();
          } else {
            return PsiReference.EMPTY_ARRAY;
          }
        }
      }
    );
  }

  @Nullable
  public static String findReferencePath(final @NotNull PsiComment comment) {
    // Only end-of-line comments whose entire text matches the pattern yield a path; anything else
    // returns null.
    if (comment.getTokenType() == JSTokenTypes.END_OF_LINE_COMMENT) {
      final @NotNull Matcher matcher = TypeScriptPsiUtil.TYPESCRIPT_REFERENCE_PATH.matcher(comment.getText());
      if (matcher.matches()) {
        return TypeScriptPsiUtil.getPathText(matcher);
      }
    }
    return null;
  }

  @Nullable
  public static PsiFile findReferencedFile(final @NotNull PsiComment comment) {
    if (findReferencePath(comment) == null) {
      return null;
    }

    final PsiReference[] references = comment.getReferences();
    if (references.length == 0) return null;

    // The last reference covers the final path segment. For "a/b.ts" that is "b.ts", which is the
    // one that can resolve to the file itself.
    final PsiReference reference = references[references.length - 1];
    // Other reference kinds, or a segment that resolves to a directory, make the result null.
    if (!(reference instanceof JSFileReference)) return null;

    final PsiElement element = reference.resolve();
    return element instanceof PsiFile ? (PsiFile)element : null;
  }


  private static class Holder {
    /**
     * withParent alone would also accept other literal children of a module, so the condition
     * checks identity against the module's name identifier.
     */
    private static final ElementPattern<JSLiteralExpression> DECLARE_MODULE =
      PlatformPatterns.psiElement(JSLiteralExpression.class).withParent(TypeScriptModule.class).with(new PatternCondition<JSLiteralExpression>("TypeScript.declare.augmentation") {

        @Override
        public boolean accepts(final @NotNull JSLiteralExpression expression, final ProcessingContext context) {
          final PsiElement parent = expression.getParent();
          if (!(parent instanceof TypeScriptModule)) {
            return false;
          }
          return ((TypeScriptModule)parent).getNameIdentifier() == expression;
        }
      });
  }

  /**
   * A file reference set for reference paths that passes the TypeScript file types as its suitable
   * types.
   */
  public static class FileReferenceSetWithDefaultContext extends FileReferenceSet {
    public FileReferenceSetWithDefaultContext(@NotNull String str, @NotNull PsiElement element, int startInElement, PsiReferenceProvider provider) {
      super(str, element, startInElement, provider, false, false, TypeScriptUtil.TYPESCRIPT_FILE_TYPES_ARRAY);
    }

    @Override
    public boolean isAbsolutePathReference() {
      // also accepts platform absolute paths such as c:/...
      if (super.isAbsolutePathReference()) return true;
      // The superclass check looks at a leading slash. FileUtil.isAbsolute additionally recognizes
      // drive-letter forms, so "c:/x.d.ts" switches resolution to the local roots.
      final String path = getPathString();
      return FileUtil.isAbsolute(path);
    }

    /**
     * Either backslash or slash splits segments, so "a\\b/c.ts" yields the segments "a", "b" and
     * "c.ts".
     */
    protected int findSeparatorOffset(@NotNull CharSequence sequence, int startingFrom){
      return StringUtil.indexOfAny(sequence, "\\/", startingFrom, sequence.length());
    }

    protected int findSeparatorLength(@NotNull CharSequence sequence, int atOffset) {
      final char c = sequence.charAt(atOffset);
      // Both separators are one character. A zero length means the character at that offset is not
      // a separator.
      return c == '\\' || c == '/' ? 1 : 0;
    }

    @Override
    public FileReference createFileReference(final TextRange range, final int index, final String text) {
      // The implicit extensions let a path written without an extension, such as "lib/foo", still
      // resolve to a TypeScript file.
      return new JSFileReference(text, index, range, this) {
        @Override
        public String @NotNull [] getImplicitExtensions() {
          return TypeScriptUtil.TYPESCRIPT_EXTENSIONS;
        }
      };
    }

    @Override
    public @NotNull Collection<PsiFileSystemItem> computeDefaultContexts() {
      final PsiFile file = getContainingFile();
      // Without a containing file there is no context, so no segment can resolve.
      if (file == null) return Collections.emptyList();

      if (isAbsolutePathReference()) {
        // Absolute paths resolve from the absolute top-level locations followed by every local
        // filesystem root, returned as one mutable list.
        final VirtualFile[] vfsResult = ManagingFS.getInstance().getLocalRoots();
        final Collection<PsiFileSystemItem> result = toFileSystemItems(vfsResult);
        return ContainerUtil.newArrayList(ContainerUtil.concat(getAbsoluteTopLevelDirLocations(file), result));
      }

      // Relative paths resolve from the directory of the file's virtual file.
      final VirtualFile virtualFile = file.getViewProvider().getVirtualFile();
      final VirtualFile parent = virtualFile.getParent();
      if (parent != null) {
        PsiDirectory psiDirectory = file.getManager().findDirectory(parent);
        if (psiDirectory != null)
          // use containing directory only
          return Collections.singleton((PsiFileSystemItem) psiDirectory);
      }
      // A file with no parent directory, or one whose directory has no PSI counterpart, has no
      // context.
      return Collections.emptyList();
    }
  }
}
