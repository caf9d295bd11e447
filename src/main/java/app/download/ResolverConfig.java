/*
 * Process-wide singleton built on the first getInstance call. servers holds the second word of
 * each nameserver line, in file order, and stays null if the file can't be read or has no such
 * line.
 */
package app.download;

import java.io.BufferedReader;
import java.io.FileReader;
import java.io.IOException;
import java.util.ArrayList;
import java.util.List;

// the system's name servers, from the nameserver lines of /etc/resolv.conf
final class ResolverConfig
{

	private static ResolverConfig instance;
	String servers[];

	private ResolverConfig()
	{
		List list = new ArrayList();
		try (BufferedReader bufferedreader = new BufferedReader(new FileReader("/etc/resolv.conf")))
		{
			String s;
			while ((s = bufferedreader.readLine()) != null)
			{
				// The line is trimmed and split on runs of whitespace, so only the word right
				// after "nameserver" is kept and any later words are ignored.
				String as[] = s.trim().split("\\s+");
				if (as.length > 1 && as[0].equals("nameserver"))
				{
					list.add(as[1]);
				}
			}
		}
		catch (IOException ioexception)
		{
		}
		if (!list.isEmpty())
		{
			servers = (String[])list.toArray(new String[list.size()]);
		}
	}

	/**
	 * Synchronized so that concurrent first calls build only one instance.
	 */
	static synchronized ResolverConfig getInstance()
	{
		if (instance == null)
		{
			instance = new ResolverConfig();
		}
		return instance;
	}
}
