package com.example.edwingaleano.taquilla;

import android.content.ContentValues;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;
import android.view.View;
import android.widget.AdapterView;
import android.widget.ArrayAdapter;
import android.widget.TextView;

import java.util.ArrayList;
import java.util.List;

/**
 * Comprobante de egreso a un afiliado: la pantalla de comprotercero sobre tacomegra, con los
 * conceptos de cpcptcea 'S', numero inicial mGlobales.sNumIniEgrAfi y un vehiculo de tavehicu.
 * El afiliado del vehiculo (veafiveh) es el tercero; su placa y vecodveh van a ceplaveh y cecodveh.
 */
public class comproAfiliado extends comprotercero {
    List<String> Placas = new ArrayList<String>();
    List<String> Codigos = new ArrayList<String>();

    @Override
    String tabla() { return "tacomegra"; }

    @Override
    String marcaConcepto() { return "cpcptcea"; }

    @Override
    String numeroInicial() { return mGlobales.sNumIniEgrAfi; }

    @Override
    void cargarVehiculo() {
        ((TextView) findViewById(R.id.tTitulo)).setText("Comprobante de egreso afiliado");
        List<String> labels = new ArrayList<String>();
        SQLiteDatabase bd = admin.getWritableDatabase();
        Cursor fVeh = bd.rawQuery("select veplaveh,vecodveh from tavehicu order by vecodveh ", null);
        if (fVeh.moveToFirst()) {
            do {
                Placas.add(fVeh.getString(0));
                Codigos.add(fVeh.getString(1));
                labels.add(fVeh.getString(1) + " - " + fVeh.getString(0));
            } while (fVeh.moveToNext());
        }
        fVeh.close();
        ArrayAdapter<String> dataAdapter = new ArrayAdapter<String>(context, R.layout.spinner_item, labels);
        dataAdapter.setDropDownViewResource(R.layout.spinner_dropdown_item);
        sVehiculo.setAdapter(dataAdapter);
        // Al escoger el vehiculo, su afiliado queda como tercero y se busca su nombre.
        sVehiculo.setOnItemSelectedListener(new AdapterView.OnItemSelectedListener() {
            public void onItemSelected(AdapterView<?> parent, View view, int pos, long id) {
                SQLiteDatabase bDespa = admin.getWritableDatabase();
                Cursor fDespa = bDespa.rawQuery("select veafiveh from tavehicu where veplaveh = ? ", new String[]{Placas.get(pos)});
                if (fDespa.moveToFirst()) {
                    tCedula.setText(fDespa.getString(0));
                    buscarNombre();
                }
                fDespa.close();
            }

            public void onNothingSelected(AdapterView<?> parent) {
            }
        });
    }

    @Override
    void datosVehiculo(ContentValues registro) {
        registro.put("ceplaveh", Placas.get(sVehiculo.getSelectedItemPosition()));
        registro.put("cecodveh", Codigos.get(sVehiculo.getSelectedItemPosition()));
    }
}
