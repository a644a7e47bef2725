/*
 * Writes a GBK-encoded XML file with an external entity that points at a temporary file. The
 * helper visits its elements one at a time, and a handler records each name and moves value_jes
 * attributes into element text. The result is written to a second file in UTF-8, which must
 * contain the converted elements and none of the referenced file's text.
 */
package jes.tools.xml;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import java.io.File;
import java.util.ArrayList;
import java.util.List;

import org.apache.commons.io.FileUtils;
import org.dom4j.Element;
import org.junit.Rule;
import org.junit.Test;
import org.junit.rules.TemporaryFolder;

/**
 * 逐个元素处理 XML 文件后写出; 外部实体不被读入.
 */
public class XmlElementsIteratorHelperTest {

	@Rule
	public TemporaryFolder tmp = new TemporaryFolder();

	@Test
	public void everyElementHandledThenWritten() throws Exception {
		File secret = tmp.newFile("secret.txt");
		FileUtils.writeStringToFile(secret, "SECRET", "UTF-8");
		File in = tmp.newFile("in.xml");
		// The entity x refers to the secret file's URI and is used as the text of element d.
		FileUtils.writeStringToFile(in, "<?xml version=\"1.0\" encoding=\"GBK\"?><!DOCTYPE r [<!ENTITY x SYSTEM \""
				+ secret.toURI() + "\">]><r><a value_jes=\"1\"/><b><c value_jes=\"中\"/><d>&x;</d></b></r>", "GBK");
		File out = new File(tmp.getRoot(), "out.xml");
		final List<String> names = new ArrayList<String>();
		new XmlElementsIteratorHelper().elements(in.getPath(), new ElementHandler() {
			public void handle(Element e) {
				names.add(e.getName());
				if (e.attributeValue("value_jes") != null) {
					e.setText(e.attributeValue("value_jes"));
					e.remove(e.attribute("value_jes"));
				}
			}
		}, out.getPath(), "UTF-8");
		// Elements are handled in document order, parent before children.
		assertEquals("[r, a, b, c, d]", names.toString());
		String xml = FileUtils.readFileToString(out, "UTF-8");
		// The output must hold the converted text and no content from the entity's file.
		assertTrue(xml, xml.contains("<a>1</a>") && xml.contains("<c>中</c>") && !xml.contains("SECRET"));
	}
}
