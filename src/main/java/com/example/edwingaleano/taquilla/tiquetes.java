package com.example.edwingaleano.taquilla;

/**
 * Ticket sale entry: cerrdeslista's list of open dispatches, whose button opens the sale.
 */
public class tiquetes extends cerrdeslista {

    @Override
    Class<?> Destino() {
        return ventatiquet.class;
    }
}
