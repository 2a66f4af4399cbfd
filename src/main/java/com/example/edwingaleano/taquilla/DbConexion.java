package com.example.edwingaleano.taquilla;

import android.os.AsyncTask;

import java.sql.DriverManager;

public class DbConexion extends AsyncTask<String, Void, Boolean> {

    @Override
    protected Boolean doInBackground(String... datos) {
        boolean estadoConexion = false;

        String SERVIDOR = datos[0];
        String PUERTO = datos[1];
        String BD = datos[2];
        String USUARIO = datos[3];
        String PASSWORD = datos[4];

        try {
            String driver = "com.mysql.jdbc.Driver";
            Class.forName(driver).newInstance();
            DriverManager.setLoginTimeout(15);
            // Siempre una conexion nueva: la anterior puede ser de otro servidor
            if (mGlobales.conexionMySQL != null) {
                try {
                    mGlobales.conexionMySQL.close();
                } catch (Exception e) {
                }
                mGlobales.conexionMySQL = null;
            }
            mGlobales.conexionMySQL = DriverManager.getConnection("jdbc:mysql://" + SERVIDOR + ":" + PUERTO + "/" + BD + "?autoReconnect=false&useSSL=false", USUARIO, PASSWORD);
            estadoConexion = !mGlobales.conexionMySQL.isClosed();
        } catch (Exception e) {
            estadoConexion = false;
        }
        return estadoConexion;
    }
}
