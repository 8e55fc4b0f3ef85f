/*
 * Contract for views that receive the running input service reference.
 */
package com.belnevio.inputmethod.bihua;

public interface IInputView {
	public void setInput(NdInput ndService);
}
