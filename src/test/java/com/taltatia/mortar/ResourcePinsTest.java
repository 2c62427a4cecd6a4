/*
 * Reads the pinned resources from public.xml with a regex. It looks each one up by reflection in
 * every listed R class and compares the field with the pinned hex number.
 */
package com.taltatia.mortar;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import java.lang.reflect.Field;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.nio.file.Paths;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

import org.junit.Test;

/**
 * Each resource pinned in public.xml has, in every given R class that names it, the number that
 * the code uses: otherwise the code would find another resource, or none.
 */
public class ResourcePinsTest
{
	private static final String[] R_CLASSES = { "com.taltatia.mortar.R", "com.talrator.billing.R", "com.talrator.core.R",
			"com.talrator.master.R", "com.talrator.statistics.R" };

	@Test
	public void pinnedNumbersAreTheNumbersOfTheGivenRClasses() throws Exception
	{
		String pins = new String(Files.readAllBytes(Paths.get("src/main/res/values/public.xml")), StandardCharsets.UTF_8);
		Matcher pin = Pattern.compile("<public type=\"(\\w+)\" name=\"(\\w+)\" id=\"(0x[0-9a-f]+)\"").matcher(pins);
		int checked = 0;
		while (pin.find())
		{
			for (String r : R_CLASSES)
			{
				try
				{
					// Not every R class has every type or name, so these misses are skipped and
					// only fields that exist are compared.
					Field f = Class.forName(r + "$" + pin.group(1)).getField(pin.group(2));
					// Integer.decode reads the 0x prefix, and the message names the R field that
					// differs.
					assertEquals(r + "." + pin.group(1) + "." + pin.group(2), Integer.decode(pin.group(3)).intValue(), f.getInt(null));
					checked++;
				}
				catch (ClassNotFoundException | NoSuchFieldException notInThisR)
				{
				}
			}
		}
		// Guards against a file or pattern that matches nothing, which would otherwise pass.
		assertTrue(checked > 0);
	}
}
