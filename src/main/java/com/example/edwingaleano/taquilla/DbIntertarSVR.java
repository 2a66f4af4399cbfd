/*
 * Runs one SQL update statement against a MySQL server on an AsyncTask worker thread. It uses its
 * own shared connection, mGlobales.conexionMySQLSVR, which is separate from the query connection,
 * and opens that connection on first use.
 */
package com.example.edwingaleano.taquilla;

import android.os.AsyncTask;

import java.sql.DriverManager;
import java.sql.Statement;

public class DbIntertarSVR extends AsyncTask<String, Void, Boolean> {

    @Override
    protected Boolean doInBackground(String... datos) {
        boolean estadoConexion = false;

        // datos takes the same six strings as the query task: host, port, database, user, password
        // and statement. Fewer than six throws before the try is reached.
        String SERVIDOR = datos[0];
        String PUERTO = datos[1];
        String BD = datos[2];
        String USUARIO = datos[3];
        String PASSWORD = datos[4];
        String SQL = datos[5];

        try {
            String driver = "com.mysql.jdbc.Driver";
            boolean estado = false;
            if (mGlobales.conexionMySQLSVR != null) {
                if (!mGlobales.conexionMySQLSVR.isValid(1)) {
                    mGlobales.conexionMySQLSVR = DbConexion.abrir(mGlobales.conexionMySQLSVR, datos);
                    if (!mGlobales.conexionMySQLSVR.isClosed()) {
                        estado = true;
                    }
                } else {
                    estado = true;
                }
            } else {
                Class.forName(driver).newInstance();
                mGlobales.conexionMySQLSVR = DriverManager.getConnection("jdbc:mysql://" + SERVIDOR + ":" + PUERTO + "/" + BD + "?autoReconnect=false&useSSL=false", USUARIO, PASSWORD);
                if (!mGlobales.conexionMySQLSVR.isClosed()) {
                    estado = true;
                }
            }
            if (estado) {
                Statement st = mGlobales.conexionMySQLSVR.createStatement();
                // The affected row count is discarded. A result of true means only that the
                // statement ran without an exception; any exception is printed and returned as
                // false.
                st.executeUpdate(SQL);
                st.close();
                estadoConexion = true;
            } else {
                estadoConexion = false;
            }

        } catch (Exception e) {
            System.out.println("ERROR SQL: " + e.getMessage());
            estadoConexion = false;
        }
        return estadoConexion;
    }
}
