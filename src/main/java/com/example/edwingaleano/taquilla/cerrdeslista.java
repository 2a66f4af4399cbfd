/*
 * Each time the screen becomes visible, onResume rebuilds a table of the agency's open dispatches
 * from the local SQLite database. Each row shows the date and time, the vehicle number, the seats
 * sold and the route, plus a button labelled with the dispatch number. A click reloads that
 * dispatch by its label, copies its number, date, agency and operator into mGlobales, and starts
 * the screen returned by Destino(). Destino() can be overridden to send the same list to another
 * screen.
 */
package com.example.edwingaleano.taquilla;

import android.content.Context;
import android.content.Intent;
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

/**
 * Lists the agency's open dispatches, newest first. The button on each row makes that dispatch the
 * current one (mGlobales.sNumeroDespa and friends) and opens Destino(): cerrardespa here, the
 * ticket sale for tiquetes.
 */
public class cerrdeslista extends AppCompatActivity {
    Context context = this;
    AdminSQLiteOpenHelper admin = new AdminSQLiteOpenHelper(context, "administracion", null, 1);

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_cerrdeslista);
    }

    /** Screen opened for the chosen dispatch. */
    Class<?> Destino() {
        return cerrardespa.class;
    }

    // The list is rebuilt on every return, so a dispatch closed meanwhile drops out and the sold
    // seats are current.
    @Override
    protected void onResume() {
        super.onResume();
        TableLayout table = findViewById(R.id.tableLayout);
        // Only the first child is kept; all later rows are removed, so each resume starts without
        // the rows of the previous pass instead of adding duplicates.
        table.removeViews(1, table.getChildCount() - 1);
        SQLiteDatabase bdpara = admin.getWritableDatabase();
        // Seats sold come from a subquery that sums tinumpue over the dispatch's active tickets,
        // or 0 when there are none; for example, tickets of 2 and 3 seats show 5. The inner join
        // on taruta lists only dispatches whose route exists there.
        String Sql = "select dpcoddep,dpfecdep,dphordep,dpplaveh,dpcodveh,runomrut,(select ifnull(sum(tinumpue),0) from tatiquet where tiesttiq='A' and ticoddep = dpcoddep) as dpcandep from tadespac,taruta where dpcodrut = rucodrut and dpcodage = ? and dpestdep = 'A' order by dpcoddep desc ";
        Cursor fTique = bdpara.rawQuery(Sql, new String[]{mGlobales.sAgencia});
        if (fTique.moveToFirst()) {
            do {
                TableRow row = (TableRow) LayoutInflater.from(this).inflate(R.layout.activity_filapend, null);
                ((TextView) row.findViewById(R.id.textView1)).setText(fTique.getString(1) + "-" + fTique.getString(2));
                ((TextView) row.findViewById(R.id.tvehicu)).setText(fTique.getString(4));
                ((TextView) row.findViewById(R.id.tcantidad)).setText(fTique.getString(6));
                ((TextView) row.findViewById(R.id.truta)).setText(fTique.getString(5));
                Button btnDespa = row.findViewById(R.id.BtnDespa);
                // The button text is the only link between a row and its dispatch, and the click
                // handler reads it back.
                btnDespa.setText(fTique.getString(0));
                btnDespa.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        SQLiteDatabase bdpara = admin.getWritableDatabase();
                        // By the time of a click the list cursor is already closed, so the
                        // dispatch is queried again by agency and number. If it no longer exists,
                        // nothing happens.
                        Cursor fDespa = bdpara.rawQuery("select dpcoddep,dpfecdep,dpcodage,dpcodope from tadespac where dpcodage = ? and dpcoddep = ? ",
                                new String[]{mGlobales.sAgencia, ((Button) v).getText().toString()});
                        if (fDespa.moveToFirst()) {
                            mGlobales.sNumeroDespa = fDespa.getString(0);
                            mGlobales.sFechaDespa = fDespa.getString(1);
                            mGlobales.sAgenciDespa = fDespa.getString(2);
                            mGlobales.sOperaDespa = fDespa.getString(3);
                            // The globals are set before startActivity, so the opened screen reads
                            // this dispatch.
                            startActivity(new Intent(getApplicationContext(), Destino()));
                        }
                        fDespa.close();
                    }
                });
                table.addView(row);
            } while (fTique.moveToNext());
        }
        fTique.close();
        table.requestLayout();
    }
}
