package com.example.edwingaleano.taquilla;

import android.app.AlertDialog;
import android.content.Context;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.Button;
import android.widget.TableLayout;
import android.widget.TableRow;
import android.widget.TextView;

import androidx.appcompat.app.AppCompatActivity;

import java.text.SimpleDateFormat;
import java.util.Date;

public class paradespaext extends AppCompatActivity {
    Button btnConsultar;
    Context context = this;
    mSincronizar msincro = new mSincronizar();
    AdminSQLiteOpenHelper admin = new AdminSQLiteOpenHelper(context, "administracion", null, 1);

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_paradespaext);
        final TableLayout table = findViewById(R.id.tableLayout);
        btnConsultar = findViewById(R.id.btnConsultar);
        btnConsultar.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Se quitan las filas de la consulta anterior, menos el encabezado
                table.removeViews(1, table.getChildCount() - 1);
                String sFecha = new SimpleDateFormat("yyyy-MM-dd").format(new Date());
                // Despachos de hoy de la agencia externa (AED) en el servidor de la empresa
                if (!msincro.CargaExterno(context, " and dpcodage = '" + mGlobales.sAgenciExt + "' and dpfecdep = '" + sFecha + "'")) {
                    AlertDialog.Builder dlgAlert = new AlertDialog.Builder(context);
                    dlgAlert.setMessage("No se pudo consultar los despachos de la agencia externa");
                    dlgAlert.setTitle("NovaRuta. Modulo de Taquillas");
                    dlgAlert.setPositiveButton("OK", null);
                    dlgAlert.setCancelable(true);
                    dlgAlert.create().show();
                    return;
                }
                SQLiteDatabase bdpara = admin.getWritableDatabase();
                // dpcodage trae los puestos libres y dpcandep los vendidos
                Cursor fDespa = bdpara.rawQuery("select dpfecdep,dphordep,dpcodveh,dpcodrut,dpcandep,dpcodage from taexterno order by fecha desc, hora desc", null);
                if (fDespa.moveToFirst()) {
                    do {
                        TableRow row = (TableRow) LayoutInflater.from(context).inflate(R.layout.activity_filaexterno, null);
                        ((TextView) row.findViewById(R.id.textView1)).setText(fDespa.getString(0) + " " + fDespa.getString(1));
                        ((TextView) row.findViewById(R.id.tvehicu)).setText(fDespa.getString(2));
                        ((TextView) row.findViewById(R.id.truta)).setText(fDespa.getString(3));
                        ((TextView) row.findViewById(R.id.tcantidad)).setText(fDespa.getString(4));
                        ((TextView) row.findViewById(R.id.tlibres)).setText(fDespa.getString(5));
                        table.addView(row);
                    } while (fDespa.moveToNext());
                }
                fDespa.close();
                bdpara.close();
                table.requestLayout();
            }
        });
    }
}
