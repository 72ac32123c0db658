package it.avis.server;

/**
 * Event holding a PIN and a fiscal code in public mutable fields.
 */
public class PinVerify implements AVISEvent {

    public String pin;
    public String fiscalCode;
}
