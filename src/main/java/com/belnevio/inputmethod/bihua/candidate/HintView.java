package com.belnevio.inputmethod.bihua.candidate;

import android.content.Context;
import android.util.AttributeSet;

import java.util.List;

/**
 * The strip over the candidates that shows what was typed; a tap on an item hands it to the
 * input type.
 */
public class HintView extends CandidateView {

	public HintView(Context context, AttributeSet attrs) {
		super(context, attrs);
	}

	public void setSuggestions(List<String> suggestions, boolean completions,
			boolean typedWordValid) {
		// completions and typedWordValid are not used.
		setSuggestions(suggestions);
	}

	/** Shows the items after those that fit, and the first ones again after the last. */
	public void scrollNext() {
		// Past the last page, the strip wraps back to the first.
		if (!nextPage()) {
			start = 0;
			invalidate();
		}
	}

	@Override
	protected void onItemTap(String item) {
		service.inputType.selectItem(item);
	}
}
