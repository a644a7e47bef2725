/*
 * Stores a blob and a script with the same keys under subsystems WF_SS and WF_S2, removing them
 * after each test. The first test fetches files through each URL form and checks content types and
 * bodies: getFile.html with a class path and type, /db for database blobs, /cp for classpath
 * resources and /sc for scripts. The second test checks which exceptions come out for a class file
 * and for missing entries.
 */
package jes.ioc.web.c.subsystems;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.junit.Assert.fail;
import static org.springframework.test.web.servlet.request.MockMvcRequestBuilders.get;
import static org.springframework.test.web.servlet.result.MockMvcResultMatchers.content;
import static org.hamcrest.CoreMatchers.containsString;
import static org.hamcrest.CoreMatchers.startsWith;

import java.io.FileNotFoundException;
import java.io.IOException;
import java.security.AccessControlException;

import javax.servlet.ServletException;

import jes.JesWebTest;
import jes.subsystem.s.JdbcSupportDAO;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.springframework.test.web.servlet.MvcResult;
import org.springframework.test.web.servlet.RequestBuilder;

public class FileControllerTest extends JesWebTest {
	/**
	 * These bytes are stored as WF_SS's WF_logo blob and compared byte for byte with the response.
	 */
	private static final byte[] PNG = { (byte) 0x89, 'P', 'N', 'G' };

	@Before
	public void insertFiles() {
		JdbcSupportDAO.getJdbcTemplate().update("insert into jes_file_ex(SS_ID,FILE_KEY,FILE_BLOB) values('WF_SS','WF_logo',?)", (Object) PNG);
		JdbcSupportDAO.getJdbcTemplate().update("insert into jes_script(SS_ID,FOR_WHAT,RES_ID,SCRIPT_CONTENT) values('WF_SS','JES_RESOURCE','WF_app','body{}')");
		JdbcSupportDAO.getJdbcTemplate().update("insert into jes_file_ex(SS_ID,FILE_KEY,FILE_BLOB) values('WF_S2','WF_logo',?)", (Object) "S2".getBytes());
		JdbcSupportDAO.getJdbcTemplate().update("insert into jes_script(SS_ID,FOR_WHAT,RES_ID,SCRIPT_CONTENT) values('WF_S2','JES_RESOURCE','WF_app','p{}')");
	}

	@After
	public void deleteFiles() {
		JdbcSupportDAO.getJdbcTemplate().update("delete from jes_file_ex where SS_ID in ('WF_SS','WF_S2')");
		JdbcSupportDAO.getJdbcTemplate().update("delete from jes_script where SS_ID in ('WF_SS','WF_S2')");
	}

	@Test
	public void servesClasspathDatabaseAndScriptFilesWithTheirTypes() throws Exception {
		// fileType chooses the response type, so css gives text/css for the dotted class path of a
		// template.
		mvc.perform(get("/getFile.html").param("classPath", "vm.pub.login.vm").param("fileType", "css"))
				.andExpect(content().contentTypeCompatibleWith("text/css")).andExpect(content().string(containsString("login.do")));
		MvcResult png = mvc.perform(get("/db/WF_SS/WF_logo.png").accept("image/png"))
				.andExpect(content().contentTypeCompatibleWith("image/png")).andReturn();
		assertArrayEquals(PNG, png.getResponse().getContentAsByteArray());
		// 同名文件按子系统分开(生产环境的缓存也是)
		mvc.perform(get("/db/WF_S2/WF_logo.png").accept("image/png")).andExpect(content().string("S2"));
		// A classpath resource under BSYS is served with an image type that follows its .gif
		// extension.
		mvc.perform(get("/cp/BSYS/org.springframework.web.servlet.config.spring-mvc.gif").accept("image/gif"))
				.andExpect(content().contentTypeCompatibleWith("image/gif")).andExpect(content().string(startsWith("GIF")));
		mvc.perform(get("/sc/WF_SS/WF_app.css")).andExpect(content().contentTypeCompatibleWith("text/css")).andExpect(content().string("body{}"));
		mvc.perform(get("/sc/WF_S2/WF_app.css")).andExpect(content().string("p{}"));
		// Only WF_app is stored, yet the .js and .html requests both succeed, each getting the
		// type for the extension asked for.
		mvc.perform(get("/sc/WF_SS/WF_app.js")).andExpect(content().contentTypeCompatibleWith("application/x-javascript"));
		mvc.perform(get("/sc/WF_SS/WF_app.html")).andExpect(content().contentTypeCompatibleWith("text/html"));
		// An extension with no specific mapping, .vm here, falls back to application/octet-stream.
		mvc.perform(get("/cp/BSYS/vm.pub.main.vm")).andExpect(content().contentTypeCompatibleWith("application/octet-stream"))
				.andExpect(content().string(containsString("subsystems")));
	}

	@Test
	public void classFilesAndMissingResourcesAreRefused() throws Exception {
		// Refusals surface as exceptions thrown from perform, not as error responses, so failure
		// hands back the underlying exception.
		assertEquals(AccessControlException.class, failure(get("/getFile.html").param("classPath", "jes.pub.entity.User.class")).getClass());
		assertTrue(failure(get("/db/WF_SS/WF_none.png").accept("image/png")) instanceof FileNotFoundException);
		assertTrue(failure(get("/sc/WF_SS/WF_none.js")) instanceof FileNotFoundException);
	}

	/**
	 * Returns a ServletException's root cause or an IOException as it is; a request that completes
	 * normally fails the test.
	 */
	private Throwable failure(RequestBuilder request) throws Exception {
		try {
			mvc.perform(request);
		} catch (ServletException e) {
			return e.getRootCause();
		} catch (IOException e) {
			return e;
		}
		fail("no exception");
		// fail always throws, so this return only satisfies the method's return type.
		return null;
	}
}
