/*
 * Copies reference data from a remote MySQL server and from JSON web services into the app's local
 * SQLite database "administracion", and adds small helpers for spinners, text fields and a
 * character transform. Most Cargar methods follow one path: build a SELECT, pass the connection
 * settings from mGlobales plus that SQL to DbConsulta, wait on get(), and on true clear a local
 * table and copy every row of mGlobales.resultSet into it. Any exception turns the result into
 * false. All of them read the same static mGlobales.resultSet, so each must finish reading its
 * rows before another query is started. The JSON methods fetch through HttpHandler, report
 * problems with a Toast and write rows one at a time.
 */
package com.example.edwingaleano.taquilla;

import android.Manifest;
import android.content.ContentValues;
import android.content.Context;
import android.content.pm.PackageManager;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;
import android.database.sqlite.SQLiteStatement;
import android.telephony.TelephonyManager;
import android.util.Log;
import android.widget.ArrayAdapter;
import android.widget.EditText;
import android.widget.Spinner;
import android.widget.Toast;

import androidx.core.app.ActivityCompat;

import com.google.android.material.textfield.TextInputEditText;

import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Date;
import java.util.List;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * Keeps no state beyond TAG: every method reads the connection settings and agency code from
 * mGlobales at call time, so changing mGlobales between calls points later loads at another server
 * or agency.
 */
public class mSincronizar {

    /**
     * Holds MainActivity's simple class name, not this class's, so the log lines written here are
     * filed under that activity's name.
     */
    private String TAG = MainActivity.class.getSimpleName();


    /**
     * Returns true when the remote despatch header tadespac, joined to its detail tadetdis on the
     * four key columns, has at least one row matching sCriterioBusqueda. Returns false when
     * nothing matches, when the query reports false or when anything throws.
     */
    public boolean Sincronizar(String sCriterioBusqueda) {

        boolean Resultado;
        boolean Respuesta;

        String user = mGlobales.login;
        String password = mGlobales.password;
        // 3306 is the usual MySQL port; every remote method in this class fixes it here instead of
        // reading it from mGlobales.
        String puerto = "3306";
        String ip = mGlobales.Ip;
        String baseDatos = mGlobales.bd;

        String Sql;
        // sCriterioBusqueda is pasted straight after the last join condition, so it must begin
        // with a connective such as " and dpcoddep = 12"; an empty string leaves only the join and
        // checks that any joined row exists.
        Sql = "SELECT 1 FROM tadespac,tadetdes where  dpcoddep = ddcoddes and dpfecdep = ddfecdes  and dpcodage = ddcodage and dpcodope = ddcodope " + sCriterioBusqueda;
        System.out.println(Sql);

        try {
            // The array order ip, port, database, user, password, SQL is the same in every remote
            // method of this class; a new method has to build it in this order.
            String[] datos = new String[]{ip, puerto, baseDatos, user, password, Sql};
            System.out.println(mGlobales.conexionMySQL);
            // get() waits for DbConsulta to finish and yields its boolean; only on true does the
            // code go on to read mGlobales.resultSet.
            Respuesta = new DbConsulta().execute(datos).get();
            if (Respuesta == true) {
                Resultado = false;
                // Each row selects the constant 1, so the loop ends with true whenever at least
                // one row came back; with zero rows it never runs and Resultado keeps the false
                // set just above.
                while (mGlobales.resultSet.next()) {
                    if (mGlobales.resultSet.getObject(1).toString().equals("1")) {
                        Resultado = true;
                    } else {
                        Resultado = false;
                    }
                }
            } else {
                Resultado = false;
            }

        } catch (Exception e) {
            // A connection error, a SQL error or a problem reading the rows all end here as false,
            // which the caller cannot tell apart from "no matching row".
            Resultado = false;

        }

        return Resultado;
    }

    /**
     * A lone semicolon in a class body is an empty declaration and has no effect; the same holds
     * after the other methods.
     */
    ;


    /**
     * Replaces the local seusuario table with the active users of the current agency. It works on
     * the database of the helper passed in, so the caller decides when that connection is closed.
     */
    public boolean CargarUsuarios(Context context, AdminSQLiteOpenHelper admin) {
        boolean Respuesta;
        boolean Resultado;

        String user = mGlobales.login;
        String password = mGlobales.password;
        String puerto = "3306";
        String ip = mGlobales.Ip;
        String baseDatos = mGlobales.bd;

        String Sql;
        // Only users with usestusu='A' that taageusu links to mGlobales.sAgencia are fetched; the
        // agency code is placed between single quotes inside the SQL text.
        Sql = "SELECT uscodusu,usnomusu,uspasusu FROM seusuario,taageusu WHERE uscodusu=aucodusu and aucodage = '" + mGlobales.sAgencia + "' and usestusu='A'";
        System.out.println(Sql);

        try {
            String[] datos = new String[]{ip, puerto, baseDatos, user, password, Sql};
            System.out.println(mGlobales.conexionMySQL);
            Respuesta = new DbConsulta().execute(datos).get();
            if (Respuesta == true) {
                // Si Respuesta entonces abrimos la base de datos
                SQLiteDatabase bd = admin.getWritableDatabase();
                // Borramos Todos los datos de la tabla
                int cant = bd.delete("seusuario", null, null);
                // delete with a null where clause removes every row and returns how many; the
                // count is only printed.
                System.out.println(cant);

                // The INSERT is compiled once and reused for each row, with new values bound
                // before every execute.
                String sql = " INSERT INTO seusuario (uscodusu,usnomusu,uspasusu) VALUES (?,?,?)";
                System.out.println("mQuery: " + sql);
                SQLiteStatement statement = bd.compileStatement(sql);
                // No transaction wraps the loop, so each insert is committed by itself; a failure
                // partway leaves the rows written so far in a table that was emptied first.
                while (mGlobales.resultSet.next()) {
                    // The three values are bound as text in the order of the placeholders; a NULL
                    // in any selected column makes toString throw, and the catch then returns
                    // false.
                    statement.bindAllArgsAsStrings(new String[]{mGlobales.resultSet.getObject("uscodusu").toString(), mGlobales.resultSet.getObject("usnomusu").toString(), mGlobales.resultSet.getObject("uspasusu").toString()});
                    statement.execute();
                }

                // The database is left open because it came from the caller's helper.
                Resultado = true;
            } else {
                Resultado = false;
            }

        } catch (Exception e) {
            Resultado = false;

        }

        return Resultado;
    }

    ;


    /**
     * Replaces the local tadiseno table with every row of the remote one, including its image
     * column as text. Opens its own helper and closes the database when the copy finishes.
     */
    public boolean CargarDisenos(Context context) {

        boolean Respuesta;
        boolean Resultado;

        String user = mGlobales.login;
        String password = mGlobales.password;
        String puerto = "3306";
        String ip = mGlobales.Ip;
        String baseDatos = mGlobales.bd;

        String Sql;
        // TO_BASE64 turns the binary difotdis into text that bindAllArgsAsStrings can store, and
        // ifnull maps a missing image to an empty string so the toString call below does not fail.
        Sql = "SELECT dicoddis,dinomdis,dinumpu,ifnull(TO_BASE64(difotdis),'') as difotdis FROM tadiseno";
        System.out.println(Sql);

        try {
            String[] datos = new String[]{ip, puerto, baseDatos, user, password, Sql};
            Respuesta = new DbConsulta().execute(datos).get();
            if (Respuesta == true) {

                // Si Respuesta entonces abrimos la base de datos
                AdminSQLiteOpenHelper admin = new AdminSQLiteOpenHelper(context, "administracion", null, 1);
                // Each call builds a new helper for the file "administracion" at version 1; the
                // methods that do this open, fill and close their own connection.
                SQLiteDatabase bd = admin.getWritableDatabase();

                // Borramos Todos los datos de la tabla
                bd.delete("tadiseno", null, null);

                String sql = "INSERT INTO tadiseno (dicoddis,dinomdis,dinumpu,difotdis) VALUES (?,?,?,?)";
                System.out.println("mQuery: " + sql);
                SQLiteStatement statement = bd.compileStatement(sql);
                // Four columns are bound per row in placeholder order; a NULL in dicoddis,
                // dinomdis or dinumpu still throws and the method returns false.
                while (mGlobales.resultSet.next()) {
                    statement.bindAllArgsAsStrings(new String[]{mGlobales.resultSet.getObject("dicoddis").toString(), mGlobales.resultSet.getObject("dinomdis").toString(), mGlobales.resultSet.getObject("dinumpu").toString(), mGlobales.resultSet.getObject("difotdis").toString()});
                    statement.execute();
                }
                // Closing happens only on the success path; when a row throws, the catch returns
                // without reaching this line.
                bd.close();
                Resultado = true;
            } else {
                Resultado = false;
            }
        } catch (Exception e) {
            Resultado = false;
        }

        return Resultado;
    }

    ;


    /**
     * Replaces the local tadetdis table with every remote tadetdis row, with no agency filter. The
     * six columns are copied as text in the order of the INSERT.
     */
    public boolean CargarDetaDiseno(Context context) {

        boolean Respuesta;
        boolean Resultado;

        String user = mGlobales.login;
        String password = mGlobales.password;
        String puerto = "3306";
        String ip = mGlobales.Ip;
        String baseDatos = mGlobales.bd;

        String Sql;
        // No ifnull is applied here, so any NULL among the six columns stops the copy and makes
        // the method return false.
        Sql = "SELECT ddcoddis,ddnumpue,ddposx,ddposy,ddtipddi,dddisdis FROM tadetdis";
        System.out.println(Sql);

        try {
            String[] datos = new String[]{ip, puerto, baseDatos, user, password, Sql};
            Respuesta = new DbConsulta().execute(datos).get();
            if (Respuesta == true) {

                // Si Respuesta entonces abrimos la base de datos
                AdminSQLiteOpenHelper admin = new AdminSQLiteOpenHelper(context, "administracion", null, 1);
                SQLiteDatabase bd = admin.getWritableDatabase();

                // Borramos Todos los datos de la tabla
                bd.delete("tadetdis", null, null);

                String sql = "INSERT INTO tadetdis (ddcoddis,ddnumpue,ddposx,ddposy,ddtipddi,dddisdis) VALUES (?,?,?,?,?,?)";
                System.out.println("mQuery: " + sql);
                SQLiteStatement statement = bd.compileStatement(sql);
                while (mGlobales.resultSet.next()) {
                    // The six values are bound in the same order as the placeholders of the INSERT
                    // above; changing one list without the other shifts values into the wrong
                    // columns.
                    statement.bindAllArgsAsStrings(new String[]{mGlobales.resultSet.getObject("ddcoddis").toString(), mGlobales.resultSet.getObject("ddnumpue").toString(), mGlobales.resultSet.getObject("ddposx").toString(), mGlobales.resultSet.getObject("ddposy").toString(), mGlobales.resultSet.getObject("ddtipddi").toString(), mGlobales.resultSet.getObject("dddisdis").toString()});
                    statement.execute();
                }
                bd.close();
                Resultado = true;
            } else {
                Resultado = false;
            }
        } catch (Exception e) {
            Resultado = false;
        }

        return Resultado;
    }

    ;


    /**
     * Replaces the local taagenci table with the active agencies and the name of each agency's
     * city. Uses the caller's helper and leaves the database open like CargarUsuarios.
     */
    public boolean CargarAgencias(Context context, AdminSQLiteOpenHelper admin) {

        boolean Respuesta;
        boolean Resultado;

        String user = mGlobales.login;
        String password = mGlobales.password;
        String puerto = "3306";
        String ip = mGlobales.Ip;
        String baseDatos = mGlobales.bd;

        String Sql;
        // cinomciu is selected under the alias agcodciu, so the local agcodciu column receives the
        // city name rather than its code; IFNULL keeps agmenage and agcodime from being NULL.
        Sql = "SELECT agcodage,agnomage,IFNULL(agmenage,'') AS agmenage,cinomciu AS agcodciu,IFNULL(agcodime,'') AS agcodime FROM taagenci,taciudad where agcodciu = cicodciu and agestage='A'";
        System.out.println(Sql);

        try {
            System.out.println(mGlobales.conexionMySQL);
            String[] datos = new String[]{ip, puerto, baseDatos, user, password, Sql};
            Respuesta = new DbConsulta().execute(datos).get();
            if (Respuesta == true) {

                SQLiteDatabase bd = admin.getWritableDatabase();

                // The removed row count is printed only for tracing.
                int cant = bd.delete("taagenci", null, null);
                System.out.println(cant);

                String sql = " INSERT INTO taagenci (agcodage,agnomage,agmenage,agcodciu,agcodime) VALUES (?,?,?,?,?)";
                System.out.println("mQuery: " + sql);
                SQLiteStatement statement = bd.compileStatement(sql);
                while (mGlobales.resultSet.next()) {
                    // Five columns are bound per row; the aliases above make sure the names looked
                    // up here exist in the result.
                    statement.bindAllArgsAsStrings(new String[]{mGlobales.resultSet.getObject("agcodage").toString(), mGlobales.resultSet.getObject("agnomage").toString(), mGlobales.resultSet.getObject("agmenage").toString(), mGlobales.resultSet.getObject("agcodciu").toString(), mGlobales.resultSet.getObject("agcodime").toString()});
                    statement.execute();
                }

                // The database is not closed here because its helper belongs to the caller.
                Resultado = true;
            } else {
                Resultado = false;
            }
        } catch (Exception e) {
            Resultado = false;
        }

        return Resultado;
    }

    ;


    /**
     * Calls a web service and writes the four counters from its "separame" array into the given
     * input fields. The return type is Void, so the method always returns null and reports trouble
     * only through log lines and a Toast.
     */
    public Void CargarParametros(Context context, String myurl, final TextInputEditText InumDespa, final TextInputEditText InumTiquet, final TextInputEditText InumEgr, final TextInputEditText InumEnc) {
        HttpHandler sh = new HttpHandler();
        // Only spaces are escaped, as in "a b" becoming "a%20b"; any other character that needs
        // escaping reaches HttpHandler unchanged.
        myurl = myurl.replace(" ", "%20");
        // Hacer una solicitud a la url y obtener una respuesta
        String jsonStr = sh.makeServiceCall(myurl);
        // Log.e is used for the normal response as well as for errors, so the full reply appears
        // at error level.
        Log.e(TAG, "Respuesta desde url:" + jsonStr);

        // A null reply means HttpHandler got no body; the else branch below shows a Toast instead
        // of touching the fields.
        if (jsonStr != null) {
            try {
                JSONObject jsonObj = new JSONObject(jsonStr);

                // Obtener separame de nodo json
                JSONArray filas = jsonObj.getJSONArray("separame");

                // Recorrer todos los parámetros
                for (int i = 0; i < filas.length(); i++) {
                    // Each element overwrites the same four fields, so with several elements the
                    // last one wins and with an empty array the fields keep their old text.
                    JSONObject c = filas.getJSONObject(i);

                    // getString throws JSONException when a key is missing; fields already set for
                    // that element keep their new values.
                    String numdes = c.getString("numdes");
                    InumDespa.setText(numdes);
                    String numtiq = c.getString("numtiq");
                    InumTiquet.setText(numtiq);
                    String numegr = c.getString("numegr");
                    InumEgr.setText(numegr);
                    String numenc = c.getString("numenc");
                    InumEnc.setText(numenc);
                }
            } catch (final JSONException e) {
                Log.e(TAG, "Error de análisis de Json: " + e.getMessage());
                // setText and Toast run directly in this method, so it must be called on a thread
                // where Android allows those calls.
                Toast.makeText(context, "Error de análisis de Json: " + e.getMessage(), Toast.LENGTH_SHORT).show();
            }
        } else {
            Log.e(TAG, "Couldn't get json from server.");
            Toast.makeText(context, "No se pudo obtener json desde el servidor. ¡Revise su conexión por posibles errores!", Toast.LENGTH_SHORT).show();
        }

        // Always null, whether or not the fields were filled.
        return null;
    }

    ;


    /**
     * Replaces the local sepermis table with the permissions of the users linked to the current
     * agency for module 'TAQ'. Returns false on any failure after the remote query.
     */
    public boolean CargarPermisos(Context context) {

        boolean Respuesta;
        boolean Resultado;

        String user = mGlobales.login;
        String password = mGlobales.password;
        String puerto = "3306";
        String ip = mGlobales.Ip;
        String baseDatos = mGlobales.bd;

        String Sql;
        // A user linked to the agency through taageusu more than once returns the same permission
        // rows more than once, and they are all inserted.
        Sql = "SELECT pecodusu , pecodpan, pevizper, peadiper, peediper, peborper FROM sepermis,taageusu WHERE pacodmod ='TAQ' and pecodusu = aucodusu and aucodage ='" + mGlobales.sAgencia + "'";
        System.out.println(Sql);

        try {
            String[] datos = new String[]{ip, puerto, baseDatos, user, password, Sql};
            Respuesta = new DbConsulta().execute(datos).get();
            if (Respuesta == true) {

                // Si Respuesta entonces abrimos la base de datos
                AdminSQLiteOpenHelper admin = new AdminSQLiteOpenHelper(context, "administracion", null, 1);
                SQLiteDatabase bd = admin.getWritableDatabase();

                // Borramos Todos los datos de la tabla
                bd.delete("sepermis", null, null);

                // Six values per permission row are bound as text in the order of this INSERT.
                String sql = " INSERT INTO sepermis (pecodusu,pecodpan,pevizper,peadiper,peediper,peborper) VALUES (?,?,?,?,?,?)";
                System.out.println("mQuery: " + sql);
                SQLiteStatement statement = bd.compileStatement(sql);
                while (mGlobales.resultSet.next()) {
                    // All six columns are read with toString, so a NULL in any of them throws and
                    // the method returns false.
                    statement.bindAllArgsAsStrings(new String[]{mGlobales.resultSet.getObject("pecodusu").toString(), mGlobales.resultSet.getObject("pecodpan").toString(), mGlobales.resultSet.getObject("pevizper").toString(), mGlobales.resultSet.getObject("peadiper").toString(), mGlobales.resultSet.getObject("peediper").toString(), mGlobales.resultSet.getObject("peborper").toString()});
                    statement.execute();
                }
                bd.close();
                Resultado = true;
            } else {
                Resultado = false;
            }
        } catch (Exception e) {
            Resultado = false;
        }

        return Resultado;
    }

    ;


    /**
     * Replaces the local tacajas rows with the cash desks of the current agency, inserting each
     * row through ContentValues. Returns true even when the agency has no desks.
     */
    public boolean CargarCajas(Context context) {

        boolean Respuesta;
        boolean Resultado;

        String user = mGlobales.login;
        String password = mGlobales.password;
        String puerto = "3306";
        String ip = mGlobales.Ip;
        String baseDatos = mGlobales.bd;

        String Sql;
        // Only desks whose cacodage equals mGlobales.sAgencia are fetched.
        Sql = "SELECT cacodcaj,canomcaj,cacodage,caestcaj FROM tacajas where cacodage  = '" + mGlobales.sAgencia + "'";
        System.out.println(Sql);

        try {
            String[] datos = new String[]{ip, puerto, baseDatos, user, password, Sql};
            Respuesta = new DbConsulta().execute(datos).get();
            if (Respuesta == true) {

                // Si Respuesta entonces abrimos la base de datos
                AdminSQLiteOpenHelper admin = new AdminSQLiteOpenHelper(context, "administracion", null, 1);
                SQLiteDatabase bd = admin.getWritableDatabase();

                // Borramos Todos los datos de la tabla
                bd.delete("tacajas", "cacodcaj<>''", null);

                // The delete just above removes only rows whose cacodcaj differs from the empty
                // string; rows with an empty or NULL code survive each reload.
                while (mGlobales.resultSet.next()) {
                    String cacodcaj = mGlobales.resultSet.getObject("cacodcaj").toString();
                    String canomcaj = mGlobales.resultSet.getObject("canomcaj").toString();
                    String cacodage = mGlobales.resultSet.getObject("cacodage").toString();
                    String caestcaj = mGlobales.resultSet.getObject("caestcaj").toString();

                    // Se crea un registro a insertar en la tabla
                    ContentValues registro = new ContentValues();

                    // Se asocian los valores a sus respectivos campos en la tabla
                    registro.put("cacodcaj", cacodcaj);
                    registro.put("canomcaj", canomcaj);
                    registro.put("cacodage", cacodage);
                    registro.put("caestcaj", caestcaj);
                    // insert returns -1 on a constraint error instead of throwing, and that return
                    // is ignored, so such a row is skipped while Resultado still becomes true.
                    bd.insert("tacajas", null, registro);
                }
                // Se Cierra la base de datos
                bd.close();
                // True means the remote query succeeded and every row was read, not that any row
                // was inserted.
                Resultado = true;
            } else {
                Resultado = false;
            }
        } catch (Exception e) {
            Resultado = false;
        }
        return Resultado;
    }

    ;

    /**
     * Replaces the local taconcep rows with all thirteen columns of every remote concept. Follows
     * the ContentValues pattern of CargarCajas.
     */
    public boolean CargarConcepto(Context context) {

        boolean Respuesta;
        boolean Resultado;

        String user = mGlobales.login;
        String password = mGlobales.password;
        String puerto = "3306";
        String ip = mGlobales.Ip;
        String baseDatos = mGlobales.bd;

        String Sql;
        // No filter and no ifnull: every row is fetched, and a NULL in any of the thirteen columns
        // aborts the copy with false.
        Sql = "SELECT cpcodcpt,cpnomcpt,cptipcpt,cpdescpt,cpenccpt,cpcptcea,cpcptcet,cpunicpt,cpconsal,cpmonsal,cpurbcpt,cpefecpt,cpnatefe  FROM taconcep";
        System.out.println(Sql);

        try {
            String[] datos = new String[]{ip, puerto, baseDatos, user, password, Sql};
            Respuesta = new DbConsulta().execute(datos).get();
            if (Respuesta == true) {

                // Si Respuesta entonces abrimos la base de datos
                AdminSQLiteOpenHelper admin = new AdminSQLiteOpenHelper(context, "administracion", null, 1);
                SQLiteDatabase bd = admin.getWritableDatabase();

                // Borramos Todos los datos de la tabla
                bd.delete("taconcep", "cpcodcpt<>''", null);

                // Each column is read by its name, so the aliases and names in the SELECT must
                // stay in step with these lookups.
                while (mGlobales.resultSet.next()) {
                    String cpcodcpt = mGlobales.resultSet.getObject("cpcodcpt").toString();
                    String cpnomcpt = mGlobales.resultSet.getObject("cpnomcpt").toString();
                    String cptipcpt = mGlobales.resultSet.getObject("cptipcpt").toString();
                    String cpdescpt = mGlobales.resultSet.getObject("cpdescpt").toString();
                    String cpenccpt = mGlobales.resultSet.getObject("cpenccpt").toString();
                    String cpcptcea = mGlobales.resultSet.getObject("cpcptcea").toString();
                    String cpcptcet = mGlobales.resultSet.getObject("cpcptcet").toString();
                    String cpunicpt = mGlobales.resultSet.getObject("cpunicpt").toString();
                    String cpconsal = mGlobales.resultSet.getObject("cpconsal").toString();
                    String cpmonsal = mGlobales.resultSet.getObject("cpmonsal").toString();
                    String cpurbcpt = mGlobales.resultSet.getObject("cpurbcpt").toString();
                    String cpefecpt = mGlobales.resultSet.getObject("cpefecpt").toString();
                    String cpnatefe = mGlobales.resultSet.getObject("cpnatefe").toString();
                    // Se crea un registro a insertar en la tabla
                    ContentValues registro = new ContentValues();

                    // Se asocian los valores a sus respectivos campos en la tabla
                    registro.put("cpcodcpt", cpcodcpt);
                    registro.put("cpnomcpt", cpnomcpt);
                    registro.put("cptipcpt", cptipcpt);
                    registro.put("cpdescpt", cpdescpt);
                    registro.put("cpenccpt", cpenccpt);
                    registro.put("cpcptcea", cpcptcea);
                    registro.put("cpcptcet", cpcptcet);
                    registro.put("cpunicpt", cpunicpt);
                    registro.put("cpconsal", cpconsal);
                    registro.put("cpmonsal", cpmonsal);
                    registro.put("cpurbcpt", cpurbcpt);
                    registro.put("cpefecpt", cpefecpt);
                    registro.put("cpnatefe", cpnatefe);
                    // The table was emptied only of rows with a non-empty cpcodcpt before this
                    // loop, so such rows must have one to be removed by the next reload.
                    bd.insert("taconcep", null, registro);
                }
                // Se Cierra la base de datos
                bd.close();
                Resultado = true;
            } else {
                Resultado = false;
            }
        } catch (Exception e) {
            Resultado = false;
        }

        return Resultado;
    }

    ;


    /**
     * Replaces the local tacptdoc table with the document settings of the current agency. Writes
     * the time before and after the remote query to the verbose log.
     */
    public boolean CargarCptDoc(Context context) {

        boolean Respuesta;
        boolean Resultado;

        String user = mGlobales.login;
        String password = mGlobales.password;
        String puerto = "3306";
        String ip = mGlobales.Ip;
        String baseDatos = mGlobales.bd;

        String Sql;
        // The agency filter keeps only ctcodage equal to mGlobales.sAgencia.
        Sql = "SELECT ctcodcpt, ctforctd,ctcrictd,ctcodage,ctedicpt,ctopccpt,ctunicpt,ctcarcpt,ctfaccpt,ctreccaj,ctliqvac FROM tacptdoc WHERE ctcodage ='" + mGlobales.sAgencia + "'";
        // The pattern yields text such as hours, minutes and seconds after the date, using the
        // device's default locale and time zone; comparing this line with the one after the query
        // shows how long the query took.
        String currentDateandTime = new SimpleDateFormat("yyyy-MM-dd HH:mm:ss").format(new Date());
        Log.v("-", Sql + "-" + currentDateandTime);
        try {
            String[] datos = new String[]{ip, puerto, baseDatos, user, password, Sql};
            Respuesta = new DbConsulta().execute(datos).get();
            // Taken after get() returns, so it marks the end of the remote query, before any local
            // writes.
            currentDateandTime = new SimpleDateFormat("yyyy-MM-dd HH:mm:ss").format(new Date());
            Log.v("-", Sql + "-" + currentDateandTime);
            if (Respuesta == true) {

                // Si Respuesta entonces abrimos la base de datos
                AdminSQLiteOpenHelper admin = new AdminSQLiteOpenHelper(context, "administracion", null, 1);
                SQLiteDatabase bd = admin.getWritableDatabase();

                // Borramos Todos los datos de la tabla
                bd.delete("tacptdoc", null, null);

                // Eleven placeholders match the eleven columns listed; a column added to the
                // SELECT needs a placeholder and a bound value here too.
                String sql = " INSERT INTO tacptdoc (ctcodcpt,ctforctd,ctcrictd,ctcodage,ctedicpt,ctopccpt,ctunicpt,ctcarcpt,ctfaccpt,ctreccaj,ctliqvac) VALUES (?,?,?,?,?,?,?,?,?,?,?)";
                System.out.println("mQuery: " + sql);
                SQLiteStatement statement = bd.compileStatement(sql);
                while (mGlobales.resultSet.next()) {
                    // All eleven values are bound as text in placeholder order.
                    statement.bindAllArgsAsStrings(new String[]{mGlobales.resultSet.getObject("ctcodcpt").toString(), mGlobales.resultSet.getObject("ctforctd").toString(), mGlobales.resultSet.getObject("ctcrictd").toString(), mGlobales.resultSet.getObject("ctcodage").toString(), mGlobales.resultSet.getObject("ctedicpt").toString(), mGlobales.resultSet.getObject("ctopccpt").toString(), mGlobales.resultSet.getObject("ctunicpt").toString(), mGlobales.resultSet.getObject("ctcarcpt").toString(), mGlobales.resultSet.getObject("ctfaccpt").toString(), mGlobales.resultSet.getObject("ctreccaj").toString(), mGlobales.resultSet.getObject("ctliqvac").toString()});
                    statement.execute();
                }
                bd.close();
                Resultado = true;
            } else {
                Resultado = false;
            }
        } catch (Exception ex) {
            // The message is printed to standard output, then the method returns false like the
            // other loaders.
            System.out.println("ERROR:" + ex.getMessage());
            Resultado = false;
        }

        return Resultado;
    }

    ;

    /**
     * Replaces the local taciudad rows with every remote city, copying its code, name and cigenenc
     * value.
     */
    public boolean CargarCiudad(Context context) {

        boolean Respuesta;
        boolean Resultado;

        String user = mGlobales.login;
        String password = mGlobales.password;
        String puerto = "3306";
        String ip = mGlobales.Ip;
        String baseDatos = mGlobales.bd;

        String Sql;
        // No filter: cities for all agencies are loaded.
        Sql = "SELECT cicodciu,cinomciu,cigenenc FROM taciudad";
        System.out.println(Sql);

        try {
            String[] datos = new String[]{ip, puerto, baseDatos, user, password, Sql};
            Respuesta = new DbConsulta().execute(datos).get();
            if (Respuesta == true) {

                // Si Respuesta entonces abrimos la base de datos
                AdminSQLiteOpenHelper admin = new AdminSQLiteOpenHelper(context, "administracion", null, 1);
                SQLiteDatabase bd = admin.getWritableDatabase();

                // Borramos Todos los datos de la tabla
                bd.delete("taciudad", "cicodciu<>''", null);

                // Rows whose cicodciu is empty were kept by the delete above and sit next to the
                // rows inserted here.
                while (mGlobales.resultSet.next()) {
                    String cicodciu = mGlobales.resultSet.getObject("cicodciu").toString();
                    String cinomciu = mGlobales.resultSet.getObject("cinomciu").toString();
                    String cigenenc = mGlobales.resultSet.getObject("cigenenc").toString();
                    // Se crea un registro a insertar en la tabla
                    ContentValues registro = new ContentValues();

                    // Se asocian los valores a sus respectivos campos en la tabla
                    registro.put("cicodciu", cicodciu);
                    registro.put("cinomciu", cinomciu);
                    registro.put("cigenenc", cigenenc);
                    // An insert that fails on a constraint returns -1 and is skipped without
                    // changing the result.
                    bd.insert("taciudad", null, registro);
                }
                // Se Cierra la base de datos
                bd.close();
                Resultado = true;
            } else {
                Resultado = false;
            }
        } catch (Exception e) {
            Resultado = false;
        }

        return Resultado;
    }

    ;


    /**
     * Replaces the local tatarifaenc rows with the tariffs of the current agency, nine columns
     * each.
     */
    public boolean CargarTarifaEnco(Context context) {

        boolean Respuesta;
        boolean Resultado;

        String user = mGlobales.login;
        String password = mGlobales.password;
        String puerto = "3306";
        String ip = mGlobales.Ip;
        String baseDatos = mGlobales.bd;

        String Sql;
        // Only rows whose tacodage equals mGlobales.sAgencia are fetched, so switching agency
        // needs another call.
        Sql = "SELECT tacodciu, tacodage,tavaltar, taeditar, tacodvol, tavalseg, tavaldom, tavalkil, tamindec FROM tatarifaenc where tacodage = '" + mGlobales.sAgencia + "'";
        System.out.println(Sql);

        try {
            String[] datos = new String[]{ip, puerto, baseDatos, user, password, Sql};
            Respuesta = new DbConsulta().execute(datos).get();
            if (Respuesta == true) {

                // Si Respuesta entonces abrimos la base de datos
                AdminSQLiteOpenHelper admin = new AdminSQLiteOpenHelper(context, "administracion", null, 1);
                SQLiteDatabase bd = admin.getWritableDatabase();

                // Borramos Todos los datos de la tabla
                bd.delete("tatarifaenc", "tacodciu<>''", null);

                // Every value, including the numeric ones, is read with toString and stored
                // through ContentValues as text.
                while (mGlobales.resultSet.next()) {
                    String tacodciu = mGlobales.resultSet.getObject("tacodciu").toString();
                    String tacodage = mGlobales.resultSet.getObject("tacodage").toString();
                    String tavaltar = mGlobales.resultSet.getObject("tavaltar").toString();
                    String taeditar = mGlobales.resultSet.getObject("taeditar").toString();
                    String tacodvol = mGlobales.resultSet.getObject("tacodvol").toString();
                    String tavalseg = mGlobales.resultSet.getObject("tavalseg").toString();
                    String tavaldom = mGlobales.resultSet.getObject("tavaldom").toString();
                    String tavalkil = mGlobales.resultSet.getObject("tavalkil").toString();
                    String tamindec = mGlobales.resultSet.getObject("tamindec").toString();
                    // Se crea un registro a insertar en la tabla
                    ContentValues registro = new ContentValues();

                    // Se asocian los valores a sus respectivos campos en la tabla
                    registro.put("tacodciu", tacodciu);
                    registro.put("tacodage", tacodage);
                    registro.put("tavaltar", tavaltar);
                    registro.put("taeditar", taeditar);
                    registro.put("tacodvol", tacodvol);
                    registro.put("tavalseg", tavalseg);
                    registro.put("tavaldom", tavaldom);
                    registro.put("tavalkil", tavalkil);
                    registro.put("tamindec", tamindec);
                    // The delete above only removes rows with a non-empty tacodciu, so older rows
                    // with an empty city code stay next to these.
                    bd.insert("tatarifaenc", null, registro);
                }
                // Se Cierra la base de datos
                bd.close();
                Resultado = true;
            } else {
                Resultado = false;
            }
        } catch (Exception e) {
            Resultado = false;
        }

        return Resultado;
    }

    ;


    /**
     * Replaces the local tapago rows with every remote payment form, copying seven columns.
     */
    public boolean CargarFormaPago(Context context) {

        boolean Respuesta;
        boolean Resultado;

        String user = mGlobales.login;
        String password = mGlobales.password;
        String puerto = "3306";
        String ip = mGlobales.Ip;
        String baseDatos = mGlobales.bd;

        String Sql;
        // No filter: all payment forms are fetched whatever their taestpag value.
        Sql = "SELECT tacodpag,tanampag,tadespag,taestpag,taefepag,tapagenc,tapagtiq FROM tapago";
        System.out.println(Sql);

        try {
            String[] datos = new String[]{ip, puerto, baseDatos, user, password, Sql};
            Respuesta = new DbConsulta().execute(datos).get();
            if (Respuesta == true) {

                // Si Respuesta entonces abrimos la base de datos
                AdminSQLiteOpenHelper admin = new AdminSQLiteOpenHelper(context, "administracion", null, 1);
                SQLiteDatabase bd = admin.getWritableDatabase();

                // Borramos Todos los datos de la tabla
                bd.delete("tapago", "tacodpag<>''", null);

                // A NULL in any of the seven columns makes toString throw and the method returns
                // false after the delete.
                while (mGlobales.resultSet.next()) {
                    String tacodpag = mGlobales.resultSet.getObject("tacodpag").toString();
                    String tanampag = mGlobales.resultSet.getObject("tanampag").toString();
                    String tadespag = mGlobales.resultSet.getObject("tadespag").toString();
                    String taestpag = mGlobales.resultSet.getObject("taestpag").toString();
                    String taefepag = mGlobales.resultSet.getObject("taefepag").toString();
                    String tapagenc = mGlobales.resultSet.getObject("tapagenc").toString();
                    String tapagtiq = mGlobales.resultSet.getObject("tapagtiq").toString();
                    // Se crea un registro a insertar en la tabla
                    ContentValues registro = new ContentValues();

                    // Se asocian los valores a sus respectivos campos en la tabla
                    registro.put("tacodpag", tacodpag);
                    registro.put("tanampag", tanampag);
                    registro.put("tadespag", tadespag);
                    registro.put("taestpag", taestpag);
                    registro.put("taefepag", taefepag);
                    registro.put("tapagenc", tapagenc);
                    registro.put("tapagtiq", tapagtiq);
                    bd.insert("tapago", null, registro);
                }
                // Se Cierra la base de datos
                bd.close();
                Resultado = true;
            } else {
                Resultado = false;
            }

        } catch (Exception e) {
            Resultado = false;
        }

        return Resultado;
    }

    ;


    /**
     * Replaces the local tavolumen rows with every remote volume row of four columns.
     */
    public boolean CargarVolumen(Context context) {

        boolean Respuesta;
        boolean Resultado;

        String user = mGlobales.login;
        String password = mGlobales.password;
        String puerto = "3306";
        String ip = mGlobales.Ip;
        String baseDatos = mGlobales.bd;

        String Sql;
        // No filter: every volume row is loaded whatever its taestvol value.
        Sql = "SELECT tacodvol,tanamvol,tadesvol,taestvol FROM tavolumen";
        System.out.println(Sql);

        try {
            String[] datos = new String[]{ip, puerto, baseDatos, user, password, Sql};
            Respuesta = new DbConsulta().execute(datos).get();
            if (Respuesta == true) {

                // Si Respuesta entonces abrimos la base de datos
                AdminSQLiteOpenHelper admin = new AdminSQLiteOpenHelper(context, "administracion", null, 1);
                SQLiteDatabase bd = admin.getWritableDatabase();

                // Borramos Todos los datos de la tabla
                bd.delete("tavolumen", "tacodvol<>''", null);

                // Each row goes into a fresh ContentValues keyed by the same column names as the
                // SELECT.
                while (mGlobales.resultSet.next()) {
                    String tacodvol = mGlobales.resultSet.getObject("tacodvol").toString();
                    String tanamvol = mGlobales.resultSet.getObject("tanamvol").toString();
                    String tadesvol = mGlobales.resultSet.getObject("tadesvol").toString();
                    String taestvol = mGlobales.resultSet.getObject("taestvol").toString();
                    // Se crea un registro a insertar en la tabla
                    ContentValues registro = new ContentValues();

                    // Se asocian los valores a sus respectivos campos en la tabla
                    registro.put("tacodvol", tacodvol);
                    registro.put("tanamvol", tanamvol);
                    registro.put("tadesvol", tadesvol);
                    registro.put("taestvol", taestvol);
                    bd.insert("tavolumen", null, registro);
                }
                // Se Cierra la base de datos
                bd.close();
                Resultado = true;
            } else {
                Resultado = false;
            }

        } catch (Exception e) {
            Resultado = false;
        }

        return Resultado;
    }

    ;

    /**
     * Replaces the local taservicios rows with the code and name of every remote service.
     */
    public boolean CargarServicio(Context context) {

        boolean Respuesta;
        boolean Resultado;

        String user = mGlobales.login;
        String password = mGlobales.password;
        String puerto = "3306";
        String ip = mGlobales.Ip;
        String baseDatos = mGlobales.bd;

        String Sql;
        // No filter: all services are loaded.
        Sql = "SELECT tacodser,tanamser FROM taservicios";
        System.out.println(Sql);

        try {
            String[] datos = new String[]{ip, puerto, baseDatos, user, password, Sql};
            Respuesta = new DbConsulta().execute(datos).get();
            if (Respuesta == true) {

                // Si Respuesta entonces abrimos la base de datos
                AdminSQLiteOpenHelper admin = new AdminSQLiteOpenHelper(context, "administracion", null, 1);
                SQLiteDatabase bd = admin.getWritableDatabase();

                // Borramos Todos los datos de la tabla
                bd.delete("taservicios", "tacodser<>''", null);

                // Rows with an empty tacodser were kept by the delete above.
                while (mGlobales.resultSet.next()) {
                    String tacodser = mGlobales.resultSet.getObject("tacodser").toString();
                    String tanamser = mGlobales.resultSet.getObject("tanamser").toString();
                    // Se crea un registro a insertar en la tabla
                    ContentValues registro = new ContentValues();

                    // Se asocian los valores a sus respectivos campos en la tabla
                    registro.put("tacodser", tacodser);
                    registro.put("tanamser", tanamser);
                    bd.insert("taservicios", null, registro);
                }
                // Se Cierra la base de datos
                bd.close();
                Resultado = true;
            } else {
                Resultado = false;
            }
        } catch (Exception e) {
            Resultado = false;
        }

        return Resultado;
    }

    ;

    /**
     * Replaces the local taentrega rows with the code and name of every remote delivery option.
     */
    public boolean CargarEntrega(Context context) {

        boolean Respuesta;
        boolean Resultado;

        String user = mGlobales.login;
        String password = mGlobales.password;
        String puerto = "3306";
        String ip = mGlobales.Ip;
        String baseDatos = mGlobales.bd;

        String Sql;
        // No filter: all delivery options are loaded.
        Sql = "SELECT tacodent,tanament FROM taentrega";
        System.out.println(Sql);

        try {
            String[] datos = new String[]{ip, puerto, baseDatos, user, password, Sql};
            Respuesta = new DbConsulta().execute(datos).get();
            if (Respuesta == true) {

                // Si Respuesta entonces abrimos la base de datos
                AdminSQLiteOpenHelper admin = new AdminSQLiteOpenHelper(context, "administracion", null, 1);
                SQLiteDatabase bd = admin.getWritableDatabase();

                // Borramos Todos los datos de la tabla
                bd.delete("taentrega", "tacodent<>''", null);

                // Two columns per row are copied through ContentValues.
                while (mGlobales.resultSet.next()) {
                    String tacodent = mGlobales.resultSet.getObject("tacodent").toString();
                    String tanament = mGlobales.resultSet.getObject("tanament").toString();
                    // Se crea un registro a insertar en la tabla
                    ContentValues registro = new ContentValues();

                    // Se asocian los valores a sus respectivos campos en la tabla
                    registro.put("tacodent", tacodent);
                    registro.put("tanament", tanament);
                    bd.insert("taentrega", null, registro);
                }
                // Se Cierra la base de datos
                bd.close();
                Resultado = true;
            } else {
                Resultado = false;
            }
        } catch (Exception e) {
            Resultado = false;
        }

        return Resultado;
    }

    ;


    /**
     * Replaces the local taruta rows with the routes that tarutage links to the current agency.
     */
    public boolean CargarRuta(Context context) {

        boolean Respuesta;
        boolean Resultado;

        String user = mGlobales.login;
        String password = mGlobales.password;
        String puerto = "3306";
        String ip = mGlobales.Ip;
        String baseDatos = mGlobales.bd;

        String Sql;
        // The join through tarutage keeps only routes whose racodage equals mGlobales.sAgencia; a
        // route linked twice comes back twice.
        Sql = "SELECT rucodrut,runomrut,rucorrut FROM taruta,tarutage where racodrut = rucodrut  and racodage = '" + mGlobales.sAgencia + "'";
        System.out.println(Sql);

        try {
            String[] datos = new String[]{ip, puerto, baseDatos, user, password, Sql};
            Respuesta = new DbConsulta().execute(datos).get();
            if (Respuesta == true) {

                // Si Respuesta entonces abrimos la base de datos
                AdminSQLiteOpenHelper admin = new AdminSQLiteOpenHelper(context, "administracion", null, 1);
                SQLiteDatabase bd = admin.getWritableDatabase();

                // Borramos Todos los datos de la tabla
                bd.delete("taruta", "rucodrut<>''", null);

                // Three columns per route are copied; a NULL in rucorrut throws and the method
                // returns false.
                while (mGlobales.resultSet.next()) {
                    String rucodrut = mGlobales.resultSet.getObject("rucodrut").toString();
                    String runomrut = mGlobales.resultSet.getObject("runomrut").toString();
                    String rucorrut = mGlobales.resultSet.getObject("rucorrut").toString();
                    // Se crea un registro a insertar en la tabla
                    ContentValues registro = new ContentValues();

                    // Se asocian los valores a sus respectivos campos en la tabla
                    registro.put("rucodrut", rucodrut);
                    registro.put("runomrut", runomrut);
                    registro.put("rucorrut", rucorrut);
                    bd.insert("taruta", null, registro);
                }
                // Se Cierra la base de datos
                bd.close();
                Resultado = true;
            } else {
                Resultado = false;
            }
        } catch (Exception e) {
            Resultado = false;
        }
        return Resultado;
    }

    ;

    /**
     * Replaces the local taconduc table with the active drivers whose driver type is marked as a
     * driver. Uses the compiled INSERT pattern.
     */
    public boolean CargarConduc(Context context) {

        boolean Respuesta;
        boolean Resultado;

        String user = mGlobales.login;
        String password = mGlobales.password;
        String puerto = "3306";
        String ip = mGlobales.Ip;
        String baseDatos = mGlobales.bd;

        String Sql;
        // ifnull maps missing names, address, surname and phone to empty strings so toString below
        // works; cocodcon is not wrapped, and the filters keep only tcesconduc='S' and
        // coestcon='A'.
        Sql = "SELECT cocodcon ,ifnull(conomcon,'') as conomcon ,ifnull(codircon,'') as codircon ,ifnull(coapecon,'') as coapecon ,ifnull(cocelcon,'') as cocelcon FROM taconduc,tatipcon where cocodtco =tccodtco and tcesconduc='S' and coestcon='A'";
        System.out.println(Sql);

        try {
            String[] datos = new String[]{ip, puerto, baseDatos, user, password, Sql};
            Respuesta = new DbConsulta().execute(datos).get();
            if (Respuesta == true) {

                // Si Respuesta entonces abrimos la base de datos
                AdminSQLiteOpenHelper admin = new AdminSQLiteOpenHelper(context, "administracion", null, 1);
                SQLiteDatabase bd = admin.getWritableDatabase();

                // Borramos Todos los datos de la tabla
                bd.delete("taconduc", null, null);

                // Five placeholders match the five selected columns in order.
                String sql = " INSERT INTO taconduc (cocodcon,conomcon,codircon,coapecon,cocelcon) VALUES (?,?,?,?,?)";
                System.out.println("mQuery: " + sql);
                SQLiteStatement statement = bd.compileStatement(sql);
                while (mGlobales.resultSet.next()) {
                    // Values are bound as text in the order of the INSERT placeholders.
                    statement.bindAllArgsAsStrings(new String[]{mGlobales.resultSet.getObject("cocodcon").toString(), mGlobales.resultSet.getObject("conomcon").toString(), mGlobales.resultSet.getObject("codircon").toString(), mGlobales.resultSet.getObject("coapecon").toString(), mGlobales.resultSet.getObject("cocelcon").toString()});
                    statement.execute();
                }

                bd.close();
                Resultado = true;
            } else {
                Resultado = false;
            }
        } catch (Exception ex) {
            // The message is printed before returning false.
            System.out.println("ERROR:" + ex.getMessage());
            Resultado = false;
        }

        return Resultado;
    }

    ;


    /**
     * Replaces the local tavehicu table with the vehicles of the companies linked to the current
     * agency that are marked vesalveh='S' and vecodest='A'.
     */
    public boolean CargarVehicu(Context context) {

        boolean Respuesta;
        boolean Resultado;

        String user = mGlobales.login;
        String password = mGlobales.password;
        String puerto = "3306";
        String ip = mGlobales.Ip;
        String baseDatos = mGlobales.bd;

        String Sql;
        // CONCAT joins prefix and code, so prefix "B" and code "12" give "B12"; MySQL returns NULL
        // if either part is NULL, which then fails toString. vecodtti receives the ticket type
        // name ttnomtti, not its code.
        Sql = "SELECT veplaveh ,CONCAT(veprefijo,vecodveh) AS vecodveh , vecapveh ,vecodemp , veafiveh,ttnomtti as vecodtti,veestvin,vecoddis,vecodtve   FROM tavehicu,taageemp,tatiptiq where vecodtti = ttcodtti and vecodemp = aecodemp and aecodage='" + mGlobales.sAgencia + "' and  vesalveh ='S' and vecodest ='A'";
        System.out.println(Sql);

        try {
            String[] datos = new String[]{ip, puerto, baseDatos, user, password, Sql};
            Respuesta = new DbConsulta().execute(datos).get();
            if (Respuesta == true) {

                // Si Respuesta entonces abrimos la base de datos
                AdminSQLiteOpenHelper admin = new AdminSQLiteOpenHelper(context, "administracion", null, 1);
                SQLiteDatabase bd = admin.getWritableDatabase();

                // Borramos Todos los datos de la tabla
                int cant = bd.delete("tavehicu", null, null);
                // Prints how many old vehicle rows the full delete removed.
                System.out.println(cant);

                // Nine placeholders follow the order of the nine selected columns.
                String sql = " INSERT INTO tavehicu (veplaveh,vecodveh,vecapveh,vecodemp,veafiveh,vecodtti,veestvin,vecoddis,vecodtve) VALUES (?,?,?,?,?,?,?,?,?)";
                System.out.println("mQuery: " + sql);
                SQLiteStatement statement = bd.compileStatement(sql);
                while (mGlobales.resultSet.next()) {
                    // Each of the nine values is bound as text in placeholder order.
                    statement.bindAllArgsAsStrings(new String[]{mGlobales.resultSet.getObject("veplaveh").toString(), mGlobales.resultSet.getObject("vecodveh").toString(), mGlobales.resultSet.getObject("vecapveh").toString(), mGlobales.resultSet.getObject("vecodemp").toString(), mGlobales.resultSet.getObject("veafiveh").toString(), mGlobales.resultSet.getObject("vecodtti").toString(), mGlobales.resultSet.getObject("veestvin").toString(), mGlobales.resultSet.getObject("vecoddis").toString(), mGlobales.resultSet.getObject("vecodtve").toString()});
                    statement.execute();
                }
                bd.close();
                Resultado = true;
            } else {
                Resultado = false;
            }
        } catch (Exception ex) {
            // The message is printed before the method returns false.
            System.out.println("ERROR SQL: " + ex.getMessage());
            Resultado = false;

        }

        return Resultado;
    }

    ;

    /**
     * Replaces the local tacondoc table with driver documents that are active and whose document
     * type has dcvaldco='S'.
     */
    public boolean CargaCondoc(Context context) {
        boolean Respuesta;
        boolean Resultado;

        String user = mGlobales.login;
        String password = mGlobales.password;
        String puerto = "3306";
        String ip = mGlobales.Ip;
        String baseDatos = mGlobales.bd;

        String Sql;
        // dcnomdco is selected as cdvaldoc, so the local cdvaldoc column holds the document type's
        // name; the two date columns are stored through toString as text.
        Sql = "SELECT cdcodcon,cdcoddco,dcnomdco AS cdvaldoc,cdfecexp,cdfecven FROM tacondoc,tadocuco WHERE cdcoddco = dccoddco AND cdestcdo='A'  and dcvaldco='S'";
        System.out.println(Sql);

        try {
            String[] datos = new String[]{ip, puerto, baseDatos, user, password, Sql};
            Respuesta = new DbConsulta().execute(datos).get();
            if (Respuesta == true) {

                // Si Respuesta entonces abrimos la base de datos
                AdminSQLiteOpenHelper admin = new AdminSQLiteOpenHelper(context, "administracion", null, 1);
                SQLiteDatabase bd = admin.getWritableDatabase();

                // Borramos Todos los datos de la tabla
                bd.delete("tacondoc", null, null);

                String sql = " INSERT INTO tacondoc (cdcodcon,cdcoddco,cdvaldoc,cdfecexp,cdfecven) VALUES (?,?,?,?,?)";
                System.out.println("mQuery: " + sql);
                SQLiteStatement statement = bd.compileStatement(sql);
                while (mGlobales.resultSet.next()) {
                    // Five values per row are bound as text in the order of the INSERT.
                    statement.bindAllArgsAsStrings(new String[]{mGlobales.resultSet.getObject("cdcodcon").toString(), mGlobales.resultSet.getObject("cdcoddco").toString(), mGlobales.resultSet.getObject("cdvaldoc").toString(), mGlobales.resultSet.getObject("cdfecexp").toString(), mGlobales.resultSet.getObject("cdfecven").toString()});
                    statement.execute();
                }
                bd.close();
                Resultado = true;
            } else {
                Resultado = false;
            }
        } catch (Exception e) {
            Resultado = false;
        }

        return Resultado;
    }

    ;

    /**
     * Replaces the local tavehdoc table with vehicle documents whose type has dvvaldve='S'.
     */
    public boolean CargaVehdoc(Context context) {
        boolean Respuesta;
        boolean Resultado;

        String user = mGlobales.login;
        String password = mGlobales.password;
        String puerto = "3306";
        String ip = mGlobales.Ip;
        String baseDatos = mGlobales.bd;

        String Sql;
        // dvnomdve is selected as vdvaldve, so the local column holds the document type name;
        // unlike CargaCondoc there is no state filter on the documents themselves.
        Sql = "SELECT vdplaveh,vdcoddve,dvnomdve AS vdvaldve,vdfecexp,vdfecven FROM tavehdoc,tadocuve WHERE vdcoddve = dvcoddve and dvvaldve ='S'";
        System.out.println(Sql);

        try {
            String[] datos = new String[]{ip, puerto, baseDatos, user, password, Sql};
            Respuesta = new DbConsulta().execute(datos).get();
            if (Respuesta == true) {

                // Si Respuesta entonces abrimos la base de datos
                AdminSQLiteOpenHelper admin = new AdminSQLiteOpenHelper(context, "administracion", null, 1);
                SQLiteDatabase bd = admin.getWritableDatabase();

                // Borramos Todos los datos de la tabla
                bd.delete("tavehdoc", null, null);

                String sql = " INSERT INTO tavehdoc (vdplaveh,vdcoddve,vdvaldve,vdfecexp,vdfecven) VALUES (?,?,?,?,?)";
                System.out.println("mQuery: " + sql);
                SQLiteStatement statement = bd.compileStatement(sql);
                while (mGlobales.resultSet.next()) {
                    // Five values per row are bound as text in placeholder order.
                    statement.bindAllArgsAsStrings(new String[]{mGlobales.resultSet.getObject("vdplaveh").toString(), mGlobales.resultSet.getObject("vdcoddve").toString(), mGlobales.resultSet.getObject("vdvaldve").toString(), mGlobales.resultSet.getObject("vdfecexp").toString(), mGlobales.resultSet.getObject("vdfecven").toString()});
                    statement.execute();
                }
                // Se Cierra la base de datos
                bd.close();
                Resultado = true;
            } else {
                Resultado = false;
            }
        } catch (Exception e) {
            Resultado = false;
        }

        return Resultado;
    }

    ;

    /**
     * Replaces the local taempresa rows with every remote company, copying four columns.
     */
    public boolean CargarEmpresa(Context context) {

        boolean Respuesta;
        boolean Resultado;

        String user = mGlobales.login;
        String password = mGlobales.password;
        String puerto = "3306";
        String ip = mGlobales.Ip;
        String baseDatos = mGlobales.bd;

        String Sql;
        // No filter: every company is loaded whatever its emestemp value.
        Sql = "SELECT emcodemp ,emnomemp ,emdefemp ,emestemp FROM taempresa";
        System.out.println(Sql);

        try {
            String[] datos = new String[]{ip, puerto, baseDatos, user, password, Sql};
            Respuesta = new DbConsulta().execute(datos).get();
            if (Respuesta == true) {

                // Si Respuesta entonces abrimos la base de datos
                AdminSQLiteOpenHelper admin = new AdminSQLiteOpenHelper(context, "administracion", null, 1);
                SQLiteDatabase bd = admin.getWritableDatabase();

                // Borramos Todos los datos de la tabla
                bd.delete("taempresa", "emcodemp<>''", null);

                // A NULL in any column throws on toString and the method returns false after the
                // delete.
                while (mGlobales.resultSet.next()) {
                    String emcodemp = mGlobales.resultSet.getObject("emcodemp").toString();
                    String emnomemp = mGlobales.resultSet.getObject("emnomemp").toString();
                    String emdefemp = mGlobales.resultSet.getObject("emdefemp").toString();
                    String emestemp = mGlobales.resultSet.getObject("emestemp").toString();
                    // Se crea un registro a insertar en la tabla
                    ContentValues registro = new ContentValues();

                    // Se asocian los valores a sus respectivos campos en la tabla
                    registro.put("emcodemp", emcodemp);
                    registro.put("emnomemp", emnomemp);
                    registro.put("emdefemp", emdefemp);
                    registro.put("emestemp", emestemp);
                    bd.insert("taempresa", null, registro);
                }
                // Se Cierra la base de datos
                bd.close();
                Resultado = true;
            } else {
                Resultado = false;
            }
        } catch (Exception e) {
            Resultado = false;
        }

        return Resultado;
    }

    ;

    /**
     * Replaces the local tatiptiq rows with the ticket types that taagetti links to the current
     * agency.
     */
    public boolean CargarTipTiq(Context context) {
        boolean Respuesta;
        boolean Resultado;

        String user = mGlobales.login;
        String password = mGlobales.password;
        String puerto = "3306";
        String ip = mGlobales.Ip;
        String baseDatos = mGlobales.bd;

        String Sql;
        // Only types whose atcodage equals mGlobales.sAgencia are fetched.
        Sql = "SELECT ttcodtti , ttnomtti , ttrettti FROM tatiptiq,taagetti WHERE ttcodtti = atcodtti AND atcodage  = '" + mGlobales.sAgencia + "'";
        System.out.println(Sql);

        try {
            String[] datos = new String[]{ip, puerto, baseDatos, user, password, Sql};
            Respuesta = new DbConsulta().execute(datos).get();
            if (Respuesta == true) {

                // Si Respuesta entonces abrimos la base de datos
                AdminSQLiteOpenHelper admin = new AdminSQLiteOpenHelper(context, "administracion", null, 1);
                SQLiteDatabase bd = admin.getWritableDatabase();

                // Borramos Todos los datos de la tabla
                bd.delete("tatiptiq", "ttcodtti<>''", null);

                // Three columns per ticket type are copied through ContentValues.
                while (mGlobales.resultSet.next()) {
                    String ttcodtti = mGlobales.resultSet.getObject("ttcodtti").toString();
                    String ttnomtti = mGlobales.resultSet.getObject("ttnomtti").toString();
                    String ttrettti = mGlobales.resultSet.getObject("ttrettti").toString();
                    // Se crea un registro a insertar en la tabla
                    ContentValues registro = new ContentValues();

                    // Se asocian los valores a sus respectivos campos en la tabla
                    registro.put("ttcodtti", ttcodtti);
                    registro.put("ttnomtti", ttnomtti);
                    registro.put("ttrettti", ttrettti);
                    bd.insert("tatiptiq", null, registro);
                }
                // Se Cierra la base de datos
                bd.close();
                Resultado = true;
            } else {
                Resultado = false;
            }
        } catch (Exception e) {
            Resultado = false;
        }

        return Resultado;
    }

    ;

    /**
     * Replaces the local tatarifa rows with the ticket tariffs of the current agency, seven
     * columns each.
     */
    public boolean CargarTarifa(Context context) {
        boolean Respuesta;
        boolean Resultado;

        String user = mGlobales.login;
        String password = mGlobales.password;
        String puerto = "3306";
        String ip = mGlobales.Ip;
        String baseDatos = mGlobales.bd;

        String Sql;
        // The agency filter is on tacodage, the same column written into every local row.
        Sql = "SELECT tacodrut , tacodciu , tacodage ,tavaltar ,taeditar ,tacodtti ,tamintar FROM tatarifa WHERE tacodage = '" + mGlobales.sAgencia + "'";
        System.out.println(Sql);

        try {
            String[] datos = new String[]{ip, puerto, baseDatos, user, password, Sql};
            Respuesta = new DbConsulta().execute(datos).get();
            if (Respuesta == true) {

                // Si Respuesta entonces abrimos la base de datos
                AdminSQLiteOpenHelper admin = new AdminSQLiteOpenHelper(context, "administracion", null, 1);
                SQLiteDatabase bd = admin.getWritableDatabase();

                // Borramos Todos los datos de la tabla
                bd.delete("tatarifa", "tacodrut<>''", null);

                // Every value, including the numeric ones, is read with toString and stored as
                // text.
                while (mGlobales.resultSet.next()) {
                    String tacodrut = mGlobales.resultSet.getObject("tacodrut").toString();
                    String tacodciu = mGlobales.resultSet.getObject("tacodciu").toString();
                    String tacodage = mGlobales.resultSet.getObject("tacodage").toString();
                    String tavaltar = mGlobales.resultSet.getObject("tavaltar").toString();
                    String taeditar = mGlobales.resultSet.getObject("taeditar").toString();
                    String tacodtti = mGlobales.resultSet.getObject("tacodtti").toString();
                    String tamintar = mGlobales.resultSet.getObject("tamintar").toString();
                    // Se crea un registro a insertar en la tabla
                    ContentValues registro = new ContentValues();

                    // Se asocian los valores a sus respectivos campos en la tabla
                    registro.put("tacodrut", tacodrut);
                    registro.put("tacodciu", tacodciu);
                    registro.put("tacodage", tacodage);
                    registro.put("tavaltar", tavaltar);
                    registro.put("taeditar", taeditar);
                    registro.put("tacodtti", tacodtti);
                    registro.put("tamintar", tamintar);
                    // The delete above removes only rows with a non-empty tacodrut, so older rows
                    // with an empty route code stay.
                    bd.insert("tatarifa", null, registro);
                }
                // Se Cierra la base de datos
                bd.close();
                Resultado = true;
            } else {
                Resultado = false;
            }
        } catch (Exception e) {
            Resultado = false;
        }

        return Resultado;
    }

    ;

    /**
     * Calls a web service and returns 1 when any element of its "success" array has code "1",
     * otherwise 0. A missing reply or unreadable JSON also gives 0, after a Toast.
     */
    public int Enviar(Context context, String myurl) {
        int valor = 0;
        HttpHandler sh = new HttpHandler();
        // Spaces become %20; other characters are passed unchanged.
        myurl = myurl.replace(" ", "%20");
        // Hacer una solicitud a la url y obtener una respuesta
        String jsonStr = sh.makeServiceCall(myurl);
        Log.e(TAG, "Respuesta desde url: " + jsonStr);

        if (jsonStr != null) {
            try {
                JSONObject jsonObj = new JSONObject(jsonStr);

                // Obtener success de nodo json
                JSONArray filas = jsonObj.getJSONArray("success");

                // Recorrer todas las respuestas
                for (int i = 0; i < filas.length(); i++) {
                    // Every element is checked, so several elements with code "1" each show a
                    // Toast, while the return value stays 1.
                    JSONObject c = filas.getJSONObject(i);

                    // getString returns the value as text, so a numeric 1 in the JSON also
                    // compares equal to "1".
                    String estado = c.getString("code");

                    // Codes other than "1" are ignored and leave valor unchanged, so a reply with
                    // only failing codes returns 0.
                    if (estado.equals("1")) {
                        Log.e(TAG, "Registros Cargados: ");
                        Toast.makeText(context, "Registro Cargado ", Toast.LENGTH_SHORT).show();
                        valor = 1;
                    }
                }
            } catch (final JSONException e) {
                Log.e(TAG, "Error de análisis de Json: " + e.getMessage());
                Toast.makeText(context, "Error de análisis de Json " + e.getMessage(), Toast.LENGTH_SHORT).show();
            }
        } else {
            Log.e(TAG, "No se pudo obtener json desde el servidor.");
            Toast.makeText(context, "No se pudo obtener json desde el servidor. ¡Revise su conexión por posibles errores!", Toast.LENGTH_SHORT).show();
        }
        // valor starts at 0 and is only ever set to 1, so one success anywhere in the array is
        // enough.
        return valor;
    }

    ;


    /**
     * Replaces the local tadecove rows with the active plate-to-driver pairs (cvestcve='A').
     */
    public boolean CargarDeCoVe(Context context) {
        boolean Respuesta;
        boolean Resultado;

        String user = mGlobales.login;
        String password = mGlobales.password;
        String puerto = "3306";
        String ip = mGlobales.Ip;
        String baseDatos = mGlobales.bd;

        String Sql;
        // No agency filter: pairs for all agencies are loaded.
        Sql = "SELECT cvplaveh , cvcodcon FROM tadecove WHERE cvestcve ='A'";
        System.out.println(Sql);

        try {
            String[] datos = new String[]{ip, puerto, baseDatos, user, password, Sql};
            Respuesta = new DbConsulta().execute(datos).get();
            if (Respuesta == true) {

                // Si Respuesta entonces abrimos la base de datos
                AdminSQLiteOpenHelper admin = new AdminSQLiteOpenHelper(context, "administracion", null, 1);
                SQLiteDatabase bd = admin.getWritableDatabase();

                // Borramos Todos los datos de la tabla
                bd.delete("tadecove", "cvplaveh<>''", null);

                // Two columns per pair are copied; rows with an empty cvplaveh were kept by the
                // delete above.
                while (mGlobales.resultSet.next()) {
                    String cvplaveh = mGlobales.resultSet.getObject("cvplaveh").toString();
                    String cvcodcon = mGlobales.resultSet.getObject("cvcodcon").toString();
                    // Se crea un registro a insertar en la tabla
                    ContentValues registro = new ContentValues();

                    // Se asocian los valores a sus respectivos campos en la tabla
                    registro.put("cvplaveh", cvplaveh);
                    registro.put("cvcodcon", cvcodcon);
                    bd.insert("tadecove", null, registro);
                }
                // Se Cierra la base de datos
                bd.close();
                Resultado = true;
            } else {
                Resultado = false;
            }
        } catch (Exception e) {
            Resultado = false;
        }

        return Resultado;
    }

    ;

    /**
     * Runs a despatch listing on the remote server and stores each despatch with its route name,
     * driver name, seats sold and seats left in local taexterno. Despite its name, myurl is a SQL
     * fragment appended before ORDER BY.
     */
    public boolean CargaExterno(Context context, String myurl) {
        boolean Respuesta;
        boolean Resultado;

        String user = mGlobales.login;
        String password = mGlobales.password;
        String puerto = "3306";
        String ip = mGlobales.Ip;
        String baseDatos = mGlobales.bd;

        String Sql;
        // The subquery sums tinumpue of active tickets (tiesttiq='A') on the despatch; it is
        // returned as dpcandep and subtracted from vecapveh as dpcodage. A vehicle with capacity
        // 40 and active tickets of 3 and 2 seats gives dpcandep 5 and dpcodage 35. Rows are sorted
        // by dpcoddep, then fecha, both descending.
        Sql = "select dpcoddep,  dpfecdep AS fecha,dphordep as hora,DATE_FORMAT(dpfecdep, '%d-%m-%y') as dpfecdep,TIME_FORMAT(dphordep, '%H:%i') as dphordep,dpcodveh,runomrut as dpcodrut,(vecapveh - (SELECT IFNULL(SUM(tinumpue),0)  FROM tatiquet,tadestiq  WHERE ticodtiq = dtcodtiq AND ticodage = dttiqage AND dtcoddep = dpcoddep AND dtfecdep = dpfecdep  AND dtcodage = dpcodage AND dtcodope = dpcodope AND tiesttiq ='A')) as dpcodage,(SELECT IFNULL(SUM(tinumpue),0)  FROM tatiquet,tadestiq  WHERE ticodtiq = dtcodtiq AND ticodage = dttiqage AND dtcoddep = dpcoddep AND dtfecdep = dpfecdep  AND dtcodage = dpcodage AND dtcodope = dpcodope AND tiesttiq ='A') as dpcandep,dpcodope,concat(conomcon,' ',coapecon) as dpcodcon,dpplaveh from tadespac,taruta,taconduc,tavehicu where dpplaveh = veplaveh and dpcodcon = cocodcon and dpcodrut = rucodrut " + myurl + " order by 1 desc, 2 desc  ";
        System.out.println(Sql);

        try {
            String[] datos = new String[]{ip, puerto, baseDatos, user, password, Sql};
            Respuesta = new DbConsulta().execute(datos).get();
            if (Respuesta == true) {

                // Si Respuesta entonces abrimos la base de datos
                AdminSQLiteOpenHelper admin = new AdminSQLiteOpenHelper(context, "administracion", null, 1);
                SQLiteDatabase bd = admin.getWritableDatabase();

                // Borramos Todos los datos de la tabla
                bd.delete("taexterno", "dpcoddep<>0", null);

                // The delete above removes every row whose dpcoddep is not 0, so the table keeps
                // only rows with code 0 before these are added.
                while (mGlobales.resultSet.next()) {
                    String dpcoddep = mGlobales.resultSet.getObject("dpcoddep").toString();
                    // fecha and hora keep the raw date and time, while dpfecdep and dphordep hold
                    // the day-month-two-digit-year and hour:minute text built in the SQL.
                    String fecha = mGlobales.resultSet.getObject("fecha").toString();
                    String hora = mGlobales.resultSet.getObject("hora").toString();
                    String dpfecdep = mGlobales.resultSet.getObject("dpfecdep").toString();
                    String dphordep = mGlobales.resultSet.getObject("dphordep").toString();
                    String dpcodveh = mGlobales.resultSet.getObject("dpcodveh").toString();
                    String dpcodrut = mGlobales.resultSet.getObject("dpcodrut").toString();
                    // By the aliases in the SQL, dpcodage holds the free seats, dpcodrut the route
                    // name and dpcodcon the driver's first name and surname.
                    String dpcodage = mGlobales.resultSet.getObject("dpcodage").toString();
                    String dpcandep = mGlobales.resultSet.getObject("dpcandep").toString();
                    String dpcodope = mGlobales.resultSet.getObject("dpcodope").toString();
                    String dpcodcon = mGlobales.resultSet.getObject("dpcodcon").toString();
                    String dpplaveh = mGlobales.resultSet.getObject("dpplaveh").toString();


                    // Se crea un registro a insertar en la tabla
                    ContentValues registro = new ContentValues();

                    // Se asocian los valores a sus respectivos campos en la tabla
                    registro.put("dpcoddep", dpcoddep);
                    registro.put("fecha", fecha);
                    registro.put("hora", hora);
                    registro.put("dpfecdep", dpfecdep);
                    registro.put("dphordep", dphordep);
                    registro.put("dpcodveh", dpcodveh);
                    registro.put("dpcodrut", dpcodrut);
                    registro.put("dpcodage", dpcodage);
                    registro.put("dpcandep", dpcandep);
                    registro.put("dpcodope", dpcodope);
                    registro.put("dpcodcon", dpcodcon);
                    registro.put("dpplaveh", dpplaveh);

                    // Each insert commits on its own; an exception partway keeps the rows inserted
                    // so far and returns false.
                    bd.insert("taexterno", null, registro);

                }
                // Se Cierra la base de datos
                bd.close();
                Resultado = true;
            } else {
                Resultado = false;
            }
        } catch (Exception e) {
            Resultado = false;
        }

        return Resultado;
    }

    ;


    /**
     * Fetches despatch details as JSON and replaces the local tadetdesex rows with the
     * "tadetdesex" array. Returns null in every case.
     */
    public Void CargadetdesExt(Context context, String myurl) {
        HttpHandler sh = new HttpHandler();
        myurl = myurl.replace(" ", "%20");
        // Hacer una solicitud a la url y obtener una respuesta
        String jsonStr = sh.makeServiceCall(myurl);
        Log.e(TAG, "Respuesta desde url:" + jsonStr);

        if (jsonStr != null) {
            try {
                JSONObject jsonObj = new JSONObject(jsonStr);

                // Obtener tadetdesex de nodo json
                JSONArray filas = jsonObj.getJSONArray("tadetdesex");

                // The helper is created only after the reply parsed and has the expected array, so
                // a bad reply leaves the local table untouched.
                AdminSQLiteOpenHelper admin = new AdminSQLiteOpenHelper(context, "administracion", null, 1);

                // Borrar todos los registros de la tabla
                SQLiteDatabase bd = admin.getWritableDatabase();
                // Only rows whose ddcoddes is not empty are removed; the connection is closed
                // before the loop opens a new one per row.
                bd.delete("tadetdesex", "ddcoddes<>''", null);
                bd.close();

                // Recorrer todos los detalles
                for (int i = 0; i < filas.length(); i++) {
                    // Each detail opens, writes and closes the database by itself, so a
                    // JSONException on a later element keeps the earlier rows.
                    JSONObject c = filas.getJSONObject(i);

                    // Se abre la base de datos
                    SQLiteDatabase bdAgen = admin.getWritableDatabase();
                    // getString returns every value as text, so numbers from the JSON are stored
                    // as their text form.
                    String ddcoddes = c.getString("ddcoddes");
                    String ddcodcpt = c.getString("ddcodcpt");
                    String ddvaldde = c.getString("ddvaldde");
                    String ddcodage = c.getString("ddcodage");
                    String ddfecdes = c.getString("ddfecdes");
                    String ddcodope = c.getString("ddcodope");
                    String ddnumtur = c.getString("ddnumtur");
                    // Se crea un registro a insertar en la tabla
                    ContentValues registro = new ContentValues();

                    // Se asocian los valores a sus respectivos campos en la tabla
                    registro.put("ddcoddes", ddcoddes);
                    registro.put("ddcodcpt", ddcodcpt);
                    registro.put("ddvaldde", ddvaldde);
                    registro.put("ddcodage", ddcodage);
                    registro.put("ddfecdes", ddfecdes);
                    registro.put("ddcodope", ddcodope);
                    registro.put("ddnumtur", ddnumtur);

                    // Seven values are stored per row; the insert result is not checked.
                    bdAgen.insert("tadetdesex", null, registro);
                    bdAgen.close();
                }
            } catch (final JSONException e) {
                Log.e(TAG, "Error de análisis de Json: " + e.getMessage());
                Toast.makeText(context, "Error de análisis de Json: " + e.getMessage(), Toast.LENGTH_SHORT).show();
            }
        } else {
            Log.e(TAG, "Couldn't get json from server.");
            Toast.makeText(context, "No se pudo obtener json desde el servidor. ¡Revise su conexión por posibles errores!", Toast.LENGTH_SHORT).show();
        }

        return null;
    }

    ;


    /**
     * Fetches tickets as JSON and replaces the local tatiquetex rows with the "tatiquetex" array,
     * fifteen fields per ticket. Returns null in every case.
     */
    public Void CargatiqueteExt(Context context, String myurl) {
        HttpHandler sh = new HttpHandler();
        myurl = myurl.replace(" ", "%20");
        // Hacer una solicitud a la url y obtener una respuesta
        String jsonStr = sh.makeServiceCall(myurl);
        Log.e(TAG, "Respuesta desde url:" + jsonStr);

        if (jsonStr != null) {
            try {
                JSONObject jsonObj = new JSONObject(jsonStr);

                // Obtener tatiquetex de nodo json
                JSONArray filas = jsonObj.getJSONArray("tatiquetex");

                AdminSQLiteOpenHelper admin = new AdminSQLiteOpenHelper(context, "administracion", null, 1);

                // Borrar todos los registros de la tabla
                SQLiteDatabase bd = admin.getWritableDatabase();
                // The delete keeps rows whose ticodtiq is empty; all others are replaced by the
                // reply's tickets.
                bd.delete("tatiquetex", "ticodtiq<>''", null);
                bd.close();

                // Recorrer todos los tiquetes
                for (int i = 0; i < filas.length(); i++) {
                    JSONObject c = filas.getJSONObject(i);

                    // Se abre la base de datos
                    SQLiteDatabase bdAgen = admin.getWritableDatabase();

                    // All fifteen fields, including tiestexp and ticoddep, are taken from the
                    // reply; a missing one throws JSONException and stops the loop.
                    String ticodtiq = c.getString("ticodtiq");
                    String tivaltiq = c.getString("tivaltiq");
                    String tinumpue = c.getString("tinumpue");
                    String tiesttiq = c.getString("tiesttiq");
                    String tinompas = c.getString("tinompas");
                    String ticedpas = c.getString("ticedpas");
                    String ticodciu = c.getString("ticodciu");
                    String titottiq = c.getString("titottiq");
                    String ticodope = c.getString("ticodope");
                    String ticodage = c.getString("ticodage");
                    String tifectiq = c.getString("tifectiq");
                    String ticodtti = c.getString("ticodtti");
                    String tinumtur = c.getString("tinumtur");
                    String tiestexp = c.getString("tiestexp");
                    String ticoddep = c.getString("ticoddep");


                    // Se crea un registro a insertar en la tabla
                    ContentValues registro = new ContentValues();

                    // Se asocian los valores a sus respectivos campos en la tabla
                    registro.put("ticodtiq", ticodtiq);
                    registro.put("tivaltiq", tivaltiq);
                    registro.put("tinumpue", tinumpue);
                    registro.put("tiesttiq", tiesttiq);
                    registro.put("tinompas", tinompas);
                    registro.put("ticedpas", ticedpas);
                    registro.put("ticodciu", ticodciu);
                    registro.put("titottiq", titottiq);
                    registro.put("ticodope", ticodope);
                    registro.put("ticodage", ticodage);
                    registro.put("tifectiq", tifectiq);
                    registro.put("ticodtti", ticodtti);
                    registro.put("tinumtur", tinumtur);
                    registro.put("tiestexp", tiestexp);
                    registro.put("ticoddep", ticoddep);
                    // The database is opened and closed around each single insert.
                    bdAgen.insert("tatiquetex", null, registro);
                    bdAgen.close();
                }
            } catch (final JSONException e) {
                Log.e(TAG, "Error de análisis de Json: " + e.getMessage());
                Toast.makeText(context, "Error de análisis de Json: " + e.getMessage(), Toast.LENGTH_SHORT).show();
            }
        } else {
            Log.e(TAG, "Couldn't get json from server.");
            Toast.makeText(context, "No se pudo obtener json desde el servidor. ¡Revise su conexión por posibles errores!", Toast.LENGTH_SHORT).show();
        }

        return null;
    }

    ;


    /**
     * Fetches one ticket as JSON and puts it back into the local tatiquet table after deleting the
     * local rows with the same ticket code and agency. Returns null in every case.
     */
    public Void Cargatiquete(Context context, String myurl, String Tiquete, String Agencia) {
        HttpHandler sh = new HttpHandler();
        myurl = myurl.replace(" ", "%20");
        // Hacer una solicitud a la url y obtener una respuesta
        String jsonStr = sh.makeServiceCall(myurl);
        Log.e(TAG, "Respuesta desde url:" + jsonStr);

        if (jsonStr != null) {
            try {
                JSONObject jsonObj = new JSONObject(jsonStr);

                // Obtener tatiquet de nodo json
                JSONArray filas = jsonObj.getJSONArray("tatiquet");

                AdminSQLiteOpenHelper admin = new AdminSQLiteOpenHelper(context, "administracion", null, 1);

                // Borrar el tiquete de la agencia
                SQLiteDatabase bd = admin.getWritableDatabase();
                // Only the rows matching Tiquete and Agency are removed; String.valueOf turns a
                // null argument into the text "null", which matches no real code.
                bd.delete("tatiquet", "ticodtiq=? and ticodage =?", new String[]{String.valueOf(Tiquete), String.valueOf(Agencia)});
                bd.close();

                // Recorrer todos los tiquetes
                for (int i = 0; i < filas.length(); i++) {
                    JSONObject c = filas.getJSONObject(i);

                    // Se abre la base de datos
                    SQLiteDatabase bdAgen = admin.getWritableDatabase();

                    String ticodtiq = c.getString("ticodtiq");
                    String tivaltiq = c.getString("tivaltiq");
                    String tinumpue = c.getString("tinumpue");
                    String tiesttiq = c.getString("tiesttiq");
                    String tinompas = c.getString("tinompas");
                    String ticedpas = c.getString("ticedpas");
                    String ticodciu = c.getString("ticodciu");
                    String titottiq = c.getString("titottiq");
                    String ticodope = c.getString("ticodope");
                    String ticodage = c.getString("ticodage");
                    String tifectiq = c.getString("tifectiq");
                    String ticodtti = c.getString("ticodtti");
                    String tinumtur = c.getString("tinumtur");
                    // tiestexp is forced to "S" and ticoddep to "0" instead of being read from the
                    // reply.
                    String tiestexp = "S";
                    String ticoddep = "0";


                    // Se crea un registro a insertar en la tabla
                    ContentValues registro = new ContentValues();

                    // Se asocian los valores a sus respectivos campos en la tabla
                    registro.put("ticodtiq", ticodtiq);
                    registro.put("tivaltiq", tivaltiq);
                    registro.put("tinumpue", tinumpue);
                    registro.put("tiesttiq", tiesttiq);
                    registro.put("tinompas", tinompas);
                    registro.put("ticedpas", ticedpas);
                    registro.put("ticodciu", ticodciu);
                    registro.put("titottiq", titottiq);
                    registro.put("ticodope", ticodope);
                    registro.put("ticodage", ticodage);
                    registro.put("tifectiq", tifectiq);
                    registro.put("ticodtti", ticodtti);
                    registro.put("tinumtur", tinumtur);
                    registro.put("tiestexp", tiestexp);
                    registro.put("ticoddep", ticoddep);
                    // Every element of the array is inserted, even one whose code or agency
                    // differs from the pair deleted above.
                    bdAgen.insert("tatiquet", null, registro);
                    bdAgen.close();
                }
            } catch (final JSONException e) {
                Log.e(TAG, "Error de análisis de Json: " + e.getMessage());
                Toast.makeText(context, "Error de análisis de Json: " + e.getMessage(), Toast.LENGTH_SHORT).show();
            }
        } else {
            Log.e(TAG, "Couldn't get json from server.");
            Toast.makeText(context, "No se pudo obtener json desde el servidor. ¡Revise su conexión por posibles errores!", Toast.LENGTH_SHORT).show();
        }

        return null;
    }

    ;

    /**
     * Fetches despatches as JSON and writes each into local tadespac, updating a row with the same
     * four-column key and inserting otherwise. Returns false only when there is no reply or the
     * JSON cannot be read.
     */
    public boolean CargaDespachos(Context context, String myurl) {
        // Starts as true, so an empty "tadespac" array also returns true.
        boolean Resultado = true;
        HttpHandler sh = new HttpHandler();
        myurl = myurl.replace(" ", "%20");
        // Hacer una solicitud a la url y obtener una respuesta
        String jsonStr = sh.makeServiceCall(myurl);
        Log.e(TAG, "Respuesta desde url:" + jsonStr);

        if (jsonStr != null) {
            try {
                JSONObject jsonObj = new JSONObject(jsonStr);

                // Obtener tadespac de nodo json
                JSONArray filas = jsonObj.getJSONArray("tadespac");

                // Buscar a través de todos los despachos
                AdminSQLiteOpenHelper admin = new AdminSQLiteOpenHelper(context, "administracion", null, 1);

                for (int i = 0; i < filas.length(); i++) {
                    JSONObject c = filas.getJSONObject(i);

                    // Se abre la base de datos
                    SQLiteDatabase bdAgen = admin.getWritableDatabase();

                    // Se hace la consulta del despacho
                    String Sql = "select dpcoddep from tadespac where dpcoddep =? and dpfecdep =? and dpcodage =? and dpcodope =?";
                    // The four key values are collected in the same order as the placeholders of
                    // both the lookup and the update criterion, so this one array serves both.
                    String[] sArgs = new String[]{c.getString("dpcoddep"), c.getString("dpfecdep"), c.getString("dpcodage"), c.getString("dpcodope")};
                    // The query only checks existence; moveToFirst is true when at least one local
                    // row shares the key.
                    final Cursor filaco = bdAgen.rawQuery(Sql, sArgs);

                    // Si el despacho existe se actualiza sino se inserta
                    if (filaco.moveToFirst()) {
                        // The update branch writes every field except dpestdep and dpestexp, so an
                        // existing row keeps its local values for those two.
                        String dpcoddep = c.getString("dpcoddep");
                        String dpfecdep = c.getString("dpfecdep");
                        String dphordep = c.getString("dphordep");
                        String dpcodveh = c.getString("dpcodveh");
                        String dpcodrut = c.getString("dpcodrut");
                        String dpcodage = c.getString("dpcodage");
                        String dpdesdep = c.getString("dpdesdep");
                        String dpcodcaj = c.getString("dpcodcaj");
                        String dpcodope = c.getString("dpcodope");
                        String dpcodcon = c.getString("dpcodcon");
                        String dpplaveh = c.getString("dpplaveh");
                        String dptipdep = c.getString("dptipdep");

                        // Se crea un registro a actualizar en la tabla de despachos
                        ContentValues registro = new ContentValues();

                        // Se asocian los valores a sus respectivos campos en la tabla
                        registro.put("dpcoddep", dpcoddep);
                        registro.put("dpfecdep", dpfecdep);
                        registro.put("dphordep", dphordep);
                        registro.put("dpcodveh", dpcodveh);
                        registro.put("dpcodrut", dpcodrut);
                        registro.put("dpcodage", dpcodage);
                        registro.put("dpdesdep", dpdesdep);
                        registro.put("dpcodcaj", dpcodcaj);
                        registro.put("dpcodope", dpcodope);
                        registro.put("dpcodcon", dpcodcon);
                        registro.put("dpplaveh", dpplaveh);
                        registro.put("dptipdep", dptipdep);

                        String sCriterio = "dpcoddep =? and dpfecdep =? and dpcodage =? and dpcodope =?";
                        // The same sArgs array is the where argument, matching rows on dpcoddep,
                        // dpfecdep, dpcodage and dpcodope.
                        bdAgen.update("tadespac", registro, sCriterio, sArgs);

                    } else {
                        String dpcoddep = c.getString("dpcoddep");
                        String dpfecdep = c.getString("dpfecdep");
                        String dphordep = c.getString("dphordep");
                        String dpcodveh = c.getString("dpcodveh");
                        String dpcodrut = c.getString("dpcodrut");
                        String dpcodage = c.getString("dpcodage");
                        String dpdesdep = c.getString("dpdesdep");
                        String dpcodcaj = c.getString("dpcodcaj");
                        // A newly inserted despatch always starts with dpestdep "A" and dpestexp
                        // "S", whatever the reply holds for those.
                        String dpestdep = "A";
                        String dpcodope = c.getString("dpcodope");
                        String dpcodcon = c.getString("dpcodcon");
                        String dpplaveh = c.getString("dpplaveh");
                        String dptipdep = c.getString("dptipdep");
                        String dpestexp = "S";

                        // Se crea un registro a insertar en la tabla de despachos
                        ContentValues registro = new ContentValues();

                        // Se asocian los valores a sus respectivos campos en la tabla
                        registro.put("dpcoddep", dpcoddep);
                        registro.put("dpfecdep", dpfecdep);
                        registro.put("dphordep", dphordep);
                        registro.put("dpcodveh", dpcodveh);
                        registro.put("dpcodrut", dpcodrut);
                        registro.put("dpcodage", dpcodage);
                        registro.put("dpdesdep", dpdesdep);
                        registro.put("dpcodcaj", dpcodcaj);
                        registro.put("dpestdep", dpestdep);
                        registro.put("dpcodope", dpcodope);
                        registro.put("dpcodcon", dpcodcon);
                        registro.put("dpplaveh", dpplaveh);
                        registro.put("dptipdep", dptipdep);
                        registro.put("dpestexp", dpestexp);

                        bdAgen.insert("tadespac", null, registro);

                    }
                    // Cursor and database are closed for each despatch; on a JSONException these
                    // closes are skipped for that iteration.
                    filaco.close();
                    bdAgen.close();
                }
            } catch (final JSONException e) {
                Log.e(TAG, "Error de análisis de Json: " + e.getMessage());
                Toast.makeText(context, "Error de análisis de Json: " + e.getMessage(), Toast.LENGTH_SHORT).show();
                // Despatches written before the bad element stay in the table, though the method
                // returns false.
                Resultado = false;
            }
        } else {
            Log.e(TAG, "Couldn't get json from server.");
            Toast.makeText(context, "No se pudo obtener json desde el servidor. ¡Revise su conexión por posibles errores!", Toast.LENGTH_SHORT).show();
            Resultado = false;
        }

        return Resultado;
    }

    public String Encriptar(String Texto) {
        //Se crea una variable de tipo array de caracteres a partir de la cadena a Encriptar
        char[] TextoFin = new char[Texto.length()];
        Integer I;
        int ascii;
        for (I = 0; I < Texto.length(); I++) {
            // El número ascii correspondiente al caracter I
            ascii = Texto.charAt(I);
            //Se invierte el bit menos significativo del caracter
            TextoFin[I] = (char) (ascii ^ 1);
        }
        //Se convierte el array de caracteres generado en una cadena
        return new String(TextoFin);
    }

    /**
     * Returns the device identifier from TelephonyManager, or an empty string when
     * READ_PHONE_STATE has not been granted.
     */
    public static String getImei(Context c) {
        TelephonyManager telephonyManager = (TelephonyManager) c.getSystemService(Context.TELEPHONY_SERVICE);
        // The permission is checked before getDeviceId is called, so a caller without the
        // permission gets "" instead of an exception.
        if (ActivityCompat.checkSelfPermission(c, Manifest.permission.READ_PHONE_STATE) != PackageManager.PERMISSION_GRANTED) {
            return "";
        }
        return telephonyManager.getDeviceId();
    }


    /**
     * Runs the given SQL on the local database and returns the second column of each row as a list
     * of strings. The query must select at least two columns, as in "SELECT cacodcaj, canomcaj
     * FROM tacajas", which returns the desk names.
     */
    public List<String> CargaCombo(Context context, String Sql) {

        // Se crea un arraylist para almacenar los datos
        List<String> list = new ArrayList<String>();

        // Se verifica si la tabla tiene registros
        AdminSQLiteOpenHelper admin = new AdminSQLiteOpenHelper(context, "administracion", null, 1);
        SQLiteDatabase bdpara = admin.getWritableDatabase();
        // Sql is run as given with no arguments, so any values must already be written into the
        // text.
        Cursor cursor = bdpara.rawQuery(Sql, null);
        if (cursor.moveToFirst()) {
            // Llenar el arraylist con datos
            do {
                // Index 1 is the second column; the first, typically a code, is not returned.
                list.add(cursor.getString(1));
            }
            while (cursor.moveToNext());
        }
        cursor.close();
        bdpara.close();

        // An empty result gives an empty list rather than null.
        return list;
    }

    ;

    /**
     * Fills a spinner from a remote query, taking the value of the named column from each row. On
     * any error the spinner still gets an adapter, holding the rows read before the failure or
     * none.
     */
    public void CargaCombo(Context context, Spinner spinner, String Sql, String columna) {

        // Se crea un arraylist con los valores de la columna en el servidor de la empresa
        List<String> list = new ArrayList<String>();
        try {
            // Uses the same six-value order as the loaders above.
            String[] datos = new String[]{mGlobales.Ip, "3306", mGlobales.bd, mGlobales.login, mGlobales.password, Sql};
            boolean Respuesta = new DbConsulta().execute(datos).get();
            if (Respuesta) {
                while (mGlobales.resultSet.next()) {
                    // columna must match a name or alias in the SELECT; a NULL value throws,
                    // ending the list at that row.
                    list.add(mGlobales.resultSet.getObject(columna).toString());
                }
            }
        } catch (Exception e) {
            Log.e(TAG, "CargaCombo: " + e.getMessage());
        }
        // The adapter is built even when the query failed, so the spinner is always reset,
        // possibly to an empty list.
        ArrayAdapter<String> dataAdapter = new ArrayAdapter<String>(context, R.layout.spinner_item, list);
        dataAdapter.setDropDownViewResource(R.layout.spinner_dropdown_item);
        spinner.setAdapter(dataAdapter);
    }

    ;


    /**
     * Returns the length of the text after trimming, or 0 when it is blank; despite the name it
     * yields a count, so "  ab " gives 2 and 0 means empty.
     */
    public int isEmpty(EditText etText) {
        if (etText.getText().toString().trim().length() > 0)
            return etText.getText().toString().trim().length();
        else
            return 0;
    }

}
