/*
 * Checks MusicFilter against each music suffix in mixed letter cases, and against names it must
 * refuse: other extensions, a bare mp3, a music suffix followed by another extension, and mp4.
 */
package com.ralrefen.filter;

import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import com.ralrefen.main.LibraryBase;

import org.junit.Test;

public class MusicFilterTest extends LibraryBase {

	@Test
	public void acceptsMusicSuffixesInAnyCase() {
		MusicFilter filter = new MusicFilter();
		for (String name : new String[] { "a.mp3", "b.WAV", "c.Ogg", "d.mid", "e.M4A", "f.xmf",
				"g.mxmf", "h.rtttl", "i.rtx", "j.ota", "k.imy" })
			assertTrue(name, filter.accept(sd, name));
		for (String name : new String[] { "a.lrc", "a.txt", "mp3", "a.mp3.bak", "a.mp4" })
			assertFalse(name, filter.accept(sd, name));
	}
}
