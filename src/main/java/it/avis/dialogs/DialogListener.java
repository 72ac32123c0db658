/*
 * Callbacks for a picked item id, a picked date or edited text.
 */
package it.avis.dialogs;

public interface DialogListener
{
	void onItemSelected(int id);
	void onDateSelected(int year, int month, int day);
	void onTextChanged(String value);
}
