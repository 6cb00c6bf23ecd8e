package com.pelredor.lib;

import java.io.BufferedReader;
import java.io.FileInputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.InputStreamReader;
import java.util.HashMap;

/**
 * Reads an ini file: "[Section]" lines, "key=value" lines under them, ";" or "#" comment lines.
 * Keys and values are trimmed. getValue gives null for a missing section or key.
 */
public class SIniReader
{
	private HashMap<String, HashMap<String, String>> sections = new HashMap<String, HashMap<String, String>>();

	public SIniReader(String path, String encoding) throws IOException
	{
		this(new FileInputStream(path), encoding);
	}

	public SIniReader(InputStream in) throws IOException
	{
		this(in, "UTF-8");
	}

	public SIniReader(InputStream in, String encoding) throws IOException
	{
		BufferedReader br = new BufferedReader(new InputStreamReader(in, encoding));
		try
		{
			HashMap<String, String> cur = null;
			String line;
			while ((line = br.readLine()) != null)
			{
				line = line.replace("\uFEFF", "").trim();
				if (line.length() == 0 || line.startsWith(";") || line.startsWith("#"))
					continue;
				if (line.startsWith("[") && line.endsWith("]"))
				{
					String name = line.substring(1, line.length() - 1).trim();
					cur = sections.get(name);
					if (cur == null)
					{
						cur = new HashMap<String, String>();
						sections.put(name, cur);
					}
				}
				else if (cur != null)
				{
					int nIdx = line.indexOf('=');
					if (nIdx > 0)
						cur.put(line.substring(0, nIdx).trim(), line.substring(nIdx + 1).trim());
				}
			}
		}
		finally
		{
			br.close();
		}
	}

	public String getValue(String section, String key)
	{
		HashMap<String, String> sec = sections.get(section);
		if (sec == null)
			return null;
		return sec.get(key);
	}
}
