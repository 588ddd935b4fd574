/*
 * EditText that hands each key event it sees before the input method to an optional listener.
 */
package com.lanvolia.android.smpv9.ui;

import android.content.Context;
import android.util.AttributeSet;
import android.view.KeyEvent;
import android.widget.EditText;

public class EditSearch extends EditText {

	private KeyImeChange keyImeChangeListener;

	public EditSearch(Context ctxt, AttributeSet attrs) {
		super(ctxt, attrs);
	}

	public void setKeyImeChangeListener(KeyImeChange listener) {
		keyImeChangeListener = listener;
	}

	public interface KeyImeChange {
		public void onKeyIme(int keyCode, KeyEvent event);
	}

	@Override
	public boolean onKeyPreIme(int keyCode, KeyEvent event) {

		if (keyImeChangeListener != null)
			keyImeChangeListener.onKeyIme(keyCode, event);

		// Returning false lets the event go on to normal handling, so the listener can observe but
		// never consume it.
		return false;
	}
	
}
