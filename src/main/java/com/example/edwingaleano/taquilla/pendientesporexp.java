package com.example.edwingaleano.taquilla;

import android.content.Context;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.widget.TableLayout;
import android.widget.TableRow;
import android.widget.TextView;

import androidx.appcompat.app.AppCompatActivity;

public class pendientesporexp extends AppCompatActivity {
    Context context = this;
    AdminSQLiteOpenHelper admin = new AdminSQLiteOpenHelper(context, "administracion", null, 1);

    // Registros locales que sube principal.launchHilo: nombre, tabla y columna de estado de exportacion
    String[][] tipos = {
            {"Despachos", "tadespac", "dpestexp"},
            {"Tiquetes", "tatiquet", "tiestexp"},
            {"Encomiendas", "taencom", "enestexp"},
            {"Turnos", "taturnos", "tuestexp"},
            {"Egresos terceros", "tacomegrt", "ceestexp"},
            {"Egresos afiliados", "tacomegra", "ceestexp"}};

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_pendientesporexp);
        SQLiteDatabase bdpara = admin.getWritableDatabase();
        TableLayout table = findViewById(R.id.tableLayout);
        for (String[] tipo : tipos) {
            // Se cuentan los registros que aun no se han exportado
            Cursor fPend = bdpara.rawQuery("select count(*) from " + tipo[1] + " where " + tipo[2] + " = ?", new String[]{"N"});
            fPend.moveToFirst();
            TableRow row = (TableRow) LayoutInflater.from(this).inflate(R.layout.activity_filapendexp, null);
            ((TextView) row.findViewById(R.id.tTipo)).setText(tipo[0]);
            ((TextView) row.findViewById(R.id.tPendientes)).setText(fPend.getString(0));
            table.addView(row);
            fPend.close();
        }
        bdpara.close();
    }
}
