/*
 * Wraps a SogouResultParser and filters which recognition results reach it. sendNLP hands the
 * listener and result to the parser only when the parser is idle and the result type needs
 * parsing. cancel and destroy simply forward to the parser.
 */
package com.oppo.speechassist.engine.service.impl;

import android.content.Context;

import com.oppo.speechassist.engine.info.ModuleType;
import com.oppo.speechassist.engine.info.RecognizeResult;

public class SogouNLP {
	private static final String TAG = null;
	private final SogouResultParser mNlpParser;

	public interface NLPListener {
		void onCancel();

		void onCompleted();
		
		void onError();
	}

	public SogouNLP(Context context) {
		mNlpParser = new SogouResultParser(context);
	}

	/**
	 * Returns true only when parsing was started; false means a parse is already running or the
	 * type is skipped, and in both cases the listener is not registered.
	 */
	public boolean sendNLP(RecognizeResult text, NLPListener listener) {
		if (!mNlpParser.isRunning()) { // 当前不在解析过程中
			ModuleType type = text.getType();
			// For example, CONTACTS from engine type 1 is skipped, and CONTACTS whose action
			// element at index 1 is "create" is skipped; get(1) is reached only for CONTACTS
			// results not already excluded.
			if (ModuleType.SMS.equals(type) // 这些不需要解析
					|| ModuleType.TELEPHONE.equals(type)
					|| ModuleType.STOCK.equals(type)
					|| ModuleType.WEATHER.equals(type)
					|| ((ModuleType.CONTACTS.equals(type) || ModuleType.APP
							.equals(type))
							&& text.getEngineType() == 1)
					|| (ModuleType.CONTACTS.equals(type) && ("create"
							.equals(text.getAction().get(1))))) {
				return false;
			} else {
				Log.v(TAG, "send sg nlp. type : " + type);
				// The listener is set before parse so callbacks raised during parsing reach it.
				mNlpParser.setListener(listener);
				mNlpParser.parse(text);
				return true;
			}
		}
		return false;
	}

	public void cancel() {
		mNlpParser.cancel();
	}

	public void destroy() {
		mNlpParser.destroy();
	}
}
