/*
 * Callback run once for each element that XmlElementsIteratorHelper visits; it may modify the
 * element.
 */
package jes.tools.xml;

import org.dom4j.Element;

public interface ElementHandler {
	public void handle(Element element);
}
