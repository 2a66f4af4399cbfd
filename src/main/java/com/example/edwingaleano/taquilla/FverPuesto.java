/*
 * All reads happen once in onCreate from the local SQLite database. The dispatch's vehicle gives
 * the capacity and the layout code, the active tickets give the seats sold, and the layout rows
 * become table rows of seat labels. Nothing is refreshed after creation, and the only button
 * closes the screen.
 */
package com.example.edwingaleano.taquilla;

import android.content.Context;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;
import android.os.Bundle;
import android.view.View;
import android.widget.Button;
import android.widget.TableLayout;
import android.widget.TableRow;
import android.widget.TextView;

import androidx.appcompat.app.AppCompatActivity;

/**
 * Puestos del despacho mGlobales.sNumeroDespa: capacidad del vehiculo, puestos vendidos (tiquetes
 * activos), puestos libres y el plano de puestos del diseno del vehiculo (tadetdis), una fila por
 * ddposy con sus puestos en orden de ddposx.
 */
public class FverPuesto extends AppCompatActivity {
    Context context = this;
    AdminSQLiteOpenHelper admin = new AdminSQLiteOpenHelper(context, "administracion", null, 1);
    TextView tCapacidad, tVendidos, tLibres;
    Button bCancelar;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_fverpuesto);
        tCapacidad = findViewById(R.id.tCapacidad);
        tVendidos  = findViewById(R.id.tVendidos);
        tLibres    = findViewById(R.id.tLibres);
        bCancelar  = findViewById(R.id.bCancelar);
        TableLayout table = findViewById(R.id.tablePuestos);

        // When the dispatch or its vehicle is not found, the capacity stays 0 and the layout code
        // stays empty, so the plan query returns no rows and the table stays blank.
        int Capacidad = 0, Vendidos = 0;
        String Diseno = "";
        SQLiteDatabase bd = admin.getWritableDatabase();
        Cursor fVehi = bd.rawQuery("select vecapveh,vecoddis from tadespac,tavehicu where dpplaveh = veplaveh and dpcoddep = ? ",
                new String[]{mGlobales.sNumeroDespa});
        if (fVehi.moveToFirst()) {
            Capacidad = fVehi.getInt(0);
            Diseno = fVehi.getString(1);
        }
        fVehi.close();
        // Each active ticket adds its tinumpue seats rather than one, and ifnull gives 0 when the
        // dispatch has no active tickets.
        Cursor fventa = bd.rawQuery("select ifnull(sum(tinumpue),0) from tatiquet where tiesttiq='A' and ticoddep = ? ",
                new String[]{mGlobales.sNumeroDespa});
        if (fventa.moveToFirst()) {
            Vendidos = fventa.getInt(0);
        }
        fventa.close();
        tCapacidad.setText("Capacidad: " + Capacidad);
        tVendidos.setText("Vendidos: " + Vendidos);
        // The free count is plain subtraction, for example capacity 40 and 12 sold shows 28. It is
        // not limited to zero.
        tLibres.setText("Libres: " + (Capacidad - Vendidos));

        // Plano: una fila de tabla por ddposy, los puestos en orden de ddposx
        Cursor fPlano = bd.rawQuery("select ddnumpue,ddposy from tadetdis where ddcoddis = ? order by ddposy,ddposx ",
                new String[]{String.valueOf(Diseno)});
        TableRow fila = null;
        String Posy = null;
        if (fPlano.moveToFirst()) {
            do {
                // Rows arrive ordered by ddposy, so a new TableRow starts each time ddposy
                // changes. For example, positions (y1,x1), (y1,x2), (y2,x1) give a row of two
                // seats and then a row of one. Posy starts as null, so the first record always
                // opens a row and fila is set before its first addView.
                if (!fPlano.getString(1).equals(Posy)) {
                    Posy = fPlano.getString(1);
                    fila = new TableRow(context);
                    table.addView(fila);
                }
                TextView puesto = new TextView(context);
                puesto.setText(fPlano.getString(0));
                puesto.setPadding(16, 16, 16, 16);
                fila.addView(puesto);
            } while (fPlano.moveToNext());
        }
        fPlano.close();
        bd.close();

        bCancelar.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                finish();
            }
        });
    }
}
