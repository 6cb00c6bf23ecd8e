package com.pelredor.lib;

/**
 * SDK-wide settings of the launcher. Language is the text encoding the launcher's ini files
 * (launcher.cfg, version.ini, gamesettings.ini, updatetips.ini) are read with.
 */
public class SSDK
{
	public static String Language = "UTF-8";
}
