/*
 * Wraps the flex-generated JavaScript lexer, built by a DialectOptionHolder, in a merging adapter.
 * A run of string literal parts is reported as one STRING_LITERAL token, and runs of heredoc
 * bodies, XML tag content or template parts collapse into one token of their own type. Start and
 * state reporting are adjusted so that a restart from state 0 happens only where the flex lexer
 * allows it.
 */
package com.intellij.lang.javascript;

import com.intellij.lexer.FlexAdapter;
import com.intellij.lexer.Lexer;
import com.intellij.lexer.MergeFunction;
import com.intellij.lexer.MergingLexerAdapterBase;
import com.intellij.psi.tree.IElementType;

import org.jetbrains.annotations.NotNull;

public final class JSFlexAdapter extends MergingLexerAdapterBase
{
	private final MyMergeFunction myMergeFunction = new MyMergeFunction();

	public JSFlexAdapter(@NotNull final DialectOptionHolder optionHolder)
	{
		// Both shorter constructors pass false for the highlightMode and jsDocTypesMode flags they
		// leave out.
		this(optionHolder, false, false);
	}

	public JSFlexAdapter(@NotNull DialectOptionHolder optionHolder, boolean highlightMode)
	{
		this(optionHolder, highlightMode, false);
	}

	public JSFlexAdapter(@NotNull DialectOptionHolder optionHolder, boolean highlightMode, boolean jsDocTypesMode)
	{
		super(new FlexAdapter(optionHolder.createLexer(highlightMode, jsDocTypesMode)));
	}

	@NotNull
	private _JavaScriptLexer getFlex()
	{
		// The cast relies on the constructor having wrapped the lexer from
		// optionHolder.createLexer in a FlexAdapter, and on that lexer being a _JavaScriptLexer.
		return (_JavaScriptLexer) ((FlexAdapter) getOriginal()).getFlex();
	}

	@Override
	public MergeFunction getMergeFunction()
	{
		return myMergeFunction;
	}

	@Override
	public void start(@NotNull CharSequence buffer, int startOffset, int endOffset, int initialState)
	{
		super.start(buffer, startOffset, endOffset, initialState);
		// Runs after super.start, so the flex lexer's extra state is cleared for the new buffer
		// and range.
		getFlex().clearState();
	}

	@Override
	public int getState()
	{
		final int state = super.getState();
		if(state == 0)
		{
			// state 0 is only a safe restart point when the flex lexer says so;
			// otherwise report its non-restartable initial state instead
			final _JavaScriptLexer flex = getFlex();
			if(!flex.isRestartableState())
			{
				return flex.getNonRestartableInitialState();
			}
		}
		return state;
	}

	private static final class MyMergeFunction implements MergeFunction
	{
		@Override
		public IElementType merge(final IElementType type, final Lexer originalLexer)
		{
			// A string part and all directly following parts of the same type are consumed,
			// and the run is reported as one complete string literal.
			if(type == JSTokenTypes.STRING_LITERAL_PART)
			{
				// The merging base has already moved past the first token, so this loop eats only
				// the following parts of the same type; for example, three parts in a row become
				// one token.
				while(originalLexer.getTokenType() == type)
				{
					originalLexer.advance();
				}
				return JSTokenTypes.STRING_LITERAL;
			}
			else if(type == JSTokenTypes.HEREDOC_BODY || type == JSTokenTypes.XML_TAG_CONTENT || type == JSTokenTypes.STRING_TEMPLATE_PART)
			{
				while(originalLexer.getTokenType() == type)
				{
					originalLexer.advance();
				}
			}
			return type;
		}
	}
}
