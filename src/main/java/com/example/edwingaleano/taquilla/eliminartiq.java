package com.example.edwingaleano.taquilla;

import android.app.AlertDialog;
import android.content.ContentValues;
import android.content.Context;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;
import android.os.Bundle;
import android.view.View;
import android.widget.Button;
import android.widget.EditText;
import android.widget.TextView;
import android.widget.Toast;

import androidx.appcompat.app.AppCompatActivity;

/**
 * Anula un tiquete de la agencia: "Buscar" muestra pasajero, destino, valor y despacho; "Anular"
 * lo deja en estado 'I' y pendiente de exportar ('N') para que lo lleve la siguiente subida.
 */
public class eliminartiq extends AppCompatActivity {
    Context context = this;
    AdminSQLiteOpenHelper admin = new AdminSQLiteOpenHelper(context, "administracion", null, 1);
    EditText tTiquete;
    TextView tPasajero, tDestino, tValor, tDespacho;
    Button bBuscar, bAnular, bCancelar;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_eliminartiq);
        tTiquete  = findViewById(R.id.tTiquete);
        tPasajero = findViewById(R.id.tPasajero);
        tDestino  = findViewById(R.id.tDestino);
        tValor    = findViewById(R.id.tValor);
        tDespacho = findViewById(R.id.tDespacho);
        bBuscar   = findViewById(R.id.bBuscar);
        bAnular   = findViewById(R.id.bAnular);
        bCancelar = findViewById(R.id.bCancelar);

        bBuscar.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                Cursor fTique = buscar();
                if (fTique != null) {
                    tPasajero.setText(fTique.getString(0));
                    tDestino.setText(fTique.getString(1));
                    tValor.setText(fTique.getString(2));
                    tDespacho.setText(fTique.getString(3));
                    fTique.close();
                }
            }
        });
        bAnular.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                Cursor fTique = buscar();
                if (fTique == null) {
                    return;
                }
                fTique.close();
                SQLiteDatabase bd = admin.getWritableDatabase();
                ContentValues registro = new ContentValues();
                registro.put("tiesttiq", "I");
                registro.put("tiestexp", "N");
                bd.update("tatiquet", registro, "ticodtiq = ? and ticodage = ? ",
                        new String[]{tTiquete.getText().toString().trim(), mGlobales.sAgencia});
                bd.close();
                Toast.makeText(context, "Tiquete anulado", Toast.LENGTH_SHORT).show();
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

    // Tiquete activo de la agencia con el numero digitado; si no existe o ya esta anulado avisa y
    // devuelve null.
    private Cursor buscar() {
        SQLiteDatabase bd = admin.getWritableDatabase();
        Cursor fTique = bd.rawQuery("select tinompas,cinomciu,printf('%.0f',titottiq),ticoddep,tiesttiq from tatiquet left join taciudad on ticodciu = cicodciu where ticodtiq = ? and ticodage = ? ",
                new String[]{tTiquete.getText().toString().trim(), mGlobales.sAgencia});
        String Mensaje = null;
        if (!fTique.moveToFirst()) {
            Mensaje = "No se encuentra el tiquete " + tTiquete.getText().toString();
        } else if (fTique.getString(4).equals("I")) {
            Mensaje = "El tiquete ya se encuentra anulado";
        }
        if (Mensaje != null) {
            fTique.close();
            AlertDialog.Builder dlgAlert = new AlertDialog.Builder(context);
            dlgAlert.setMessage(Mensaje);
            dlgAlert.setTitle("ArcosTec. Modulo de Taquillas");
            dlgAlert.setPositiveButton("OK", null);
            dlgAlert.setCancelable(true);
            dlgAlert.create().show();
            return null;
        }
        return fTique;
    }
}
