package com.example.edwingaleano.taquilla;

import android.content.ContentValues;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;
import android.view.View;
import android.widget.AdapterView;
import android.widget.ArrayAdapter;

import java.util.ArrayList;
import java.util.List;

/**
 * Edits one of the agency's open dispatches in crearDespacho's controls: the dispatch is chosen in
 * sDespacho instead of getting a new number, and "Registrar" updates its route, vehicle, driver
 * and description.
 */
public class feditadespac extends crearDespacho {

    @Override
    void Despacho() {
        tTitulo.setText("Editar despacho");
        tDespacho.setVisibility(View.GONE);
        sDespacho.setVisibility(View.VISIBLE);
        List<String> labels = new ArrayList<String>();
        SQLiteDatabase bd = admin.getWritableDatabase();
        Cursor fDespa = bd.rawQuery("select dpcoddep from tadespac where dpcodage = ? and dpestdep = 'A' order by dpcoddep desc ",
                new String[]{mGlobales.sAgencia});
        if (fDespa.moveToFirst()) {
            do {
                labels.add(fDespa.getString(0));
            } while (fDespa.moveToNext());
        }
        fDespa.close();
        ArrayAdapter<String> dataAdapter = new ArrayAdapter<String>(context, R.layout.spinner_item, labels);
        dataAdapter.setDropDownViewResource(R.layout.spinner_dropdown_item);
        sDespacho.setAdapter(dataAdapter);
        sDespacho.setOnItemSelectedListener(new AdapterView.OnItemSelectedListener() {
            @Override
            public void onItemSelected(AdapterView<?> parent, View view, int pos, long id) {
                Mostrar(parent.getItemAtPosition(pos).toString());
            }

            @Override
            public void onNothingSelected(AdapterView<?> parent) {
            }
        });
    }

    /** Shows the chosen dispatch's route, vehicle, driver and description. */
    void Mostrar(String Despacho) {
        SQLiteDatabase bd = admin.getWritableDatabase();
        Cursor fDespa = bd.rawQuery("select runomrut,dpcodveh,dpcodcon,dpdesdep from tadespac,taruta where dpcodrut = rucodrut and dpcodage = ? and dpcoddep = ? ",
                new String[]{mGlobales.sAgencia, Despacho});
        if (fDespa.moveToFirst()) {
            sRuta.setSelection(getIndex(sRuta, fDespa.getString(0)));
            CodConSel = fDespa.getString(2);
            sVehiculo.setSelection(getIndex(sVehiculo, fDespa.getString(1)));
            loadConductor(fDespa.getString(1));
            tDescripcion.setText(fDespa.getString(3));
        }
        fDespa.close();
    }

    @Override
    boolean Guardar(SQLiteDatabase bd, ContentValues registro) {
        return bd.update("tadespac", registro, "dpcodage = ? and dpcoddep = ?",
                new String[]{mGlobales.sAgencia, sDespacho.getSelectedItem().toString()}) == 1;
    }
}
