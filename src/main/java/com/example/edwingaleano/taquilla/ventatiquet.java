/*
 * Sells tickets for the current dispatch from a local SQLite database and prints them. onCreate
 * first checks that the operator's open turno is dated today. Only then does it fill the read-only
 * dispatch, route, next ticket number and seats sold, and wire the spinners: choosing a ticket
 * type loads its destinations through loadDestino, and choosing a destination loads the fare
 * through loadTarifa. The save button checks the form against seat capacity and fare limits,
 * stores the passenger, and writes one or two ticket rows in a transaction. It hands each ticket
 * number to imprimir, which reads the row back and prints it on the printer named by
 * mGlobales.sImpresora. State is shared through fields set by the listeners (CodTti, Codciu,
 * CodRut) and through mGlobales values.
 */
package com.example.edwingaleano.taquilla;

import android.app.AlertDialog;
import android.content.ContentValues;
import android.content.Context;
import android.content.Intent;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;
import android.os.Bundle;
import android.text.Editable;
import android.text.TextWatcher;
import android.view.View;
import android.widget.AdapterView;
import android.widget.ArrayAdapter;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.Spinner;
import android.widget.TextView;

import androidx.appcompat.app.AppCompatActivity;

import com.example.edwingaleano.taquilla.utils.BluetoothUtil;
import com.example.edwingaleano.taquilla.utils.SunmiPrintHelper;
import com.evretec.smartposapi.printer.Align;
import com.evretec.smartposapi.printer.FontLattice;
import com.evretec.smartposapi.printer.Printer2;
import com.evretec.smartposapi.printer.TextEntity;

import java.text.NumberFormat;
import java.text.SimpleDateFormat;
import java.util.Calendar;
import java.util.Date;
import java.util.List;

/**
 * Screen for one ticket sale. It finishes itself after a successful save, so values read once in
 * onCreate, such as sVendidos and the ticket number, serve only that sale.
 */
public class ventatiquet extends AppCompatActivity {
    Context context=this;
    /**
     * msincro supplies isEmpty, used by the save checks, and CargaCombo, which runs a query and
     * returns the spinner labels.
     */
    mSincronizar msincro = new mSincronizar();
    /**
     * Database helper for "administracion", version 1. Each handler below opens the database
     * through it instead of keeping one connection in a field.
     */
    AdminSQLiteOpenHelper admin = new AdminSQLiteOpenHelper(context, "administracion", null,1);
    Spinner spinnerTar, spinnerDes;
    Button btnGuardar, bCancelar,bPuesto;
    TextView tDespacho,tTiquete,tRuta,tTotal,tVenta;
    EditText tCantidad,tValor,tCedula,tNombre;
    /**
     * Codes of the selected ticket type, destination city and dispatch route. CodTti and Codciu
     * are set by the spinner listeners and CodRut by onCreate, and together with the agency they
     * key every fare query.
     */
    String CodTti,Codciu,CodRut;
    /**
     * sVendidos holds the seats already sold on this dispatch. It is read once in onCreate and
     * used by the capacity check on save. sTarifaIni takes the fare loaded by loadTarifa.
     */
    int sTarifaIni,sVendidos;
    private ImageView mImageView;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_ventatiquet);
        btnGuardar    = findViewById(R.id.bRegistrar);
        bCancelar     = findViewById(R.id.bCancelar);
        bPuesto       = findViewById(R.id.bPuesto);
        spinnerTar    = findViewById(R.id.sTipTiq);
        spinnerDes    = findViewById(R.id.sDestino);
        tDespacho     = findViewById(R.id.tDespacho);
        tTiquete      = findViewById(R.id.tTiquete);
        tRuta         = findViewById(R.id.tRuta);
        tVenta        = findViewById(R.id.tVenta);
        tCantidad     = findViewById(R.id.tCantidad);
        tValor        = findViewById(R.id.tValor);
        tTotal        = findViewById(R.id.tTotal);
        tCedula       = findViewById(R.id.tCedula);
        tNombre       = findViewById(R.id.tNombre);
        mImageView    = findViewById(R.id.bc_image);
        tCantidad.setText("1");
        // Today's date and the turno date are compared as the same yyyy-MM-dd text. When the
        // operator has no open turno, FechaTurno stays empty, never matches, and the screen is
        // blocked below.
        SimpleDateFormat dateFormat = new SimpleDateFormat("yyyy-MM-dd");
        Date date = new Date();
        String fecha=dateFormat.format(date) ;
        String FechaTurno= "";
        // The database is opened and closed just for this check; the later queries open it again
        // through the helper.
        SQLiteDatabase bd = admin.getWritableDatabase();
        Cursor filaTurno = bd.rawQuery("select tufectur from taturnos where tuesttur ='A' and tucodope = ? ",
                new String[]{mGlobales.sUsuarioSys});
        if (filaTurno.moveToFirst()) {
            FechaTurno = filaTurno.getString(0);
        }
        filaTurno.close();
        bd.close();
        // Ambas fechas son iguales
        if (fecha.equals(FechaTurno)) {

        }else{
            AlertDialog.Builder dlgAlert  = new AlertDialog.Builder(context);
            dlgAlert.setMessage("La fecha del turno es diferente a la fecha del sistema, cierre turno para continuar");
            dlgAlert.setTitle("ArcosTec. Modulo de Taquillas");
            dlgAlert.setPositiveButton("OK", null);
            dlgAlert.setCancelable(true);
            dlgAlert.create().show();
            // Saving is disabled and onCreate returns here. The read-only setup, spinners and the
            // listeners below are never attached; Cancel gets its listener here.
            btnGuardar.setEnabled(false);
            bCancelar.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View view) {
                    finish();
                }
            });
            return;
        }
        // These five views only show values set by code here and in the listeners, so each is made
        // unfocusable, unclickable and without a key listener.
        tDespacho.setFocusable(false);
        tDespacho.setClickable(false);
        tDespacho.setFocusableInTouchMode(false);
        tDespacho.setEnabled(false);
        tDespacho.setKeyListener(null);

        tTiquete.setFocusable(false);
        tTiquete.setClickable(false);
        tTiquete.setFocusableInTouchMode(false);
        tTiquete.setEnabled(false);
        tTiquete.setKeyListener(null);

        tRuta.setFocusable(false);
        tRuta.setClickable(false);
        tRuta.setFocusableInTouchMode(false);
        tRuta.setEnabled(false);
        tRuta.setKeyListener(null);

        tVenta.setFocusable(false);
        tVenta.setClickable(false);
        tVenta.setFocusableInTouchMode(false);
        tVenta.setEnabled(false);
        tVenta.setKeyListener(null);

        tTotal.setFocusable(false);
        tTotal.setClickable(false);
        tTotal.setFocusableInTouchMode(false);
        tTotal.setEnabled(false);
        tTotal.setKeyListener(null);

        SQLiteDatabase bdpara = admin.getWritableDatabase();
        // The next ticket number is the first row of the agency's tickets in descending ticodtiq
        // order, plus one: a latest "1057" gives "1058". An agency with no tickets starts at
        // mGlobales.sNumIniTiq. A stored number that isn't numeric makes parseInt throw here.
        Cursor fParam = bdpara.rawQuery("select ticodtiq from tatiquet where ticodage = ? order by ticodtiq desc ",
                new String[]{mGlobales.sAgencia});
        if (fParam.moveToFirst()) {
            String myString = fParam.getString(0);
            int myNum = Integer.parseInt(myString);
            myNum = myNum + 1;
            String valor = Integer.toString(myNum);
            tTiquete.setText(valor);
        }else{
            tTiquete.setText(mGlobales.sNumIniTiq);
        }
        fParam.close();


        tDespacho.setText(mGlobales.sNumeroDespa);
        SQLiteDatabase bDespa = admin.getWritableDatabase();
        // The dispatch is mGlobales.sNumeroDespa. Its route code goes to CodRut for the fare
        // queries and its route name is shown. If the dispatch or its route is not found, CodRut
        // stays null.
        Cursor fDespa = bDespa.rawQuery("select dpcodrut,runomrut from tadespac,taruta where dpcodrut = rucodrut and dpcoddep = ?  ",
                new String[]{mGlobales.sNumeroDespa});
        if (fDespa.moveToFirst()) {
            CodRut=fDespa.getString(0);
            tRuta.setText(fDespa.getString(1));
        }
        fDespa.close();
        // ifnull(sum(...),0) makes the query return a row even when the dispatch has no active
        // tickets, so sVendidos becomes 0 instead of staying unset. Only tickets in state 'A' are
        // counted.
        Cursor fventa = bDespa.rawQuery("select ifnull(sum(tinumpue),0) as puesto from tatiquet where tiesttiq='A' and ticoddep = ? ",
                new String[]{mGlobales.sNumeroDespa});
        if (fventa.moveToFirst()) {
            tVenta.setText("Vendidos: "+fventa.getString(0));
            sVendidos=Integer.parseInt(fventa.getString(0));
        }
        fventa.close();

        spinnerTar.setFocusable(true);
        spinnerTar.setFocusableInTouchMode(true);
        // The ticket-type spinner must be filled before a position can be chosen in it below.
        loadSpinnerData();

        // The type spinner starts on the ticket type of this dispatch's vehicle, or on
        // mGlobales.stipoTiq when no vehicle row joins. getIndex falls back to the first item when
        // the value isn't in the list.
        Cursor ftti = bDespa.rawQuery("select vecodtti from tadespac,tavehicu where dpplaveh = veplaveh and dpcoddep = ?  ",
                new String[]{mGlobales.sNumeroDespa});
        if (ftti.moveToFirst()) {
            spinnerTar.setSelection(getIndex(spinnerTar,  ftti.getString(0)));
        }else{
            spinnerTar.setSelection(getIndex(spinnerTar, mGlobales.stipoTiq));
        }
        ftti.close();


        // Looks up the chosen label in tatiptiq by ttnomtti, keeps its code in CodTti and reloads
        // the destinations for that type. A label with no matching row leaves CodTti and the
        // destination list as they were.
        spinnerTar.setOnItemSelectedListener(new AdapterView.OnItemSelectedListener() {
            @Override
            public void onItemSelected(AdapterView<?> parent, View view, int pos, long id) {
                SQLiteDatabase bDespa = admin.getWritableDatabase();
                Cursor fDespa = bDespa.rawQuery("select ttcodtti from tatiptiq where ttnomtti = ? ",
                        new String[]{parent.getItemAtPosition(pos).toString()});
                if(fDespa.moveToFirst()){
                    CodTti=fDespa.getString(0);
                    loadDestino(fDespa.getString(0));
                }
                fDespa.close();

            }

            @Override
            public void onNothingSelected(AdapterView<?> parent) {
            }
        });
        // Looks up the chosen city name in taciudad, keeps its code in Codciu and loads that
        // destination's fare into the value field. An unmatched name changes nothing.
        spinnerDes.setOnItemSelectedListener(new AdapterView.OnItemSelectedListener() {
            @Override
            public void onItemSelected(AdapterView<?> parent, View view, int pos, long id) {
                SQLiteDatabase bDespa = admin.getWritableDatabase();
                Cursor fDespa = bDespa.rawQuery("select cicodciu from taciudad where cinomciu = ? ",
                        new String[]{parent.getItemAtPosition(pos).toString()});

                if(fDespa.moveToFirst()){
                    Codciu=fDespa.getString(0);
                    loadTarifa();
                }
                fDespa.close();
            }
            @Override
            public void onNothingSelected(AdapterView<?> parent) {
            }
        });
        // Opens the FverPuesto screen on top of this one; the sale stays open behind it.
        bPuesto.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                Intent intent = new Intent(getApplicationContext(), FverPuesto.class);
                startActivity(intent);
            }
        });
        // The checks run in order. Each failure shows a dialog, enables the button again and
        // returns before anything is written. Any exception jumps to the catch block below.
        btnGuardar.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                // The typed value, put back if the sale fails after the return halving below.
                String sValorDig = tValor.getText().toString();
                try{
                    int x;
                    // Disabled first, so a second tap can't start another save while this one
                    // runs.
                    btnGuardar.setEnabled(false);
                    // For client code TOR, both the id and the name must give isEmpty a result of
                    // at least 6. Other clients may leave them blank: an empty id becomes "0" and
                    // sets the name to "NO APLICA", even over a typed name, and an empty name
                    // alone also becomes "NO APLICA".
                    if (mGlobales.scodCli.equals("TOR")){
                        x= msincro.isEmpty(tCedula);
                        if (x < 6) {
                            AlertDialog.Builder dlgAlert  = new AlertDialog.Builder(context);
                            dlgAlert.setMessage("No se ha digitado pasajero");
                            dlgAlert.setTitle("ArcosTec. Modulo de Taquillas");
                            dlgAlert.setPositiveButton("OK", null);
                            dlgAlert.setCancelable(true);
                            dlgAlert.create().show();
                            btnGuardar.setEnabled(true);
                            return;
                        }
                        x= msincro.isEmpty(tNombre);
                        if (x < 6) {
                            AlertDialog.Builder dlgAlert  = new AlertDialog.Builder(context);
                            dlgAlert.setMessage("No se ha digitado pasajero");
                            dlgAlert.setTitle("ArcosTec. Modulo de Taquillas");
                            dlgAlert.setPositiveButton("OK", null);
                            dlgAlert.setCancelable(true);
                            dlgAlert.create().show();
                            btnGuardar.setEnabled(true);
                            return;
                        }
                    }else{

                        x= msincro.isEmpty(tCedula);
                        if (x == 0) {
                            tCedula.setText("0");
                            tNombre.setText("NO APLICA");
                        }

                        x= msincro.isEmpty(tNombre);
                        if (x == 0) {

                            tNombre.setText("NO APLICA");
                        }
                    }
                    // tDespacho and tTiquete are filled only in onCreate. These checks therefore
                    // stop a sale when mGlobales.sNumeroDespa is empty, or when the agency has no
                    // tickets and sNumIniTiq is empty.
                    x= tDespacho.length();
                    if (x == 0) {
                        AlertDialog.Builder dlgAlert  = new AlertDialog.Builder(context);
                        dlgAlert.setMessage("No se encuentra numero de Despacho");
                        dlgAlert.setTitle("ArcosTec. Modulo de Taquillas");
                        dlgAlert.setPositiveButton("OK", null);
                        dlgAlert.setCancelable(true);
                        dlgAlert.create().show();
                        btnGuardar.setEnabled(true);
                        return;
                    }
                    x= tTiquete.length();
                    if (x == 0) {
                        AlertDialog.Builder dlgAlert  = new AlertDialog.Builder(context);
                        dlgAlert.setMessage("No se encuentra numero de Tiquete");
                        dlgAlert.setTitle("ArcosTec. Modulo de Taquillas");
                        dlgAlert.setPositiveButton("OK", null);
                        dlgAlert.setCancelable(true);
                        dlgAlert.create().show();
                        btnGuardar.setEnabled(true);
                        return;
                    }
                    x= msincro.isEmpty(tCantidad);
                    if (x == 0) {
                        AlertDialog.Builder dlgAlert  = new AlertDialog.Builder(context);
                        dlgAlert.setMessage("No se ha digitado la Cantidad");
                        dlgAlert.setTitle("ArcosTec. Modulo de Taquillas");
                        dlgAlert.setPositiveButton("OK", null);
                        dlgAlert.setCancelable(true);
                        dlgAlert.create().show();
                        btnGuardar.setEnabled(true);
                        return;
                    }
                    x= msincro.isEmpty(tValor);
                    if (x == 0) {
                        AlertDialog.Builder dlgAlert  = new AlertDialog.Builder(context);
                        dlgAlert.setMessage("No se ha digitado el Valor");
                        dlgAlert.setTitle("ArcosTec. Modulo de Taquillas");
                        dlgAlert.setPositiveButton("OK", null);
                        dlgAlert.setCancelable(true);
                        dlgAlert.create().show();
                        btnGuardar.setEnabled(true);
                        return;
                    }
                    // CodTti and Codciu stay null until the spinner listeners set them; a null
                    // here throws and is reported by the catch block. loadDestino resets Codciu to
                    // "", which this check rejects until a destination is chosen.
                    x= CodTti.trim().length();
                    if (x == 0) {
                        AlertDialog.Builder dlgAlert  = new AlertDialog.Builder(context);
                        dlgAlert.setMessage("No se ha Seleccionado Tarifa");
                        dlgAlert.setTitle("ArcosTec. Modulo de Taquillas");
                        dlgAlert.setPositiveButton("OK", null);
                        dlgAlert.setCancelable(true);
                        dlgAlert.create().show();
                        btnGuardar.setEnabled(true);
                        return;
                    }
                    x= Codciu.trim().length();
                    if (x == 0) {
                        AlertDialog.Builder dlgAlert  = new AlertDialog.Builder(context);
                        dlgAlert.setMessage("No se ha Seleccionado la Ciudad");
                        dlgAlert.setTitle("ArcosTec. Modulo de Taquillas");
                        dlgAlert.setPositiveButton("OK", null);
                        dlgAlert.setCancelable(true);
                        dlgAlert.create().show();
                        btnGuardar.setEnabled(true);
                        return;
                    }
                    // Capacity check: a 40-seat vehicle with 38 sold and a quantity of 3 gives 41
                    // > 40, so the sale is refused. If the dispatch has no vehicle row, the check
                    // is skipped.
                    SQLiteDatabase bDespa = admin.getWritableDatabase();
                    String Sqlv ="select vecapveh from tavehicu,tadespac where dpplaveh = veplaveh and dpcoddep= ?  ";
                    Cursor fDespav = bDespa.rawQuery(Sqlv, new String[]{tDespacho.getText().toString()});
                    if (fDespav.moveToFirst()) {
                        int mCantidad = Integer.parseInt(tCantidad.getText().toString());
                        int mPuestos = Integer.parseInt(fDespav.getString(0));
                        if (sVendidos + mCantidad > mPuestos) {
                            AlertDialog.Builder dlgAlert = new AlertDialog.Builder(context);
                            dlgAlert.setMessage("La cantidad de puestos supera la disponibilidad del carro");
                            dlgAlert.setTitle("ArcosTec. Modulo de Taquillas");
                            dlgAlert.setPositiveButton("OK", null);
                            dlgAlert.setCancelable(true);
                            dlgAlert.create().show();
                            btnGuardar.setEnabled(true);
                            fDespav.close();
                            return;
                        }
                    }
                    fDespav.close();
                    // Fare limits for this route, type, city and agency: tamintar is the minimum
                    // and tavaltar the base fare. With no fare row, both checks below are skipped.
                    String Sql = "select tavaltar,taeditar,tamintar from tatarifa,taciudad where tacodciu = cicodciu and " +
                            "tacodrut = ? and tacodtti = ? and tacodciu = ? and tacodage = ? ";

                    Cursor fDespaD = bDespa.rawQuery(Sql,
                            new String[]{String.valueOf(CodRut), CodTti, Codciu, mGlobales.sAgencia});
                    if (fDespaD.moveToFirst()) {


                        int mValorMin = Integer.parseInt(fDespaD.getString(2));
                        int mValorMax = Integer.parseInt(fDespaD.getString(0));
                        int mValor = Integer.parseInt(tValor.getText().toString());
                        int mCantidad = Integer.parseInt(tCantidad.getText().toString());

                        // A value below the minimum is refused. The total is reset to base fare
                        // times quantity for display, but tValor is left as typed.
                        if (mValorMin > mValor){
                            mValor = mValorMax;
                            String Valor = Integer.toString(mValor * mCantidad);
                            tTotal.setText(Valor);
                            AlertDialog.Builder dlgAlert  = new AlertDialog.Builder(context);
                            dlgAlert.setMessage("El Valor Digitado es inferior a la tarifa minima");
                            dlgAlert.setTitle("ArcosTec. Modulo de Taquillas");
                            dlgAlert.setPositiveButton("OK", null);
                            dlgAlert.setCancelable(true);
                            dlgAlert.create().show();
                            btnGuardar.setEnabled(true);
                            fDespaD.close();
                            return;

                        }

                        // Integer percentage of the base fare, truncated. With a base of 20000, a
                        // typed 40000 gives 200 and passes, while 40200 gives 201 and is refused.
                        // A base fare of 0 throws ArithmeticException, which the catch block
                        // reports.
                        int Porcentaje = (mValor * 100) / mValorMax;
                        System.out.println("" +Porcentaje);
                        if (Porcentaje > 200) {
                            mValor = mValorMax;
                            String Valor = Integer.toString(mValor * mCantidad);
                            tTotal.setText(Valor);
                            AlertDialog.Builder dlgAlert  = new AlertDialog.Builder(context);
                            dlgAlert.setMessage("El Valor Digitado supera el 200% de la tarifa");
                            dlgAlert.setTitle("ArcosTec. Modulo de Taquillas");
                            dlgAlert.setPositiveButton("OK", null);
                            dlgAlert.setCancelable(true);
                            dlgAlert.create().show();
                            btnGuardar.setEnabled(true);
                            fDespaD.close();
                            return;

                        }
                    }
                    fDespaD.close();
                    SQLiteDatabase bd = admin.getWritableDatabase();
                    // Like the check in onCreate, only the current operator's open turno gives
                    // sNumTurno.
                    Cursor filaTurno = bd.rawQuery("select tucodtur,tucodope from taturnos where tuesttur ='A' and tucodope = ? ",
                            new String[]{mGlobales.sUsuarioSys});
                    // If no open turno is found, mGlobales.sNumTurno keeps whatever value it held
                    // before.
                    if (filaTurno.moveToFirst()) {
                        mGlobales.sNumTurno = filaTurno.getString(0);
                    }
                    filaTurno.close();
                    // The id must match exactly. A new passenger row is inserted only when no
                    // stored id equals the typed one.
                    Cursor fDespa = bd.rawQuery("select panompas from tapasaje where pacodpas = ? ",
                            new String[]{tCedula.getText().toString()});
                    if (!fDespa.moveToFirst()) {
                        ContentValues registrop = new ContentValues();
                        registrop.put("pacodpas", tCedula.getText().toString());
                        registrop.put("panompas", tNombre.getText().toString());
                        bd.insert("tapasaje", null, registrop);
                    }
                    fDespa.close();
                    // A ticket type with ttrettti 'S' is sold as a return. The typed value is
                    // halved with integer division, and setting tValor fires its TextWatcher,
                    // which recomputes tTotal as halved value times quantity. For example, 30000
                    // for 2 seats becomes 15000 per seat with a total of 30000 on each leg; 15001
                    // becomes 7500.
                    String Retorno = "N";
                    Cursor fretorno = bd.rawQuery("select ttrettti from tatiptiq where ttcodtti = ? ",
                            new String[]{CodTti});
                    if (fretorno.moveToFirst()) {
                        if (fretorno.getString(0).equals("S")) {
                            Retorno = "S";
                            int myNum = Integer.parseInt(tValor.getText().toString());
                            myNum = myNum / 2;
                            String valor = Integer.toString(myNum);
                            tValor.setText(valor);
                            // Reads back the total the watcher has just written; parsing also
                            // throws if the field isn't a number.
                            int myTot = Integer.parseInt(tTotal.getText().toString());
                            valor = Integer.toString(myTot);
                            tTotal.setText(valor);
                        }
                    }
                    fretorno.close();
                    // Both legs take their date from this one Calendar instance, so they share the
                    // same day.
                    SimpleDateFormat simpleDateFormat = new SimpleDateFormat("yyyy-MM-dd");
                    Calendar calendar = Calendar.getInstance();
                    ContentValues registro = new ContentValues();
                    registro.put("ticodtiq", tTiquete.getText().toString());
                    registro.put("tivaltiq", tValor.getText().toString());
                    registro.put("tinumpue", tCantidad.getText().toString());
                    registro.put("tiesttiq", "A");
                    registro.put("tinompas", tNombre.getText().toString());
                    registro.put("ticedpas", tCedula.getText().toString());
                    registro.put("ticodciu", Codciu);
                    registro.put("titottiq", tTotal.getText().toString());
                    registro.put("ticodope", mGlobales.sUsuarioSys);
                    registro.put("ticodage", mGlobales.sAgencia);
                    registro.put("tifectiq", simpleDateFormat.format(calendar.getTime()));
                    registro.put("ticodtti", CodTti);
                    registro.put("tinumtur", mGlobales.sNumTurno);
                    registro.put("tiestexp", "N");
                    // Only the outbound leg carries the dispatch and its date, agency and operator
                    // from mGlobales.
                    registro.put("ticoddep", tDespacho.getText().toString());
                    registro.put("tifecdep", mGlobales.sFechaDespa);
                    registro.put("tiagedep", mGlobales.sAgenciDespa);
                    registro.put("tiopedep", mGlobales.sOperaDespa);

                    // The ticket is inserted before printing, because imprimir reads it back from
                    // tatiquet by its number. Both legs and their printing form one transaction,
                    // so a failure keeps no ticket of this sale.
                    bd.beginTransaction();
                    bd.insert("tatiquet", null, registro);

                    // Printing runs only when a printer type is set. imprimir uses the same helper
                    // database on this thread inside the open transaction, which is why it can
                    // read the row not yet committed.
                    if (mGlobales.sImpresora.length() > 0) {
                        imprimir(tTiquete.getText().toString());
                    }
                    if (Retorno.equals("S")) {
                        // The return number is computed again from the table, which now holds the
                        // outbound row, so it is normally the outbound number plus one.
                        Cursor fParam = bd.rawQuery("select ticodtiq from tatiquet where ticodage = ? order by ticodtiq desc ",
                                new String[]{mGlobales.sAgencia});
                        if (fParam.moveToFirst()) {
                            String myString = fParam.getString(0);
                            int myNum = Integer.parseInt(myString);
                            myNum = myNum + 1;
                            String valor = Integer.toString(myNum);
                            tTiquete.setText(valor);
                        } else {
                            tTiquete.setText(mGlobales.sNumIniTiq);
                        }
                        fParam.close();

                        ContentValues registro2 = new ContentValues();
                        registro2.put("ticodtiq", tTiquete.getText().toString());
                        registro2.put("tivaltiq", tValor.getText().toString());
                        registro2.put("tinumpue", tCantidad.getText().toString());
                        registro2.put("tiesttiq", "A");
                        registro2.put("tinompas", tNombre.getText().toString());
                        registro2.put("ticedpas", tCedula.getText().toString());
                        registro2.put("ticodciu", Codciu);
                        registro2.put("titottiq", tTotal.getText().toString());
                        registro2.put("ticodope", mGlobales.sUsuarioSys);
                        registro2.put("ticodage", mGlobales.sAgencia);
                        registro2.put("tifectiq", simpleDateFormat.format(calendar.getTime()));
                        registro2.put("ticodtti", CodTti);
                        registro2.put("tinumtur", mGlobales.sNumTurno);
                        registro2.put("tiestexp", "N");
                        // The return leg is not tied to a dispatch: ticoddep is "0", and the
                        // dispatch date, agency and operator columns are left unset.
                        registro2.put("ticoddep", "0");

                        bd.insert("tatiquet", null, registro2);

                        // Each leg is printed on its own ticket; the return leg prints under its
                        // new number.
                        if (mGlobales.sImpresora.length() > 0) {
                            imprimir(tTiquete.getText().toString());
                        }
                    }
                    // Commits both legs. The screen closes only after the commit.
                    bd.setTransactionSuccessful();
                    bd.endTransaction();
                    bd.close();

                    finish();

                } catch (Exception ex) {
                    // The helper hands back its open database, so a transaction left open by a
                    // failed step is ended here without setTransactionSuccessful, which rolls back
                    // this sale's ticket rows. The typed value is restored in case the return
                    // halving changed it. The passenger row was inserted outside the transaction,
                    // so it stays. Failures before the transaction only show the message.
                    SQLiteDatabase bdt = admin.getWritableDatabase();
                    if (bdt.inTransaction()) {
                        bdt.endTransaction();
                        tValor.setText(sValorDig);
                    }
                    AlertDialog.Builder dlgAlert  = new AlertDialog.Builder(context);
                    dlgAlert.setMessage("Error." + ex.getMessage());
                    dlgAlert.setTitle("Reporte el error al administrador");
                    dlgAlert.setPositiveButton("OK", null);
                    dlgAlert.setCancelable(true);
                    dlgAlert.create().show();
                    btnGuardar.setEnabled(true);
                    return;
                }
            }
        });

        bCancelar.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                finish();
            }
        });

        // Keeps tTotal equal to value times quantity: 15000 and 3 give 45000. An empty or
        // non-numeric value in either field gives "0".
        tCantidad.addTextChangedListener(new TextWatcher() {
            public void afterTextChanged(Editable s) {

                String Cantidad = tCantidad.getText().toString();
                String Valor = tValor.getText().toString();

                try {
                    int mValor = Integer.parseInt(Valor);
                    int mCantidad = Integer.parseInt(Cantidad);
                    Valor = Integer.toString(mValor * mCantidad);
                    tTotal.setText(Valor);
                } catch (NumberFormatException nfe) {
                    tTotal.setText("0");
                }

            }

            public void beforeTextChanged (CharSequence s,int start, int count,int after){

            }

            public void onTextChanged(CharSequence s,int start, int before, int count){

            }


        });
        // Same computation as the quantity watcher. It also fires when code sets tValor, as
        // loadTarifa and the return halving do.
        tValor.addTextChangedListener(new TextWatcher() {
            public void afterTextChanged(Editable s) {

                String Cantidad = tCantidad.getText().toString();
                String Valor = tValor.getText().toString();

                try {
                    int mValor = Integer.parseInt(Valor);
                    int mCantidad = Integer.parseInt(Cantidad);
                    Valor = Integer.toString(mValor * mCantidad);
                    tTotal.setText(Valor);
                } catch (NumberFormatException nfe) {
                    tTotal.setText("0");
                }



            }

            public void beforeTextChanged (CharSequence s,int start, int count,int after){

            }

            public void onTextChanged(CharSequence s,int start, int before, int count){

            }


        });



        // When the id field loses focus, the name is filled from the passenger stored under
        // exactly that id. If there is none, the name is cleared, so an unknown id needs a name
        // typed.
        tCedula.setOnFocusChangeListener(new View.OnFocusChangeListener() {
            @Override
            public void onFocusChange(View view, boolean hasFocus) {
                if (!hasFocus) {
                    SQLiteDatabase bDespa = admin.getWritableDatabase();
                    Cursor fDespa = bDespa.rawQuery("select panompas from tapasaje where pacodpas = ? ",
                            new String[]{tCedula.getText().toString()});
                    if(fDespa.moveToFirst()){
                        tNombre.setText(fDespa.getString(0));
                    }else{
                        tNombre.setText("");
                    }
                    fDespa.close();
                }
            }
        });


    }
    /**
     * Fills the ticket-type spinner from tatiptiq ordered by ttnomtti. msincro.CargaCombo runs the
     * query and returns the labels.
     */
    private void loadSpinnerData() {

        String Sql = "select ttcodtti,ttnomtti from tatiptiq order by ttnomtti" ;

        List<String> labels = msincro.CargaCombo(context,Sql);
        // Creating adapter for spinner

        ArrayAdapter<String> dataAdapter = new ArrayAdapter<String>(context, R.layout.spinner_item, labels);

        // Drop down layout style
        dataAdapter.setDropDownViewResource(R.layout.spinner_dropdown_item);
        // attaching data adapter to spinner
        spinnerTar.setAdapter(dataAdapter);

    }

    /**
     * Fills the destination spinner with the cities that have a fare for the current route, the
     * given ticket type code and the agency, ordered by city name. CodRut must already have been
     * set by onCreate.
     */
    private void loadDestino(String Valor) {

        String Sql = "select cicodciu,cinomciu from tatarifa,taciudad where tacodciu = cicodciu and tacodrut ='" +CodRut +"' and tacodtti ='" +Valor  +"' and tacodage ='" +mGlobales.sAgencia +"'order by cinomciu" ;

        List<String> labels = msincro.CargaCombo(context,Sql);
        ArrayAdapter<String> dataAdapter = new ArrayAdapter<String>(context,R.layout.spinner_item, labels);

        // Drop down layout style
        dataAdapter.setDropDownViewResource(R.layout.spinner_dropdown_item);
        // The city is set again when a destination is selected; a type without destinations
        // leaves none.
        Codciu = "";
        // attaching data adapter to spinner
        spinnerDes.setAdapter(dataAdapter);

    }
    /**
     * Loads the fare for the current route, type, city and agency into the value field. Setting
     * tValor fires its watcher, which updates the total. With no fare row, the field keeps its
     * previous value and editability.
     */
    private void loadTarifa(){
        SQLiteDatabase bDespa = admin.getWritableDatabase();
        String Sql = "select tavaltar,taeditar from tatarifa,taciudad where tacodciu = cicodciu and tacodrut = ? and tacodtti = ? and tacodciu = ? and tacodage = ? ";
        Cursor fDespa = bDespa.rawQuery(Sql,
                new String[]{String.valueOf(CodRut), String.valueOf(CodTti), String.valueOf(Codciu), mGlobales.sAgencia});
        if(fDespa.moveToFirst()) {
            // taeditar 'N' locks the value field so the fare can't be changed; any other value
            // unlocks it.
            if (fDespa.getString(1).equals("N")) {
                tValor.setFocusable(false);
                tValor.setClickable(false);
                tValor.setFocusableInTouchMode(false);
                tValor.setEnabled(false);
            }else{
                tValor.setFocusable(true);
                tValor.setClickable(true);
                tValor.setFocusableInTouchMode(true);
                tValor.setEnabled(true);
            }
            sTarifaIni= Integer.parseInt(fDespa.getString(0));
            tValor.setText(fDespa.getString(0));
        }
        fDespa.close();
    }

    /**
     * Returns the position of the last item equal to myString, or 0 when none matches, so an
     * unknown value selects the first item.
     */
    private int getIndex(Spinner spinner, String myString){
        int index = 0;

        for (int i=0;i<spinner.getCount();i++){
            if (spinner.getItemAtPosition(i).equals(myString)){
                index = i;
            }
        }
        return index;
    }
    /**
     * Prints the ticket numbered sTiquete. "sdk" builds the text with Printer2 and prints it at
     * the end, "InnerPrinter" sends each line through SunmiPrintHelper, and any other value prints
     * nothing.
     */
    private void imprimir(String sTiquete) {
        if (mGlobales.sImpresora.equals("sdk")) {
            Printer2 print = Printer2.getInstance();
            SQLiteDatabase bDespa = admin.getWritableDatabase();
            // The company header comes from the taempresa row flagged emdefemp='S'. Without that
            // row the header is skipped, but the ticket lines still print.
            String Sql = "select emcodemp,emnomemp from taempresa where  emdefemp='S' ";
            Cursor fEmpre = bDespa.rawQuery(Sql, null);
            if (fEmpre.moveToFirst()) {
                print.appendTextEntity2(new TextEntity(fEmpre.getString(1), null, true, null));
                print.appendTextEntity2(new TextEntity("Nit. " + fEmpre.getString(0), null, false, null));
                print.appendTextEntity2(new TextEntity("----------------------------------------------", null, false, null));
                print.appendTextEntity2(new TextEntity(mGlobales.sNomAge, null, false, null));
            }
            fEmpre.close();
            print.appendTextEntity2(new TextEntity("----------------------------------------------", null, false, null));
            // The ticket is found by number alone, without agency, and joined to its city. If no
            // row is found, only the header is printed. printf('%.0f') gives whole-number text for
            // Integer.parseInt below, also from 1,000,000 up (read raw, 1200000.0 is "1.2e+06").
            String Sql1 = "select ticodtiq,printf('%.0f',tivaltiq) as tivaltiq,tinumpue,tinompas,ticedpas,cinomciu,printf('%.0f',titottiq) as titottiq,tifectiq,ticoddep from tatiquet,taciudad where ticodciu = cicodciu and  ticodtiq = ? ";
            Cursor fTique = bDespa.rawQuery(Sql1, new String[]{sTiquete});
            if (fTique.moveToFirst()) {
                print.appendTextEntity2(new TextEntity("Tiquete No.     " + fTique.getString(0) + " Despacho." +fTique.getString(8), null, false, null));
                print.appendTextEntity2(new TextEntity("Fecha - Hora    " + fTique.getString(7), null, false, null));
                // Vehicle internal number, plate and route come from the ticket's dispatch. For a
                // return leg's dispatch "0", these lines appear only if such a dispatch row
                // exists.
                Sql1 = "select dpplaveh,dpcodveh,runomrut from tadespac,taruta where dpcodrut = rucodrut and dpcoddep = ? ";
                Cursor fDespa = bDespa.rawQuery(Sql1, new String[]{String.valueOf(fTique.getString(8))});
                if (fDespa.moveToFirst()) {
                    print.appendTextEntity2(new TextEntity("Interno.        " + fDespa.getString(1), null, true, null));
                    print.appendTextEntity2(new TextEntity("Placa.          " + fDespa.getString(0), null, false, null));
                    print.appendTextEntity2(new TextEntity("Ruta.           " + fDespa.getString(2), null, false, null));
                }
                fDespa.close();
                print.appendTextEntity2(new TextEntity("----------------------------------------------", null, false, null));
                print.appendTextEntity2(new TextEntity("Cédula.         " + fTique.getString(4), null, false, null));
                print.appendTextEntity2(new TextEntity("Nombre.         ", null, false, null));
                print.appendTextEntity2(new TextEntity(fTique.getString(3), null, false, null));
                print.appendTextEntity2(new TextEntity("----------------------------------------------", null, false, null));
                print.appendTextEntity2(new TextEntity("Destino.        " + fTique.getString(5), null, true, null));
                print.appendTextEntity2(new TextEntity("----------------------------------------------", null, false, null));
                print.appendTextEntity2(new TextEntity("Cantidad.       " + fTique.getString(2), null, false, null));

                // NumberFormat groups digits according to the device's default locale, so 15000
                // prints as 15,000 or 15.000.
                int valor = Integer.parseInt(fTique.getString(1));
                String sValor = NumberFormat.getInstance().format(valor);
                print.appendTextEntity2(new TextEntity("Valor Unitario. " + sValor, null, false, null));
                int total = Integer.parseInt(fTique.getString(6));
                String sTotal = NumberFormat.getInstance().format(total);
                FontLattice lattice = null;
                Align align = null;
                print.appendTextEntity2(new TextEntity("Total.                " + sTotal, lattice, true, align));
                print.appendTextEntity2(new TextEntity("----------------------------------------------", lattice, false, align));
                print.appendTextEntity2(new TextEntity("   ", lattice, true, align));
                print.appendTextEntity2(new TextEntity(mGlobales.sMensaje, lattice, true, align));
                print.appendTextEntity2(new TextEntity("----------------------------------------------", lattice, false, align));
                print.appendTextEntity2(new TextEntity("   ", lattice, true, align));
                print.appendTextEntity2(new TextEntity("Elaborado. ", lattice, true, align));
                print.appendTextEntity2(new TextEntity(mGlobales.sNombreSys, lattice, true, align));
                print.appendTextEntity2(new TextEntity("   ", lattice, true, align));
                print.appendTextEntity2(new TextEntity("   ", lattice, true, align));
                print.appendTextEntity2(new TextEntity("   ", lattice, true, align));
            }
            fTique.close();
            // startPrint is called once, after every entity for this ticket has been appended; it
            // also runs when no ticket row was found.
            print.startPrint();
        }

        if (mGlobales.sImpresora.equals("InnerPrinter")) {
            String[] ss = {"CP437", "CP850", "CP860", "CP863", "CP865", "CP857", "CP737", "CP928", "Windows-1252",
                    "CP866", "CP852", "CP858", "CP874", "Windows-775", "CP855", "CP862", "CP864", "GB18030",
                    "BIG5", "KSC5601", "utf-8"};

            // testFont stays null and is passed to every printText call below.
            String testFont = null;

            SQLiteDatabase bDespa = admin.getWritableDatabase();
            String Sql = "select emcodemp,emnomemp from taempresa where  emdefemp='S' ";
            Cursor fEmpre = bDespa.rawQuery(Sql, null);
            if (fEmpre.moveToFirst()) {
                // Every InnerPrinter line is sent only while BluetoothUtil.isBlueToothPrinter is
                // false. When it is true, the queries still run but nothing is printed.
                if(!BluetoothUtil.isBlueToothPrinter) {
                    SunmiPrintHelper.getInstance().printText(fEmpre.getString(1) + "\n", 24, true, false, testFont);
                    SunmiPrintHelper.getInstance().printText("Nit. " + fEmpre.getString(0) + "\n", 24, true, false, testFont);
                    SunmiPrintHelper.getInstance().printText("Agencia." + mGlobales.sNomAge + "\n", 24, true, false, testFont);
                    SunmiPrintHelper.getInstance().printText("--------------------------------\n", 24, false, false, testFont);
                }
            }
            fEmpre.close();

            // printf('%.0f') turns stored values such as 15000.0 into "15000", so Integer.parseInt
            // below gets whole-number text, as in the sdk branch's query.
            String Sql1 = "select ticodtiq,printf('%.0f',tivaltiq) as tivaltiq,tinumpue,tinompas,ticedpas,cinomciu,printf('%.0f',titottiq) as titottiq,tifectiq,ticoddep from tatiquet,taciudad where ticodciu = cicodciu and  ticodtiq = ? ";

            Cursor fTique = bDespa.rawQuery(Sql1, new String[]{sTiquete});
            if (fTique.moveToFirst()) {
                if(!BluetoothUtil.isBlueToothPrinter) {
                    // Each value is left-aligned and space-padded to 16 characters: "1058" becomes
                    // "1058" plus 12 spaces. Two columns then fill 32 characters, the width of the
                    // dashed separators. Longer values are not cut.
                    String ForTiquete = String.format("%-16s", fTique.getString(0));
                    String ForDespacho = String.format("%-16s", fTique.getString(8));
                    SunmiPrintHelper.getInstance().printText("Tiquete         Despacho   \n", 24, true, false, testFont);
                    SunmiPrintHelper.getInstance().printText(ForTiquete + ForDespacho + "\n", 24, false, false, testFont);
                    SunmiPrintHelper.getInstance().printText("--------------------------------\n", 24, false, false, testFont);
                }
                // Unlike the sdk branch, this query also reads dphordep, printed as the time
                // beside the ticket date.
                String Sql2 = "select dpplaveh,dpcodveh,runomrut,dphordep from tadespac,taruta where dpcodrut = rucodrut and dpcoddep = ? ";
                Cursor fDespa = bDespa.rawQuery(Sql2, new String[]{String.valueOf(fTique.getString(8))});
                if (fDespa.moveToFirst()) {
                    if(!BluetoothUtil.isBlueToothPrinter) {
                        String ForFecha = String.format("%-16s", fTique.getString(7));
                        String ForHora = String.format("%-16s", fDespa.getString(3));
                        SunmiPrintHelper.getInstance().printText("Fecha           Hora: \n", 24, true, false, testFont);
                        SunmiPrintHelper.getInstance().printText(ForFecha + ForHora + "\n", 24, false, false, testFont);
                        SunmiPrintHelper.getInstance().printText("--------------------------------\n", 24, false, false, testFont);
                        SunmiPrintHelper.getInstance().printText("PLACA        INTERNO     \n", 30, true, false, testFont);
                        SunmiPrintHelper.getInstance().printText(fDespa.getString(0) + "       " + fDespa.getString(1) + "\n", 30, true, false, testFont);
                        SunmiPrintHelper.getInstance().printText("--------------------------------\n", 24, false, false, testFont);
                        SunmiPrintHelper.getInstance().printText("Ruta.   ", 24, true, false, testFont);
                        SunmiPrintHelper.getInstance().printText(fDespa.getString(2) + "\n", 24, false, false, testFont);
                        SunmiPrintHelper.getInstance().printText("Origen.  ", 24, true, false, testFont);
                        SunmiPrintHelper.getInstance().printText(mGlobales.sNomCiuOri + "\n", 24, false, false, testFont);
                        SunmiPrintHelper.getInstance().printText("Destino. ", 24, true, false, testFont);
                        SunmiPrintHelper.getInstance().printText(fTique.getString(5) + "\n", 24, false, false, testFont);
                        SunmiPrintHelper.getInstance().printText("--------------------------------\n", 24, false, false, testFont);
                    }
                }
                fDespa.close();
                // Value and total are parsed before the Bluetooth check, so a non-numeric value
                // throws even when nothing would be printed.
                int valor = Integer.parseInt(fTique.getString(1));
                String sValor = NumberFormat.getInstance().format(valor);
                int total = Integer.parseInt(fTique.getString(6));
                String sTotal = NumberFormat.getInstance().format(total);
                if(!BluetoothUtil.isBlueToothPrinter) {
                    SunmiPrintHelper.getInstance().printText("Cedula. " + fTique.getString(4) + "\n", 24, true, false, testFont);
                    SunmiPrintHelper.getInstance().printText("Nombre. " + fTique.getString(3) + "\n", 24, true, false, testFont);
                    SunmiPrintHelper.getInstance().printText("--------------------------------\n", 24, false, false, testFont);
                    SunmiPrintHelper.getInstance().printText("Cantidad.       " + fTique.getString(2) + "\n", 24, true, false, testFont);
                    SunmiPrintHelper.getInstance().printText("Valor Unitario. " + sValor + "\n", 24, true, false, testFont);
                    SunmiPrintHelper.getInstance().printText("Total.          " + sTotal + "\n", 24, true, false, testFont);
                    SunmiPrintHelper.getInstance().printText("--------------------------------\n", 24, false, false, testFont);
                    SunmiPrintHelper.getInstance().printText(mGlobales.sMensaje + "\n", 24, true, false, testFont);
                    SunmiPrintHelper.getInstance().printText("\n", 24, false, false, testFont);
                    SunmiPrintHelper.getInstance().printText("Elaborado. \n", 24, true, false, testFont);
                    SunmiPrintHelper.getInstance().printText(mGlobales.sNombreSys + "\n", 24, true, false, testFont);
                    SunmiPrintHelper.getInstance().feedPaper();
                }
            }
            fTique.close();

        }
    }

}
