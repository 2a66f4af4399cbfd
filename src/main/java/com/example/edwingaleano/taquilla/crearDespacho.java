/*
 * Creates a dispatch in the local SQLite tadespac table. onCreate fills the route and vehicle
 * spinners and the next number. Choosing a vehicle reloads the driver spinner through
 * loadConductor. Saving runs Registrar, which turns the shown labels back into codes and hands the
 * row to Guardar for the insert. The spinners show route names and vehicle numbers rather than
 * keys, so codes are looked up again at save time. Because the methods and CodConSel are
 * package-visible, a subclass can change the insert in Guardar, the number in Despacho, or the
 * preselected driver.
 */
package com.example.edwingaleano.taquilla;

import android.app.AlertDialog;
import android.content.ContentValues;
import android.content.Context;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;
import android.os.Bundle;
import android.view.View;
import android.widget.AdapterView;
import android.widget.ArrayAdapter;
import android.widget.Button;
import android.widget.EditText;
import android.widget.Spinner;
import android.widget.TextView;

import androidx.appcompat.app.AppCompatActivity;

import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Date;
import java.util.List;

/**
 * Registers a dispatch: next number of the agency, route, vehicle (by its number), one of the
 * drivers linked to that vehicle and a description. feditadespac extends this screen to edit an
 * open dispatch with the same controls.
 */
public class crearDespacho extends AppCompatActivity {
    Context context = this;
    mSincronizar msincro = new mSincronizar();
    AdminSQLiteOpenHelper admin = new AdminSQLiteOpenHelper(context, "administracion", null, 1);
    Spinner sDespacho, sRuta, sVehiculo, sConductor;
    EditText tDespacho, tDescripcion;
    TextView tTitulo;
    Button btnGuardar, bCancelar;
    // Codes of the drivers shown in sConductor, in the same order as their names.
    List<String> CodConduc = new ArrayList<String>();
    // Driver to select when the vehicle's drivers are loaded (the edited dispatch's driver).
    String CodConSel = "";

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_creardespacho);
        tTitulo      = findViewById(R.id.tTitulo);
        tDespacho    = findViewById(R.id.tDespacho);
        sDespacho    = findViewById(R.id.sDespacho);
        sRuta        = findViewById(R.id.sRuta);
        sVehiculo    = findViewById(R.id.sVehiculo);
        sConductor   = findViewById(R.id.sConductor);
        tDescripcion = findViewById(R.id.tDescripcion);
        btnGuardar   = findViewById(R.id.bRegistrar);
        bCancelar    = findViewById(R.id.bCancelar);

        // The number is filled by code only.
        tDespacho.setFocusable(false);
        tDespacho.setClickable(false);
        tDespacho.setFocusableInTouchMode(false);
        tDespacho.setEnabled(false);
        tDespacho.setKeyListener(null);

        // The labels come from msincro.CargaCombo for each query. Registrar later treats the
        // selected texts as runomrut and vecodveh, so the labels must be those values.
        loadSpinnerData(sRuta, "select rucodrut,runomrut from taruta order by runomrut");
        loadSpinnerData(sVehiculo, "select veplaveh,vecodveh from tavehicu order by vecodveh");
        // The drivers offered are the ones tadecove links to the chosen vehicle.
        sVehiculo.setOnItemSelectedListener(new AdapterView.OnItemSelectedListener() {
            @Override
            public void onItemSelected(AdapterView<?> parent, View view, int pos, long id) {
                // The vehicle number shown is the key for its drivers. A spinner also reports its
                // first item once laid out, so the driver list fills without a user choice.
                loadConductor(parent.getItemAtPosition(pos).toString());
            }

            @Override
            public void onNothingSelected(AdapterView<?> parent) {
            }
        });
        // The number is computed once when the screen opens and is not recomputed at save.
        Despacho();

        btnGuardar.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                Registrar();
            }
        });
        bCancelar.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                finish();
            }
        });
    }

    /**
     * The next dispatch number is the agency's highest dpcoddep plus one; an agency without
     * dispatches starts from sNumIniDes.
     */
    void Despacho() {
        // The first row of the descending order is the agency's highest number. For example, "120"
        // becomes "121". The text is parsed with parseInt, so it must be a plain integer.
        SQLiteDatabase bd = admin.getWritableDatabase();
        Cursor fParam = bd.rawQuery("select dpcoddep from tadespac where dpcodage = ? order by dpcoddep desc ",
                new String[]{mGlobales.sAgencia});
        if (fParam.moveToFirst()) {
            tDespacho.setText(Integer.toString(Integer.parseInt(fParam.getString(0)) + 1));
        } else {
            tDespacho.setText(mGlobales.sNumIniDes);
        }
        fParam.close();
    }

    void Registrar() {
        try {
            // The button stays disabled while the save runs, and every path that stays on the
            // screen enables it again. The success path finishes the screen instead.
            btnGuardar.setEnabled(false);
            // getSelectedItem is null when the driver spinner is empty, meaning the vehicle has no
            // tadecove links. Checking first keeps the code from indexing CodConduc with no
            // entries.
            if (sConductor.getSelectedItem() == null) {
                AlertDialog.Builder dlgAlert = new AlertDialog.Builder(context);
                dlgAlert.setMessage("El vehiculo no tiene conductor asignado");
                dlgAlert.setTitle("ArcosTec. Modulo de Taquillas");
                dlgAlert.setPositiveButton("OK", null);
                dlgAlert.setCancelable(true);
                dlgAlert.create().show();
                btnGuardar.setEnabled(true);
                return;
            }
            SQLiteDatabase bd = admin.getWritableDatabase();
            ContentValues registro = new ContentValues();
            // When no route or vehicle matches the selected text, its columns are left out of
            // registro and the insert goes ahead without them.
            Cursor fRuta = bd.rawQuery("select rucodrut from taruta where runomrut = ? ",
                    new String[]{sRuta.getSelectedItem().toString()});
            if (fRuta.moveToFirst()) {
                registro.put("dpcodrut", fRuta.getString(0));
            }
            fRuta.close();
            Cursor fVehi = bd.rawQuery("select veplaveh,vecodveh from tavehicu where vecodveh = ? ",
                    new String[]{sVehiculo.getSelectedItem().toString()});
            if (fVehi.moveToFirst()) {
                registro.put("dpplaveh", fVehi.getString(0));
                registro.put("dpcodveh", fVehi.getString(1));
            }
            fVehi.close();
            // CodConduc is filled in the same order as the driver labels, so the selected position
            // gives the driver code.
            registro.put("dpcodcon", CodConduc.get(sConductor.getSelectedItemPosition()));
            registro.put("dpdesdep", tDescripcion.getText().toString());
            // Guardar reports whether the insert produced a row. The database is closed on both
            // branches before the screen finishes or the error is shown.
            if (Guardar(bd, registro)) {
                bd.close();
                finish();
            } else {
                bd.close();
                AlertDialog.Builder dlgAlert = new AlertDialog.Builder(context);
                dlgAlert.setMessage("No se ha podido registrar el Despacho");
                dlgAlert.setTitle("ArcosTec. Modulo de Taquillas");
                dlgAlert.setPositiveButton("OK", null);
                dlgAlert.setCancelable(true);
                dlgAlert.create().show();
                btnGuardar.setEnabled(true);
            }
        } catch (Exception ex) {
            // An empty route or vehicle spinner makes getSelectedItem return null, and the
            // resulting exception ends here with its message shown.
            AlertDialog.Builder dlgAlert = new AlertDialog.Builder(context);
            dlgAlert.setMessage("Error." + ex.getMessage());
            dlgAlert.setTitle("Reporte el error al administrador");
            dlgAlert.setPositiveButton("OK", null);
            dlgAlert.setCancelable(true);
            dlgAlert.create().show();
            btnGuardar.setEnabled(true);
        }
    }

    /** Inserts the new dispatch, open ('A') and not yet exported ('N'), dated now. */
    boolean Guardar(SQLiteDatabase bd, ContentValues registro) {
        // One Date feeds both the date and the time, so the two match. The shift comes from
        // mGlobales.sNumTurno as set by the shift screen.
        Date date = new Date();
        registro.put("dpcoddep", tDespacho.getText().toString());
        registro.put("dpfecdep", new SimpleDateFormat("yyyy-MM-dd").format(date));
        registro.put("dphordep", new SimpleDateFormat("HH:mm:ss").format(date));
        registro.put("dpcodage", mGlobales.sAgencia);
        registro.put("dpcodcaj", mGlobales.sCaja);
        registro.put("dpestdep", "A");
        registro.put("dpcodope", mGlobales.sUsuarioSys);
        registro.put("dpestexp", "N");
        registro.put("dpnumtur", mGlobales.sNumTurno);
        // SQLiteDatabase.insert returns -1 instead of throwing when the row cannot be inserted,
        // for example on a constraint violation. That case is the false result Registrar reports.
        return bd.insert("tadespac", null, registro) != -1;
    }

    void loadSpinnerData(Spinner spinner, String Sql) {
        List<String> labels = msincro.CargaCombo(context, Sql);
        ArrayAdapter<String> dataAdapter = new ArrayAdapter<String>(context, R.layout.spinner_item, labels);
        dataAdapter.setDropDownViewResource(R.layout.spinner_dropdown_item);
        spinner.setAdapter(dataAdapter);
    }

    /**
     * Drivers are reached through the vehicle's plate: vecodveh finds veplaveh, tadecove links the
     * plate to driver codes, and taconduc gives their names. CodConduc is cleared first so it
     * stays aligned with the new labels. For example, drivers with codes 7 and 3 and CodConSel "3"
     * select position 1; with no match, position 0 is selected.
     */
    void loadConductor(String Vehiculo) {
        List<String> labels = new ArrayList<String>();
        CodConduc.clear();
        int sel = 0;
        SQLiteDatabase bd = admin.getWritableDatabase();
        Cursor fCon = bd.rawQuery("select cocodcon,conomcon,coapecon from tadecove,taconduc,tavehicu where cvcodcon = cocodcon and cvplaveh = veplaveh and vecodveh = ? order by conomcon ",
                new String[]{Vehiculo});
        if (fCon.moveToFirst()) {
            do {
                // labels.size() read before the add equals the index this driver is about to take.
                if (fCon.getString(0).equals(CodConSel)) sel = labels.size();
                CodConduc.add(fCon.getString(0));
                labels.add(fCon.getString(1) + " " + fCon.getString(2));
            } while (fCon.moveToNext());
        }
        fCon.close();
        ArrayAdapter<String> dataAdapter = new ArrayAdapter<String>(context, R.layout.spinner_item, labels);
        dataAdapter.setDropDownViewResource(R.layout.spinner_dropdown_item);
        sConductor.setAdapter(dataAdapter);
        sConductor.setSelection(sel);
    }

    /** Position of myString in the spinner, 0 when absent. */
    int getIndex(Spinner spinner, String myString) {
        // The loop does not stop at a match, so the last equal item wins. A result of 0 means
        // either the first item matched or nothing did.
        int index = 0;
        for (int i = 0; i < spinner.getCount(); i++) {
            if (spinner.getItemAtPosition(i).equals(myString)) {
                index = i;
            }
        }
        return index;
    }
}
