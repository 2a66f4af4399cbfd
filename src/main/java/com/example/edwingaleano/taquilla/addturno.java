/*
 * Opens a cashier shift. The screen shows the agency, cash register, user and today's date from
 * mGlobales and asks for the opening base. Saving inserts an open row in taturnos with the next
 * shift number, then stores that number in mGlobales.sNumTurno, where later records of the shift
 * (dispatches, vouchers) take it from. On error a dialog shows the message and the screen stays
 * open.
 */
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

import java.text.SimpleDateFormat;
import java.util.Date;

public class addturno extends AppCompatActivity {
    Context context = this;
    /**
     * Only the isEmpty check on the base field is used from this helper.
     */
    mSincronizar msincro = new mSincronizar();
    AdminSQLiteOpenHelper admin = new AdminSQLiteOpenHelper(context, "administracion", null, 1);
    Button btnGuardar;
    TextView tAgencia, tCaja, tUsuario, tFecha;
    EditText tBase;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_addturno);

        btnGuardar = findViewById(R.id.bRegistrar);
        tAgencia = findViewById(R.id.tAgencia);
        tCaja = findViewById(R.id.tCaja);
        tUsuario = findViewById(R.id.tUsuario);
        tFecha = findViewById(R.id.tFecha);
        tBase = findViewById(R.id.tBase);

        SimpleDateFormat dateFormat = new SimpleDateFormat("yyyy-MM-dd");
        tAgencia.setText(mGlobales.sNomAge);
        tCaja.setText(mGlobales.sCaja);
        tUsuario.setText(mGlobales.sNombreSys);
        tFecha.setText(dateFormat.format(new Date()));

        btnGuardar.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                try {
                    // A result of 0 from isEmpty is treated as no base entered. The save then
                    // stops before the database is opened.
                    if (msincro.isEmpty(tBase) == 0) {
                        AlertDialog.Builder dlgAlert = new AlertDialog.Builder(context);
                        dlgAlert.setMessage("No se ha digitado la Base");
                        dlgAlert.setTitle("ArcosTec. Modulo de Taquillas");
                        dlgAlert.setPositiveButton("OK", null);
                        dlgAlert.setCancelable(true);
                        dlgAlert.create().show();
                        btnGuardar.setEnabled(true);
                        return;
                    }
                    SQLiteDatabase bd = admin.getWritableDatabase();
                    // Next shift number: the agency's highest plus one, else the starting number
                    // saved at setup.
                    String sTurno = mGlobales.sNumIniTur;
                    // Reading the first row of the descending order gives the agency's highest
                    // shift. For example, if the highest is 41, the new shift is 42.
                    Cursor fTurno = bd.rawQuery("select tucodtur from taturnos where tucodage = ? order by tucodtur desc ",
                            new String[]{mGlobales.sAgencia});
                    if (fTurno.moveToFirst()) {
                        sTurno = Integer.toString(fTurno.getInt(0) + 1);
                    }
                    fTurno.close();
                    SimpleDateFormat dateFormat = new SimpleDateFormat("yyyy-MM-dd");
                    SimpleDateFormat dateFormath = new SimpleDateFormat("HH:mm:ss");
                    // A single Date feeds both formats, so tufectur and tuhorini describe the same
                    // instant even when the save happens at midnight.
                    Date date = new Date();
                    ContentValues registro = new ContentValues();
                    registro.put("tucodage", mGlobales.sAgencia);
                    registro.put("tucodcaj", mGlobales.sCaja);
                    registro.put("tucodope", mGlobales.sUsuarioSys);
                    registro.put("tufectur", dateFormat.format(date));
                    // The base is stored as trimmed text without numeric parsing, so any non-empty
                    // entry is accepted.
                    registro.put("tubase", tBase.getText().toString().trim());
                    // 'A' marks the shift open; comprotercero looks up the current shift by
                    // tuesttur 'A'. tuestexp 'N' marks the row as not yet exported.
                    registro.put("tuesttur", "A");
                    registro.put("tucodtur", sTurno);
                    registro.put("tuestexp", "N");
                    registro.put("tuhorini", dateFormath.format(date));
                    bd.insert("taturnos", null, registro);
                    bd.close();
                    // Setting the global only after the insert call keeps it equal to the number
                    // written to taturnos.
                    mGlobales.sNumTurno = sTurno;
                    Toast.makeText(context, "Turno registrado con éxito", Toast.LENGTH_SHORT).show();
                    finish();
                } catch (Exception ex) {
                    // Any exception shows its message, and the button is enabled again so the user
                    // can retry.
                    AlertDialog.Builder dlgAlert = new AlertDialog.Builder(context);
                    dlgAlert.setMessage("Error." + ex.getMessage());
                    dlgAlert.setTitle("Reporte el error al administrador");
                    dlgAlert.setPositiveButton("OK", null);
                    dlgAlert.setCancelable(true);
                    dlgAlert.create().show();
                    btnGuardar.setEnabled(true);
                }
            }
        });
    }
}
