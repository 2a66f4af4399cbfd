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

import java.util.ArrayList;
import java.util.List;

/**
 * Redime un tiquete de retorno de la agencia (despacho 0, activo): lo pasa al despacho abierto
 * elegido con su numero, fecha, agencia y usuario, y lo deja pendiente de exportar.
 */
public class redimir extends AppCompatActivity {
    Context context = this;
    AdminSQLiteOpenHelper admin = new AdminSQLiteOpenHelper(context, "administracion", null, 1);
    EditText tTiquete;
    Spinner spinnerDes;
    Button bRedimir, bCancelar;
    // Despachos abiertos en el orden del spinner: numero, fecha, agencia, usuario
    List<String[]> Despachos = new ArrayList<String[]>();

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_redimir);
        tTiquete   = findViewById(R.id.tTiquete);
        spinnerDes = findViewById(R.id.sDespacho);
        bRedimir   = findViewById(R.id.bRedimir);
        bCancelar  = findViewById(R.id.bCancelar);

        List<String> labels = new ArrayList<String>();
        SQLiteDatabase bd = admin.getWritableDatabase();
        Cursor fDespa = bd.rawQuery("select dpcoddep,dpfecdep,dpcodage,dpcodope,dphordep,dpcodveh from tadespac where dpestdep ='A' and dpcodage = ? order by dpcoddep ",
                new String[]{mGlobales.sAgencia});
        if (fDespa.moveToFirst()) {
            do {
                Despachos.add(new String[]{fDespa.getString(0), fDespa.getString(1), fDespa.getString(2), fDespa.getString(3)});
                labels.add(fDespa.getString(0) + " - Interno " + fDespa.getString(5) + " - " + fDespa.getString(1) + " " + fDespa.getString(4));
            } while (fDespa.moveToNext());
        }
        fDespa.close();
        bd.close();
        ArrayAdapter<String> dataAdapter = new ArrayAdapter<String>(context, R.layout.spinner_item, labels);
        dataAdapter.setDropDownViewResource(R.layout.spinner_dropdown_item);
        spinnerDes.setAdapter(dataAdapter);

        bRedimir.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                String Tiquete = tTiquete.getText().toString().trim();
                SQLiteDatabase bd = admin.getWritableDatabase();
                Cursor fTique = bd.rawQuery("select ticoddep from tatiquet where tiesttiq ='A' and ticodtiq = ? and ticodage = ? ",
                        new String[]{Tiquete, mGlobales.sAgencia});
                String Mensaje = null;
                if (!fTique.moveToFirst()) {
                    Mensaje = "No se encuentra el tiquete " + Tiquete;
                } else if (fTique.getInt(0) != 0) {
                    Mensaje = "El tiquete no es un retorno pendiente, ya esta en el despacho " + fTique.getString(0);
                } else if (spinnerDes.getSelectedItemPosition() < 0) {
                    Mensaje = "No hay despachos abiertos";
                }
                fTique.close();
                if (Mensaje != null) {
                    bd.close();
                    AlertDialog.Builder dlgAlert = new AlertDialog.Builder(context);
                    dlgAlert.setMessage(Mensaje);
                    dlgAlert.setTitle("ArcosTec. Modulo de Taquillas");
                    dlgAlert.setPositiveButton("OK", null);
                    dlgAlert.setCancelable(true);
                    dlgAlert.create().show();
                    return;
                }
                String[] Despacho = Despachos.get(spinnerDes.getSelectedItemPosition());
                ContentValues registro = new ContentValues();
                registro.put("ticoddep", Despacho[0]);
                registro.put("tifecdep", Despacho[1]);
                registro.put("tiagedep", Despacho[2]);
                registro.put("tiopedep", Despacho[3]);
                registro.put("tiestexp", "N");
                bd.update("tatiquet", registro, "ticodtiq = ? and ticodage = ? ", new String[]{Tiquete, mGlobales.sAgencia});
                bd.close();
                Toast.makeText(context, "Tiquete redimido en el despacho " + Despacho[0], Toast.LENGTH_SHORT).show();
                finish();
            }
        });
        bCancelar.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                finish();
            }
        });
    }
}
