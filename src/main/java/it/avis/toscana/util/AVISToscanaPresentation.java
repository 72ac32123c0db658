package it.avis.toscana.util;

import it.avis.util.AVISPresentation;

/**
 * Presentation of the Toscana build.
 */
public class AVISToscanaPresentation implements AVISPresentation {

	@Override
	public int getSedeType(int type) {
		// The data already carries the codes (0, 7, 6, 1 as they are); every other value is a group (2).
		return (type == 0 || type == 7 || type == 6 || type == 1) ? type : 2;
	}
}
