package it.avis.dbase.receiver;

/**
 * Callbacks called by EventReceiver, one per event value. The dispatcher ignores the results of
 * the boolean methods.
 */
public interface OnEventReceiver
{
	/**
	 * Evento generato al login
	 * 
	 * @param success
	 *            true se lo stato ricevuto è "logged"
	 */
	boolean onLogEvent(boolean success);

	/**
	 * Eventi generati durante l'aggiornamento dei dati
	 */
	boolean onUpdateDataStarted();

	boolean onUpdateDataEnded();

	/**
	 * Eventi generati durante la riproduzione della radio
	 */
	void radioPlay();

	void radioPause();

	void onRadioTitleChanged(String newTitle);

	void onRadioPlay();

	void onRadioPause();

	void onError(String errorDescription);

	void onMessage(String messageDescription);

	/**
	 * Eventi generati alla richiesta di aprire un fragment
	 * 
	 * @param id
	 */
	void openFragment(final int id);

	/**
	 * Eventi generati alla verifica del pin
	 * 
	 * @param verified
	 */
	boolean onPinVerified(final boolean verified);

	void onGotInfoDonatore();

}
