/*
 * Shared base for the Robolectric tests. It prepares the host before each test and gives seeding
 * and reading helpers for both stores. Before each test it fixes the device id and drops the
 * static MySQL connections kept in mGlobales, so each test reconnects to freshly seeded data.
 * sesion writes the globals a logged-in session would have, and impresoraBluetooth fakes a paired
 * printer. local, servidor, filas and vaciar let subclasses seed and read the local SQLite
 * database and the MySQL server on this machine.
 */
package com.example.edwingaleano.taquilla;

import android.Manifest;
import android.app.Application;
import android.bluetooth.BluetoothAdapter;
import android.bluetooth.BluetoothDevice;
import android.content.Context;
import android.database.sqlite.SQLiteDatabase;
import android.os.Looper;
import android.provider.Settings;

import org.junit.Before;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowBluetoothDevice;

import java.sql.Connection;
import java.sql.DriverManager;
import java.sql.PreparedStatement;
import java.sql.ResultSet;
import java.util.ArrayList;
import java.util.Collections;
import java.util.List;

import static org.robolectric.Shadows.shadowOf;

/** Lo que el anfitrion pone (ANDROID_ID, servidores en esta maquina) y las filas que cada prueba siembra. */
@RunWith(RobolectricTestRunner.class)
public abstract class PruebaBase {
    /**
     * Device id written before each test; seeded agency 1 is bound to it.
     */
    static final String EQUIPO = "equipo-prueba";
    static final String SOPORTE = "arcsupport";
    /**
     * The company database name can be overridden with the taquilla.bd system property and
     * defaults to "saget".
     */
    static final String EMPRESA = System.getProperty("taquilla.bd", "saget");
    protected Context ctx;

    @Before
    public void prepararAnfitrion() throws Exception {
        ctx = RuntimeEnvironment.getApplication();
        Settings.Secure.putString(ctx.getContentResolver(), Settings.Secure.ANDROID_ID, EQUIPO);
        // The connections are static, so without closing and nulling them a test would reuse the
        // previous test's session.
        if (mGlobales.conexionMySQL != null) mGlobales.conexionMySQL.close();
        if (mGlobales.conexionMySQLSVR != null) mGlobales.conexionMySQLSVR.close();
        mGlobales.conexionMySQL = null;
        mGlobales.conexionMySQLSVR = null;
        // Restored to true before every test, because PrincipalTest sets it to false.
        mGlobales.estadohilo = true;
    }

    /** Impresora Bluetooth emparejada con ese nombre, el de mGlobales.sImpresora, como la da el equipo. */
    BluetoothDevice impresoraBluetooth(String nombre) {
        // The printer name is also stored in mGlobales.sImpresora, so the app looks for the same
        // name among bonded devices.
        mGlobales.sImpresora = nombre;
        // Granted first, because bonded devices and device names are read under BLUETOOTH_CONNECT.
        shadowOf((Application) ctx).grantPermissions(Manifest.permission.BLUETOOTH_CONNECT);
        BluetoothAdapter a = BluetoothAdapter.getDefaultAdapter();
        shadowOf(a).setEnabled(true);
        BluetoothDevice d = ShadowBluetoothDevice.newInstance("00:11:22:33:44:55");
        shadowOf(d).setName(nombre);
        // The named device is the only bonded device.
        shadowOf(a).setBondedDevices(Collections.singleton(d));
        return d;
    }

    /** mGlobales como queda una taquilla configurada con sesion iniciada (agencia 1, caja 1, OPE1). */
    void sesion() {
        // Values match the seeded company rows (agency 1 TERMINAL NORTE, box 1, user OPE1), so
        // screens reading the server or the local tables find consistent data.
        mGlobales.Ip = "127.0.0.1";
        mGlobales.puerto = "3306";
        mGlobales.bd = EMPRESA;
        mGlobales.login = "DB_USER";
        mGlobales.password = "DB_PASSWORD";
        mGlobales.sAgencia = "1";
        mGlobales.sNomAge = "TERMINAL NORTE";
        mGlobales.sNomCiuOri = "NORTE";
        mGlobales.sMensaje = "BUEN VIAJE";
        mGlobales.sCaja = "1";
        mGlobales.sNomCaj = "CAJA 1";
        mGlobales.sUsuarioSys = "OPE1";
        mGlobales.sNombreSys = "OPERADOR UNO";
        mGlobales.sImpresora = "sdk";
        // Every starting number is "1", so the first document created in a test gets number 1.
        mGlobales.sNumIniDes = "1";
        mGlobales.sNumIniTiq = "1";
        mGlobales.sNumIniEgr = "1";
        mGlobales.sNumIniEgrAfi = "1";
        mGlobales.sNumIniEnc = "1";
        mGlobales.sNumIniTur = "1";
        mGlobales.sNumTurno = "1";
        mGlobales.sVDC = "N";
        mGlobales.sVDV = "N";
        mGlobales.sVOL = "N";
        mGlobales.sCPE = "N";
        mGlobales.sAgenciExt = "2";
        mGlobales.scodCli = "1";
    }

    SQLiteDatabase local() {
        // Opens a new helper on each call, with the same database name and version the app uses.
        // Some callers close it and some do not.
        return new AdminSQLiteOpenHelper(ctx, "administracion", null, 1).getWritableDatabase();
    }

    static void ocioso() {
        // Runs every task queued on the main looper, which is how work posted by the activities
        // takes effect before assertions.
        shadowOf(Looper.getMainLooper()).idle();
    }

    static Connection conectar(String base) throws Exception {
        Class.forName("com.mysql.jdbc.Driver");
        // SSL is turned off for the local server at port 3306; the database is chosen per call.
        return DriverManager.getConnection("jdbc:mysql://127.0.0.1:3306/" + base + "?useSSL=false", "DB_USER", "DB_PASSWORD");
    }

    /** Ejecuta una sentencia con parametros en MariaDB. */
    static void servidor(String base, String sql, Object... valores) throws Exception {
        // Binds the values in order to 1-based placeholders. Connection and statement are closed
        // even when execution fails.
        try (Connection c = conectar(base); PreparedStatement st = c.prepareStatement(sql)) {
            for (int i = 0; i < valores.length; i++) st.setObject(i + 1, valores[i]);
            st.execute();
        }
    }

    /** Filas de una consulta en MariaDB, cada una como lista de textos. */
    static List<List<String>> filas(String base, String sql, Object... valores) throws Exception {
        List<List<String>> res = new ArrayList<>();
        try (Connection c = conectar(base); PreparedStatement st = c.prepareStatement(sql)) {
            for (int i = 0; i < valores.length; i++) st.setObject(i + 1, valores[i]);
            // The ResultSet is not in the try-with-resources, but closing the statement closes it.
            ResultSet rs = st.executeQuery();
            while (rs.next()) {
                List<String> fila = new ArrayList<>();
                // Every column is read as text, so DECIMAL values keep their scale (e.g.
                // "15000.00") and SQL NULL stays null.
                for (int i = 1; i <= rs.getMetaData().getColumnCount(); i++) fila.add(rs.getString(i));
                res.add(fila);
            }
        }
        return res;
    }

    /** Vacia tablas de MariaDB antes de sembrar. */
    static void vaciar(String base, String... tablas) throws Exception {
        // Deletes row by row in the given order; the table names are concatenated into the SQL.
        for (String t : tablas) servidor(base, "DELETE FROM " + t);
    }
}
