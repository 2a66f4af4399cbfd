/*
 * Runs the ticket office's start-up screen. It checks this build number against a support server,
 * loads the locally stored parameters into the shared mGlobales fields, and logs a local user in.
 * When the local separame table has no TPF row, it instead shows a setup dialog. That dialog
 * checks a client account on the support server, switches to that client's server, lets the user
 * pick agency, till and ticket type, and writes the choices back to separame. Remote queries go
 * through DbConexion and DbConsulta, whose rows come back through mGlobales.resultSet. The
 * mSincronizar loads run on background threads that close the shared loading dialog when they end.
 */
package com.example.edwingaleano.taquilla;

import android.app.AlertDialog;
import android.content.ContentValues;
import android.content.Intent;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;
import android.database.sqlite.SQLiteStatement;
import android.net.Uri;
import android.os.Bundle;
import android.provider.Settings;
import android.view.View;
import android.widget.AdapterView;
import android.widget.Button;
import android.widget.EditText;
import android.widget.Spinner;
import android.widget.Switch;
import android.widget.TextView;
import android.widget.Toast;

import androidx.appcompat.app.AppCompatActivity;

import com.example.edwingaleano.taquilla.utils.BluetoothUtil;
import com.example.edwingaleano.taquilla.utils.ESCUtil;
import com.example.edwingaleano.taquilla.utils.SunmiPrintHelper;

import dmax.dialog.SpotsDialog;

import java.io.IOException;
import java.sql.Connection;
import java.sql.DriverManager;

/**
 * Login and device-setup screen. It owns the local SQLite helper and the loading dialog that the
 * load threads dismiss, and it keeps a small Bluetooth print path with its code-page table.
 */
public class MainActivity extends AppCompatActivity {
    Button btnIngresar;
    Button btnPrint;
    EditText etNombres;
    EditText etClave;
    AdminSQLiteOpenHelper admin;
    TextView lDestino;
    TextView lAgencia;
    /**
     * Stays 0 until CargarDatos(0) finishes its local load. Each exit of that branch sets it to 1:
     * found setup, setup dialog opened, or error. launchInicial waits on this value, so a new exit
     * path must also set it.
     */
    int Mensaje=0;
    /**
     * A single sync helper shared by the login check (Encriptar), the start-up loads in
     * CargarDatos and both background load threads.
     */
    mSincronizar msincro = new mSincronizar();
    /**
     * Shown on the UI thread around each background load and dismissed by launchGeneral,
     * launchHilo or launchInicial when their work ends.
     */
    AlertDialog alertDialog;
    private String url;
    /**
     * Device ANDROID_ID read in onCreate. It must equal the agency's agcodime value, or
     * CargarDatos disables login and the setup dialog refuses to save.
     */
    public String uuid;
    //Impresora
    private String testFont;
    /**
     * Charset names indexed by record. The same index also picks the printer code page through
     * codeParse, so this order and the cases there must stay aligned: 21 entries, indices 0 to 20.
     */
    private String[] mStrings;
    /**
     * Style flags applied before each Bluetooth print; bold starts on and underline off.
     */
    private boolean isUnderLine, isBold;
    /**
     * Index into mStrings. The value 17 selects GB18030 and, because it is not below 17, the
     * multi-byte branch of printByBluTooth.
     */
    private int record;

     /**
      * Builds the screen in a fixed order: printer service, local database helper, views and
      * device id, then a blocking version check against the support server. After that,
      * CargarDatos(0) loads or requests the local setup, and last the login handler is attached.
      */
     @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_main);
        //Impresora
        mStrings = new String[]{"CP437", "CP850", "CP860", "CP863",
                "CP865", "CP857", "CP737", "CP928",
                "Windows-1252", "CP866", "CP852", "CP858",
                "CP874", "Windows-775", "CP855", "CP862",
                "CP864", "GB18030", "BIG5", "KSC5601", "utf-8"};
         // Binds the Sunmi printer service once for this activity. The style fields set next are
         // read only by printByBluTooth.
         SunmiPrintHelper.getInstance().initSunmiPrinterService(this);
         testFont = null;
         record = 17;
         isBold = true;
         isUnderLine = false;

        // Local database named administracion at schema version 1. Every local read and write in
        // this screen goes through this helper.
        admin = new AdminSQLiteOpenHelper(this,"administracion",null,1);
        // Built once and shared. Because it cannot be cancelled, each thread or path that shows it
        // has to dismiss it itself.
        alertDialog = new SpotsDialog.Builder().setContext(MainActivity.this).setMessage("Cargando Información...").setCancelable(false).build();
        btnIngresar = findViewById(R.id.btnSingIn);
        btnPrint = findViewById(R.id.btnPrint);
        etNombres = findViewById(R.id.etUserName);
        etClave = findViewById(R.id.etPass);
        lDestino = findViewById(R.id.lDestino);
        lAgencia = findViewById(R.id.lAgencia);
        // This id goes into the version label and is compared with the agency's agcodime in
        // CargarDatos and in the setup dialog's save.
        uuid = Settings.Secure.getString(getApplicationContext().getContentResolver(), Settings.Secure.ANDROID_ID);
        lDestino.setText("Version: 1.0.0."+mGlobales.sVersionSistema+" UUID."+uuid);
        try {
            String[] datos = {mGlobales.sSoporte,"3306", "arcsupport",  "DB_USER", "DB_PASSWORD"};
            // execute(...).get() makes the UI thread wait for the connection test's boolean. A
            // false result skips the version check and the close below.
            boolean estadoConexion = new DbConexion().execute(datos).get();
            if (estadoConexion) {
                String password="DB_PASSWORD";
                // The VTA parameter on the support server holds the newest build number, which is
                // compared as an integer with mGlobales.sVersionSistema.
                String StrSql = "SELECT pavalpar FROM separame WHERE pacodpar='VTA'";
                try {
                    datos = new String[]{mGlobales.sSoporte,"3306", "arcsupport", "DB_USER", password, StrSql};
                    // DbConsulta leaves its rows in the shared mGlobales.resultSet. That is why
                    // the result is read from there right after get() returns, before another
                    // query can replace it.
                    boolean Respuesta = new DbConsulta().execute(datos).get();
                    if (Respuesta) {
                        if(mGlobales.resultSet.next()) {
                            mGlobales.sCargaVersionSistema= mGlobales.resultSet.getObject("pavalpar").toString();
                            // Example: a server value of 12 against a local 10 sends the user to
                            // the download page and closes this activity, while equal or lower
                            // values fall through. A non-numeric value throws
                            // NumberFormatException, which the catch below turns into a toast.
                            if(Integer.parseInt(mGlobales.sCargaVersionSistema)>Integer.parseInt(mGlobales.sVersionSistema)){
                                Toast.makeText( MainActivity.this, "Descargue la nueva versíon del Sistema", Toast.LENGTH_LONG).show();
                               url = ("https://updates.example/taquilla/Taquilla_movil_plus.apk");
                                Uri uri = Uri.parse(url);
                                Intent intent = new Intent(Intent.ACTION_VIEW, uri);
                                startActivity(intent); // Esto abre el Apk en el Navegador
                                // finish() plus return stops onCreate before CargarDatos and the
                                // login listener are set, so an older build never reaches the
                                // login step.
                                finish();
                                return ;
                            }

                        }

                    } else {

                        Toast.makeText( MainActivity.this, "Error en Consulta", Toast.LENGTH_LONG).show();
                    }
                } catch (Exception ex) {
                    Toast.makeText( MainActivity.this, "Error al comprobar las credenciales: " + ex.getMessage() , Toast.LENGTH_LONG).show();
                }

                // Closes the shared connection in mGlobales.conexionMySQL after the version check,
                // both when the query worked and when the inner catch handled an error.
                mGlobales.conexionMySQL.close();


            }
        } catch (Exception ex) {
            Toast.makeText( MainActivity.this, "Error al comprobar las credenciales: " + ex.getMessage() , Toast.LENGTH_LONG).show();
        }

        // Mode 0 restores the stored setup or opens the setup dialog. Mode 1 is used only after
        // that dialog is saved.
        CargarDatos(0);

        // Login. Looks up the typed code in the local seusuario table and compares the password.
        // It refuses entry while another operator has a shift open, otherwise records the user and
        // starts the post-login load.
        btnIngresar.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                SQLiteDatabase bd = admin.getWritableDatabase();
                //Cursor de solo lectura
                Cursor fila = bd.rawQuery("select uscodusu, usnomusu,uspasusu from seusuario where uscodusu = ? ", new String[]{etNombres.getText().toString()});
                if(fila.moveToFirst()){
                    String Contrase =fila.getString(2);
                    String Clave= etClave.getText().toString();
                    // The stored password goes through msincro.Encriptar and the result is
                    // compared with the typed text unchanged. The typed value must therefore equal
                    // the transformed form of what seusuario holds.
                    String Encr = msincro.Encriptar(Contrase);
                    if(Encr.equals(Clave)) {
                        // An open shift (tuesttur 'A') belonging to any other operator blocks this
                        // login. The user's own open shift does not.
                        Cursor filav = bd.rawQuery("select tucodope from taturnos where tucodope <> ? and tuesttur='A'", new String[]{etNombres.getText().toString()});
                        if(filav.moveToFirst()) {
                            Toast.makeText(MainActivity.this, "Existe un turno abierto de  " +filav.getString(0) , Toast.LENGTH_SHORT).show();
                            filav.close();
                            fila.close();
                            bd.close();
                            // This early return skips the closes at the end of the handler, so
                            // both cursors and the database are closed here first.
                            return;
                        }else {
                            filav.close();
                            mGlobales.sUsuarioSys=fila.getString(0);
                            mGlobales.sNombreSys=fila.getString(1);
                            // Stores the user under code UUS so CargarDatos(0) can prefill the
                            // user field on the next start. The code is bound as a parameter, not
                            // joined into the SQL text.
                            String mQuery="INSERT OR REPLACE INTO separame(pacodpar,panompar,pavalpar)values('UUS','ULTIMO USUARIO DEL SISTEMA',?);";
                            System.out.println("mQuery: "+mQuery);
                            SQLiteStatement statement = bd.compileStatement(mQuery);
                            statement.bindString(1, mGlobales.sUsuarioSys);
                            statement.execute();
                            Toast.makeText(MainActivity.this, "bienvenido al sistema "+ mGlobales.sNombreSys, Toast.LENGTH_SHORT).show();
                            // launchGeneral's thread dismisses alertDialog and opens principal
                            // when its loads end; the dialog is shown right after that thread
                            // starts.
                            launchGeneral();
                            alertDialog.show();
                        }
                    }else{
                        Toast.makeText(MainActivity.this, "Clave o usuario incorrecto", Toast.LENGTH_SHORT).show();
                    }
                }else{
                    Toast.makeText(MainActivity.this, "No existe ningún usuario con ese codigo", Toast.LENGTH_SHORT).show();
                }
                // Reached on the wrong-password and unknown-user paths, and after a successful
                // login, so the database is closed in every case except the early return above.
                fila.close();
                bd.close();
            }
        });
    }

    /**
     * Prints the connection object, or null, that Conectar leaves in mGlobales.
     */
    public void Muestra(final Connection cnn){
        System.out.println(cnn);
    }

    /**
     * Opens the support-server MySQL connection on a new thread, so the network call stays off the
     * UI thread. The result goes into mGlobales.conexionMySQL and nothing waits for it, so callers
     * cannot assume it is ready when this method returns.
     */
    public void Conectar(){
        Thread mThread = new Thread(new Runnable() {
            @Override
            public void run() {
                final String USUARIO = "DB_USER";
                final String PASSWORD = "DB_PASSWORD";
                final String PUERTO = "3306";
                final String SERVIDOR = mGlobales.sSoporte;
                final String BD = "arcsupport";
                final String driver = "com.mysql.jdbc.Driver";

                try {
                    // Loads the MySQL JDBC driver class by name so DriverManager can serve the
                    // jdbc:mysql URL built below.
                    Class.forName(driver).newInstance();
                    int seconds = 15;
                    // DriverManager.setLoginTimeout is static, so this 15-second limit applies to
                    // every later DriverManager connection in the process, not only this one.
                    DriverManager.setLoginTimeout(seconds);
                    mGlobales.conexionMySQL = DriverManager.getConnection("jdbc:mysql://"+SERVIDOR+":"+PUERTO+"/"+BD+"?autoReconnect=true&useSSL=false",USUARIO,PASSWORD);
                    mGlobales.conexionMySQL.isClosed();

                } catch (Exception e) {
                    // If getConnection throws, the assignment never happens, so the earlier value
                    // of mGlobales.conexionMySQL stays and is what Muestra prints.
                    System.out.println("ERROR SQL: " + e.getMessage());
                }



                MainActivity.this.Muestra(mGlobales.conexionMySQL);

            }
        });
        mThread.start();

    }

    /**
     * Mode 1 starts the full load in launchHilo and shows the loading dialog that launchHilo
     * dismisses. Any other value creates the local tacomegra table if needed. It then restores the
     * saved setup from separame into mGlobales when a TPF row exists, or opens the setup dialog;
     * each outcome sets Mensaje to 1.
     */
    public void CargarDatos(int accion){
        if(accion==1){
            launchHilo();
            alertDialog.show();
        }else{


            try{
                SQLiteDatabase db = admin.getWritableDatabase();
                // CREATE TABLE without IF NOT EXISTS throws once the table exists. The empty catch
                // turns that into a no-op, so this step can run on every start.
                SQLiteStatement statement = db.compileStatement("create table tacomegra(cecodceg int,cefecceg text,cecodope text,cecodage text,cecodter text,cenomter text,ceplaveh text,cecodveh text,cedesceg text,ceestceg text,ceestexp text,cecodtur int,dccodcpt text,dcveldce real);");
                statement.execute();

            }
            catch (Exception ex){

            }


            try{
                SQLiteDatabase bdpara = admin.getWritableDatabase();
                // The setup dialog's save writes the TPF row after every other parameter, so its
                // presence marks a device that has been fully configured.
                Cursor fParam = bdpara.rawQuery("select pavalpar from separame where pacodpar ='TPF' ", null);

                if(fParam.moveToFirst()) {
                    mGlobales.puerto ="3306";
                    //Cursor de solo lectura
                    Cursor fServerDB = bdpara.rawQuery("select pacodpar,pavalpar from separame ", null);
                    if (fServerDB.moveToFirst())
                    {
                        do
                        {
                            // For example, a row ('SER', host) sets mGlobales.Ip, which later
                            // remote queries use as the server address together with DBS, USU and
                            // CLA.
                            if (fServerDB.getString(0).equals("SER")) {
                                mGlobales.Ip = fServerDB.getString(1);

                            }
                            if (fServerDB.getString(0).equals("DBS")) {
                                mGlobales.bd = fServerDB.getString(1);
                            }
                            if (fServerDB.getString(0).equals("USU")) {
                                mGlobales.login = fServerDB.getString(1);
                            }

                            if (fServerDB.getString(0).equals("CLA")) {
                                mGlobales.password = fServerDB.getString(1);
                            }


                            if (fServerDB.getString(0).equals("CSA")) {
                                mGlobales.sServer= fServerDB.getString(1);
                            }
                            if (fServerDB.getString(0).equals("CAA")) {
                                mGlobales.sAgencia = fServerDB.getString(1);

                            }
                            if (fServerDB.getString(0).equals("CCA")) {
                                mGlobales.sCaja = fServerDB.getString(1);
                            }

                            if (fServerDB.getString(0).equals("CIA")) {
                                mGlobales.sImpresora = fServerDB.getString(1);
                            }

                            if (fServerDB.getString(0).equals("NID")) {
                                mGlobales.sNumIniDes = fServerDB.getString(1);
                            }

                            if (fServerDB.getString(0).equals("NIT")) {
                                mGlobales.sNumIniTiq = fServerDB.getString(1);
                            }

                            if (fServerDB.getString(0).equals("NIE")) {
                                mGlobales.sNumIniEgr = fServerDB.getString(1);
                            }
                            if (fServerDB.getString(0).equals("NIA")) {
                                mGlobales.sNumIniEgrAfi = fServerDB.getString(1);
                            }
                            if (fServerDB.getString(0).equals("NIN")) {
                                mGlobales.sNumIniEnc = fServerDB.getString(1);
                            }

                            if (fServerDB.getString(0).equals("NIU")) {
                                mGlobales.sNumIniTur= fServerDB.getString(1);
                            }
                            if (fServerDB.getString(0).equals("TPD")) {
                                mGlobales.stipoTiq= fServerDB.getString(1);
                            }
                            if (fServerDB.getString(0).equals("AED")) {
                                mGlobales.sAgenciExt= fServerDB.getString(1);
                            }
                            if (fServerDB.getString(0).equals("CLI")) {
                                mGlobales.scodCli= fServerDB.getString(1);
                            }

                            if (fServerDB.getString(0).equals("VDV")) {
                                mGlobales.sVDV= fServerDB.getString(1);
                            }

                            if (fServerDB.getString(0).equals("VDC")) {
                                mGlobales.sVDC= fServerDB.getString(1);
                            }

                            if (fServerDB.getString(0).equals("VOL")) {
                                mGlobales.sVOL= fServerDB.getString(1);
                            }
                            if (fServerDB.getString(0).equals("UUS")) {
                                mGlobales.sUUS= fServerDB.getString(1);
                            }
                            if (fServerDB.getString(0).equals("CPE")) {
                                mGlobales.sCPE= fServerDB.getString(1);
                            }

                        } while(fServerDB.moveToNext());
                    }
                    fServerDB.close();
                    // These two loads run on the UI thread before the agency lookup below, which
                    // reads taagenci from the same local database.
                    msincro.CargarUsuarios(this, admin);
                    msincro.CargarAgencias(this, admin);
                    // Prefills the user field with the last user saved by the login handler (UUS).
                    etNombres.setText(mGlobales.sUUS);

                    System.out.println("select agcodage,agnomage,agmenage,agcodciu,agcodime from taagenci where agcodage ='"+ mGlobales.sAgencia +"' ");
                    // agcodime, kept as mGlobales.sCodIme, is the device id the agency is
                    // registered for and is compared with uuid further down.
                    Cursor filaNomAge = bdpara.rawQuery("select agcodage,agnomage,agmenage,agcodciu,agcodime from taagenci where agcodage = ? ", new String[]{mGlobales.sAgencia});
                    if(filaNomAge.moveToFirst()){
                        mGlobales.sNomAge = filaNomAge.getString(1);
                        mGlobales.sMensaje = filaNomAge.getString(2);
                        mGlobales.sNomCiuOri = filaNomAge.getString(3);
                        mGlobales.sCodIme = filaNomAge.getString(4);
                        lAgencia.setText(mGlobales.sNomAge);



                    }else{
                        Toast.makeText(this, "No existe agencia " , Toast.LENGTH_SHORT).show();
                    }
                    filaNomAge.close();

                    // Only checks that the agency has at least one till. The name from the first
                    // row returned becomes mGlobales.sNomCaj.
                    Cursor  filaNomCaj = bdpara.rawQuery("select cacodcaj,canomcaj from tacajas where cacodage = ? " , new String[]{mGlobales.sAgencia});
                    if(filaNomCaj.moveToFirst()){
                        mGlobales.sNomCaj = filaNomCaj.getString(1);
                    }else{
                        Toast.makeText(this, "No existe la Caja " , Toast.LENGTH_SHORT).show();
                    }
                    filaNomCaj.close();
                    // When the device id differs from the value kept in mGlobales.sCodIme, the
                    // login button stays disabled until the activity is created again.
                    if(!uuid.equals(mGlobales.sCodIme)){
                        btnIngresar.setEnabled(false);
                        Toast.makeText(this, "Codigo de UUID no Autorizado " + uuid, Toast.LENGTH_LONG).show();
                    }
                    Mensaje = 1;
                }else{
                    Mensaje = 1;
                    // No TPF row means the device is not configured, so the setup dialog opens.
                    // Its save button later calls CargarDatos(1).
                    createConexion().show();
                }
                fParam.close();
            } catch (Exception ex) {
                // A failure anywhere in the restore still sets Mensaje, so a waiting launchInicial
                // can finish.
                Toast.makeText( this, "Error: " +  ex.getMessage() , Toast.LENGTH_LONG).show();
                Mensaje = 1;

            }

        }

    }


    /**
     * Post-login refresh on a background thread. It runs CargarCptDoc, CargarConduc, CargarVehicu
     * and CargarPermisos in that order, adds CargaCondoc and CargaVehdoc when sVDC and sVDV are
     * 'S', then dismisses the loading dialog and opens principal.
     */
    public void launchGeneral(){
        Thread mThread = new Thread(new Runnable() {
            @Override
            public void run() {
                msincro.CargarCptDoc(MainActivity.this);
                msincro.CargarConduc(MainActivity.this);
                msincro.CargarVehicu(MainActivity.this);
                msincro.CargarPermisos(MainActivity.this);
                // The flags hold 'S' or 'N', either saved by the setup dialog or restored from
                // separame by CargarDatos.
                if (mGlobales.sVDC.equals("S")) {
                    msincro.CargaCondoc(MainActivity.this);
                }
                if (mGlobales.sVDV.equals("S")) {
                    msincro.CargaVehdoc(MainActivity.this);
                }
                alertDialog.dismiss();
                final Intent intent = new Intent(getApplicationContext(), principal.class);
                startActivity(intent);
                    }
                });
        mThread.start();
    }

    /**
     * On a background thread, keeps checking Mensaje until it leaves 0 and then dismisses the
     * loading dialog. It only ends once CargarDatos has set Mensaje.
     */
    public void launchInicial(){
        Thread mThread = new Thread(new Runnable() {
            @Override
            public void run() {
                // Espera activa hasta que termine la carga inicial
                while(Mensaje==0){}
                alertDialog.dismiss();

            }

        });
        mThread.start();
    }


    /**
     * Builds the first-run setup dialog, which works in three steps. The load button checks a
     * client account on the support server. Picking an agency fetches its next document numbers
     * from the client's server. Save writes every parameter to separame and starts the full load,
     * and save and cancel stay disabled until the account is accepted.
     */
    public AlertDialog createConexion() {
        AlertDialog.Builder builder = new AlertDialog.Builder(this);
        final View v = getLayoutInflater().inflate(R.layout.activity_parametros, null);
        final Button btnGuardar = v.findViewById(R.id.btn_fire);
        final Button btn_cargar = v.findViewById(R.id.btn_cargar);
        final Spinner  sCliente= v.findViewById(R.id.sCliente);
        final EditText  tSerDbs = v.findViewById(R.id.tSerDbs);
        final EditText  tDbsdbs = v.findViewById(R.id.tDbsdbs);
        final EditText  tUsucla = v.findViewById(R.id.tUsucla);
        final EditText  tClavedbs = v.findViewById(R.id.tClavedbs);
        final Spinner  sCaja =  v.findViewById(R.id.sCaja);
        final Spinner  sAgencia =  v.findViewById(R.id.sAgencia);
        Spinner  sTarifa =  v.findViewById(R.id.sTarifa);
        final EditText tImpresora =  v.findViewById(R.id.tImpresora);
        final EditText tCodCli =  v.findViewById(R.id.tCodCli);
        final EditText tAgenciExt =  v.findViewById(R.id.tAgenciExt);
        final Button btnCancel = v.findViewById(R.id.btn_cancel);
        final EditText tUsername = v.findViewById(R.id.tUsuario);
        final EditText tPassword = v.findViewById(R.id.tClave);
        final EditText tNumIniDesp =v.findViewById(R.id.tNumIniDesp);
        final EditText tNumIniTiq  =v.findViewById(R.id.tNumIniTiq);
        final EditText tNumIniCE = v.findViewById(R.id.tNumIniCE);
        final EditText tNumIniCeAfi = v.findViewById(R.id.tNumIniCeAfi);
        final EditText tNumIniEnc = v.findViewById(R.id.tNumIniEnc);
        final EditText tNumIniTU = v.findViewById(R.id.tNumIniTU);
        final TextView lUUID  =v.findViewById(R.id.lUUID);
        final Switch SwitchVehi  = v.findViewById(R.id.SwitchVehi);
         final Switch SwitchConduc = v.findViewById(R.id.SwitchConduc);
        final Switch SwitchLine = v.findViewById(R.id.SwitchLine);
        final Switch SwitchcierreEmp = v.findViewById(R.id.SwitchcierreEmp);

        builder.setView(v);

        final AlertDialog alertDialog = builder.create();
        // One-element arrays let the anonymous listeners below store values in captured locals,
        // which Java requires to be effectively final.
        final String[] ServWeb = {""};
        final String[] ServLocal = {""};
        final String[] Usuario = {""};
        final String[] sClave = {""};
        final String[] DBS = {""};
        mGlobales.contextGeneral = v.getContext();
        SwitchVehi.setChecked(false);
        SwitchConduc.setChecked(false);
        SwitchLine.setChecked(false);
        SwitchcierreEmp.setChecked(false);
        // Save and cancel stay off, and the server and number fields stay read-only, until the
        // load button accepts an account and tests its server.
        btnGuardar.setEnabled(false);
        btnCancel.setEnabled(false);
        tSerDbs.setEnabled(false);
        tDbsdbs.setEnabled(false);
        tUsucla.setEnabled(false);
        tClavedbs.setEnabled(false);
        tNumIniDesp.setEnabled(false);
        tNumIniTiq.setEnabled(false);
        tNumIniCE.setEnabled(false);
        tNumIniCeAfi.setEnabled(false);
        tNumIniEnc.setEnabled(false);
        tNumIniTU.setEnabled(false);
        tCodCli.setEnabled(false);

        lUUID.setText("Version: 1.0.0."+mGlobales.sVersionSistema+" UUID."+uuid);
        // Points the shared connection settings at the support server. The load button later
        // replaces them with the client's own server.
        mGlobales.login= "DB_USER";
        mGlobales.password= "DB_PASSWORD";
        mGlobales.puerto="3306";
        mGlobales.Ip =mGlobales.sSoporte;
        mGlobales.bd = "arcsupport";
        try {
            String[] datos = {mGlobales.Ip,mGlobales.puerto, mGlobales.bd,  mGlobales.login, mGlobales.password};
            boolean estadoConexion = new DbConexion().execute(datos).get();
            if (estadoConexion) {
                Toast.makeText(this, "Datos de conexión correctos.", Toast.LENGTH_LONG).show();
            }else{
                Toast.makeText(this, "Error de conexión.", Toast.LENGTH_LONG).show();
            }
        } catch (Exception ex) {
            Toast.makeText(MainActivity.this, "Error al comprobar las credenciales: " + ex.getMessage() , Toast.LENGTH_LONG).show();
        }
        String Sql = "select prnompro from prproyecto where  prtippro='SAGET' order by prnompro";
        // Fills the client spinner with project names of type SAGET from the support server, in
        // name order.
        mGlobales.db.CargaCombo(builder.getContext(),sCliente,Sql,"prnompro");



        // Each agency selection refreshes the proposed starting numbers and the till and
        // ticket-type spinners. They are read from the server held in mGlobales, which by then is
        // the client server set by the load button.
        AdapterView.OnItemSelectedListener itemSelectedListener  = new AdapterView.OnItemSelectedListener() {
            @Override
            public void onItemSelected(AdapterView<?> parent, View view, int pos, long id) {

                String user= mGlobales.login;
                String password = mGlobales.password;
                String puerto ="3306";
                String ip =mGlobales.Ip;
                String baseDatos = mGlobales.bd;
                // Each column is the agency's highest existing number in one table plus one, or 1
                // when it has none. A highest ticket of 245 gives 246, and no tickets gives 0 + 1
                // = 1. The agency is matched by name, escaped through literalMySql.
                String Sql = "SELECT CAST(ifnull((select max(ticodtiq) from tatiquet where ticodage = agcodage),0)+1 AS UNSIGNED) as tiquete, " +
                        "CAST(ifnull((select max(dpcoddep) from tadespac where dpcodage = agcodage),0)+1 AS UNSIGNED) as despacho, " +
                        "CAST(ifnull((select max(cecodceg) from tacomegrt where cecodage = agcodage),0)+1 AS UNSIGNED) as egresos, " +
                        "CAST(ifnull((select max(manumdoc) from tamovimi where macodage = agcodage),0)+1 AS UNSIGNED) as egresosafi, " +
                        "CAST(ifnull((select max(encodenc) from taencom where encodage = agcodage),0)+1 AS UNSIGNED) as encomienda, " +
                        "CAST(ifnull((select max(tucodtur) from taturnos where tucodage = agcodage),0)+1 AS UNSIGNED) as turno " +
                        "FROM taagenci WHERE agnomage ='"+literalMySql(sAgencia.getSelectedItem().toString())+"' ";
                System.out.println(Sql);
                try {
                    String[] datos = {ip, puerto, baseDatos, user, password, Sql};
                    boolean Respuesta = new DbConsulta().execute(datos).get();
                    if (Respuesta) {
                        if (mGlobales.resultSet.next()) {
                            tNumIniDesp.setText(mGlobales.resultSet.getObject("despacho").toString());
                            tNumIniTiq.setText(mGlobales.resultSet.getObject("tiquete").toString());
                            tNumIniCE.setText(mGlobales.resultSet.getObject("egresos").toString());
                            tNumIniCeAfi.setText(mGlobales.resultSet.getObject("egresosafi").toString());
                            tNumIniEnc.setText(mGlobales.resultSet.getObject("encomienda").toString());
                            tNumIniTU.setText(mGlobales.resultSet.getObject("turno").toString());

                        }else {
                            tNumIniDesp.setText("1");
                            tNumIniTiq.setText("1");
                            tNumIniCE.setText("1");
                            tNumIniCeAfi.setText("1");
                            tNumIniEnc.setText("1");
                            tNumIniTU.setText("1");

                        }
                    }else {

                        Toast.makeText( MainActivity.this, "Error en Consulta", Toast.LENGTH_LONG).show();
                    }
                } catch (Exception ex) {
                    Toast.makeText( MainActivity.this, "Error al comprobar las credenciales: " + ex.getMessage() , Toast.LENGTH_LONG).show();
                }
                // Reloads the till spinner with the chosen agency's till codes, in code order.
                String Sql1 = "SELECT cacodcaj FROM tacajas,taagenci WHERE cacodage = agcodage and agnomage ='"+literalMySql(sAgencia.getSelectedItem().toString())+"' order by cacodcaj";
                mGlobales.db.CargaCombo(MainActivity.this,sCaja,Sql1,"cacodcaj");
                // Ticket types linked to the agency through taagetti fill the ticket-type spinner,
                // in name order.
                Sql1 = "SELECT ttnomtti FROM tatiptiq,taagetti,taagenci WHERE atcodtti= ttcodtti AND atcodage =agcodage and agnomage ='"+literalMySql(sAgencia.getSelectedItem().toString())+"' order by ttnomtti";
                mGlobales.db.CargaCombo(MainActivity.this,sTarifa,Sql1,"ttnomtti");

            }

            public void onNothingSelected(AdapterView<?> adapterView) {
                return;
            }
        };
        sAgencia.setOnItemSelectedListener(itemSelectedListener);

        // Checks the client account. It finds the project code for the chosen client, fetches that
        // project's row for the typed user and compares the typed password with prclacli. On a
        // match it fills and tests the client-server connection fields.
        View.OnClickListener loadClickListener = new View.OnClickListener() {
            public void onClick(View v) {
                String user= mGlobales.login;
                String password = mGlobales.password;
                String puerto ="3306";
                String  ip =mGlobales.Ip;
                String baseDatos = mGlobales.bd;
                String CodigProy= null;
               tPassword.getText().toString();
                mGlobales.contextGeneral = v.getContext();
                // String.valueOf turns a null spinner selection into the text null instead of
                // throwing, and that text matches no project.
                String Sql = "SELECT prcodpro FROM prproyecto WHERE prnompro ='"+ literalMySql(String.valueOf(sCliente.getSelectedItem()))+"'";
                try {
                    String[] datos = {ip, puerto, baseDatos, user, password, Sql};
                    boolean Respuesta = new DbConsulta().execute(datos).get();
                    if (Respuesta) {
                       if(mGlobales.resultSet.next()) {
                           CodigProy = mGlobales.resultSet.getObject("prcodpro").toString();
                        }else {
                           Toast.makeText( MainActivity.this, "No se ha encontrado el Proyecto", Toast.LENGTH_LONG).show();
                           // Each failure path returns before the account query, because CodigProy
                           // would still be null.
                           return;
                        }
                    } else {

                        Toast.makeText( MainActivity.this, "Error en Consulta", Toast.LENGTH_LONG).show();
                        return;
                    }
                } catch (Exception ex) {
                    Toast.makeText( MainActivity.this, "Error al comprobar las credenciales: " + ex.getMessage() , Toast.LENGTH_LONG).show();
                    return;
                }
                // Escapa el usuario digitado antes de armar la consulta
                String usuarioSeguro = literalMySql(tUsername.getText().toString());
                String Sql1 = "SELECT prusucli,prclacli,prserpro,prserloc,prusupro,prpwdpro,prdbspro,prcodcli FROM prproyecto WHERE prcodpro ='"+ literalMySql(CodigProy)+"' and prusucli ='"+usuarioSeguro+"'";
                System.out.println(Sql1);
                try {
                    String[] datos = {ip, puerto, baseDatos, user, password, Sql1};

                    boolean Respuesta = new DbConsulta().execute(datos).get();
                    if (Respuesta) {
                        if (mGlobales.resultSet.next()) {
                            String Encr = mGlobales.resultSet.getObject("prclacli").toString();
                            String Contrase = tPassword.getText().toString();
                            // prclacli is compared as plain text with the typed password, with no
                            // Encriptar step as in the local login.
                            if(Encr.equals(Contrase)) {
                                ServWeb[0] = mGlobales.resultSet.getObject("prserpro").toString();
                                ServLocal[0] = mGlobales.resultSet.getObject("prserloc").toString();
                                Usuario[0] = mGlobales.resultSet.getObject("prusupro").toString();
                                sClave[0] = mGlobales.resultSet.getObject("prpwdpro").toString();
                                DBS[0] = mGlobales.resultSet.getObject("prdbspro").toString();

                                tSerDbs.setText(ServWeb[0]);
                                tDbsdbs.setText(DBS[0]);
                                tUsucla.setText(Usuario[0]);
                                tClavedbs.setText(sClave[0]);
                                tImpresora.setText("InnerPrinter");
                                tCodCli.setText(mGlobales.resultSet.getObject("prcodcli").toString());
                                // Tests the client server with the project's credentials on the
                                // shared port before anything is enabled.
                                datos = new String[]{ServWeb[0],mGlobales.puerto, DBS[0], Usuario[0], sClave[0]};
                                boolean estadoConexion = new DbConexion().execute(datos).get();
                                if (estadoConexion) {
                                    // On success the account step locks and save and cancel
                                    // unlock, so the dialog only moves on with a server that
                                    // answered.
                                    btnGuardar.setEnabled(true);
                                    btnCancel.setEnabled(true);
                                    btn_cargar.setEnabled(false);
                                    tPassword.setEnabled(false);
                                    tUsername.setEnabled(false);
                                    // From here mGlobales points at the client server, so the
                                    // agency spinner and its selection listener query that server,
                                    // not the support one.
                                    mGlobales.Ip = tSerDbs.getText().toString();
                                    mGlobales.bd = tDbsdbs.getText().toString();
                                    mGlobales.login = tUsucla.getText().toString();
                                    mGlobales.password = tClavedbs.getText().toString();
                                    Sql1 = "select agnomage from taagenci order by agnomage";
                                    mGlobales.db.CargaCombo(MainActivity.this,sAgencia,Sql1,"agnomage");
                                } else {
                                    Toast.makeText(MainActivity.this, "No se ha podido establecer conexión con el servidor SAGET", Toast.LENGTH_LONG).show();
                                }
                            }else{
                                Toast.makeText(MainActivity.this, "Usuario o Contraseña incorrecta" , Toast.LENGTH_LONG).show();
                            }
                        }else{
                            Toast.makeText(MainActivity.this, "Usuario No Encontrado" , Toast.LENGTH_LONG).show();
                        }
                    } else {

                        Toast.makeText( MainActivity.this, "Error en Consulta", Toast.LENGTH_LONG).show();
                    }
                } catch (Exception ex) {
                    Toast.makeText( MainActivity.this, "Error al comprobar las credenciales: " + ex.getMessage() , Toast.LENGTH_LONG).show();
                }


            }
        };
        btn_cargar.setOnClickListener(loadClickListener);

        View.OnClickListener cancelClickListener = new View.OnClickListener() {
            public void onClick(View v) {
                alertDialog.dismiss();
            }
        };
        btnCancel.setOnClickListener(cancelClickListener);

        // Save reads the chosen agency again from the client server and stops without writing
        // anything unless the agency exists and its agcodime equals this device's uuid. It then
        // copies every field into mGlobales, replaces the separame rows and starts CargarDatos(1).
        View.OnClickListener guardarClickListener = new View.OnClickListener() {
            public void onClick(View v) {
                String user= mGlobales.login;
                String password = mGlobales.password;
                String puerto ="3306";
                String  ip =mGlobales.Ip;
                String baseDatos = mGlobales.bd;
                String sIdagencia;
                String Sql = "SELECT agcodage,agcodime,agmenage,cinomciu FROM taagenci,taciudad WHERE agcodciu = cicodciu and agnomage ='"+literalMySql(sAgencia.getSelectedItem().toString())+"' ";
                try {
                    String[] datos = {ip,puerto, baseDatos,  user, password, Sql};
                    boolean Respuesta = new DbConsulta().execute(datos).get();
                    if (Respuesta) {
                       if(mGlobales.resultSet.next()) {
                          sIdagencia = mGlobales.resultSet.getObject("agcodage").toString();
                          mGlobales.sAgencia= sIdagencia;
                          mGlobales.sNomAge= sAgencia.getSelectedItem().toString();
                          mGlobales.sMensaje = mGlobales.resultSet.getObject("agmenage").toString();
                          mGlobales.sNomCiuOri = mGlobales.resultSet.getObject("cinomciu").toString();
                          mGlobales.sCodIme = mGlobales.resultSet.getObject("agcodime").toString();
                           // The agency fields just above are already copied into mGlobales even
                           // when this check rejects the save.
                           if(!uuid.equals(mGlobales.resultSet.getObject("agcodime").toString())){
                               Toast.makeText( MainActivity.this, "el codigo UUID de la agencia no coincide, verifique por favor", Toast.LENGTH_LONG).show();
                               System.out.println(uuid);
                               sAgencia.requestFocus();
                               return;
                           }

                         }else {
                           Toast.makeText( MainActivity.this, "No se ha encontrado la Agencia", Toast.LENGTH_LONG).show();
                           sAgencia.requestFocus();
                           return;
                        }
                    } else {
                        Toast.makeText( MainActivity.this, "Error en Consulta de Agencia", Toast.LENGTH_LONG).show();
                        return;
                    }

                } catch (Exception ex) {
                    Toast.makeText( MainActivity.this, "Error al comprobar las credenciales: " + ex.getMessage() , Toast.LENGTH_LONG).show();
                    return;
                }
                String sIdcaja  = sCaja.getSelectedItem().toString();
                String sIdimpresora  = tImpresora.getText().toString();
                String sTipTiq=sTarifa.getSelectedItem().toString();
                mGlobales.sNomCaj=sCaja.getSelectedItem().toString();
                 SQLiteDatabase bd = admin.getWritableDatabase();
                // Clears the stored parameter rows before the new set is written below.
                bd.delete("separame","pacodpar<>''",null);
                String sIdserver  = tSerDbs.getText().toString();
                String sDbsdbs  = tDbsdbs.getText().toString();
                String sUsucla  = tUsucla.getText().toString();
                String sClavedbs  = tClavedbs.getText().toString();
                mGlobales.Ip  = tSerDbs.getText().toString();
                mGlobales.sCaja = sCaja.getSelectedItem().toString();
                mGlobales.sImpresora = tImpresora.getText().toString();
                mGlobales.bd = tDbsdbs.getText().toString();
                mGlobales.login = tUsucla.getText().toString();
                mGlobales.password = tClavedbs.getText().toString();
                mGlobales.sAgencia = sIdagencia;
                mGlobales.sNumIniDes = tNumIniDesp.getText().toString();
                mGlobales.sNumIniTiq = tNumIniTiq.getText().toString();
                mGlobales.sNumIniEgr= tNumIniCE.getText().toString();
                mGlobales.sNumIniEgrAfi= tNumIniCeAfi.getText().toString();
                mGlobales.sNumIniEnc= tNumIniEnc.getText().toString();
                mGlobales.sNumIniTur = tNumIniTU.getText().toString();
                mGlobales.stipoTiq = sTipTiq;
                mGlobales.sAgenciExt = tAgenciExt.getText().toString();
                mGlobales.scodCli = tCodCli.getText().toString();

                // A single ContentValues is reused. Each put replaces the same three keys, so
                // every insert writes one row holding only the current code, name and value.
                ContentValues registro = new ContentValues();
                registro.put("pacodpar","SER");
                registro.put("panompar","SERVIDOR");
                registro.put("pavalpar",sIdserver);
                bd.insert("separame",null,registro);

                registro.put("pacodpar","DBS");
                registro.put("panompar","BASE DE DATOS");
                registro.put("pavalpar",sDbsdbs);
                bd.insert("separame",null,registro);

                registro.put("pacodpar","USU");
                registro.put("panompar","USUARIO DBS ");
                registro.put("pavalpar",sUsucla);
                bd.insert("separame",null,registro);

                registro.put("pacodpar","CLA");
                registro.put("panompar","CLAVE ");
                registro.put("pavalpar",sClavedbs);
                bd.insert("separame",null,registro);


                registro.put("pacodpar","CAA");
                registro.put("panompar","CODIGO DE LA AGENCIA");
                registro.put("pavalpar",sIdagencia);
                bd.insert("separame",null,registro);

                registro.put("pacodpar","CCA");
                registro.put("panompar","CODIGO DE CAJA ");
                registro.put("pavalpar",sIdcaja);
                bd.insert("separame",null,registro);

                registro.put("pacodpar","CIA");
                registro.put("panompar","CODIGO DE LA IMPRESORA");
                registro.put("pavalpar",sIdimpresora);
                bd.insert("separame",null,registro);

                registro.put("pacodpar","NID");
                registro.put("panompar","NUMERO INICIAL DESPACHO ");
                registro.put("pavalpar",tNumIniDesp.getText().toString());
                bd.insert("separame",null,registro);

                registro.put("pacodpar","NIT");
                registro.put("panompar","NUMERO INICIAL TIQUETES ");
                registro.put("pavalpar",tNumIniTiq.getText().toString());
                bd.insert("separame",null,registro);

                registro.put("pacodpar","NIE");
                registro.put("panompar","NUMERO INICIAL EGRESOS TERCERO ");
                registro.put("pavalpar",tNumIniCE.getText().toString());
                bd.insert("separame",null,registro);

                registro.put("pacodpar","NIA");
                registro.put("panompar","NUMERO INICIAL EGRESOS AFILIADOS ");
                registro.put("pavalpar",tNumIniCeAfi.getText().toString());
                bd.insert("separame",null,registro);

                registro.put("pacodpar","NIN");
                registro.put("panompar","NUMERO INICIAL ENCOMIENDAS ");
                registro.put("pavalpar",tNumIniEnc.getText().toString());
                bd.insert("separame",null,registro);

                registro.put("pacodpar","NIU");
                registro.put("panompar","NUMERO INICIAL TURNOS ");
                registro.put("pavalpar",tNumIniTU.getText().toString());
                bd.insert("separame",null,registro);

                registro.put("pacodpar","TPD");
                registro.put("panompar","TIQUETE POR DEFECTO");
                registro.put("pavalpar",sTipTiq);
                bd.insert("separame",null,registro);

                registro.put("pacodpar","AED");
                registro.put("panompar","AGENCIA EXTERNA");
                registro.put("pavalpar",tAgenciExt.getText().toString());
                bd.insert("separame",null,registro);

                registro.put("pacodpar","CLI");
                registro.put("panompar","CODIGO CLIENTE");
                registro.put("pavalpar",tCodCli.getText().toString());
                bd.insert("separame",null,registro);

                // Switch states are stored as 'S' or 'N', the form the sVDV and sVDC checks in
                // launchGeneral and launchHilo compare against.
                Boolean SwitchVehiState = SwitchVehi.isChecked();
                String SwitchVehiValor= "N";
                if(SwitchVehiState){
                    SwitchVehiValor = "S";
                }
                else{
                    SwitchVehiValor= "N";
                }
                registro.put("pacodpar","VDV");
                registro.put("panompar","VALIDA DOCUMENTOS DE VEHICULO");
                registro.put("pavalpar",SwitchVehiValor);
                bd.insert("separame",null,registro);


                Boolean SwitchConduState = SwitchConduc.isChecked();
                String  SwitchConducValor= "N";
                if(SwitchConduState){
                    SwitchConducValor = "S";
                }
                else{
                    SwitchConducValor="N";
                }
                registro.put("pacodpar","VDC");
                registro.put("panompar","VALIDA DOCUMENTOS DE CONDUCTOR");
                registro.put("pavalpar",SwitchConducValor);
                bd.insert("separame",null,registro);

                Boolean SwitchCierreEmptate = SwitchcierreEmp.isChecked();
                String  SwitchCierreEmpValor= "N";
                if(SwitchCierreEmptate){
                    SwitchCierreEmpValor = "S";
                }
                else{
                    SwitchCierreEmpValor="N";
                }

                registro.put("pacodpar","CPE");
                registro.put("panompar","CIERRE POR EMPRESA");
                registro.put("pavalpar",SwitchCierreEmpValor);
                bd.insert("separame",null,registro);


                Boolean SwitchLineState = SwitchLine.isChecked();
                String  SwitchLineValor= "N";
                if(SwitchLineState){
                    SwitchLineValor = "S";
                }
                else{
                    SwitchLineValor="N";
                }
                registro.put("pacodpar","VOL");
                registro.put("panompar","VENTA ON LINE");
                registro.put("pavalpar",SwitchLineValor);
                bd.insert("separame",null,registro);

                // TPF is inserted after every other row. CargarDatos(0) treats its presence as a
                // finished setup.
                registro.put("pacodpar","TPF");
                registro.put("panompar","TAQUILLA PARAMETRIZADA FINAL");
                registro.put("pavalpar","S");
                bd.insert("separame",null,registro);

                mGlobales.sVDV = SwitchVehiValor;
                mGlobales.sVDC = SwitchConducValor;
                mGlobales.sVOL = SwitchLineValor;
                mGlobales.sCPE = SwitchCierreEmpValor;

                bd.close();
                alertDialog.dismiss();
                // The setup dialog is dismissed first, and then CargarDatos(1) shows the loading
                // dialog for the full load.
                CargarDatos(1);

            }
        };
        btnGuardar.setOnClickListener(guardarClickListener);

        return alertDialog;
    }

    // Escapa un valor para usarlo dentro de un literal de texto de MySQL
    private static String literalMySql(String valor) {
        // A null input comes back null, which the callers' string concatenation turns into the
        // four letters null inside the quotes.
        if (valor == null) {
            return null;
        }
        // Input length plus 8 is only a starting size; the builder grows when many characters need
        // escaping.
        StringBuilder sb = new StringBuilder(valor.length() + 8);
        for (int i = 0; i < valor.length(); i++) {
            char c = valor.charAt(i);
            // A single quote is doubled, so O'Brien becomes O''Brien and stays inside the literal.
            // Backslash, double quote, NUL, newline, carriage return and Ctrl-Z get a backslash
            // escape instead.
            switch (c) {
                case '\0': sb.append("\\0"); break;
                case '\n': sb.append("\\n"); break;
                case '\r': sb.append("\\r"); break;
                case '\u001A': sb.append("\\Z"); break;
                case '\\': sb.append("\\\\"); break;
                case '\'': sb.append("''"); break;
                case '"': sb.append("\\\""); break;
                default: sb.append(c); break;
            }
        }
        return sb.toString();
    }

    /**
     * Full load after setup, on a background thread. It runs the msincro loads one after another
     * in a fixed order, adds CargaCondoc and CargaVehdoc when sVDC or sVDV is 'S', then dismisses
     * the loading dialog shown by CargarDatos(1).
     */
    public void launchHilo(){
        Thread mThread = new Thread(new Runnable() {
            @Override
            public void run() {

                msincro.CargarUsuarios(MainActivity.this, admin);
                msincro.CargarAgencias(MainActivity.this, admin);
                msincro.CargarCajas(MainActivity.this);
                msincro.CargarConcepto(MainActivity.this);
                msincro.CargarCptDoc(MainActivity.this);
                msincro.CargarCiudad(MainActivity.this);
                msincro.CargarRuta(MainActivity.this);
                msincro.CargarConduc(MainActivity.this);
                msincro.CargarVehicu(MainActivity.this);
                msincro.CargarEmpresa(MainActivity.this);
                msincro.CargarTipTiq(MainActivity.this);
                msincro.CargarTarifa(MainActivity.this);
                msincro.CargarDeCoVe(MainActivity.this);
                msincro.CargarFormaPago(MainActivity.this);
                msincro.CargarVolumen(MainActivity.this);
                msincro.CargarServicio(MainActivity.this);
                msincro.CargarEntrega(MainActivity.this);
                msincro.CargarTarifaEnco(MainActivity.this);
                msincro.CargarPermisos(MainActivity.this);
                msincro.CargarDisenos(MainActivity.this);
                msincro.CargarDetaDiseno(MainActivity.this);

                if (mGlobales.sVDC.equals("S")) {
                    msincro.CargaCondoc(MainActivity.this);
                }
                if (mGlobales.sVDV.equals("S")) {
                    msincro.CargaVehdoc(MainActivity.this);
                }

                alertDialog.dismiss();
            }
        });
        mThread.start();

    }
    //IMPRESORA
    private void printByBluTooth(String content) {
        // Sends the style commands before the text so they apply to it: bold and underline from
        // the flags, then the code page chosen from record.
        try {
            if (isBold) {
                BluetoothUtil.sendData(ESCUtil.boldOn());
            } else {
                BluetoothUtil.sendData(ESCUtil.boldOff());
            }
            if (isUnderLine) {
                BluetoothUtil.sendData(ESCUtil.underlineWithOneDotWidthOn());
            } else {
                BluetoothUtil.sendData(ESCUtil.underlineOff());
            }
            // Indices below 17 switch the printer to single-byte mode and use setCodeSystemSingle.
            // Index 17 and up turn single-byte mode off and use setCodeSystem, so the default
            // record of 17 prints GB18030 text through the second branch.
            if (record < 17) {
                BluetoothUtil.sendData(ESCUtil.singleByte());
                BluetoothUtil.sendData(ESCUtil.setCodeSystemSingle(codeParse(record)));
            } else {
                BluetoothUtil.sendData(ESCUtil.singleByteOff());
                BluetoothUtil.sendData(ESCUtil.setCodeSystem(codeParse(record)));
            }
            // getBytes with a charset name can throw UnsupportedEncodingException, a subclass of
            // IOException, so the catch below also covers an unknown name.
            BluetoothUtil.sendData(content.getBytes(mStrings[record]));
            // Feeds three lines after the text.
            BluetoothUtil.sendData(ESCUtil.nextLine(3));
        } catch (IOException e) {
            e.printStackTrace();
        }
    }

    // Convierte el indice de mStrings al codigo de pagina de la impresora
    private byte codeParse(int value) {
        // Values outside 0 to 20 keep the default 0x00. Each case maps one mStrings index, so a
        // new charset there needs a matching case here.
        byte res = 0x00;
        switch (value) {
            case 0x00:
                res = 0x00;
                break;
            case 0x01:
                res = 0x02;
                break;
            case 0x02:
                res = 0x03;
                break;
            case 0x03:
                res = 0x04;
                break;
            case 0x04:
                res = 0x05;
                break;
            case 0x05:
                res = 0x0D;
                break;
            case 0x06:
                res = 0x0E;
                break;
            case 0x07:
                res = 0x0F;
                break;
            case 0x08:
                res = 0x10;
                break;
            case 0x09:
                res = 0x11;
                break;
            case 0x0A:
                res = 0x12;
                break;
            case 0x0B:
                res = 0x13;
                break;
            case 0x0C:
                res = 0x15;
                break;
            case 0x0D:
                res = 0x21;
                break;
            case 0x0E:
                res = 0x22;
                break;
            case 0x0F:
                res = 0x24;
                break;
            case 0x10:
                res = 0x25;
                break;
            // Cases 0x11 to 0x14 serve the indices that printByBluTooth passes to setCodeSystem
            // rather than setCodeSystemSingle, which is why their values start again from low
            // numbers.
            case 0x11:
                res = 0x00;
                break;
            case 0x12:
                res = 0x01;
                break;
            case 0x13:
                res = 0x02;
                break;
            case 0x14:
                res = (byte) 0xFF;
                break;
            default:
                break;
        }
        return res;
    }


}
