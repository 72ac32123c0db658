package it.avis.util;

/**
 * How a build presents the sedi. Type codes: 0 national, 7 regional, 6 provincial, 1 local, any
 * other value a group.
 */
public interface AVISPresentation {

	/**
	 * Maps a sede's stored type ("tipo" or "profondita") to the type code above.
	 */
	int getSedeType(int type);
}
