package it.avis.util.fonts;

import com.joanzapata.iconify.Icon;
import com.joanzapata.iconify.IconFontDescriptor;

/**
 * The app's own icon font for Iconify. The font file is an asset, loaded with
 * Typeface.createFromAsset.
 */
public class FontAvisModule implements IconFontDescriptor
{
	@Override
	public String ttfFileName()
	{
		return "fonts/avis.ttf";
	}

	@Override
	public Icon[] characters()
	{
		return FontAvisIcons.values();
	}
}
