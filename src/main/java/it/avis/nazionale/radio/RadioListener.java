package it.avis.nazionale.radio;

/**
 * Listener for radio title changes; only the new title string is passed.
 */
public interface RadioListener {
	/**
	 * Notifies title changed
	 */
	public void onRadioTitleChanged(String title);

}
