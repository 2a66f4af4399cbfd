/*
 * In onCreate the screen builds, from the local SQLite database, a spinner of the agency's open
 * dispatches and a table with one checkbox per unassigned active parcel. The assign button
 * validates the choice, updates each checked parcel and closes. Two lists link the widgets back to
 * the data: Despachos maps a spinner position to a dispatch number, and each checkbox's own text
 * is the guide number used as the update key.
 */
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
import android.widget.CheckBox;
import android.widget.Spinner;
import android.widget.TableLayout;
import android.widget.TableRow;
import android.widget.TextView;
import android.widget.Toast;

import androidx.appcompat.app.AppCompatActivity;

import java.util.ArrayList;
import java.util.List;

/**
 * Asigna encomiendas a un despacho: se escoge uno de los despachos abiertos de la agencia y se
 * marcan las encomiendas activas de la agencia que aun no tienen despacho (encoddep 0). Asignar
 * les pone el despacho y enestexp 'N', para que la subida las envie con su despacho.
 */
public class asigEncom extends AppCompatActivity {
    Context context = this;
    AdminSQLiteOpenHelper admin = new AdminSQLiteOpenHelper(this, "administracion", null, 1);
    Spinner sDespacho;
    Button btnAsignar;
    /**
     * Despachos is filled in step with the spinner labels, so index i holds the number of the
     * dispatch shown as the i-th "number - plate" label.
     */
    List<String> Despachos = new ArrayList<String>();
    /**
     * Guias holds the checkboxes in table order. The click handler scans this list instead of
     * walking the table's views.
     */
    List<CheckBox> Guias = new ArrayList<CheckBox>();

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_asigencom);
        sDespacho = findViewById(R.id.sDespacho);
        btnAsignar = findViewById(R.id.bAsignar);
        TableLayout table = findViewById(R.id.tableLayout);

        SQLiteDatabase bd = admin.getWritableDatabase();
        // Despachos abiertos de la agencia; la lista guarda el numero en la misma posicion del combo.
        List<String> labels = new ArrayList<String>();
        Cursor fDespa = bd.rawQuery("select dpcoddep,dpplaveh from tadespac where dpcodage = ? and dpestdep = 'A' order by dpcoddep ",
                new String[]{mGlobales.sAgencia});
        if (fDespa.moveToFirst()) {
            do {
                Despachos.add(fDespa.getString(0));
                labels.add(fDespa.getString(0) + " - " + fDespa.getString(1));
            } while (fDespa.moveToNext());
        }
        fDespa.close();
        ArrayAdapter<String> dataAdapter = new ArrayAdapter<String>(context, R.layout.spinner_item, labels);
        dataAdapter.setDropDownViewResource(R.layout.spinner_dropdown_item);
        sDespacho.setAdapter(dataAdapter);

        // Encomiendas activas de la agencia sin despacho: guia, destino y destinatario.
        Cursor fEnco = bd.rawQuery("select encodenc,cinomciu,panompas from taencom left join taciudad on encodciu = cicodciu " +
                "left join tapasaje on enpasdes = pacodpas where encodage = ? and enestenc = 'A' and encoddep = 0 order by encodenc ",
                new String[]{mGlobales.sAgencia});
        // Because of the left joins, a parcel is still listed when its city or recipient has no
        // matching row.
        if (fEnco.moveToFirst()) {
            do {
                TableRow row = new TableRow(context);
                CheckBox cGuia = new CheckBox(context);
                // The label must stay the bare encodenc, because the click handler reads it back
                // as the key of the update.
                cGuia.setText(fEnco.getString(0));
                TextView tDestino = new TextView(context);
                tDestino.setText(fEnco.getString(1));
                tDestino.setPadding(16, 0, 16, 0);
                TextView tDestinatario = new TextView(context);
                tDestinatario.setText(fEnco.getString(2));
                row.addView(cGuia);
                row.addView(tDestino);
                row.addView(tDestinatario);
                table.addView(row);
                Guias.add(cGuia);
            } while (fEnco.moveToNext());
        }
        fEnco.close();

        btnAsignar.setOnClickListener(new View.OnClickListener() {
            public void onClick(View v) {
                int nMarcadas = 0;
                for (CheckBox cGuia : Guias) if (cGuia.isChecked()) nMarcadas++;
                // A position below 0 means the spinner has no items, that is, there are no open
                // dispatches. The parcel check decides the message, so with no dispatches and no
                // ticks the user is told that no parcels were selected.
                if (sDespacho.getSelectedItemPosition() < 0 || nMarcadas == 0) {
                    AlertDialog.Builder dlgAlert = new AlertDialog.Builder(context);
                    dlgAlert.setMessage(nMarcadas == 0 ? "No ha seleccionado encomiendas" : "No hay despacho seleccionado");
                    dlgAlert.setTitle("ArcosTec. Modulo de Taquillas");
                    dlgAlert.setPositiveButton("OK", null);
                    dlgAlert.setCancelable(true);
                    dlgAlert.create().show();
                    return;
                }
                String Despacho = Despachos.get(sDespacho.getSelectedItemPosition());
                SQLiteDatabase bd = admin.getWritableDatabase();
                // Each checked parcel gets its own update, keyed by guide number and agency, and
                // the updates run one by one outside a transaction.
                for (CheckBox cGuia : Guias) {
                    if (cGuia.isChecked()) {
                        ContentValues registro = new ContentValues();
                        registro.put("encoddep", Despacho);
                        // Parcels that were already exported are also set back to 'N', so their
                        // new dispatch is sent again.
                        registro.put("enestexp", "N");
                        bd.update("taencom", registro, "encodenc = ? and encodage = ?",
                                new String[]{cGuia.getText().toString(), mGlobales.sAgencia});
                    }
                }
                bd.close();
                Toast.makeText(context, "Encomiendas asignadas con éxito", Toast.LENGTH_SHORT).show();
                // The list is built only in onCreate and is not rebuilt after assigning; the
                // screen simply ends.
                finish();
            }
        });
    }
}
