/*
 * Holds the remote key names and a helper that compiles a regular expression and returns its
 * matcher over the input.
 */
package cn.com.mivoria.util;

import java.util.regex.Matcher;
import java.util.regex.Pattern;

public class DefaultMessage {
	/** Key names the set-top box takes whole; any other text is sent one character a key. */
	public static final String[] REMOTEKEYVALUE = { "up", "down", "left",
			"right", "select", "back", "exit", "menu", "guide", "info",
			"options", "search", "volup", "voldown", "mute", "channelup",
			"channeldown", "red", "green", "yellow", "blue", "rewind", "pause",
			"fastforward", "replay", "stop", "skip" };

	/**
	 * Compiles the pattern on every call. The caller must run find or matches on the result before
	 * reading groups.
	 */
	public static Matcher getmatch(String input, String regex) {
		return Pattern.compile(regex).matcher(input);
	}
}
