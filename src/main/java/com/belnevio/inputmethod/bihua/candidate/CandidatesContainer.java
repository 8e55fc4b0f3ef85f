/*
 * Wraps a CandidateView and two arrow views, found by id once inflation is done, into the
 * candidates bar. setSuggestions hands the list to the CandidateView and then shows the arrows
 * only when its first page cannot hold every item. A click on either arrow moves the CandidateView
 * one page back or forward. onFinishInflate must have run before setService, setSuggestions or
 * arrowGone, or the fields they use are still null.
 */
package com.belnevio.inputmethod.bihua.candidate;

import android.content.Context;
import android.util.AttributeSet;
import android.view.View;
import android.widget.LinearLayout;

import com.belnevio.inputmethod.bihua.NdInput;
import com.belnevio.inputmethod.bihua.R;

import java.util.List;

/**
 * The candidates bar: the candidates, with arrows that page them when they don't fit.
 */
public class CandidatesContainer extends LinearLayout implements View.OnClickListener {
	private View arrowLeft;
	private View arrowRight;
	private CandidateView candidateView;

	public CandidatesContainer(Context context, AttributeSet attrs) {
		super(context, attrs);
	}

	@Override
	protected void onFinishInflate() {
		super.onFinishInflate();
		arrowLeft = findViewById(R.id.arrow_left_btn);
		arrowRight = findViewById(R.id.arrow_right_btn);
		candidateView = (CandidateView) findViewById(R.id.candidate);
		arrowLeft.setOnClickListener(this);
		arrowRight.setOnClickListener(this);
	}

	public void setService(NdInput service) {
		candidateView.setService(service);
	}

	public void setSuggestions(List<String> suggestions) {
		candidateView.setSuggestions(suggestions);
		// fits() measures against the CandidateView's current width. Before the bar is laid out
		// that width is 0, so only a list of zero or one item counts as fitting, and any longer
		// list shows the arrows.
		int arrows = candidateView.fits() ? View.GONE : View.VISIBLE;
		arrowLeft.setVisibility(arrows);
		arrowRight.setVisibility(arrows);
	}

	public void arrowGone() {
		arrowLeft.setVisibility(View.GONE);
		arrowRight.setVisibility(View.GONE);
	}

	/**
	 * Only the two arrows are given this listener, so any view other than the left arrow pages
	 * forward. nextPage's false on the last page is ignored here, so the right arrow then does
	 * nothing, and previousPage on the first page stays at item 0.
	 */
	public void onClick(View arrow) {
		if (arrow == arrowLeft) {
			candidateView.previousPage();
		} else {
			candidateView.nextPage();
		}
	}
}
