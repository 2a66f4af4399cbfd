/*
 * Runs one SQL query against a MySQL server on an AsyncTask worker thread. It reuses the
 * connection kept in mGlobales.conexionMySQL and opens that connection on first use. The result
 * set is not returned; it is left in mGlobales.resultSet, and the Boolean only reports whether the
 * query ran.
 */
package com.example.edwingaleano.taquilla;

import android.os.AsyncTask;

import java.sql.DriverManager;
import java.sql.Statement;

public class DbConsulta extends AsyncTask<String, Void, Boolean> {

    @Override
    protected Boolean doInBackground(String... datos) {
        boolean estadoConexion = false;

        // datos must hold, in order, host, port, database, user, password and query. Passing fewer
        // than six strings throws here, outside the try, so the failure does not become false.
        String SERVIDOR = datos[0];
        String PUERTO = datos[1];
        String BD = datos[2];
        String USUARIO = datos[3];
        String PASSWORD = datos[4];
        String SQL = datos[5];

        try {
            String driver = "com.mysql.jdbc.Driver";
            boolean estado = false;
            if (mGlobales.conexionMySQL != null) {
                // isValid waits at most one second. When the connection is invalid,
                // DbConexion.abrir's return value replaces the shared connection.
                if (!mGlobales.conexionMySQL.isValid(1)) {
                    mGlobales.conexionMySQL = DbConexion.abrir(mGlobales.conexionMySQL, datos);
                    if (!mGlobales.conexionMySQL.isClosed()) {
                        estado = true;
                    }
                } else {
                    estado = true;
                }
            } else {
                Class.forName(driver).newInstance();
                DriverManager.setLoginTimeout(5);
                mGlobales.conexionMySQL = DriverManager.getConnection("jdbc:mysql://" + SERVIDOR + ":" + PUERTO + "/" + BD + "?autoReconnect=false&useSSL=false", USUARIO, PASSWORD);
                if (!mGlobales.conexionMySQL.isClosed()) {
                    estado = true;
                }
            }
            if (estado) {
                Statement st = mGlobales.conexionMySQL.createStatement();
                mGlobales.resultSet = st.executeQuery(SQL);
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
