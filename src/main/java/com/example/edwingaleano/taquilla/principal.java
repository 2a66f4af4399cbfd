/*
 * Screen that finds the logged-in operator's open shift, sets up a navigation drawer and starts a
 * background thread. That thread, after each three-minute sleep, pushes unexported rows from the
 * local SQLite database to a remote MySQL server. Toolbar and drawer items open other screens.
 * Most of them open only while some row in taturnos has state 'A', and a few also need a
 * permission row in sepermis. Catalogue reload items run mSincronizar loaders on worker threads
 * while a non-cancelable spinner is shown. Shared state lives in static fields of mGlobales: user,
 * agency, server credentials, the MySQL connection and the exporter flag.
 */
package com.example.edwingaleano.taquilla;

import android.app.AlertDialog;
import android.content.ContentValues;
import android.content.Context;
import android.content.Intent;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;
import android.os.Bundle;
import android.view.Menu;
import android.view.MenuItem;
import android.view.View;
import android.widget.TextView;
import android.widget.Toast;

import androidx.appcompat.app.ActionBarDrawerToggle;
import androidx.appcompat.app.AppCompatActivity;
import androidx.appcompat.widget.Toolbar;
import androidx.core.view.GravityCompat;
import androidx.drawerlayout.widget.DrawerLayout;

import com.google.android.material.navigation.NavigationView;

import dmax.dialog.SpotsDialog;

import java.text.SimpleDateFormat;
import java.util.Date;

/**
 * Activity that also listens to its own navigation drawer, so drawer taps arrive in
 * onNavigationItemSelected below.
 */
public class principal extends AppCompatActivity implements NavigationView.OnNavigationItemSelectedListener {
    /**
     * Progress spinner shared by the four catalogue reload menu items. The menu handler shows it,
     * and the worker thread started just before dismisses it when its loaders return.
     */
    AlertDialog alertDialog;
    impresion imp = new impresion();
    /**
     * Reference to this activity captured at construction. The worker threads use it as the
     * Context for the local database helper and for the mSincronizar loaders.
     */
    Context context = this;

    /**
     * One loader object reused by every reload thread and by the action_settings item.
     */
    mSincronizar msincro = new mSincronizar();
    /**
     * Helper for the local SQLite database named administracion, version 1, built in a field
     * initializer from context. The menu and drawer handlers open databases through it, while the
     * export thread builds its own helper.
     */
    AdminSQLiteOpenHelper admin = new AdminSQLiteOpenHelper(context, "administracion", null,1);

    /**
     * Builds the screen, stores the operator's open shift in mGlobales.sNumTurno and starts the
     * background threads that are not yet running. The local shift query runs on the UI thread
     * before the drawer is wired.
     */
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        setContentView(R.layout.activity_principal);
        Toolbar toolbar = findViewById(R.id.toolbar);
        setSupportActionBar(toolbar);

        // Not cancelable, so the spinner stays up until a loader thread calls dismiss; tapping
        // outside it or pressing back cannot hide it mid-load.
        alertDialog = new SpotsDialog.Builder()
                .setContext(this)
                .setMessage("Cargando Información...")
                .setCancelable(false).build();

        // Looks for a shift of the logged-in operator with state 'A'. If one exists, its code
        // (column 0) goes to mGlobales.sNumTurno; if none exists, the global is left unchanged.
        SQLiteDatabase bd = admin.getWritableDatabase();
        Cursor filaTurno = bd.rawQuery("select tucodtur,tucodope from taturnos where tuesttur ='A' and tucodope =? " , new String[]{String.valueOf(mGlobales.sUsuarioSys)});
        if (filaTurno.moveToFirst()) {
            mGlobales.sNumTurno=filaTurno.getString(0);
        }
        filaTurno.close();
        bd.close();



        // The toggle links the toolbar's drawer button to the drawer, and syncState makes the icon
        // match the drawer's current open or closed state.
        DrawerLayout drawer = findViewById(R.id.drawer_layout);
        ActionBarDrawerToggle toggle = new ActionBarDrawerToggle(
                this, drawer, toolbar, R.string.navigation_drawer_open, R.string.navigation_drawer_close);
        drawer.setDrawerListener(toggle);
        toggle.syncState();
        // The export thread sets mGlobales.estadohilo to true at the start of each pass. Once its
        // first pass has begun, later creations of this activity in the same process skip starting
        // a second exporter.
        if (mGlobales.estadohilo==false) {
            launchHilo();
        }

        // equals is called on mGlobales.sVOL, so it must be non-null when this screen opens; only
        // the value "S" starts RecibirDespachos.
        if (mGlobales.sVOL.equals("S")){
            RecibirDespachos();
        }




        // Routes drawer item taps to this activity's onNavigationItemSelected.
        NavigationView navigationView = findViewById(R.id.nav_view);
        navigationView.setNavigationItemSelectedListener(this);

        // The drawer header (index 0 of the NavigationView) shows the user name and the agency
        // name taken from mGlobales.
        View hView =  navigationView.getHeaderView(0);
        TextView usuario = hView.findViewById(R.id.usuario);
        TextView agencia = hView.findViewById(R.id.Version);
        usuario.setText(mGlobales.sNombreSys);
        agencia.setText(mGlobales.sNomAge);

    }



    /**
     * Back first closes an open drawer; only when the drawer is already closed does it fall
     * through to the default back behaviour.
     */
    @Override
    public void onBackPressed() {
        DrawerLayout drawer = findViewById(R.id.drawer_layout);
        if (drawer.isDrawerOpen(GravityCompat.START)) {
            drawer.closeDrawer(GravityCompat.START);
        } else {
            super.onBackPressed();
        }
    }


    /**
     * Inflates the overflow menu whose item ids are handled in onOptionsItemSelected.
     */
    @Override
    public boolean onCreateOptionsMenu(Menu menu) {
        // Inflate the menu; this adds items to the action bar if it is present.
        getMenuInflater().inflate(R.menu.principal, menu);
        return true;
    }

    /**
     * Handles toolbar items with a chain of independent if blocks; item ids are distinct, so at
     * most one block acts. Blocks that do not return early, such as action_editar, action_delete
     * after its checks, and the four catalogue reloads, still reach super.onOptionsItemSelected at
     * the end, and its value becomes the result.
     */
    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        // Handle action bar item clicks here. The action bar will
        // automatically handle clicks on the Home/Up button, so long
        // as you specify a parent activity in AndroidManifest.xml.
        int id = item.getItemId();
        if (id == R.id.action_editar) {
            Intent intent = new Intent(getApplicationContext(), feditadespac.class);
            startActivity(intent);
        }
        // Permission gate: the user needs a sepermis row for screen code 'Feliminatiq' whose
        // pevizper is not "0". A missing row or the value "0" shows a toast and returns true, so
        // the item counts as handled; for example "1" passes and "0" is refused.
        if (id == R.id.action_delete) {
            SQLiteDatabase bdPermis = admin.getWritableDatabase();
            Cursor filaPermis = bdPermis.rawQuery("select pevizper from sepermis where pecodusu =? and pecodpan='Feliminatiq' ", new String[]{String.valueOf(mGlobales.sUsuarioSys)});
            if (filaPermis.moveToFirst()==false) {
                Toast.makeText(this, "El usuario no posee permisos para esta opción  ", Toast.LENGTH_SHORT).show();
                filaPermis.close();
                return true;
            }else{
                if (filaPermis.getString(0).equals("0")){
                    Toast.makeText(this, "El usuario no posee permisos para esta opción  ", Toast.LENGTH_SHORT).show();
                    filaPermis.close();
                    return true;
                }
            }
            filaPermis.close();

            System.out.println("aqui");

            // eliminartiq opens only if some shift in taturnos has state 'A'. The query does not
            // filter by operator, so an open shift of any operator on the device allows it. With
            // no open shift nothing happens and no message is shown.
            SQLiteDatabase bdTurno = admin.getWritableDatabase();
            Cursor filaTurno = bdTurno.rawQuery("select tucodtur,tucodope from taturnos where tuesttur ='A' ", null);
            if (filaTurno.moveToFirst()) {
                Intent intent = new Intent(getApplicationContext(), eliminartiq.class);
                startActivity(intent);
            }
            filaTurno.close();
        }
        if (id == R.id.action_reimprimir) {
            Intent intent = new Intent(getApplicationContext(), parareimprimir.class);
            startActivity(intent);
        }

        if (id == R.id.action_pendientes) {
            Intent intent = new Intent(getApplicationContext(), pendientesporexp.class);
            startActivity(intent);
        }
        if (id == R.id.action_chechkin) {
            Intent intent = new Intent(getApplicationContext(), fchechin.class);
            startActivity(intent);
        }
        // The reload runs on a worker thread, and the spinner is shown right after that thread
        // starts; the thread dismisses it once its last loader returns. The routes, drivers and
        // vehicle items below follow the same pattern.
        if (id == R.id.action_Agency) {
            launchAgencia();
            alertDialog.show();
        }
        if (id == R.id.mnu_Routes) {
            launchRuta();
            alertDialog.show();
        }
        if (id == R.id.mnu_Drivers) {
            launchConductor();
            alertDialog.show();
        }
        if (id == R.id.mnu_Vehicle) {
            launchVehiculo();
            alertDialog.show();
        }


        // Unlike the catalogue items, CargarEmpresa runs here on the UI thread, so the screen
        // waits and the toast appears only after it returns.
        if (id == R.id.action_settings) {
            msincro.CargarEmpresa(context);
            Toast.makeText(this, "Proceso terminado.", Toast.LENGTH_SHORT).show();
            return true;
        }
        // finishAffinity closes this task's activities, then System.exit(0) ends the whole
        // process, including the export thread; the return after it is not reached.
        if (id == R.id.action_salir) {
            Toast.makeText(this, "menu Salir.", Toast.LENGTH_SHORT).show();
            finishAffinity();
            System.exit(0);
            return true;
        }

        // Reached for unhandled ids and for the handled blocks above that do not return early.
        return super.onOptionsItemSelected(item);
    }

    /**
     * Drawer handler. Most items open their screen only while a shift with state 'A' exists in
     * taturnos, for any operator; otherwise the drawer just closes. nav_redimir and nav_manage
     * open without checks, nav_share works the other way round, and nav_camera also needs a
     * permission. Paths that return early, a refused permission or nav_share with an open shift,
     * skip the closeDrawer call at the end and leave the drawer open.
     */
    @SuppressWarnings("StatementWithEmptyBody")
    @Override
    public boolean onNavigationItemSelected(MenuItem item) {

        int id = item.getItemId();
        // Same sepermis gate as the delete menu item, for screen code 'Fregdesp'. A missing row or
        // pevizper "0" refuses with a toast before the shift check is made.
        if (id == R.id.nav_camera) {

            SQLiteDatabase bdPermis = admin.getWritableDatabase();
            Cursor filaPermis = bdPermis.rawQuery("select pevizper from sepermis where pecodusu =? and pecodpan='Fregdesp' ", new String[]{String.valueOf(mGlobales.sUsuarioSys)});
            if (filaPermis.moveToFirst()==false) {
                Toast.makeText(this, "El usuario no posee permisos para esta opción  ", Toast.LENGTH_SHORT).show();
                filaPermis.close();
                return true;
            }else{
                if (filaPermis.getString(0).equals("0")){
                    Toast.makeText(this, "El usuario no posee permisos para esta opción  ", Toast.LENGTH_SHORT).show();
                    filaPermis.close();
                    return true;
                }
            }
            filaPermis.close();

            // After the permission passes, crearDespacho still needs an open shift; without one
            // the drawer closes and nothing else happens.
            SQLiteDatabase bdTurno = admin.getWritableDatabase();
            Cursor filaTurno = bdTurno.rawQuery("select tucodtur,tucodope from taturnos where tuesttur ='A' ", null);
            if (filaTurno.moveToFirst()) {
                Intent intent = new Intent(getApplicationContext(), crearDespacho.class);
                startActivity(intent);
            }
            filaTurno.close();
        } else if (id == R.id.nav_gallery) {


            // Shift gate also used by the items below: the query only tests whether any row has
            // tuesttur 'A', and the returned columns are not read.
            SQLiteDatabase bdTurno = admin.getWritableDatabase();
            Cursor filaTurno = bdTurno.rawQuery("select tucodtur,tucodope from taturnos where tuesttur ='A' ", null);
            if (filaTurno.moveToFirst()) {
                Intent intent = new Intent(getApplicationContext(), tiquetes.class);
                startActivity(intent);
            }
            filaTurno.close();
        } else if (id == R.id.nav_slideshow) {

            SQLiteDatabase bdTurno = admin.getWritableDatabase();
            Cursor filaTurno = bdTurno.rawQuery("select tucodtur,tucodope from taturnos where tuesttur ='A' ", null);
            if (filaTurno.moveToFirst()) {
                Intent intent = new Intent(getApplicationContext(), cerrdeslista.class);
                startActivity(intent);
            }
            filaTurno.close();


        } else if (id == R.id.nav_redimir) {
            // Opens with no permission or shift check.
            Intent intent = new Intent(getApplicationContext(), redimir.class);
            startActivity(intent);

        } else if (id == R.id.nav_manage) {
            // Also opens without any check.
            Intent intent = new Intent(getApplicationContext(), paradespaext.class);
            startActivity(intent);
        } else if (id == R.id.nav_comtercer) {

            SQLiteDatabase bdTurno = admin.getWritableDatabase();
            Cursor filaTurno = bdTurno.rawQuery("select tucodtur,tucodope from taturnos where tuesttur ='A' ", null);
            if (filaTurno.moveToFirst()) {
                Intent intent = new Intent(getApplicationContext(), comprotercero.class);
                startActivity(intent);
            }
            filaTurno.close();


        } else if (id == R.id.nav_comafiliado) {

            SQLiteDatabase bdTurno = admin.getWritableDatabase();
            Cursor filaTurno = bdTurno.rawQuery("select tucodtur,tucodope from taturnos where tuesttur ='A' ", null);
            if (filaTurno.moveToFirst()) {
                Intent intent = new Intent(getApplicationContext(), comproAfiliado.class);
                startActivity(intent);
            }
            filaTurno.close();


        } else if (id == R.id.nav_encomienda) {

            SQLiteDatabase bdTurno = admin.getWritableDatabase();
            Cursor filaTurno = bdTurno.rawQuery("select tucodtur,tucodope from taturnos where tuesttur ='A' ", null);
            if (filaTurno.moveToFirst()) {
                Intent intent = new Intent(getApplicationContext(), fEncomi.class);
                startActivity(intent);
            }
            filaTurno.close();

        }
        else if (id == R.id.nav_asigEncom) {

            SQLiteDatabase bdTurno = admin.getWritableDatabase();
            Cursor filaTurno = bdTurno.rawQuery("select tucodtur,tucodope from taturnos where tuesttur ='A' ", null);
            if (filaTurno.moveToFirst()) {
                Intent intent = new Intent(getApplicationContext(), asigEncom.class);
                startActivity(intent);
            }
            filaTurno.close();

        }

        else if (id == R.id.nav_share) {

            // Reverse of the other gates: a new shift can be created only when no shift is open.
            // If one is open, the toast shows the operator code from column 1 and the method
            // returns before the drawer closes. The cursor is closed on both branches, before
            // startActivity in the else branch.
            SQLiteDatabase bdTurno = admin.getWritableDatabase();
            Cursor filaTurno = bdTurno.rawQuery("select tucodtur,tucodope from taturnos where tuesttur ='A' ", null);
            if (filaTurno.moveToFirst()) {
                Toast.makeText(this, "Existe turno registrado en el sistema para el usuario  "+filaTurno.getString(1), Toast.LENGTH_SHORT).show();
                filaTurno.close();
                return true;
            }else{
                filaTurno.close();
                Intent intent = new Intent(getApplicationContext(), addturno.class);
                startActivity(intent);
            }


        } else if (id == R.id.nav_send) {

            // cerrarTurno opens only while a shift with state 'A' exists.
            SQLiteDatabase bdTurno = admin.getWritableDatabase();
            Cursor filaTurno = bdTurno.rawQuery("select tucodtur,tucodope from taturnos where tuesttur ='A' ", null);
            if (filaTurno.moveToFirst()) {
                Intent intent = new Intent(getApplicationContext(), cerrarTurno.class);
                startActivity(intent);
            }
            filaTurno.close();



        }


        // Closes the drawer on every path that did not return earlier, including items whose shift
        // check failed.
        DrawerLayout drawer = findViewById(R.id.drawer_layout);
        drawer.closeDrawer(GravityCompat.START);
        return true;


    }

    /**
     * Starts a thread that sleeps in 180000 ms (three-minute) steps with no end condition. An
     * interrupt prints its stack trace and the loop goes on. The thread is not stored in a field.
     */
    public void RecibirDespachos() {
        Thread mThread = new Thread(new Runnable() {
            @Override
            public void run() {
                while (true) {
                    try {
                        Thread.sleep(180000);
                    } catch (InterruptedException e) {
                        e.printStackTrace();
                    }
                }
            }
        });

        mThread.start();
    }

    /**
     * Prepares a value for a single-quoted MySQL string literal by doubling backslashes and single
     * quotes: it's becomes it''s and a\b becomes a\\b. null is returned as null, and Java string
     * concatenation then writes the text null between the quotes in the SQL below.
     */
    private static String esc(String valor) {
        if (valor == null) {
            return null;
        }
        return valor.replace("\\", "\\\\").replace("'", "''");
    }

    // Cada 3 minutos envia al servidor remoto los registros locales pendientes de exportar
    public void launchHilo() {
        // Background exporter. Each pass sleeps three minutes, checks that the remote MySQL server
        // answers, then sends seven kinds of pending local rows in a fixed order: dispatches with
        // details, dispatch tickets, tickets with no dispatch, shift expenses, agency expenses,
        // parcels and shifts. A last-sync stamp follows. Each record gets its own transaction on
        // mGlobales.conexionMySQLSVR, and the local row is flagged 'S' only after a successful
        // commit, so a failed record stays 'N' and is sent again next pass.
        Thread mThread = new Thread(new Runnable() {
            @Override
            public void run() {
                while (true) {
                    try {
                        // Set on every pass before sleeping; onCreate reads it to avoid starting
                        // another exporter. Nothing in this class sets it back to false.
                        mGlobales.estadohilo=true;
                        // The sleep comes first, so the first export happens three minutes after
                        // the thread starts, and each pass adds its own export time to the
                        // interval.
                        Thread.sleep(180000);


                        // Connection data is re-read from mGlobales on each pass, so changes to
                        // address, database or credentials apply from the next pass; the port is
                        // fixed at 3306.
                        boolean xConect = true;
                        String user=mGlobales.login;
                        String password=mGlobales.password;
                        String puerto="3306";
                        String ip = mGlobales.Ip;
                        String baseDatos = mGlobales.bd;


                        // Reachability test: DbConexionSVR runs with address, port, database, user
                        // and password, and this thread waits for its boolean through get(). A
                        // false result or any exception sets xConect to false. The whole export is
                        // then skipped for this pass, and only the counter below still increments.
                        try {
                            DbConexionSVR DbConexionSvr = new DbConexionSVR();
                            String[] data = new String[]{ip, puerto, baseDatos, user, password};
                            boolean Respuesta = DbConexionSvr.execute(data).get();
                            if (!Respuesta) {
                                xConect = false;
                            }
                        } catch (Exception e) {
                            xConect = false;
                        }

                        // Per-record flag: 0 means every statement for the current record
                        // succeeded, 1 means at least one failed. It is reset at the start of each
                        // record and decides between commit and rollback.
                        int xValok;
                        xValok = 0;

                        if (xConect) {
                            // Helper created inside the thread and shadowing the activity field,
                            // so this thread opens and closes its own database handle; it is
                            // closed at the end of the pass.
                            AdminSQLiteOpenHelper admin = new AdminSQLiteOpenHelper(context, "administracion", null,1);


                            SQLiteDatabase bd = admin.getWritableDatabase();
                            // Stage 1, dispatches with dpestdep 'I' that are not yet exported
                            // (dpestexp 'N'). The column order here fixes the getString indexes
                            // below: 0 is the dispatch code, 1 the date, 5 the agency and 9 the
                            // operator.
                            Cursor filaDesp = bd.rawQuery("select dpcoddep, dpfecdep,dphordep,dpcodveh,dpcodrut,dpcodage,dpdesdep,dpcodcaj,dpestdep,dpcodope,dpcodcon,dpestexp,dpplaveh from tadespac where dpestdep ='I' and dpestexp ='N' ", null);
                            if (filaDesp.moveToFirst()) {
                                do {
                                    // Reset for each dispatch, so a failure in one record does not
                                    // block the next.
                                    xValok = 0;
                                    try {
                                        // Starts a manual transaction on the shared server
                                        // connection. If this call throws, the record is marked
                                        // failed and ends in rollback instead of commit.
                                        mGlobales.conexionMySQLSVR.setAutoCommit(false);
                                    } catch (Exception e) {
                                        xValok = 1;
                                    }
                                    // Upsert of the dispatch header, with four fixed trailing
                                    // values ('0','1','0','S'). The duplicate-key clause sets the
                                    // key to its own value, so resending an exported dispatch
                                    // leaves the remote row unchanged instead of failing.
                                    String Sql = "INSERT INTO tadespac(dpcoddep,dpfecdep,dphordep,dpcodveh,dpcodrut,dpcodage,dpdesdep,dpcodcaj,dpestdep,dpcodope,dpcodcon,dpestexp,dpplaveh,dpcanpue,dpnumcie,dptasdep,dpmovdep)" +
                                            "values('" + esc(filaDesp.getString(0)) + "','" + esc(filaDesp.getString(1)) + "','" + esc(filaDesp.getString(2)) + "','" + esc(filaDesp.getString(3)) + "','" + esc(filaDesp.getString(4)) + "','" + esc(filaDesp.getString(5)) + "','" + esc(filaDesp.getString(6)) + "','" + esc(filaDesp.getString(7)) + "','" + esc(filaDesp.getString(8)) + "','" + esc(filaDesp.getString(9)) + "','" + esc(filaDesp.getString(10)) + "','" + esc(filaDesp.getString(11)) + "','" + esc(filaDesp.getString(12)) + "','0','1','0','S')" +
                                            "ON DUPLICATE KEY UPDATE dpcoddep = '" + esc(filaDesp.getString(0)) + "';";
                                    try {

                                        // Pattern repeated for every write below: a new
                                        // DbIntertarSVR per statement, run with the connection
                                        // data plus the SQL, while this thread waits on get(). A
                                        // false result or any exception sets xValok to 1, and the
                                        // remaining statements of the record are still sent.
                                        DbIntertarSVR DbIntertarSvr = new DbIntertarSVR();
                                        String[] datadp = new String[]{ip, puerto, baseDatos, user, password, Sql};
                                        boolean Respuesta = DbIntertarSvr.execute(datadp).get();
                                        if (!Respuesta) {
                                            xValok = 1;
                                        }

                                    } catch (Exception e) {
                                        xValok = 1;

                                    }

                                    // Remote details of this dispatch are deleted before being
                                    // reinserted. Rows are matched on dispatch code, date,
                                    // operator and agency, and the agency is used as both ddcodage
                                    // and ddagereg. A retried dispatch therefore replaces its
                                    // details instead of duplicating them, since the detail insert
                                    // below has no duplicate-key clause.
                                    Sql = "delete from  tadetdes where ddcoddes = '" + esc(filaDesp.getString(0)) + "' and ddcodage = '" + esc(filaDesp.getString(5)) + "' and ddfecdes ='" + esc(filaDesp.getString(1)) + "' and ddcodope ='" + esc(filaDesp.getString(9)) + "' and ddagereg = '" + esc(filaDesp.getString(5)) + "';";
                                    try {

                                        DbIntertarSVR DbIntertarSvr = new DbIntertarSVR();
                                        String[] datadp = new String[]{ip, puerto, baseDatos, user, password, Sql};
                                        boolean Respuesta = DbIntertarSvr.execute(datadp).get();
                                        if (!Respuesta) {
                                            xValok = 1;
                                        }

                                    } catch (Exception e) {
                                        xValok = 1;
                                    }


                                    // Local details are selected by dispatch code only.
                                    // printf('%.0f') sends the amount without decimals (a stored
                                    // 15000.0 goes out as 15000), and a null ddnumtur becomes 0.
                                    Cursor filaDeta = bd.rawQuery("select ddcoddes,ddcodcpt, printf('%.0f',ddvaldde) as ddvaldde,ddcodage,ddfecdes,ddcodope,ifnull(ddnumtur,0) as ddnumtur from tadetdes where ddcoddes =? ", new String[]{filaDesp.getString(0)});
                                    if (filaDeta.moveToFirst()) {
                                        do {
                                            // Column 3 (agency) is written twice, as ddcodage and
                                            // ddagereg, and column 5 (operator) twice, as ddcodope
                                            // and ddopecie.
                                            Sql = "INSERT INTO tadetdes(ddcoddes,ddcodcpt,ddvaldde,ddcodage,ddfecdes,ddcodope,ddagereg,ddnumtur,ddopecie)" +
                                                    "values('" + esc(filaDeta.getString(0)) + "','" + esc(filaDeta.getString(1)) + "','" + esc(filaDeta.getString(2)) + "','" + esc(filaDeta.getString(3)) + "','" + esc(filaDeta.getString(4)) + "','" + esc(filaDeta.getString(5)) + "','" + esc(filaDeta.getString(3)) + "','" + esc(filaDeta.getString(6)) + "','" + esc(filaDeta.getString(5)) + "');";
                                            try {

                                                DbIntertarSVR DbIntertarSvr = new DbIntertarSVR();
                                                String[] datadp = new String[]{ip, puerto, baseDatos, user, password, Sql};
                                                boolean Respuesta = DbIntertarSvr.execute(datadp).get();
                                                if (Respuesta == false) {
                                                    xValok = 1;
                                                }

                                            } catch (Exception e) {
                                                xValok = 1;
                                            }

                                        } while (filaDeta.moveToNext());
                                    }
                                    filaDeta.close();



                                    //CAMBIAR EL ESTADO A S

                                    if (xValok==0) {
                                        // The commit happens before the local flag changes, so the
                                        // server holds the record before it counts as exported. If
                                        // the commit throws, the local row keeps 'N' and is sent
                                        // again next pass.
                                        try {
                                            mGlobales.conexionMySQLSVR.commit();
                                            ContentValues registrop = new ContentValues();
                                            registrop.put("dpestexp", "S");
                                            try {
                                                // Marks the dispatch exported. An exception here is
                                                // swallowed and leaves the row 'N'; the next resend
                                                // is absorbed by the header upsert and by the detail
                                                // delete-and-reinsert.
                                                bd.update("tadespac", registrop, "dpcoddep=?", new String[]{filaDesp.getString(0)});
                                            } catch (Exception e) {

                                            }

                                        } catch (Exception r) {

                                        }
                                    }else {
                                        try {
                                            // On failure the transaction is rolled back and the
                                            // local flag stays 'N', so the dispatch is retried
                                            // next pass; errors from the rollback itself are
                                            // ignored.
                                            mGlobales.conexionMySQLSVR.rollback();

                                        } catch (Exception r) {

                                        }
                                    }





                                } while (filaDesp.moveToNext());
                            }
                            filaDesp.close();


                            // Hacer Insert Tiqueteado

                            Cursor filaTiq = bd.rawQuery("select ticodtiq, printf('%.0f', tivaltiq) as tivaltiq,printf('%.0f', tinumpue) as tinumpue,tiesttiq,tinompas,ticedpas, ticodciu,printf('%.0f', titottiq) as titottiq,ticodope, ticodage,tifectiq,ticodtti, ifnull(tinumtur,0) as tinumtur,tiestexp,ticoddep,dpcoddep,dpfecdep,dpcodage,dpcodope,dphordep,dpcodcaj from tatiquet,tadespac where  dpcoddep = ticoddep and tiestexp ='N' and dpestdep ='I' ", null);
                            // Stage 2, tickets sold on a dispatch: tatiquet joined to tadespac on
                            // ticoddep = dpcoddep, where the ticket is not exported and the
                            // dispatch state is 'I'. The dispatch's own export flag is not tested
                            // here. Indexes 15 to 20 come from the dispatch side of the join.
                            if (filaTiq.moveToFirst()) {
                                do {
                                    xValok = 0;
                                    try {
                                        mGlobales.conexionMySQLSVR.setAutoCommit(false);
                                    } catch (Exception e) {
                                        xValok = 1;
                                    }

                                    // Passenger upsert into tapasaje, with the document number
                                    // (column 5) as code and column 4 as name; it is skipped when
                                    // the document is "0". For an existing passenger, the name is
                                    // replaced by the one on the ticket.
                                    if (!"0".equals(filaTiq.getString(5))) {
                                        String Sql = "INSERT INTO tapasaje(pacodpas,panompas)" +
                                                "values('" + esc(filaTiq.getString(5)) + "', '" + esc(filaTiq.getString(4)) +"') ON DUPLICATE KEY UPDATE panompas = '" +esc(filaTiq.getString(4))+"';";
                                        try {

                                            DbIntertarSVR DbIntertarSvr = new DbIntertarSVR();
                                            String[] datadp = new String[]{ip, puerto, baseDatos, user, password, Sql};
                                            boolean Respuesta = DbIntertarSvr.execute(datadp).get();
                                            if (!Respuesta) {
                                                xValok = 1;
                                            }

                                        } catch (Exception e) {
                                            xValok = 1;

                                        }
                                    }


                                    // Ticket upsert. Time and cash desk come from the dispatch
                                    // (columns 19 and 20, dphordep and dpcodcaj). tiageori repeats
                                    // the agency, tifecreg repeats the ticket date, and titiptiq
                                    // is 'N'. On a duplicate key only tiesttiq changes, so a
                                    // resent ticket carries its current state to the server.
                                    String Sql = "INSERT INTO tatiquet(ticodtiq,tivaltiq,tinumpue, tiesttiq,tinompas,ticedpas, ticodciu,titottiq,ticodope, ticodage,tifectiq,tihortiq, ticodcaj,ticodtti,tinumtur, tiestexp,tinumimp,tutiqori, tiageori,tinumrod, tirefban,titiptiq,tinumman,tifecreg)" +
                                            "values('" + esc(filaTiq.getString(0)) + "','" + esc(filaTiq.getString(1)) + "','" + esc(filaTiq.getString(2)) + "','" + esc(filaTiq.getString(3)) + "','" + esc(filaTiq.getString(4)) + "','" + esc(filaTiq.getString(5)) + "','" + esc(filaTiq.getString(6)) + "'," +
                                            "'" + esc(filaTiq.getString(7)) + "','" + esc(filaTiq.getString(8)) + "','" + esc(filaTiq.getString(9)) + "','" + esc(filaTiq.getString(10)) + "','" + esc(filaTiq.getString(19)) + "','" + esc(filaTiq.getString(20)) + "','" + esc(filaTiq.getString(11)) + "','" +
                                            "" + esc(filaTiq.getString(12)) + "','S','1','0','" + esc(filaTiq.getString(9)) + "','0','0','N','0','" + esc(filaTiq.getString(10)) + "')" +
                                            "ON DUPLICATE KEY UPDATE tiesttiq = '" + esc(filaTiq.getString(3)) + "';";
                                   System.out.println(Sql);
                                    try {

                                        DbIntertarSVR DbIntertarSvr = new DbIntertarSVR();
                                        String[] datadp = new String[]{ip, puerto, baseDatos, user, password, Sql};
                                        boolean Respuesta = DbIntertarSvr.execute(datadp).get();
                                        if (!Respuesta) {
                                            xValok = 1;
                                        }

                                    } catch (Exception e) {
                                        xValok = 1;

                                    }


                                        // Dispatch-ticket link in tadestiq, built from the joined
                                        // dispatch columns 15 to 18 plus the ticket's agency and
                                        // code. The duplicate-key clause rewrites the key to
                                        // itself, so resending does not fail.
                                        String Sq = "INSERT INTO tadestiq(dtcoddep,dtfecdep,dtcodage,dtcodope,dttiqage,dtcodtiq)" +
                                                "values('" + esc(filaTiq.getString(15)) + "','" + esc(filaTiq.getString(16)) + "','" + esc(filaTiq.getString(17)) + "','" + esc(filaTiq.getString(18)) + "','" + esc(filaTiq.getString(9)) + "','" + esc(filaTiq.getString(0)) + "')" +
                                                "ON DUPLICATE KEY UPDATE dtcoddep = '" + esc(filaTiq.getString(15)) + "';";
                                      System.out.println(Sq);
                                        try {

                                            DbIntertarSVR DbIntertarSvr = new DbIntertarSVR();
                                            String[] datadp = new String[]{ip, puerto, baseDatos, user, password, Sq};
                                            boolean Respuesta = DbIntertarSvr.execute(datadp).get();
                                            if (!Respuesta) {
                                                xValok = 1;
                                            }

                                        } catch (Exception e) {
                                            xValok = 1;

                                        }







                                    //CAMBIAR EL ESTADO A S

                                    if (xValok==0) {
                                        try {
                                            // Same commit-then-flag order as for dispatches, keyed
                                            // by ticket code.
                                            mGlobales.conexionMySQLSVR.commit();
                                            ContentValues registrop = new ContentValues();
                                            registrop.put("tiestexp", "S");
                                            try {
                                                bd.update("tatiquet", registrop, "ticodtiq=?", new String[]{filaTiq.getString(0)});
                                            } catch (Exception e) {

                                            }

                                        } catch (Exception r) {

                                        }
                                    }else {
                                        try {
                                            mGlobales.conexionMySQLSVR.rollback();

                                        } catch (Exception r) {

                                        }
                                    }





                                } while (filaTiq.moveToNext());
                            }
                            filaTiq.close();


                            // respaldar tiquetes HistoriRespaldoTG
                            Cursor filaRes = bd.rawQuery("select ticodtiq, printf('%.0f', tivaltiq) as tivaltiq,printf('%.0f', tinumpue) as tinumpue,tiesttiq,tinompas,ticedpas, ticodciu,printf('%.0f', titottiq) as titottiq,ticodope, ticodage,tifectiq,ticodtti, tinumtur,tiestexp,ticoddep from tatiquet where  tiestexp ='N' and ticoddep =0 and ticodage =? ", new String[]{String.valueOf(mGlobales.sAgencia)});
                            // Stage 3, tickets of the current agency (mGlobales.sAgencia) with no
                            // dispatch (ticoddep = 0) that are not yet exported. Unlike stage 2,
                            // tinumtur is read without ifnull.
                            if (filaRes.moveToFirst()) {
                                do {
                                    xValok = 0;
                                    try {
                                        mGlobales.conexionMySQLSVR.setAutoCommit(false);
                                    } catch (Exception e) {
                                        xValok = 1;
                                    }

                                    if (!"0".equals(filaRes.getString(5))) {
                                        String Sql = "INSERT INTO tapasaje(pacodpas,panompas)" +
                                                "values('" + esc(filaRes.getString(5)) + "', '" + esc(filaRes.getString(4)) + "') ON DUPLICATE KEY UPDATE panompas = '" + esc(filaRes.getString(4)) + "';";
                                        try {

                                            DbIntertarSVR DbIntertarSvr = new DbIntertarSVR();
                                            String[] datadp = new String[]{ip, puerto, baseDatos, user, password, Sql};
                                            boolean Respuesta = DbIntertarSvr.execute(datadp).get();
                                            if (!Respuesta) {
                                                xValok = 1;
                                            }

                                        } catch (Exception e) {
                                            xValok = 1;

                                        }
                                    }

                                    // No dispatch supplies a time for these tickets, so the device
                                    // clock at export time fills tihortiq, for example 14:05:09.
                                    SimpleDateFormat formatoHora = new SimpleDateFormat("HH:mm:ss");
                                    Date date = new Date();
                                    String horaServidor = formatoHora.format(date);


                                    // Differs from the stage 2 ticket insert: the time is the
                                    // export-time clock, the cash desk is fixed at '01', titiptiq
                                    // is 'R', and tifecreg is not written.
                                    String Sql = "INSERT INTO tatiquet(ticodtiq,tivaltiq,tinumpue, tiesttiq,tinompas,ticedpas, ticodciu,titottiq,ticodope, ticodage,tifectiq,tihortiq, ticodcaj,ticodtti,tinumtur, tiestexp,tinumimp,tutiqori, tiageori,tinumrod, tirefban,titiptiq,tinumman)" +
                                            "values('" + esc(filaRes.getString(0)) + "','" + esc(filaRes.getString(1)) + "','" + esc(filaRes.getString(2)) + "','" + esc(filaRes.getString(3)) + "','" + esc(filaRes.getString(4)) + "','" + esc(filaRes.getString(5)) + "','" + esc(filaRes.getString(6)) + "'," +
                                            "'" + esc(filaRes.getString(7)) + "','" + esc(filaRes.getString(8)) + "','" + esc(filaRes.getString(9)) + "','" + esc(filaRes.getString(10)) + "','" + horaServidor + "','01','" + esc(filaRes.getString(11)) + "','" +
                                            "" + esc(filaRes.getString(12)) + "','S','1','0','" + esc(filaRes.getString(9)) + "','0','0','R','0')" +
                                            "ON DUPLICATE KEY UPDATE tiesttiq = '" + esc(filaRes.getString(3)) + "';";
                                         System.out.println(Sql);
                                    try {

                                        DbIntertarSVR DbIntertarSvr = new DbIntertarSVR();
                                        String[] datadp = new String[]{ip, puerto, baseDatos, user, password, Sql};
                                        boolean Respuesta = DbIntertarSvr.execute(datadp).get();
                                        if (!Respuesta) {
                                            xValok = 1;
                                        }

                                    } catch (Exception e) {
                                        xValok = 1;

                                    }


                                    //CAMBIAR EL ESTADO A S
                                    if (xValok==0) {
                                        try {
                                            mGlobales.conexionMySQLSVR.commit();
                                            ContentValues registrop = new ContentValues();

                                            registrop.put("tiestexp", "S");
                                            try {
                                                // Flags the ticket only after commit. It shares the
                                                // tiestexp flag with stage 2, so once set to 'S' the
                                                // ticket leaves both stage queries.
                                                bd.update("tatiquet", registrop, "ticodtiq=?", new String[]{filaRes.getString(0)});
                                            } catch (Exception e) {

                                            }

                                        } catch (Exception r) {

                                        }
                                    }else {
                                        try {
                                            mGlobales.conexionMySQLSVR.rollback();

                                        } catch (Exception r) {

                                        }
                                    }





                                } while (filaRes.moveToNext());
                            }
                            filaRes.close();






                            // Hacer Insert Egreso Turno
                            Cursor filaEgr = bd.rawQuery("select cecodceg,cefecceg,cecodope, cecodage,cecodter,cenomter, cedesceg,ceestceg,ceestexp, cecodtur,dccodcpt,printf('%.0f', dcveldce) as dcveldce from tacomegrt where  ceestexp ='N' and cecodage =? ", new String[]{String.valueOf(mGlobales.sAgencia)});
                            // Stage 4, shift expenses of the current agency in tacomegrt. Each
                            // local row carries both the header columns and one concept line
                            // (dccodcpt, dcveldce), so every row produces a header upsert and a
                            // detail upsert.
                            if (filaEgr.moveToFirst()) {
                                do {
                                    xValok = 0;
                                    try {
                                        mGlobales.conexionMySQLSVR.setAutoCommit(false);
                                    } catch (Exception e) {
                                        xValok = 1;
                                    }

                                    // Columns 4 and 5 (cecodter, cenomter) are upserted into
                                    // tapasaje as code and name, like passengers, unless the code
                                    // is "0".
                                    if (!"0".equals(filaEgr.getString(4))) {
                                        String Sql = "INSERT INTO tapasaje(pacodpas,panompas)" +
                                                "values('" + esc(filaEgr.getString(4)) + "', '" + esc(filaEgr.getString(5)) + "') ON DUPLICATE KEY UPDATE panompas = '" + esc(filaEgr.getString(5)) + "';";
                                        try {

                                            DbIntertarSVR DbIntertarSvr = new DbIntertarSVR();
                                            String[] datadp = new String[]{ip, puerto, baseDatos, user, password, Sql};
                                            boolean Respuesta = DbIntertarSvr.execute(datadp).get();
                                            if (!Respuesta) {
                                                xValok = 1;
                                            }

                                        } catch (Exception e) {
                                            xValok = 1;

                                        }
                                    }

                                    SimpleDateFormat formatoHora = new SimpleDateFormat("HH:mm:ss");
                                    Date date = new Date();
                                    String horaServidor = formatoHora.format(date);


                                    // Header upsert in which ceagereg repeats the agency (column
                                    // 3). On a duplicate key only ceestceg changes, so a resent
                                    // row carries its current state to the server.
                                    String Sql = "INSERT INTO tacomegrt(cecodceg,cefecceg,cecodope, cecodage,cecodter,cenomter, cedesceg,ceestceg,ceestexp, cecodtur,ceagereg)" +
                                            "values('" + esc(filaEgr.getString(0)) + "','" + esc(filaEgr.getString(1)) + "','" + esc(filaEgr.getString(2)) + "','" + esc(filaEgr.getString(3)) + "','" + esc(filaEgr.getString(4)) + "','" + esc(filaEgr.getString(5)) + "'," +
                                            "'" + esc(filaEgr.getString(6)) + "','" + esc(filaEgr.getString(7)) + "','" + esc(filaEgr.getString(8)) + "','" + esc(filaEgr.getString(9)) + "','" + esc(filaEgr.getString(3)) + "')" +
                                            "ON DUPLICATE KEY UPDATE ceestceg = '" + esc(filaEgr.getString(7)) + "';";
                                    try {

                                        DbIntertarSVR DbIntertarSvr = new DbIntertarSVR();
                                        String[] datadp = new String[]{ip, puerto, baseDatos, user, password, Sql};
                                        boolean Respuesta = DbIntertarSvr.execute(datadp).get();
                                        if (!Respuesta) {
                                            xValok = 1;
                                        }

                                    } catch (Exception e) {
                                        xValok = 1;

                                    }

                                    // Concept line whose amount has no decimals. Its duplicate-key
                                    // clause rewrites the key to itself, so a resend neither fails
                                    // nor changes the stored amount.
                                    String Sql1 = "INSERT INTO tadetegrt(dccodceg,dccodcpt,dcveldce,dccodage)" +
                                            "values('" + esc(filaEgr.getString(0)) + "','" + esc(filaEgr.getString(10)) + "','" + esc(filaEgr.getString(11)) + "','" + esc(filaEgr.getString(3)) + "')" +
                                            "ON DUPLICATE KEY UPDATE dccodceg = '" + esc(filaEgr.getString(0)) + "';";
                                        System.out.println(Sql1);
                                    try {

                                        DbIntertarSVR DbIntertarSvr = new DbIntertarSVR();
                                        String[] datadp = new String[]{ip, puerto, baseDatos, user, password, Sql1};
                                        boolean Respuesta = DbIntertarSvr.execute(datadp).get();
                                        if (!Respuesta) {
                                            xValok = 1;
                                        }

                                    } catch (Exception e) {
                                        xValok = 1;

                                    }


                                    //CAMBIAR EL ESTADO A S
                                    if (xValok==0) {
                                        try {
                                            mGlobales.conexionMySQLSVR.commit();
                                            ContentValues registrop = new ContentValues();



                                            registrop.put("ceestexp", "S");


                                            try {
                                                // Flags by expense code, so every local row sharing
                                                // that cecodceg becomes 'S' together.
                                                bd.update("tacomegrt", registrop, "cecodceg=?", new String[]{filaEgr.getString(0)});
                                            } catch (Exception e) {

                                            }

                                        } catch (Exception r) {

                                        }
                                    }else {
                                        try {
                                            mGlobales.conexionMySQLSVR.rollback();

                                        } catch (Exception r) {

                                        }
                                    }





                                } while (filaEgr.moveToNext());
                            }
                            filaEgr.close();





                            // Hacer Insert Egreso Agencia
                            Cursor filaEgrA = bd.rawQuery("select cecodceg,cefecceg,cecodope, cecodage,cecodter,cenomter, cedesceg,ceestceg,ceestexp, cecodtur,dccodcpt,printf('%.0f', dcveldce) as dcveldce,ceplaveh,cecodveh from tacomegra where  ceestexp ='N' and cecodage =? ", new String[]{String.valueOf(mGlobales.sAgencia)});
                            // Stage 5, agency expenses of the current agency in tacomegra, each
                            // sent as a movement in tamovimi plus one line in tadetamo. Column 12
                            // is the plate and column 13 the vehicle code.
                            if (filaEgrA.moveToFirst()) {
                                do {
                                    xValok = 0;
                                    try {
                                        mGlobales.conexionMySQLSVR.setAutoCommit(false);
                                    } catch (Exception e) {
                                        xValok = 1;
                                    }

                                    if (!"0".equals(filaEgrA.getString(4))) {
                                        String Sql = "INSERT INTO tapasaje(pacodpas,panompas)" +
                                                "values('" + esc(filaEgrA.getString(4)) + "', '" + esc(filaEgrA.getString(5)) + "') ON DUPLICATE KEY UPDATE panompas = '" + esc(filaEgrA.getString(5)) + "';";
                                        try {

                                            DbIntertarSVR DbIntertarSvr = new DbIntertarSVR();
                                            String[] datadp = new String[]{ip, puerto, baseDatos, user, password, Sql};
                                            boolean Respuesta = DbIntertarSvr.execute(datadp).get();
                                            if (!Respuesta) {
                                                xValok = 1;
                                            }

                                        } catch (Exception e) {
                                            xValok = 1;

                                        }
                                    }

                                    // Two-digit month of the device clock at export time, for
                                    // example "03", written as macodmes. It is the export month
                                    // and can differ from the month of cefecceg.
                                    SimpleDateFormat formatoHora = new SimpleDateFormat("MM");
                                    Date date = new Date();
                                    String mes  = formatoHora.format(date);

                                    // Movement header with document type 'EGR'; the expense code
                                    // is used as both manumdoc and madocdes. It is a plain INSERT,
                                    // so each send adds a new remote row.
                                    String Sql = "INSERT INTO tamovimi(macoddoc,manumdoc,macodmes,mafecmov,madocdes,madesmov,maestmov,macodveh,mausureg,maplaveh,macodage,manumtur,macodter)" +
                                            "values('EGR','" + esc(filaEgrA.getString(0)) + "','" + mes + "','" + esc(filaEgrA.getString(1)) + "','" + esc(filaEgrA.getString(0)) + "','" + esc(filaEgrA.getString(6)) + "','" + esc(filaEgrA.getString(7)) + "'," +
                                            "'" + esc(filaEgrA.getString(13)) + "','" + esc(filaEgrA.getString(2)) + "','" + esc(filaEgrA.getString(12)) + "','" + esc(filaEgrA.getString(3)) + "','" + esc(filaEgrA.getString(9)) + "','" + esc(filaEgrA.getString(4)) + "')";
                                    System.out.println(Sql);
                                    try {

                                        DbIntertarSVR DbIntertarSvr = new DbIntertarSVR();
                                        String[] datadp = new String[]{ip, puerto, baseDatos, user, password, Sql};
                                        boolean Respuesta = DbIntertarSvr.execute(datadp).get();
                                        if (!Respuesta) {
                                            xValok = 1;
                                        }

                                    } catch (Exception e) {
                                        xValok = 1;

                                    }

                                    // The line's parent key comes from a subquery: the highest
                                    // macodmov registered by this operator (mausureg). It relies
                                    // on running right after the tamovimi insert above, so that
                                    // the newest movement of the operator is the one just created.
                                    // dmafecua is 'S' and dmdesdmo a single space.
                                    String Sql1 = "insert into tadetamo(dmcodmov,dmcodcpt,dmvaldmo,dmafecua,dmdesdmo)values(" +
                                            "(SELECT macodmov from tamovimi where mausureg ='"+esc(filaEgrA.getString(2))+"' order by macodmov desc limit 1),'"+
                                            esc(filaEgrA.getString(10))+"','"+esc(filaEgrA.getString(11))+"','S',' ')" ;
                                    System.out.println(Sql1);
                                    try {

                                        DbIntertarSVR DbIntertarSvr = new DbIntertarSVR();
                                        String[] datadp = new String[]{ip, puerto, baseDatos, user, password, Sql1};
                                        boolean Respuesta = DbIntertarSvr.execute(datadp).get();
                                        if (Respuesta == false) {
                                            xValok = 1;
                                        }

                                    } catch (Exception e) {
                                        xValok = 1;
                                    }


                                    //CAMBIAR EL ESTADO A S
                                    if (xValok==0) {
                                        try {
                                            mGlobales.conexionMySQLSVR.commit();
                                            ContentValues registrop = new ContentValues();
                                            registrop.put("ceestexp", "S");

                                            try {
                                                // Flags the agency expense by its code after commit.
                                                bd.update("tacomegra", registrop, "cecodceg=?", new String[]{filaEgrA.getString(0)});
                                            } catch (Exception e) {

                                            }

                                        } catch (Exception r) {

                                        }
                                    }else {
                                        try {
                                            mGlobales.conexionMySQLSVR.rollback();

                                        } catch (Exception r) {

                                        }
                                    }





                                } while (filaEgrA.moveToNext());
                            }
                            filaEgrA.close();






                            // Hacer Insert Encomiendas
                            Cursor filaEnco = bd.rawQuery("select encodenc,encodage,enfecenc,enhorenc,encodope,encodvol,encodpag,encodser,encodciu,enpasori,(select panompas from tapasaje where pacodpas = enpasori) as pasori,enpasdes,(select panompas from tapasaje where pacodpas = enpasdes) as pasdes,encanenc,enpesenc,envaldec,enfonpio,envaldom,envalenc,entotenc,endesenc,enestenc,encodtur,enestexp,enestpag,dpcoddep,dpfecdep,dpcodage,dpcodope,ensegenc from taencom,tadespac where encoddep = dpcoddep and enestexp ='N' and dpestexp='S'  and encodage =? ", new String[]{String.valueOf(mGlobales.sAgencia)});
                            // Stage 6, parcels of the current agency joined to their dispatch. A
                            // parcel is taken only when it is not exported and its dispatch
                            // already is (dpestexp 'S'). Stage 1 runs first, so a dispatch
                            // exported earlier in the same pass releases its parcels in that pass.
                            // Origin and destination names come from the local tapasaje by
                            // subquery.
                            if (filaEnco.moveToFirst()) {
                                do {
                                    xValok = 0;
                                    try {
                                        mGlobales.conexionMySQLSVR.setAutoCommit(false);
                                    } catch (Exception e) {
                                        xValok = 1;
                                    }

                                    // Origin person (code in column 9, name in column 10) is
                                    // upserted into tapasaje unless the code is "0".
                                    if (!"0".equals(filaEnco.getString(9))) {
                                        String Sql = "INSERT INTO tapasaje(pacodpas,panompas)" +
                                                "values('" + esc(filaEnco.getString(9)) + "', '" + esc(filaEnco.getString(10)) + "') ON DUPLICATE KEY UPDATE panompas = '" + esc(filaEnco.getString(10)) + "';";
                                        try {

                                            DbIntertarSVR DbIntertarSvr = new DbIntertarSVR();
                                            String[] datadp = new String[]{ip, puerto, baseDatos, user, password, Sql};
                                            boolean Respuesta = DbIntertarSvr.execute(datadp).get();
                                            if (!Respuesta) {
                                                xValok = 1;
                                            }

                                        } catch (Exception e) {
                                            xValok = 1;

                                        }
                                    }


                                    // Destination person (code in column 11, name in column 12),
                                    // handled the same way.
                                    if (!"0".equals(filaEnco.getString(11))) {
                                        String Sql = "INSERT INTO tapasaje(pacodpas,panompas)" +
                                                "values('" + esc(filaEnco.getString(11)) + "', '" + esc(filaEnco.getString(12)) + "') ON DUPLICATE KEY UPDATE panompas = '" + esc(filaEnco.getString(12)) + "';";
                                        try {

                                            DbIntertarSVR DbIntertarSvr = new DbIntertarSVR();
                                            String[] datadp = new String[]{ip, puerto, baseDatos, user, password, Sql};
                                            boolean Respuesta = DbIntertarSvr.execute(datadp).get();
                                            if (!Respuesta) {
                                                xValok = 1;
                                            }

                                        } catch (Exception e) {
                                            xValok = 1;

                                        }
                                    }



                                    SimpleDateFormat formatoHora = new SimpleDateFormat("HH:mm:ss");
                                    Date date = new Date();
                                    String horaServidor = formatoHora.format(date);


                                    // Parcel upsert. The looked-up names (columns 10 and 12) are
                                    // not taencom columns, so the value list skips them, and
                                    // ensegenc comes from column 29. On a duplicate key only
                                    // enestenc changes.
                                    String Sql = "INSERT INTO taencom(encodenc,encodage,enfecenc,enhorenc,encodope,encodvol,encodpag,encodser,encodciu,enpasori,enpasdes,encanenc,enpesenc,envaldec,enfonpio,envaldom,envalenc,entotenc,endesenc,enestenc,encodtur,enestexp,enestpag,ensegenc)" +
                                            "values('" + esc(filaEnco.getString(0)) + "','" + esc(filaEnco.getString(1)) + "','" + esc(filaEnco.getString(2)) + "','" + esc(filaEnco.getString(3)) + "','" + esc(filaEnco.getString(4)) + "','" + esc(filaEnco.getString(5)) + "','" + esc(filaEnco.getString(6)) + "'," +
                                            "'" + esc(filaEnco.getString(7)) + "','" + esc(filaEnco.getString(8)) + "','" + esc(filaEnco.getString(9)) + "','" + esc(filaEnco.getString(11)) + "','" + esc(filaEnco.getString(13)) + "','" + esc(filaEnco.getString(14)) + "','" + esc(filaEnco.getString(15)) + "','" +
                                            esc(filaEnco.getString(16)) + "','" + esc(filaEnco.getString(17)) + "','" + esc(filaEnco.getString(18)) + "','" + esc(filaEnco.getString(19)) + "','" + esc(filaEnco.getString(20)) + "','" + esc(filaEnco.getString(21)) + "','" + esc(filaEnco.getString(22)) + "','" +
                                            esc(filaEnco.getString(23)) + "','" + esc(filaEnco.getString(24)) + "','" + esc(filaEnco.getString(29)) + "')" +
                                            "ON DUPLICATE KEY UPDATE enestenc = '" + esc(filaEnco.getString(21)) + "';";
                                    try {

                                        DbIntertarSVR DbIntertarSvr = new DbIntertarSVR();
                                        String[] datadp = new String[]{ip, puerto, baseDatos, user, password, Sql};
                                        boolean Respuesta = DbIntertarSvr.execute(datadp).get();
                                        if (!Respuesta) {
                                            xValok = 1;
                                        }

                                    } catch (Exception e) {
                                        xValok = 1;

                                    }

                                    // Links the parcel to its dispatch in tadesenc, using the
                                    // dispatch code, date, agency and operator from columns 25 to
                                    // 28.
                                    String Sql1 = "INSERT INTO tadesenc(decodenc,deageenc,decoddep,defecdep,decodage,decodope)" +
                                            "values('" + esc(filaEnco.getString(0)) + "','" + esc(filaEnco.getString(1)) + "','" + esc(filaEnco.getString(25)) + "','" + esc(filaEnco.getString(26)) + "','" + esc(filaEnco.getString(27)) + "','" + esc(filaEnco.getString(28)) + "')" +
                                            "ON DUPLICATE KEY UPDATE decodenc = '" + esc(filaEnco.getString(0)) + "';";
                                        System.out.println(Sql1);
                                    try {

                                        DbIntertarSVR DbIntertarSvr = new DbIntertarSVR();
                                        String[] datadp = new String[]{ip, puerto, baseDatos, user, password, Sql1};
                                        boolean Respuesta = DbIntertarSvr.execute(datadp).get();
                                        if (!Respuesta) {
                                            xValok = 1;
                                        }

                                    } catch (Exception e) {
                                        xValok = 1;

                                    }


                                    //CAMBIAR EL ESTADO A S
                                    if (xValok==0) {
                                        try {
                                            mGlobales.conexionMySQLSVR.commit();
                                            ContentValues registrop = new ContentValues();

                                            registrop.put("enestexp", "S");


                                            try {
                                                // Flags the parcel by its code after commit.
                                                bd.update("taencom", registrop, "encodenc=?", new String[]{filaEnco.getString(0)});
                                            } catch (Exception e) {

                                            }

                                        } catch (Exception r) {

                                        }
                                    }else {
                                        try {
                                            mGlobales.conexionMySQLSVR.rollback();

                                        } catch (Exception r) {

                                        }
                                    }





                                } while (filaEnco.moveToNext());
                            }
                            filaEnco.close();








                            // CIERRE Y APERTURA TURNO
                            Cursor filaTurno = bd.rawQuery("select tucodage, tucodcaj, tucodope, tufectur,tubase,tuesttur,tucodtur,tuestexp,tuhorini,tuhorfin from taturnos where tuestexp ='N'  " , null);
                            // Stage 7, every taturnos row not yet exported, with no agency filter.
                            // Column 5 is the shift state and column 9 the end time.
                            if (filaTurno.moveToFirst()) {
                                do {
                                    xValok = 0;
                                    try {
                                        mGlobales.conexionMySQLSVR.setAutoCommit(false);
                                    } catch (Exception e) {
                                        xValok = 1;
                                    }

                                    SimpleDateFormat formatoHora = new SimpleDateFormat("HH:mm:ss");
                                    Date date = new Date();
                                    String horaServidor = formatoHora.format(date);

                                    String Sql="";
                                    // An open shift ('A') is inserted without tuhorfin, while any
                                    // other state includes it; both branches write tuliqtur as
                                    // 'N'. On a duplicate key the state and end time are
                                    // overwritten, so a shift first sent as open is updated on the
                                    // server when it is sent again after closing.
                                    if (filaTurno.getString(5).equals("A")) {
                                         Sql = "INSERT INTO taturnos            (tucodage,             tucodcaj,             tucodope,             tufectur,             tubase,             tuesttur,             tucodtur,             tuhorini,             tuliqtur)" +
                                                "VALUES ('" + esc(filaTurno.getString(0))+"',        '" + esc(filaTurno.getString(1))+"',        '" + esc(filaTurno.getString(2))+"',        '" + esc(filaTurno.getString(3))+"',        '" + esc(filaTurno.getString(4))+"',        '" + esc(filaTurno.getString(5))+"',        '" + esc(filaTurno.getString(6))+"',        '" + esc(filaTurno.getString(8))+"',        'N')ON DUPLICATE KEY UPDATE tuesttur = '" + esc(filaTurno.getString(5))+"',tuhorfin = '" +esc(filaTurno.getString(9))+"';";

                                    }else {
                                         Sql = "INSERT INTO taturnos            (tucodage,             tucodcaj,             tucodope,             tufectur,             tubase,             tuesttur,             tucodtur,             tuhorini,             tuhorfin,             tuliqtur)" +
                                                "VALUES ('" + esc(filaTurno.getString(0))+"',        '" + esc(filaTurno.getString(1))+"',        '" + esc(filaTurno.getString(2))+"',        '" + esc(filaTurno.getString(3))+"',        '" + esc(filaTurno.getString(4))+"',        '" + esc(filaTurno.getString(5))+"',        '" + esc(filaTurno.getString(6))+"',        '" + esc(filaTurno.getString(8))+"',        '" + esc(filaTurno.getString(9))+"',        'N')ON DUPLICATE KEY UPDATE tuesttur = '" + esc(filaTurno.getString(5))+"',tuhorfin = '" +esc(filaTurno.getString(9))+"';";

                                    }

                                    try {

                                        DbIntertarSVR DbIntertarSvr = new DbIntertarSVR();
                                        String[] datadp = new String[]{ip, puerto, baseDatos, user, password, Sql};
                                        boolean Respuesta = DbIntertarSvr.execute(datadp).get();
                                        if (!Respuesta) {
                                            xValok = 1;
                                        }

                                    } catch (Exception e) {
                                        xValok = 1;

                                    }

                                    // Commits, then flags the shift by its code (column 6).
                                    if (xValok==0) {
                                        try {
                                            mGlobales.conexionMySQLSVR.commit();
                                            ContentValues registrop = new ContentValues();
                                            registrop.put("tuestexp", "S");

                                            try {
                                                bd.update("taturnos", registrop, "tucodtur=?", new String[]{filaTurno.getString(6)});
                                            } catch (Exception e) {

                                            }

                                        } catch (Exception r) {

                                        }
                                    }else {
                                        try {
                                            mGlobales.conexionMySQLSVR.rollback();

                                        } catch (Exception r) {

                                        }
                                    }

                                } while (filaTurno.moveToNext());
                            }
                            filaTurno.close();




                            // PARAMETROS DESCARGUE
                            SimpleDateFormat formatoHora = new SimpleDateFormat("dd/MM/yyyy HH:mm");
                            // Stamp of this pass from the device clock, formatted day/month/year
                            // hour:minute.
                            Date date = new Date();
                            String horaServidor = formatoHora.format(date);

                            // Parameter 'UFZ' of the current agency records when a pass last
                            // reached the server. It is written whenever the server answered the
                            // check, whether or not individual records failed above.
                            String Sql = "INSERT INTO taagepar(apcodpar,apcodage,apvalapa,apestexp)" +
                                    "values('UFZ','" + esc(String.valueOf(mGlobales.sAgencia)) + "','" +horaServidor + "','S')" +
                                    "ON DUPLICATE KEY UPDATE apvalapa ='" + horaServidor + "'";
                            try {
                                mGlobales.conexionMySQLSVR.setAutoCommit(true); // UFZ en autocommit: los registros dejan la conexion en transaccion
                                DbIntertarSVR DbIntertarSvr = new DbIntertarSVR();
                                String[] datadp = new String[]{ip, puerto, baseDatos, user, password, Sql};
                               // The result is not checked; the next pass writes the stamp again.
                               boolean Respuesta = DbIntertarSvr.execute(datadp).get();

                            } catch (Exception e) {

                            }
                            // Closes this pass's helper and the database it opened; the next pass
                            // creates a new one.
                            admin.close();

                        }




                        // Counts passes and increments even when the server did not answer.
                        mGlobales.sContador++;

                    } catch (InterruptedException e) {
                        // Only an interrupted sleep reaches here, since the inner blocks catch
                        // their own exceptions; the stack trace is printed and the loop starts
                        // another pass.
                        e.printStackTrace();
                    }
                }
            }
        });

        mThread.start();
    }

    /**
     * Worker for mnu_Drivers: three mSincronizar loaders run one after another on a new thread
     * with this activity as context, then the spinner shown by the menu handler is dismissed.
     */
    public void launchConductor() {
        Thread mThread = new Thread(new Runnable() {
            @Override
            public void run() {
               msincro.CargarConduc(principal.this);
               msincro.CargarDeCoVe(principal.this);
               msincro.CargaCondoc(principal.this);

                // Dismissal is the last step, so the spinner stays up until all three loaders have
                // returned.
                alertDialog.dismiss();
            }
        });

        mThread.start();
    }

    /**
     * Worker for mnu_Vehicle: five loaders in sequence, then the spinner is dismissed.
     * CargarEmpresa also runs here, as it does from action_settings.
     */
    public void launchVehiculo() {
        Thread mThread = new Thread(new Runnable() {
            @Override
            public void run() {
                msincro.CargarVehicu(context);
                msincro.CargarEmpresa(context);
                msincro.CargaVehdoc(context);
                msincro.CargarDisenos(context);
                msincro.CargarDetaDiseno(context);

                alertDialog.dismiss();
            }
        });

        mThread.start();
    }

     /**
      * Worker for mnu_Routes: five loaders in sequence on one thread, followed by dismissing the
      * spinner.
      */
     public void launchRuta() {
         Thread mThread = new Thread(new Runnable() {
             @Override
             public void run() {
                 msincro.CargarRuta(context);
                 msincro.CargarCiudad(context);
                 msincro.CargarTipTiq(context);
                 msincro.CargarTarifa(context);
                 msincro.CargarTarifaEnco(context);

                 alertDialog.dismiss();
             }
         });

         mThread.start();
     }

    /**
     * Worker for action_Agency: eight loaders in sequence, then the spinner is dismissed.
     */
    public void launchAgencia() {
        Thread mThread = new Thread(new Runnable() {
            @Override
            public void run() {
                // Only this loader also receives the activity's database helper; the others get
                // just the context.
                msincro.CargarAgencias(context,admin);
                msincro.CargarCajas(context);
                msincro.CargarConcepto(context);
                msincro.CargarCptDoc(context);
                msincro.CargarFormaPago(context);
                msincro.CargarVolumen(context);
                msincro.CargarServicio(context);
                msincro.CargarEntrega(context);

                alertDialog.dismiss();
            }
        });

        mThread.start();

    }



}
