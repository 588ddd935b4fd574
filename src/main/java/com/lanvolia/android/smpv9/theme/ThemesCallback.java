/*
 * Empty-bodied callback; Themes.load reports through onError or onSuccess(ProcMessage, Themes), so
 * subclasses override only what they need.
 */
package com.lanvolia.android.smpv9.theme;

import com.lanvolia.android.procexecute.ProcMessage;

import java.util.ArrayList;

public class ThemesCallback {

	public void onError(ProcMessage pm) {

	}

	public void onSuccess(ProcMessage pm, Themes themes) {

	}
	
	public void onSuccess(ProcMessage pm, ArrayList<Themes> themes) {

	}

	public void onSuccess(ProcMessage pm) {

	}

}
