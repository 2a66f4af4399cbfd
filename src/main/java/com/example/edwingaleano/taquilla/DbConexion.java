/*
 * Opens a MySQL connection through JDBC on a background thread and keeps it in
 * mGlobales.conexionMySQL. The static abrir does the work and is also used by DbConexionSVR, which
 * stores its result in a separate field.
 */
package com.example.edwingaleano.taquilla;

import android.os.AsyncTask;

import java.sql.Connection;
import java.sql.DriverManager;

public class DbConexion extends AsyncTask<String, Void, Boolean> {

    @Override
    protected Boolean doInBackground(String... datos) {
        try {
            // The result is true only when the new connection reports open. On any failure the
            // field is set to null, so it never keeps a connection that abrir has already closed.
            mGlobales.conexionMySQL = abrir(mGlobales.conexionMySQL, datos);
            return !mGlobales.conexionMySQL.isClosed();
        } catch (Exception e) {
            mGlobales.conexionMySQL = null;
            return false;
        }
    }

    // Siempre una conexion nueva para {servidor, puerto, base, usuario, clave}: la anterior
    // puede ser de otro servidor, se cierra.
    static Connection abrir(Connection anterior, String... datos) throws Exception {
        if (anterior != null) {
            try {
                anterior.close();
            } catch (Exception e) {
            }
        }
        Class.forName("com.mysql.jdbc.Driver").newInstance();
        // Connection attempts give up after 15 seconds. The setting is static on DriverManager, so
        // it also applies to every later getConnection in the process.
        DriverManager.setLoginTimeout(15);
        return DriverManager.getConnection("jdbc:mysql://" + datos[0] + ":" + datos[1] + "/" + datos[2] + "?autoReconnect=false&useSSL=false", datos[3], datos[4]);
    }
}
