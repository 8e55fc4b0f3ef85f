package com.belnevio.inputmethod.bihua.candidate;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Paint;
import android.util.AttributeSet;
import android.view.MotionEvent;
import android.view.View;

import com.belnevio.inputmethod.bihua.NdInput;
import com.belnevio.inputmethod.bihua.R;

import java.util.ArrayList;
import java.util.List;

/**
 * The candidates in a row, a page at a time; a tap commits one.
 */
public class CandidateView extends View {
	protected NdInput service;
	private List<String> suggestions = new ArrayList<String>();
	/** The first candidate of the page shown. */
	int start = 0;
	private final Paint paint = new Paint(Paint.ANTI_ALIAS_FLAG);

	public CandidateView(Context context, AttributeSet attrs) {
		super(context, attrs);
		paint.setTextSize(getResources().getDimensionPixelSize(R.dimen.candidate_font_height));
		paint.setColor(getResources().getColor(R.color.candidate_normal));
		paint.setTextAlign(Paint.Align.CENTER);
		setBackgroundColor(getResources().getColor(R.color.candidate_background));
	}

	public void setService(NdInput service) {
		this.service = service;
	}

	public void setSuggestions(List<String> suggestions) {
		// This is a copy, so later changes to the caller's list don't change the row.
		this.suggestions = new ArrayList<String>(suggestions);
		// A new list always opens at its first page.
		start = 0;
		invalidate();
	}

	/** The room a candidate takes in the row, as NdInput measures the hint. */
	private float itemWidth(String item) {
		float width = paint.measureText(item);
		// Text narrower than 30 px takes a fixed 46 px, so short items sit at 46 px steps, as
		// ImeDriver.tapItem counts. Wider text gets 8 px on each side, so 40 px of text takes 56.
		return width < 30.0f ? 46 : width + 16.0f;
	}

	/** The end of the page that starts at from: one candidate, then as many more as fit. */
	private int pageEnd(int from) {
		float x = 0;
		int end = from;
		while (end < suggestions.size()) {
			float width = itemWidth(suggestions.get(end));
			// The first item of a page is always taken, even when it is wider than the view.
			// Without this, such an item would make an empty page and paging could never pass it.
			if (end > from && x + width > getWidth()) {
				break;
			}
			x += width;
			end++;
		}
		return end;
	}

	/**
	 * True for an empty list too. It uses the current width: at width 0 only one item fits a page.
	 */
	boolean fits() {
		return pageEnd(0) == suggestions.size();
	}

	/** False when the last page is shown already. */
	boolean nextPage() {
		int end = pageEnd(start);
		if (end >= suggestions.size()) {
			return false;
		}
		start = end;
		invalidate();
		return true;
	}

	void previousPage() {
		int from = 0;
		// Pages can only be measured forward, so this walks from 0 to the last page start before
		// start. From the first page it stays at 0.
		for (int end = pageEnd(0); end < start; end = pageEnd(end)) {
			from = end;
		}
		start = from;
		invalidate();
	}

	@Override
	protected void onDraw(Canvas canvas) {
		float x = 0;
		// The baseline that centres the text vertically in the row.
		float y = (getHeight() + paint.getTextSize()) / 2 - paint.descent();
		int end = pageEnd(start);
		for (int i = start; i < end; i++) {
			float width = itemWidth(suggestions.get(i));
			canvas.drawText(suggestions.get(i), x + width / 2, y, paint);
			x += width;
		}
	}

	@Override
	public boolean onTouchEvent(MotionEvent me) {
		if (me.getAction() == MotionEvent.ACTION_UP) {
			float x = 0;
			int end = pageEnd(start);
			for (int i = start; i < end; i++) {
				x += itemWidth(suggestions.get(i));
				// The tap goes to the first item whose right edge is past the finger. A tap beyond
				// the last item on the page commits nothing.
				if (me.getX() < x) {
					onItemTap(suggestions.get(i));
					break;
				}
			}
		}
		// Every event is consumed, so this view also receives the ACTION_UP that does the commit.
		return true;
	}

	protected void onItemTap(String item) {
		service.commitText(item);
	}
}
