package com.lanvolia.android.smpv9.theme;

import com.lanvolia.android.procexecute.ProcExecute;
import com.lanvolia.android.procexecute.ProcExecuteCallback;
import com.lanvolia.android.procexecute.ProcMessage;
import com.lanvolia.android.procexecute.data.ProcData;
import com.lanvolia.android.procexecute.data.ValueObject;
import com.lanvolia.android.smpv9.config.SmpConfig;
import com.lanvolia.android.smpv9.file.FileSys;

import java.util.ArrayList;

/**
 * Theme layout read from a server config response. It holds only the top-level elements, and each
 * element holds its own children.
 */
public class Themes {

	public static final int NAME_MAX_LENGTH = 32;
	public static final String EDITABLE = ("EDITABLE");
	public static final String OWNERSHIP = ("OWNERSHIP");

	private static final String PROC_NAME = ("ConfigProc");
	private static final String EXECUTE_LOAD = ("load");
	private static final String XML_GROUP_CONFIG = ("GROUP_CONFIG");
	private static final String XML_GROUP_CONFIG_ID = ("GROUP_CONFIG_ID");
	private static final String XML_CONFIG_KEY = ("KEY");
	private static final String GROUP_CONFIG_KEY_THEMES = ("THEMES");

	private ArrayList<ThemesElement> elems;

	/**
	 * @param value
	 */
	public Themes(ValueObject value) {
		// The list is created even when value is null, so getThemesElements never returns null
		// here. A null value gives an empty theme.
		elems = new ArrayList<ThemesElement>();
		if (value != null) {
			// Only the direct ELEMENT children are read here. Deeper levels are built by the
			// ThemesElement constructor.
			ArrayList<ValueObject> list = value.getValueObjects(ThemesElement.XML_ELEMENT);
			int size = list.size();
			for (int i = 0; i < size; i++) {
				ValueObject valueObject = list.get(i);
				elems.add(new ThemesElement(valueObject));
			} // end for
		} // end if
	}

	/**
	 * The result arrives through callback rather than a return value. A null callback is allowed;
	 * the theme file is still written.
	 */
	public static void load(String surveyId, String themesId, ThemesCallback callback) {
		// create execute
		ProcExecute pe = new ProcExecute(SmpConfig.getConfig().getSmpServer());
		ProcData pd = new ProcData(PROC_NAME);
		pd.setExecute(EXECUTE_LOAD);
		// create
		ValueObject configObj = new ValueObject(XML_GROUP_CONFIG);
		configObj.putValue(XML_GROUP_CONFIG_ID, themesId);
		configObj.putValue(XML_CONFIG_KEY, GROUP_CONFIG_KEY_THEMES);
		// add to send data
		pd.getData().addValueObject(configObj);
		// create callback
		ProcExecuteCallback loadCallback = new LoadThemesCallBack(callback, themesId, surveyId);
		// send
		pe.sendRequest(pd, loadCallback);
	}

	private static class LoadThemesCallBack implements ProcExecuteCallback {
		private String themesId;
		private ThemesCallback callback;
		private String surveyId;

		/**
		 * @param callback
		 * @param themesId
		 * @param surveyId
		 */
		public LoadThemesCallBack(ThemesCallback callback, String themesId, String surveyId) {
			this.callback = callback;
			this.themesId = themesId;
			this.surveyId = surveyId;
		}

		/*
		 * (non-Javadoc)
		 * 
		 * @see
		 * com.lanvolia.android.procexecute.ProcExecuteCallback#finish(com
		 * .lanvolia.android.procexecute.data.ProcData)
		 */
		@Override
		public void finish(ProcData data) {

			// create
			ProcMessage pm = data.getProcMessage();
			// check
			if (pm.isSuccess()) {
				// The theme file is written before the Themes object is built and before
				// onSuccess. Any Throwable, even one thrown by onSuccess, is passed to onError
				// as a local failure (99999).
				try {
					// load
					ValueObject qv = data.getData().getValueObject(XML_GROUP_CONFIG);
					// create xml
					FileSys.createThemeFile(surveyId, themesId, qv);
					// create panel
					Themes themes = new Themes(qv);
					// set
					if (callback != null) {
						callback.onSuccess(pm, themes);
					} // end if
				} // end try
				catch (Throwable e) {
					if (callback != null) {
						try {
							callback.onError(new ProcMessage("99999", e.toString()));
						} // end try
						catch (Throwable t) {
						}
					} // end if
				}
			} // end if
			else if (callback != null) {
				// A message that is not a success reaches onError only when a callback was
				// given.
				try {
					callback.onError(pm);
				} // end try
				catch (Throwable e) {
				}
			} // end else
		}

	}

	/**
	 * @return the elems
	 */
	public ArrayList<ThemesElement> getThemesElements() {
		return elems;
	}

}
