/*
 * Properties that, after load(Reader), replaces each value with StringUtil.trimBlank of it; only
 * that load overload is overridden.
 */
package jes.tools;

import java.io.IOException;
import java.io.Reader;
import java.util.Properties;

import jes.utils.StringUtil;

public class TrimedProperties extends Properties
{
	private static final long serialVersionUID = -3342304852440581961L;

	@Override
	public synchronized void load(Reader reader) throws IOException {
		super.load(reader);
		this.trim();
	}

	private void trim()
	{
		for (Object p : this.keySet())
			this.setProperty((String)p, StringUtil.trimBlank(this.get(p)));
	}
}
