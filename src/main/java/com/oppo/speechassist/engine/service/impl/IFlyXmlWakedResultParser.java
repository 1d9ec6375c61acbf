/*
 * Reads the XML for one recognition in a given scene into a single RecognizeResult: its status,
 * the focus-based module type, and an action chosen from the scene number and the id under the
 * result's <object>. parse unpacks a WakedResultPair, and readXmlString does the work with one SAX
 * reader shared across calls.
 */
package com.oppo.speechassist.engine.service.impl;

import com.iflytek.business.speech.RecognizerResult;
import com.oppo.speechassist.engine.info.ModuleType;
import com.oppo.speechassist.engine.info.RecognizeResult;
import com.oppo.speechassist.engine.service.ResultParser;

import java.io.StringReader;

import org.dom4j.Document;
import org.dom4j.DocumentException;
import org.dom4j.Element;
import org.dom4j.Node;
import org.dom4j.io.SAXReader;

public class IFlyXmlWakedResultParser implements
		ResultParser<RecognizeResult, IFlyXmlWakedResultParser.WakedResultPair> {
	
	/**
	 * Input holder pairing the scene number with the engine result. Its fields are
	 * package-private, so only code in this package can fill them.
	 */
	public static class WakedResultPair{
		int scene;
		RecognizerResult result;
	}
	
	private final SAXReader reader = new SAXReader();

	@Override
	public RecognizeResult parse(WakedResultPair param) {
		return param == null ? null : readXmlString(param.result.mXmlDoc, param.scene);
	}

	/**
	 * Returns null when parsing fails or the root is not biz_result. Otherwise it returns one
	 * result built from the first <result> element.
	 */
	private RecognizeResult readXmlString(String value, int scene) {
		RecognizeResult result = null;
		Document document = null;
		try {
			document = reader.read(new StringReader(value));
		} catch (DocumentException e) {
			e.printStackTrace();
			return result;
		}
		Element rootElement = document.getRootElement();
		String rootTagName = rootElement.getName();
		String status = rootElement.elementText("status");
		if ("biz_result".equals(rootTagName)) {
			Element elResult = rootElement.element("result");
			result = new RecognizeResult();
			result.setStatus(status);
			String focusStr = elResult.elementText("focus");
			IFlyFocus focus = new IFlyFocus();
			focus.setFocus(focusStr);
			ModuleType type = focus.toType();
			result.setType(type);
			Element elObject = elResult.element("object");
			String idStr = selectNodeString(elObject, "id");
			// id stays -1 when the text is missing or not a number, because parseInt throws
			// NumberFormatException on both. -1 matches no case below, so the action gets no
			// operation.
			int id = -1;
			try {
				id = Integer.parseInt(idStr);
			} catch (NumberFormatException e) {
				e.printStackTrace();
			}
			IFlyAction action = new IFlyAction();
			// Scene 9 maps id 0 or 1 to shot and id 2 to record, and scene 10 maps 0 to accept and
			// 1 to reject. Any other scene or id gives an action with no operation set.
			switch(scene){
			case 9:
				switch (id) {
				case 0:
				case 1:
					action.setOperation("shot");
					break;
				case 2:
					action.setOperation("record");
					break;
				}
				break;
			case 10:
				switch (id) {
				case 0:
					action.setOperation("accept");
					break;
				case 1:
					action.setOperation("reject");
					break;
				}
				break;
			}
			result.setAction(action);
		}
		return result;
	}
	
	/**
	 * Joins the element's own path with elName, for example /biz_result/result/object and id.
	 * Returns the text of the first node found at that path, or null when there is none.
	 */
	private static String selectNodeString(Element elObject, String elName) {
		String xpathExpression = elObject.getPath() + "/" + elName;
		Node content = elObject.selectSingleNode(xpathExpression);
		String text = null;
		if (content != null) {
			text = content.getText();
		}
		return text;
	}
}
