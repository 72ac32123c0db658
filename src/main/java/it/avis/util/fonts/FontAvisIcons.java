package it.avis.util.fonts;

import com.joanzapata.iconify.Icon;

/**
 * Icons of fonts/avis.ttf (a copy of DejaVu Sans Mono): each a geometric glyph of that font.
 * Iconify looks icons up by key, which is the name with dashes, e.g. "avis-camera".
 */
public enum FontAvisIcons implements Icon
{
	avis_camera('\u25c9'),       // fisheye, a lens
	avis_sangueintero('\u2665'), // heart
	avis_piastrine('\u25c6'),    // diamond
	avis_plasma('\u25cf');       // disc

	private final char mCharacter;

	FontAvisIcons(char character)
	{
		mCharacter = character;
	}

	@Override
	public String key()
	{
		return name().replace('_', '-');
	}

	@Override
	public char character()
	{
		return mCharacter;
	}
}
