/*
 * Rewrites an XML file one element at a time: elements parses the input with dom4j, passes every
 * element to an ElementHandler in document order, and writes the possibly changed document to
 * another file. getIterator and getAllElement build the whole element list before the first
 * handler call, so elements the handler adds are not visited.
 */
package jes.tools.xml;

import java.io.FileInputStream;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStreamReader;
import java.util.Iterator;
import java.util.LinkedList;
import java.util.List;

import org.dom4j.Document;
import org.dom4j.DocumentException;
import org.dom4j.Element;
import org.dom4j.io.OutputFormat;
import org.dom4j.io.SAXReader;
import org.dom4j.io.XMLWriter;
import org.xml.sax.SAXException;

public class XmlElementsIteratorHelper {

	/**
	 * Charset for reading the input; when null, the parser chooses the encoding.
	 */
	private String charset = null;

	public XmlElementsIteratorHelper(){
	}

	public XmlElementsIteratorHelper(String readCharset){
		this.charset = readCharset;
	}

	public void elements(String inFileName, ElementHandler elementHandler, String outFileName, String encoding) throws IOException, DocumentException {

		SAXReader reader = new SAXReader();
		// do not resolve external entities or DTDs
		try {
			reader.setFeature("http://xml.org/sax/features/external-general-entities", false);
			reader.setFeature("http://xml.org/sax/features/external-parameter-entities", false);
			reader.setFeature("http://apache.org/xml/features/nonvalidating/load-external-dtd", false);
		} catch (SAXException e) {}
		Document document = null;

		FileInputStream in = new FileInputStream(inFileName);
		if(charset == null){
			document = reader.read(in);
		}else{
			document = reader.read(new InputStreamReader(in,charset));
		}
		// The input is closed right after parsing, because later steps work only on the in-memory
		// document.
		if (in != null) {try {in.close();} catch (IOException e) {}}

		Iterator<Element> i = getIterator(document.getRootElement());
		while (i.hasNext()) {
			Element element = i.next();
			elementHandler.handle(element);
		}

		FileOutputStream out = new FileOutputStream(outFileName);
		// The output is indented by one space with each element on a new line, text is trimmed,
		// and the file is written in the given encoding.
		OutputFormat format = new OutputFormat(" ", true, encoding);
		format.setTrimText(true);

		// writer
		XMLWriter writer = new XMLWriter(out, format);
		writer.write(document);

		if (out != null) {try {out.close();} catch (IOException e) {}}
	}

	private Iterator<Element> getIterator(Element root) {
		List<Element> list = getAllElement(root);
		if (list == null) {
			// root without children
			list = new LinkedList<Element>();
			list.add(root);
		}
		return list.iterator();
	}

	/**
	 * Returns the element followed by all its descendants in pre-order, or null if it has no
	 * children, in which case the caller adds the element itself. For example, root r with
	 * children a (holding c) and b gives r, a, c, b.
	 */
	private List<Element> getAllElement(Element root) {
		List<Element> list = new LinkedList<Element>();
		list.add(root);
		if(root.elements().isEmpty()){
			return null;
		}
		for(Object element : root.elements()){
			List<Element> listChildren = getAllElement((Element) element);
			if(null != listChildren){
				list.addAll(listChildren);
			}else{
				list.add((Element) element);
			}
		}
		return list;
	}

	public static void main(String[] args) throws IOException, DocumentException {
		new XmlElementsIteratorHelper("utf-8").elements("D:\\aml\\upload\\upreportXML\\20170703\\AR1C20170524070100000872133529KY1", new ElementHandler() {
			@Override
			public void handle(Element element) {
				// Moves a value_jes attribute into the element's text and removes the attribute.
				if(element.attributeValue("value_jes") != null){
					element.setText(element.attributeValue("value_jes"));
					element.remove(element.attribute("value_jes"));
				}
			}
		}, "E:/test.xml", "utf-8");
	}


}
