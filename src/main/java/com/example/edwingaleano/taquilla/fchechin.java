package com.example.edwingaleano.taquilla;

import android.app.AlertDialog;
import android.content.Context;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;
import android.os.Bundle;
import android.view.View;
import android.widget.Button;
import android.widget.EditText;
import android.widget.TextView;

import androidx.appcompat.app.AppCompatActivity;

public class fchechin extends AppCompatActivity {
    Button btnBuscar;
    EditText tTiquete;
    TextView tPasajero, tDestino, tDespacho, tFecha, tEstado;
    Context context = this;
    AdminSQLiteOpenHelper admin = new AdminSQLiteOpenHelper(context, "administracion", null, 1);

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_fchechin);
        tTiquete = findViewById(R.id.tTiquete);
        tPasajero = findViewById(R.id.tPasajero);
        tDestino = findViewById(R.id.tDestino);
        tDespacho = findViewById(R.id.tDespacho);
        tFecha = findViewById(R.id.tFecha);
        tEstado = findViewById(R.id.tEstado);
        btnBuscar = findViewById(R.id.btnBuscar);
        btnBuscar.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                SQLiteDatabase bdpara = admin.getWritableDatabase();
                // Se busca el tiquete de esta agencia con el nombre de su ciudad destino
                String Sql = "select ticedpas,tinompas,ifnull(cinomciu,ticodciu),ticoddep,tifectiq,tiesttiq from tatiquet left join taciudad on ticodciu = cicodciu where ticodtiq = ? and ticodage = ?";
                Cursor fTique = bdpara.rawQuery(Sql, new String[]{tTiquete.getText().toString().trim(), mGlobales.sAgencia});
                if (fTique.moveToFirst()) {
                    tPasajero.setText(fTique.getString(0) + " " + fTique.getString(1));
                    tDestino.setText(fTique.getString(2));
                    tDespacho.setText(fTique.getString(3));
                    tFecha.setText(fTique.getString(4));
                    tEstado.setText("A".equals(fTique.getString(5)) ? "ACTIVO" : "ANULADO");
                } else {
                    tPasajero.setText("");
                    tDestino.setText("");
                    tDespacho.setText("");
                    tFecha.setText("");
                    tEstado.setText("");
                    AlertDialog.Builder dlgAlert = new AlertDialog.Builder(context);
                    dlgAlert.setMessage("No se encuentra el tiquete");
                    dlgAlert.setTitle("NovaRuta. Modulo de Taquillas");
                    dlgAlert.setPositiveButton("OK", null);
                    dlgAlert.setCancelable(true);
                    dlgAlert.create().show();
                }
                fTique.close();
                bdpara.close();
            }
        });
    }
}
