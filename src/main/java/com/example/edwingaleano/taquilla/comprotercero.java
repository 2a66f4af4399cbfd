package com.example.edwingaleano.taquilla;

import android.app.AlertDialog;
import android.content.ContentValues;
import android.content.Context;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;
import android.os.Bundle;
import android.view.View;
import android.widget.ArrayAdapter;
import android.widget.Button;
import android.widget.EditText;
import android.widget.Spinner;
import android.widget.Toast;

import androidx.appcompat.app.AppCompatActivity;

import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Date;
import java.util.List;

/**
 * Comprobante de egreso a un tercero: numero siguiente de la agencia en tacomegrt (si no hay,
 * mGlobales.sNumIniEgr), fecha de hoy, cedula y nombre del tercero (el nombre se busca en
 * tapasaje), un concepto de taconcep con cpcptcet 'S', valor y descripcion. Registrar guarda una
 * fila y cierra. comproAfiliado hereda esta pantalla y cambia tabla, conceptos, numero inicial y
 * vehiculo.
 */
public class comprotercero extends AppCompatActivity {
    Context context = this;
    mSincronizar msincro = new mSincronizar();
    AdminSQLiteOpenHelper admin = new AdminSQLiteOpenHelper(this, "administracion", null, 1);
    Button btnGuardar;
    Spinner sConcepto, sVehiculo;
    EditText tNumero, tFecha, tCedula, tNombre, tValor, tDescripcion;
    List<String> Conceptos = new ArrayList<String>();

    /** Tabla del comprobante. */
    String tabla() { return "tacomegrt"; }
    /** Columna de taconcep que marca con 'S' los conceptos de este comprobante. */
    String marcaConcepto() { return "cpcptcet"; }
    /** Numero inicial guardado en la configuracion. */
    String numeroInicial() { return mGlobales.sNumIniEgr; }
    /** El tercero no lleva vehiculo: se oculta su fila. */
    void cargarVehiculo() { findViewById(R.id.rVehiculo).setVisibility(View.GONE); }
    /** Columnas del vehiculo en la fila; el tercero no tiene. */
    void datosVehiculo(ContentValues registro) { }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_comprotercero);
        btnGuardar = findViewById(R.id.bRegistrar);
        sConcepto = findViewById(R.id.sConcepto);
        sVehiculo = findViewById(R.id.sVehiculo);
        tNumero = findViewById(R.id.tNumero);
        tFecha = findViewById(R.id.tFecha);
        tCedula = findViewById(R.id.tCedula);
        tNombre = findViewById(R.id.tNombre);
        tValor = findViewById(R.id.tValor);
        tDescripcion = findViewById(R.id.tDescripcion);
        tNumero.setEnabled(false);
        tFecha.setEnabled(false);

        SQLiteDatabase bdpara = admin.getWritableDatabase();
        Cursor fParam = bdpara.rawQuery("select cecodceg from " + tabla() + " where cecodage = ? order by cecodceg desc ",
                new String[]{mGlobales.sAgencia});
        if (fParam.moveToFirst()) {
            int myNum = Integer.parseInt(fParam.getString(0));
            tNumero.setText(Integer.toString(myNum + 1));
        } else tNumero.setText(numeroInicial());
        fParam.close();
        tFecha.setText(new SimpleDateFormat("yyyy-MM-dd").format(new Date()));

        List<String> labels = new ArrayList<String>();
        Cursor fCpt = bdpara.rawQuery("select cpcodcpt,cpnomcpt from taconcep where " + marcaConcepto() + " = ? order by cpnomcpt ",
                new String[]{"S"});
        if (fCpt.moveToFirst()) {
            do {
                Conceptos.add(fCpt.getString(0));
                labels.add(fCpt.getString(1));
            } while (fCpt.moveToNext());
        }
        fCpt.close();
        ArrayAdapter<String> dataAdapter = new ArrayAdapter<String>(context, R.layout.spinner_item, labels);
        dataAdapter.setDropDownViewResource(R.layout.spinner_dropdown_item);
        sConcepto.setAdapter(dataAdapter);
        cargarVehiculo();

        // Como en la venta de tiquetes: al salir de la cedula se busca el nombre por cedula exacta.
        tCedula.setOnFocusChangeListener(new View.OnFocusChangeListener() {
            @Override
            public void onFocusChange(View v, boolean hasFocus) {
                if (!hasFocus) buscarNombre();
            }
        });

        btnGuardar.setOnClickListener(new View.OnClickListener() {
            public void onClick(View v) {
                String Mensaje = null;
                if (msincro.isEmpty(tCedula) == 0) Mensaje = "No se ha digitado la Cedula del Tercero";
                else if (msincro.isEmpty(tValor) == 0) Mensaje = "No se ha digitado el Valor";
                if (Mensaje != null) {
                    AlertDialog.Builder dlgAlert = new AlertDialog.Builder(context);
                    dlgAlert.setMessage(Mensaje);
                    dlgAlert.setTitle("ArcosTec. Modulo de Taquillas");
                    dlgAlert.setPositiveButton("OK", null);
                    dlgAlert.setCancelable(true);
                    dlgAlert.create().show();
                    return;
                }
                try {
                    SQLiteDatabase bd = admin.getWritableDatabase();
                    // El comprobante lleva el turno abierto, como la encomienda.
                    Cursor filaTurno = bd.rawQuery("select tucodtur from taturnos where tuesttur ='A' ", null);
                    if (filaTurno.moveToFirst()) mGlobales.sNumTurno = filaTurno.getString(0);
                    filaTurno.close();
                    ContentValues registro = new ContentValues();
                    registro.put("cecodceg", tNumero.getText().toString());
                    registro.put("cefecceg", tFecha.getText().toString());
                    registro.put("cecodope", mGlobales.sUsuarioSys);
                    registro.put("cecodage", mGlobales.sAgencia);
                    registro.put("cecodter", tCedula.getText().toString());
                    registro.put("cenomter", tNombre.getText().toString());
                    registro.put("cedesceg", tDescripcion.getText().toString());
                    registro.put("ceestceg", "A");
                    registro.put("ceestexp", "N");
                    registro.put("cecodtur", mGlobales.sNumTurno);
                    registro.put("dccodcpt", Conceptos.get(sConcepto.getSelectedItemPosition()));
                    registro.put("dcveldce", tValor.getText().toString());
                    datosVehiculo(registro);
                    bd.insert(tabla(), null, registro);
                    bd.close();
                    Toast.makeText(context, "Comprobante registrado con éxito", Toast.LENGTH_SHORT).show();
                    finish();
                } catch (Exception ex) {
                    AlertDialog.Builder dlgAlert = new AlertDialog.Builder(context);
                    dlgAlert.setMessage("Error." + ex.getMessage());
                    dlgAlert.setTitle("Reporte el error al administrador");
                    dlgAlert.setPositiveButton("OK", null);
                    dlgAlert.setCancelable(true);
                    dlgAlert.create().show();
                }
            }
        });
    }

    /** Nombre del tercero por su cedula en tapasaje; vacio si no esta. */
    void buscarNombre() {
        SQLiteDatabase bDespa = admin.getWritableDatabase();
        Cursor fDespa = bDespa.rawQuery("select panompas from tapasaje where pacodpas = ? ", new String[]{tCedula.getText().toString()});
        if (fDespa.moveToFirst()) tNombre.setText(fDespa.getString(0));
        else tNombre.setText("");
        fDespa.close();
    }
}
