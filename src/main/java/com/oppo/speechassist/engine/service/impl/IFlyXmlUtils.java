/*
 * Pulls the <rawtext> out of a biz_result XML document, using a new SAX reader on each call.
 * Returns null for null input, unparsable XML, a different root or a missing rawtext.
 */
package com.oppo.speechassist.engine.service.impl;

import java.io.StringReader;

import org.dom4j.Document;
import org.dom4j.DocumentException;
import org.dom4j.Element;
import org.dom4j.io.SAXReader;

public class IFlyXmlUtils {
	public static String getRawText(String xmlDocument){
		String returnValue = null;
		if(xmlDocument!=null){
			SAXReader reader = new SAXReader();
			Document document = null;
			try {
				document = reader.read(new StringReader(xmlDocument));
			} catch (DocumentException e) {
				e.printStackTrace();
				return returnValue;
			}
			Element rootElement = document.getRootElement();
			String rootTagName = rootElement.getName();
			if ("biz_result".equals(rootTagName)) {
				returnValue = rootElement.elementText("rawtext");
			}
		}
		return returnValue;
	}
}
