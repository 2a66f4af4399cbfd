/*
 * Registers a parcel at an agency counter and can print its receipt. onCreate fills in the next
 * parcel number, the date and the time, and loads five spinners from SQLite lookup tables. Each
 * spinner listener turns the displayed name back into a code. Those codes, plus the taefepag flag,
 * feed CalculaValor, which reads the tariff row and then calls Totalizar to recompute insurance
 * and totals. The save button checks the printer and the required fields, records the open shift,
 * adds unknown sender and recipient ids to tapasaje, inserts the taencom row, prints copies and
 * closes the screen. The spinner selections must therefore have set their codes before saving.
 */
package com.example.edwingaleano.taquilla;

import android.app.AlertDialog;
import android.content.ContentValues;
import android.content.Context;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.View;
import android.widget.AdapterView;
import android.widget.ArrayAdapter;
import android.widget.Button;
import android.widget.CheckBox;
import android.widget.EditText;
import android.widget.Spinner;

import androidx.appcompat.app.AppCompatActivity;

import java.io.IOException;
import java.text.SimpleDateFormat;
import java.util.Calendar;
import java.util.Date;
import java.util.List;

/**
 * The screen state lives in these fields, and the anonymous listeners and private helpers read and
 * write them directly. No method takes the form values as arguments.
 */
public class fEncomi extends AppCompatActivity {

    /**
     * The anonymous listeners use this reference when they need the activity, because inside them
     * `this` is the listener object.
     */
    Context context = this;
    Button btnGuardar;
    Spinner sCiudad, sVolumen, sEntrega, sPago, sServicio;
    EditText tEncomi, tFecha, tHora, tCedulaRem, tNombreRem, tCedulaDes,
            tNombreDes, tCantidad, tPeso, tValorDec, tValorTar,
            tDescuento,  tValEnco, tTotal, tReexpedi,
            tDomiReco, tSeguro, tDomiEntre, tDetalle;
    CheckBox cReexpe, cDomiReco, cSeguro, cDomiEntre;
    impresion imp = new impresion();
    mSincronizar msincro = new mSincronizar();
    /**
     * The spinner listeners fill these fields. Ciudad and Volumen select the tariff row in
     * CalculaValor, and all five codes are written to taencom on save. taefepag decides whether
     * Totalizar copies the total into tTotal and how many receipt copies are printed.
     */
    String Ciudad, Volumen, Entrega, Pago, taefepag, Servicio;
    AdminSQLiteOpenHelper admin = new AdminSQLiteOpenHelper(this, "administracion", null, 1);

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_f_encomi);

        btnGuardar = findViewById(R.id.bRegistrar);
        sCiudad = findViewById(R.id.sCiudad);
        sVolumen = findViewById(R.id.sVolumen);
        sEntrega = findViewById(R.id.sEntrega);
        sPago = findViewById(R.id.sPago);
        sServicio = findViewById(R.id.sServicio);
        tEncomi = findViewById(R.id.tEncomi);
        tFecha = findViewById(R.id.tFecha);
        tHora = findViewById(R.id.tHora);
        tCedulaRem = findViewById(R.id.tCedulaRem);
        tNombreRem = findViewById(R.id.tNombreRem);
        tCedulaDes = findViewById(R.id.tCedulaDes);
        tNombreDes = findViewById(R.id.tNombreDes);
        tCantidad = findViewById(R.id.tCantidad);
        tPeso = findViewById(R.id.tPeso);
        tValorDec = findViewById(R.id.tValorDec);
        tValorTar = findViewById(R.id.tValorTar);
        tDescuento = findViewById(R.id.tDescuento);
        tValEnco = findViewById(R.id.tValEnco);
        tTotal = findViewById(R.id.tTotal);
        cReexpe = findViewById(R.id.cReexpe);
        tReexpedi = findViewById(R.id.tReexpedi);
        cDomiReco = findViewById(R.id.cDomiReco);
        tDomiReco = findViewById(R.id.tDomiReco);
        cSeguro = findViewById(R.id.cSeguro);
        tSeguro = findViewById(R.id.tSeguro);
        cDomiEntre = findViewById(R.id.cDomiEntre);
        tDomiEntre = findViewById(R.id.tDomiEntre);
        tDetalle = findViewById(R.id.tDetalle);

        // These defaults give Totalizar numbers to parse before the operator types anything. The
        // quantity and weight both start at 1.
        tDescuento.setText("0");
        tDomiEntre.setText("0");
        tCantidad.setText("1");
        tPeso.setText("1");
        // The parcel number, date and time are computed here, so they are shown but cannot be
        // edited.
        tEncomi.setEnabled(false);
        tFecha.setEnabled(false);
        tHora.setEnabled(false);
        // The insurance checkbox is locked on. Totalizar adds tSeguro to the total without reading
        // this box.
        cSeguro.setChecked(true);
        cSeguro.setEnabled(false);

        SQLiteDatabase bdpara = admin.getWritableDatabase();
        // The next parcel number is one more than this agency's highest stored encodenc. For
        // example, if the top row holds 1041, the form shows 1042. An agency with no parcels yet
        // starts from mGlobales.sNumIniEnc.
        Cursor fParam = bdpara.rawQuery("select encodenc from taencom where encodage ='" + mGlobales.sAgencia + "' order by encodenc desc ", null);
        if (fParam.moveToFirst()) {
            // parseInt needs the stored encodenc to be a plain integer string, or onCreate throws
            // here.
            int myNum = Integer.parseInt(fParam.getString(0));
            String valor = Integer.toString(myNum + 1);
            tEncomi.setText(valor);
        } else  tEncomi.setText(mGlobales.sNumIniEnc);
        fParam.close();
        // The date and time come from the same Date instance, so the two fields describe one
        // moment.
        SimpleDateFormat dateFormat = new SimpleDateFormat("yyyy-MM-dd");
        SimpleDateFormat dateFormath = new SimpleDateFormat("HH:mm:ss");
        Date date = new Date();
        String fecha = dateFormat.format(date);
        String hora = dateFormath.format(date);
        tFecha.setText(fecha);
        tHora.setText(hora);
        // A Spinner reports its initial selection to its listener once it is laid out. The
        // listeners attached below therefore still receive the first item of each adapter, and
        // that fills the code fields.
        loadSpinnerPagos();
        loadSpinnerServicio();
        loadSpinnerDestino();
        loadSpinnerVolumen();
        loadSpinnerEntrega();

        // Picking a destination name looks up its cicodciu and recalculates the tariff. If no
        // taciudad row has that name, Ciudad keeps its previous value and nothing is recalculated.
        sCiudad.setOnItemSelectedListener(new AdapterView.OnItemSelectedListener() {
            public void onItemSelected(AdapterView<?> parent, View view, int pos, long id) {
                SQLiteDatabase bDespa = admin.getWritableDatabase();
                // The displayed label is matched against the name column, so the labels from
                // loadSpinnerDestino must equal cinomciu values.
                Cursor fDespa = bDespa.rawQuery("select cicodciu from taciudad where cinomciu ='" + parent.getItemAtPosition(pos).toString() + "' ", null);
                if (fDespa.moveToFirst()) {
                    Ciudad = fDespa.getString(0);
                    CalculaValor();
                }
                fDespa.close();
            }
            public void onNothingSelected(AdapterView<?> parent) {
            }
        });
        // A volume change re-runs CalculaValor, because Volumen is one of the three keys of the
        // tariff lookup.
        sVolumen.setOnItemSelectedListener(new AdapterView.OnItemSelectedListener() {
            public void onItemSelected(AdapterView<?> parent, View view, int pos, long id) {
                SQLiteDatabase bDespa = admin.getWritableDatabase();
                Cursor fDespa = bDespa.rawQuery("select tacodvol from tavolumen where tanamvol ='" + parent.getItemAtPosition(pos).toString() + "' ", null);
                if (fDespa.moveToFirst()) {
                    Volumen = fDespa.getString(0);
                    CalculaValor();
                }
                fDespa.close();
            }
            public void onNothingSelected(AdapterView<?> parent) {
            }
        });
        // Entrega is not part of the tariff lookup, but CalculaValor still runs. It resets the
        // fare, declared value and add-on fields to the tariff row's values, which overwrites any
        // fare the operator edited.
        sEntrega.setOnItemSelectedListener(new AdapterView.OnItemSelectedListener() {
            public void onItemSelected(AdapterView<?> parent, View view, int pos, long id) {
                SQLiteDatabase bDespa = admin.getWritableDatabase();
                Cursor fDespa = bDespa.rawQuery("select tacodent from taentrega where tanament ='" + parent.getItemAtPosition(pos).toString() + "' ", null);
                if (fDespa.moveToFirst()) {
                    Entrega = fDespa.getString(0);
                    CalculaValor();
                }
                fDespa.close();
            }

            public void onNothingSelected(AdapterView<?> parent) {
            }
        });
        // The payment row supplies two values: the code stored as encodpag and taefepag. Because
        // taefepag changes how Totalizar fills tTotal, the values are recomputed here.
        sPago.setOnItemSelectedListener(new AdapterView.OnItemSelectedListener() {
            public void onItemSelected(AdapterView<?> parent, View view, int pos, long id) {
                SQLiteDatabase bDespa = admin.getWritableDatabase();
                Cursor fDespa = bDespa.rawQuery("select tacodpag,taefepag from tapago where tanampag ='" + parent.getItemAtPosition(pos).toString() + "' ", null);
                if (fDespa.moveToFirst()) {
                    Pago = fDespa.getString(0);
                    taefepag = fDespa.getString(1);
                    System.out.println(taefepag);

                    CalculaValor();
                }
                fDespa.close();
            }

            public void onNothingSelected(AdapterView<?> parent) {
            }
        });
        // The service code is stored with the parcel. As with Entrega, selecting one resets the
        // tariff fields through CalculaValor.
        sServicio.setOnItemSelectedListener(new AdapterView.OnItemSelectedListener() {
            public void onItemSelected(AdapterView<?> parent, View view, int pos, long id) {
                SQLiteDatabase bDespa = admin.getWritableDatabase();
                Cursor fDespa = bDespa.rawQuery("select tacodser from taservicios where tanamser ='" + parent.getItemAtPosition(pos).toString() + "' ", null);
                if (fDespa.moveToFirst()) {
                    Servicio = fDespa.getString(0);
                    CalculaValor();
                }
                fDespa.close();
            }

            public void onNothingSelected(AdapterView<?> parent) {
            }
        });
        // When the sender id field loses focus, the name is filled from tapasaje. If no row
        // matches, the name is cleared so a name from a previous id does not stay attached to a
        // new one. The id goes in as a bound parameter.
        tCedulaRem.setOnFocusChangeListener(new View.OnFocusChangeListener() {
            @Override
            public void onFocusChange(View v, boolean hasFocus) {
                if (!hasFocus) {
                    SQLiteDatabase bDespa = admin.getWritableDatabase();
                    Cursor fDespa = bDespa.rawQuery("select panompas from tapasaje where pacodpas = ? ", new String[]{tCedulaRem.getText().toString()});
                    if (fDespa.moveToFirst()) tNombreRem.setText(fDespa.getString(0));
                    else tNombreRem.setText("");
                    fDespa.close();
                }
            }
        });
        // This follows the same lookup as the sender field, for the recipient's id and name.
        tCedulaDes.setOnFocusChangeListener(new View.OnFocusChangeListener() {
            @Override
            public void onFocusChange(View v, boolean hasFocus) {
                if (!hasFocus) {
                    SQLiteDatabase bDespa = admin.getWritableDatabase();
                    Cursor fDespa = bDespa.rawQuery("select panompas from tapasaje where pacodpas = ? ", new String[]{tCedulaDes.getText().toString()});
                    if (fDespa.moveToFirst()) tNombreDes.setText(fDespa.getString(0));
                    else tNombreDes.setText("");
                    fDespa.close();
                }
            }
        });
        // Leaving any of these five amount fields re-runs Totalizar, so the totals follow manual
        // edits.
        tCantidad.setOnFocusChangeListener(new View.OnFocusChangeListener() {
            @Override
            public void onFocusChange(View v, boolean hasFocus) {
                if (!hasFocus) {
                    Totalizar();
                }
            }
        });
        tValorDec.setOnFocusChangeListener(new View.OnFocusChangeListener() {
            @Override
            public void onFocusChange(View v, boolean hasFocus) {
                if (!hasFocus) {
                    Totalizar();
                }
            }
        });
        tValorTar.setOnFocusChangeListener(new View.OnFocusChangeListener() {
            @Override
            public void onFocusChange(View v, boolean hasFocus) {
                if (!hasFocus) {
                    Totalizar();
                }
            }
        });
        tDescuento.setOnFocusChangeListener(new View.OnFocusChangeListener() {
            @Override
            public void onFocusChange(View v, boolean hasFocus) {
                if (!hasFocus) {
                    Totalizar();
                }
            }
        });
        tValEnco.setOnFocusChangeListener(new View.OnFocusChangeListener() {
            @Override
            public void onFocusChange(View v, boolean hasFocus) {
                if (!hasFocus) {
                    Totalizar();
                }
            }
        });
        // Save order: printer check, then disable the button, validations, database writes,
        // printing, close. Each early exit re-enables the button so the operator can correct the
        // input and retry. Disabling it before the writes blocks a second tap while the first save
        // is in progress.
        btnGuardar.setOnClickListener(new View.OnClickListener() {
            public void onClick(View v) {
                try{
                    // The Bluetooth printer is located and opened only when a printer is
                    // configured and its value is not "sdk". With no printer configured, saving
                    // goes ahead without a connection.
                    if (mGlobales.sImpresora.length()>0  &&  !mGlobales.sImpresora.equals("sdk")) {
                        if(!imp.findBT(context)) {
                            AlertDialog.Builder dlgAlert  = new AlertDialog.Builder(context);
                            dlgAlert.setMessage("Impresora no Disponible");
                            dlgAlert.setTitle("NovaRuta. Modulo de Taquillas");
                            dlgAlert.setPositiveButton("OK", null);
                            dlgAlert.setCancelable(true);
                            dlgAlert.create().show();
                            btnGuardar.setEnabled(true);
                            return ;
                        }
                        if(!imp.openBT(context)) {
                            AlertDialog.Builder dlgAlert  = new AlertDialog.Builder(context);
                            dlgAlert.setMessage("Impresora no Disponible");
                            dlgAlert.setTitle("NovaRuta. Modulo de Taquillas");
                            dlgAlert.setPositiveButton("OK", null);
                            dlgAlert.setCancelable(true);
                            dlgAlert.create().show();
                            btnGuardar.setEnabled(true);
                            return ;
                        }
                    }
                    // An isEmpty result of 0 stops the save for each required field in turn. The
                    // first missing field found is the only one reported.
                    btnGuardar.setEnabled(false);
                    int x = msincro.isEmpty(tCedulaRem);
                    if (x==0) {
                        AlertDialog.Builder dlgAlert  = new AlertDialog.Builder(context);
                        dlgAlert.setMessage("No se encuentra numero el Remitente");
                        dlgAlert.setTitle("NovaRuta. Modulo de Taquillas");
                        dlgAlert.setPositiveButton("OK", null);
                        dlgAlert.setCancelable(true);
                        dlgAlert.create().show();
                        btnGuardar.setEnabled(true);
                        return ;
                    }
                    x=msincro.isEmpty(tNombreRem);
                    if (x==0) {
                        AlertDialog.Builder dlgAlert  = new AlertDialog.Builder(context);
                        dlgAlert.setMessage("No se encuentra nombre del Remitente");
                        dlgAlert.setTitle("NovaRuta. Modulo de Taquillas");
                        dlgAlert.setPositiveButton("OK", null);
                        dlgAlert.setCancelable(true);
                        dlgAlert.create().show();
                        btnGuardar.setEnabled(true);
                        return ;
                    }
                    x=msincro.isEmpty(tCedulaDes);
                    if (x==0) {
                        AlertDialog.Builder dlgAlert  = new AlertDialog.Builder(context);
                        dlgAlert.setMessage("No se encuentra numero del Destinatario");
                        dlgAlert.setTitle("NovaRuta. Modulo de Taquillas");
                        dlgAlert.setPositiveButton("OK", null);
                        dlgAlert.setCancelable(true);
                        dlgAlert.create().show();
                        btnGuardar.setEnabled(true);
                        return ;
                    }
                    x=msincro.isEmpty(tNombreDes);
                    if (x==0) {
                        AlertDialog.Builder dlgAlert  = new AlertDialog.Builder(context);
                        dlgAlert.setMessage("No se encuentra nombre del Destinatario");
                        dlgAlert.setTitle("NovaRuta. Modulo de Taquillas");
                        dlgAlert.setPositiveButton("OK", null);
                        dlgAlert.setCancelable(true);
                        dlgAlert.create().show();
                        btnGuardar.setEnabled(true);
                        return ;
                    }
                    // The parcel number field is disabled and filled in onCreate, so its length is
                    // checked directly instead of through msincro.isEmpty.
                    x=tEncomi.length();
                    if (x==0) {
                        AlertDialog.Builder dlgAlert  = new AlertDialog.Builder(context);
                        dlgAlert.setMessage("No se encuentra numero de Encomienda");
                        dlgAlert.setTitle("NovaRuta. Modulo de Taquillas");
                        dlgAlert.setPositiveButton("OK", null);
                        dlgAlert.setCancelable(true);
                        dlgAlert.create().show();
                        btnGuardar.setEnabled(true);
                        return ;
                    }
                    x=msincro.isEmpty(tCantidad);
                    if (x==0) {
                        AlertDialog.Builder dlgAlert  = new AlertDialog.Builder(context);
                        dlgAlert.setMessage("No se ha digitado la Cantidad");
                        dlgAlert.setTitle("NovaRuta. Modulo de Taquillas");
                        dlgAlert.setPositiveButton("OK", null);
                        dlgAlert.setCancelable(true);
                        dlgAlert.create().show();
                        btnGuardar.setEnabled(true);
                        return ;
                    }
                    x=msincro.isEmpty(tTotal);
                    if (x==0) {
                        AlertDialog.Builder dlgAlert  = new AlertDialog.Builder(context);
                        dlgAlert.setMessage("No se ha digitado el Valor");
                        dlgAlert.setTitle("NovaRuta. Modulo de Taquillas");
                        dlgAlert.setPositiveButton("OK", null);
                        dlgAlert.setCancelable(true);
                        dlgAlert.create().show();
                        btnGuardar.setEnabled(true);
                        return ;
                    }
                    // The same database handle serves the shift lookup, both tapasaje inserts and
                    // the taencom insert, and it is closed just before finish.
                    SQLiteDatabase bd = admin.getWritableDatabase();
                    // The open shift is the current operator's taturnos row with state 'A', and its
                    // code is stamped on the parcel. With no open shift, sNumTurno keeps whatever
                    // it held before.
                    Cursor filaTurno = bd.rawQuery("select tucodtur,tucodope from taturnos where tuesttur ='A' and tucodope = ? ", new String[]{mGlobales.sUsuarioSys} );
                    if(filaTurno.moveToFirst()){
                        mGlobales.sNumTurno = filaTurno.getString(0);
                    }
                    filaTurno.close();
 ////////REMITENTE////////////////////
                    Cursor fDespa = bd.rawQuery("select panompas from tapasaje where pacodpas = ? ", new String[]{tCedulaRem.getText().toString()});
                    // The sender is added to tapasaje only when no stored id equals the typed one.
                    // Later visits then find the name when the id field loses focus.
                    if (!fDespa.moveToFirst()) {
                        // The id and name are stored as typed on the form. An id already in
                        // tapasaje keeps its stored name, even if the name on the form differs.
                        ContentValues registrop = new ContentValues();
                        registrop.put("pacodpas", tCedulaRem.getText().toString());
                        registrop.put("panompas", tNombreRem.getText().toString());
                        bd.insert("tapasaje", null, registrop);
                    }
                    fDespa.close();
////////DESTINATARIO////////////////////
                    Cursor fDespaDes = bd.rawQuery("select panompas from tapasaje where pacodpas = ? ", new String[]{tCedulaDes.getText().toString()});
                    // If the recipient has the same id as the sender, this lookup finds the row
                    // inserted just above, so no second row is added.
                    if (!fDespaDes.moveToFirst()) {
                        ContentValues registrop = new ContentValues();
                        registrop.put("pacodpas", tCedulaDes.getText().toString());
                        registrop.put("panompas", tNombreDes.getText().toString());
                        bd.insert("tapasaje", null, registrop);
                    }
                    fDespaDes.close();
////////REGISTRO ENCOMIENDA/////////////
                    SimpleDateFormat simpleDateFormat =  new SimpleDateFormat("yyyy-MM-dd");
                    Calendar calendar = Calendar.getInstance();
                    ContentValues registro = new ContentValues();
                    registro.put("encodenc", tEncomi.getText().toString());
                    registro.put("encodage", mGlobales.sAgencia);
                    // The stored date is read from the clock at save time, not from tFecha. A form
                    // opened before midnight and saved after it stores the new day with the old
                    // tHora.
                    registro.put("enfecenc", simpleDateFormat.format(calendar.getTime()));
                    registro.put("enhorenc", tHora.getText().toString());
                    registro.put("encodope", mGlobales.sUsuarioSys);
                    // These four codes are whatever the spinner listeners last set. If a listener
                    // never found a matching row, its code is still null.
                    registro.put("encodvol", Volumen);
                    registro.put("encodpag", Pago);
                    registro.put("encodser", Servicio);
                    registro.put("encodciu", Ciudad);
                    registro.put("enpasori", tCedulaRem.getText().toString());
                    registro.put("enpasdes", tCedulaDes.getText().toString());
                    registro.put("encanenc", tCantidad.getText().toString());
                    registro.put("enpesenc", tPeso.getText().toString());
                    registro.put("envaldec", tValorDec.getText().toString());
                    // enfonpio receives the computed total from tValEnco whatever the payment
                    // type. entotenc receives tTotal, which Totalizar sets to that same figure
                    // only when taefepag is "S" and to "0" otherwise. For example, a 10300.0
                    // parcel with taefepag "N" stores 10300.0 and 0.
                    registro.put("enfonpio", tValEnco.getText().toString());
                    registro.put("envaldom", "0");
                    registro.put("envalenc", tValorTar.getText().toString());
                    registro.put("entotenc", tTotal.getText().toString());
                    registro.put("endesenc", tDetalle.getText().toString());
                    registro.put("enestenc", "A");
                    // The shift code comes from the open-shift lookup above, or from the value
                    // mGlobales already held.
                    registro.put("encodtur", mGlobales.sNumTurno);
                    registro.put("enestexp", "N");
                    registro.put("ensegenc", tSeguro.getText().toString());
                    registro.put("endomrec", tDomiReco.getText().toString());
                    registro.put("endoment", tDomiEntre.getText().toString());
                    registro.put("enreexpe", tReexpedi.getText().toString());
                    registro.put("enestpag", "S");
                    registro.put("encoddep", "0");
                    bd.insert("taencom", null, registro);
                    // A configured printer gets one full receipt per imprimir call: three copies
                    // when taefepag is "N", two otherwise. The connection is closed only after the
                    // last copy.
                    if (mGlobales.sImpresora.length()>0) {
                        if (taefepag.equals("N")) {
                            imprimir(tEncomi.getText().toString());
                            imprimir(tEncomi.getText().toString());
                            imprimir(tEncomi.getText().toString());
                        }
                        else {
                            imprimir(tEncomi.getText().toString());
                            imprimir(tEncomi.getText().toString());
                        }
                        imp.closeBT(context);
                    }
                    // finish closes the form without resetting it. The next time the screen opens,
                    // onCreate finds this parcel as the highest number and proposes the next one.
                    bd.close();
                    finish();
                }
                catch (Exception ex) {
                    AlertDialog.Builder dlgAlert  = new AlertDialog.Builder(context);
                    dlgAlert.setMessage("Error." + ex.getMessage());
                    dlgAlert.setTitle("Reporte el error al administrador");
                    dlgAlert.setPositiveButton("OK", null);
                    dlgAlert.setCancelable(true);
                    dlgAlert.create().show();
                    btnGuardar.setEnabled(true);
                }
            }
        });
    }
    /**
     * Cleans up the amount fields, then computes the parcel total. Quantity times fare, plus
     * insurance, minus discount, plus the checked add-ons. For example, quantity 2, fare 5000,
     * declared 30000, no discount and no add-ons gives 2*5000 + 300 - 0 = 10300.0, which is
     * written to tValEnco.
     */
    private void Totalizar()  {
        double sValorDec, Total, sReexpe, sDomiRec, sDomiEnt;
        sReexpe = 0; sDomiRec = 0; sDomiEnt = 0;
        String text = tCantidad.getText().toString();
        // TextUtils.isDigitsOnly rejects points and signs, so "2.5" or "-1" resets to the default.
        // It accepts an empty string, which is why an emptiness check follows each digits check.
        if(!TextUtils.isDigitsOnly(text))  tCantidad.setText("1");
        int x = msincro.isEmpty(tCantidad);
        if (x==0) tCantidad.setText("1");
        if(!TextUtils.isDigitsOnly(tValorDec.getText().toString()))  tValorDec.setText("0");
        x = msincro.isEmpty(tValorDec);
        if (x==0) tValorDec.setText("0");
        if(!TextUtils.isDigitsOnly(tValorTar.getText().toString()))  tValorTar.setText("0");
        x = msincro.isEmpty(tValorTar);
        if (x==0) tValorTar.setText("0");
        if(!TextUtils.isDigitsOnly(tDescuento.getText().toString()))  tDescuento.setText("0");
        x = msincro.isEmpty(tDescuento);
        if (x==0) tDescuento.setText("0");
        // After a previous run, tSeguro may hold a decimal such as "300.0". The digits check then
        // resets it to "0", but the insurance rule below overwrites it before the sum, so the
        // reset does not reach the total.
        if(!TextUtils.isDigitsOnly(tSeguro.getText().toString()))  tSeguro.setText("0");
        x = msincro.isEmpty(tSeguro);
        if (x==0) tSeguro.setText("0");
        if(!TextUtils.isDigitsOnly(tDomiReco.getText().toString()))  tDomiReco.setText("0");
        x = msincro.isEmpty(tDomiReco);
        if (x==0) tDomiReco.setText("0");
        // Only emptiness is checked for tReexpedi and tDomiEntre. Their text can still carry a
        // decimal value from the tariff row, which Double.valueOf parses.
        x = msincro.isEmpty(tReexpedi);
        if (x==0) tReexpedi.setText("0");
        x = msincro.isEmpty(tDomiEntre);
        if (x==0) tDomiEntre.setText("0");
        // Each add-on adds to the total only while its checkbox is ticked. Unticked add-ons count
        // as 0 even if their field holds a value.
        if (cReexpe.isChecked()) sReexpe = Double.valueOf(tReexpedi.getText().toString());
        if (cDomiReco.isChecked()) sDomiRec = Double.valueOf(tDomiReco.getText().toString());
        if (cDomiEntre.isChecked()) sDomiEnt = Double.valueOf(tDomiEntre.getText().toString());
        sValorDec = Double.valueOf(tValorDec.getText().toString());
        // Insurance: flat 200 below 20000 declared, otherwise 1% of the declared value
        if (sValorDec < 20000){
            tSeguro.setText("200");
        } else {
            // sValorDec is reused to hold the insurance amount. The declared value itself is read
            // again from tValorDec whenever it is needed.
            sValorDec = sValorDec * 0.01;
            System.out.println(String.valueOf(sValorDec));
            tSeguro.setText(String.valueOf(sValorDec));
            tSeguro.setTag(String.valueOf(sValorDec));
        }
        // The discount is subtracted once from the whole parcel, not once per unit. The quantity
        // multiplies only the fare.
        Total = Double.valueOf(tCantidad.getText().toString())  * Double.valueOf(tValorTar.getText().toString()) +
                Double.valueOf(tSeguro.getText().toString()) -  Double.valueOf(tDescuento.getText().toString()) +
                (sReexpe + sDomiRec + sDomiEnt);
        tValEnco.setText(String.valueOf(Total));
        // The constant is compared first, so a null taefepag selects the "0" branch rather than
        // throwing.
        if ("S".equals(taefepag)) tTotal.setText(String.valueOf(Total));
        else tTotal.setText("0");
    }
    /**
     * Reads the tariff for the current agency, destination and volume. The first matching row
     * fills the fare, declared value, add-on and insurance fields, then Totalizar runs.
     */
    private void CalculaValor() {
        SQLiteDatabase bDespa = admin.getWritableDatabase();
        // Ciudad and Volumen are concatenated as they stand. Until both spinner listeners have
        // found a code, the query compares against the text "null".
        String Sql = "select tavaltar,taeditar,tavalseg,tavaldom,tavalkil,tamindec from tatarifaenc where tacodage ='" + mGlobales.sAgencia + "' and tacodciu ='" + Ciudad + "' and tacodvol='" + Volumen + "' ";
        Cursor fDespa = bDespa.rawQuery(Sql, null);
        if (fDespa.moveToFirst()) {
            tValorTar.setText(fDespa.getString(0));
            // The re-shipping add-on starts out equal to the base fare (column 0).
            tReexpedi.setText(fDespa.getString(0));
            tValorDec.setText(fDespa.getString(5));
            tDomiEntre.setText(fDespa.getString(3));
            // The tariff's insurance value stays on screen only until the next line of processing.
            // Totalizar, called below, replaces it using the declared-value rule.
            tSeguro.setText(fDespa.getString(2));
            tDomiReco.setText("0");
            // The fare field becomes editable only when the tariff row's second column is "S". Any
            // other value locks it.
            if (fDespa.getString(1).equals("S"))  tValorTar.setEnabled(true);
            else tValorTar.setEnabled(false);
            Totalizar();
        } else {
            tValorTar.setText("0");
            tReexpedi.setText("0");
            tValorDec.setText("0");
            tDomiEntre.setText("0");
            tSeguro.setText("0");
            tDomiReco.setText("0");
        }
        fDespa.close();
    }
    /**
     * The five loaders share one pattern: a code-and-name query goes to msincro.CargaCombo, and
     * the returned labels become the spinner items. The selection listeners in onCreate then look
     * the code up again by label.
     */
    private void loadSpinnerPagos() {
        // Only payment types flagged 'S' in tapagenc are offered, listed in descending name order.
        String Sql = "select tacodpag,tanampag from tapago  where tapagenc ='S' order by tanampag desc";
        List<String> labels  = msincro.CargaCombo(context, Sql);
        ArrayAdapter<String> dataAdapter = new ArrayAdapter<String>(context,R.layout.spinner_item, labels);
        dataAdapter.setDropDownViewResource(R.layout.spinner_dropdown_item);
        sPago.setAdapter(dataAdapter);
    }
    /**
     * Services are listed in ascending name order without a filter.
     */
    private void loadSpinnerServicio() {
        String Sql = "select tacodser,tanamser from taservicios order by tanamser";
        List<String> labels  = msincro.CargaCombo(context, Sql);
        ArrayAdapter<String> dataAdapter = new ArrayAdapter<String>(context,R.layout.spinner_item, labels);
        dataAdapter.setDropDownViewResource(R.layout.spinner_dropdown_item);
        sServicio.setAdapter(dataAdapter);
    }
    /**
     * Only cities flagged 'S' in cigenenc are offered as destinations.
     */
    private void loadSpinnerDestino() {
        String Sql = "select cicodciu,cinomciu from taciudad where cigenenc ='S' order by cinomciu";
        List<String> labels  = msincro.CargaCombo(context, Sql);
        ArrayAdapter<String> dataAdapter = new ArrayAdapter<String>(context,R.layout.spinner_item, labels);
        dataAdapter.setDropDownViewResource(R.layout.spinner_dropdown_item);
        sCiudad.setAdapter(dataAdapter);
    }
    /**
     * Delivery types are listed in descending name order.
     */
    private void loadSpinnerEntrega() {
        String Sql = "select tacodent,tanament from taentrega order by tanament desc";
        List<String> labels  = msincro.CargaCombo(context, Sql);
        ArrayAdapter<String> dataAdapter = new ArrayAdapter<String>(context,R.layout.spinner_item, labels);
        dataAdapter.setDropDownViewResource(R.layout.spinner_dropdown_item);
        sEntrega.setAdapter(dataAdapter);
    }
    /**
     * Volumes are listed in ascending name order. The selected one becomes part of the tariff key
     * in CalculaValor.
     */
    private void loadSpinnerVolumen() {
        String Sql = "select tacodvol,tanamvol from tavolumen order by tanamvol";
        List<String> labels  = msincro.CargaCombo(context, Sql);
        ArrayAdapter<String> dataAdapter = new ArrayAdapter<String>(context,R.layout.spinner_item, labels);
        dataAdapter.setDropDownViewResource(R.layout.spinner_dropdown_item);
        sVolumen.setAdapter(dataAdapter);
    }
    /**
     * Sends one complete receipt as a series of text lines to the printer opened in onClick,
     * reading the values straight from the form and mGlobales. Only IOException is caught here.
     * Any other exception reaches onClick's catch block.
     */
    private void imprimir(String sTiquete) {
        try {
            SQLiteDatabase bDespa = admin.getWritableDatabase();
            // The header uses the taempresa row flagged emdefemp 'S'. Without such a row, the
            // name, Nit and agency lines are left out and the receipt starts at the separator.
            String Sql = "select emcodemp,emnomemp from taempresa where  emdefemp='S' ";
            Cursor fEmpre = bDespa.rawQuery(Sql, null);
            if (fEmpre.moveToFirst()) {
                imp.sendData(context, fEmpre.getString(1));
                imp.sendData(context, "Nit. " + fEmpre.getString(0));
                imp.sendData(context, "Agencia." + mGlobales.sNomAge);
            }
            fEmpre.close();
            // The printed Total is tTotal, so a receipt with taefepag other than "S" shows 0.
            imp.sendData(context,"-------------------------------");
            imp.sendData(context,"Guia No. " + tEncomi.getText());
            imp.sendData(context,"Fecha - Hora." + tFecha.getText() + "-" + tHora.getText());
            imp.sendData(context,"F. Pago" + sPago.getSelectedItem().toString());
            imp.sendData(context,"-------------------------------");
            imp.sendData(context,"Origen.   " + mGlobales.sNomCiuOri);
            imp.sendData(context, "Destino.  " + sCiudad.getSelectedItem().toString());
            imp.sendData(context,"-------------------------------");
            imp.sendData(context,"REMITENTE");
            imp.sendData(context, "Cedula. " + tCedulaRem.getText());
            imp.sendData(context,"Nombre. " + tNombreRem.getText());
            imp.sendData(context,"-------------------------------");
            imp.sendData(context,"DESTINATARIO");
            imp.sendData(context,"Cedula. "+ tCedulaDes.getText());
            imp.sendData(context,"Nombre. "+ tNombreDes.getText());
            imp.sendData(context,"-------------------------------");
            imp.sendData(context,"Cantidad.     " + tCantidad.getText());
            imp.sendData(context,"Peso.         " + tPeso.getText());
            imp.sendData(context,"Vr. Decla.    " + tValorDec.getText());
            imp.sendData(context,"Vr. Seguro.   " + tSeguro.getText());
            imp.sendData(context,"Total.        " + tTotal.getText());
            imp.sendData(context,"Observaciones");
            imp.sendData(context,""+ tDetalle.getText());
            imp.sendData(context,"-------------------------------");
            // mGlobales.sMensaje is printed as is between the separators, after the observations.
            imp.sendData(context,mGlobales.sMensaje);
            imp.sendData(context,"-------------------------------");
            imp.sendData(context,"Elaborado. ");
            imp.sendData(context,mGlobales.sNombreSys);
            // Three blank lines end each copy, and they separate it from the next one when
            // imprimir runs several times in a row.
            imp.sendData(context,"   ");
            imp.sendData(context, "   ");
            imp.sendData(context, "   ");
        } catch (IOException ex) {
            ex.printStackTrace();
        }
    }
}
