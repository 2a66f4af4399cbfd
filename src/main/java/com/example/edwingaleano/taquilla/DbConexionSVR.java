/*
 * Does the same as DbConexion for the second connection, mGlobales.conexionMySQLSVR: it returns
 * true when the connection is open and leaves the field null on any failure.
 */
package com.example.edwingaleano.taquilla;

import android.os.AsyncTask;

public class DbConexionSVR extends AsyncTask<String, Void, Boolean> {

    @Override
    protected Boolean doInBackground(String... datos) {
        try {
            mGlobales.conexionMySQLSVR = DbConexion.abrir(mGlobales.conexionMySQLSVR, datos);
            return !mGlobales.conexionMySQLSVR.isClosed();
        } catch (Exception e) {
            mGlobales.conexionMySQLSVR = null;
            return false;
        }
    }
}
