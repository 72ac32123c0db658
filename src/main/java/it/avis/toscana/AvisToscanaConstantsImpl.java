/*
 * Regional configuration supplied through the AvisConstant overrides. It reports the app as not
 * the national one, turns debug logging off and the radio on, and returns fixed feed URLs, a store
 * link, contact text, the preferred sede ID, the sede collection name and the bundle ID. It also
 * provides a presentation object.
 */
package it.avis.toscana;

import it.avis.sdk.AvisConstant;
import it.avis.toscana.util.AVISToscanaPresentation;
import it.avis.util.AVISPresentation;

public class AvisToscanaConstantsImpl extends AvisConstant
{

	/**
	 * logDebug returns this flag, so debug logging stays off while it is false.
	 */
	public static final boolean LOG_DEBUG = false;
	public static final boolean USE_FLURRY_LOG = false;
	public static final String BUNDLE_ID = "it.avis.toscana";
	public static final String AVIS_TITLE = "AVIS TOSCANA";
	public static final String METEO_RSS = "https://web.e.toscana.it/crs/meteo/meteo.xml";
	/**
	 * Created once for each constants instance, and getPresentation returns this same object every
	 * time.
	 */
	public final AVISPresentation mAvisPresentation = new AVISToscanaPresentation();

	public AvisToscanaConstantsImpl()
	{

	}

	@Override
	public boolean isAVISNazionale()
	{
		return false;
	}

	@Override
	public boolean logDebug()
	{
		return LOG_DEBUG;
	}

	@Override
	public boolean enableRadio()
	{
		return true;
	}

	@Override
	public AVISPresentation getPresentation()
	{
		return mAvisPresentation;
	}

	@Override
	public String getNewsRSS(){
		return "https://news.example/news4app?o=rss";
	}

	@Override
	public String getGooglePlayLink(){
		return "https://play.google.com/store/apps/details?id=it.avis.toscana";
	}
	@Override
	public String getTitle()
	{
		return AVIS_TITLE;
	}

	@Override
	public String getAppName()
	{
		return "AVIS Toscana";
	}

	@Override
	public String getEmailHints()
	{
		return "info@contact.example";
	}

	@Override
	public String getMeteoRSS()
	{
		return METEO_RSS;
	}

	@Override
	public String getPreferredSede() {
		// The sede ID is returned as a string, not a number.
		return "10000";
	}

	@Override
	public String getSediCollection() {
		return "sedi_toscana";
	}

	@Override
	public String getBundleID() {
		return BUNDLE_ID;
	}

}
