package it.avis.toscana;

import it.avis.sdk.AvisApplication;
import it.avis.sdk.AvisConstant;

/**
 * Application subclass whose getAVISConstants call always returns one shared static
 * AvisToscanaConstantsImpl instance.
 */
public class AvisToscanaApplication extends AvisApplication
{

	private static final AvisToscanaConstantsImpl mAvisConstant = new AvisToscanaConstantsImpl();

	public AvisToscanaApplication(){

	}
	@Override
	public AvisConstant getAVISConstants()
	{
		return mAvisConstant;
	}
}
