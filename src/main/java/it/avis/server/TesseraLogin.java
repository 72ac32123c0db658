package it.avis.server;

/**
 * Event holding a fiscal code and a PIN in public mutable fields.
 */
public class TesseraLogin implements AVISEvent {

    public String fiscalCode;
    public String pin;
}
