// Stand-in for the Ruby plug-in's RubyTokenTypes: the Ruby lexer's token types.
package org.jetbrains.plugins.ruby.ruby.lang.lexer;

import com.intellij.psi.tree.IElementType;
import org.jetbrains.plugins.ruby.ruby.lang.RubyLanguage;

public interface RubyTokenTypes {
  IElementType tEOL = new IElementType("end of line", RubyLanguage.INSTANCE);
}
