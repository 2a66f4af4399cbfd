/*
 * Shows and closes a ticket-office turn. When the screen opens, it sums the turn's amounts per
 * concept from four sources, keyed by mGlobales.sNumTurno, and lists them with income and outgoing
 * totals. btnImprimir reprints the turn report. btnGuardar checks the printer, stamps the end time
 * and state on the turn's taturnos row, prints one copy, and after the operator confirms prints a
 * second copy, clears the global turn and finishes. Both buttons call imprimir, which queues lines
 * on the Printer2 SDK or sends them one by one through the impresion helper. The pieces share the
 * mGlobales fields, the admin database helper and the imp printer helper.
 */
package com.example.edwingaleano.taquilla;

import android.app.AlertDialog;
import android.content.ContentValues;
import android.content.Context;
import android.content.DialogInterface;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.Button;
import android.widget.EditText;
import android.widget.TableLayout;
import android.widget.TableRow;
import android.widget.TextView;
import android.widget.Toast;

import androidx.appcompat.app.AppCompatActivity;

import com.evretec.smartposapi.printer.Printer2;
import com.evretec.smartposapi.printer.TextEntity;

import java.io.IOException;
import java.text.NumberFormat;
import java.text.SimpleDateFormat;
import java.util.Date;

public class cerrarTurno extends AppCompatActivity {
    /**
     * Holds the activity so that the anonymous click and dialog listeners can pass it to dialogs,
     * toasts and the printer helper, where `this` would be the listener.
     */
    Context context = this;
    /**
     * Printer helper shared by both buttons and imprimir. findBT and openBT are called before
     * imprimir sends lines, and imprimir calls closeBT in its finally block, so every print needs
     * a fresh openBT.
     */
    impresion imp = new impresion();
    mSincronizar msincro = new mSincronizar();
    /**
     * Helper for the local "administracion" SQLite database at version 1. onCreate, the btnGuardar
     * listener and imprimir each get their own writable handle from it.
     */
    AdminSQLiteOpenHelper admin = new AdminSQLiteOpenHelper(context,"administracion", null, 1);
    Button btnGuardar;
    Button btnImprimir;
    EditText valfondo;
    TextView texant,valant,valingreso,valegreso,valsaldo,valtiq;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_cerrar_turno);
        // Running totals for the screen: a concept whose type column is "E" adds to Ingreso, and
        // any other type adds to Egreso.
        int Ingreso = 0;
        int Egreso = 0;
        SQLiteDatabase bdpara = admin.getWritableDatabase();
        // First source: the sum of ddvaldde per concept for the turn. printf('%.0f') renders each
        // sum as a whole-number string, so Integer.parseInt below can read it; for example 15000.4
        // becomes "15000". With GROUP BY, a turn with no detail rows yields no rows. With the
        // types 'E' and 'S', ORDER BY DESC lists the 'S' rows before the 'E' rows.
        Cursor fTique = bdpara.rawQuery("select cpcodcpt,cpnomcpt,ifnull(printf('%.0f',sum(ddvaldde)),0) as total,cptipcpt from tadetdes,taconcep " +
                " where ddcodcpt = cpcodcpt and ddnumtur ='" + mGlobales.sNumTurno + "' GROUP BY  cpcodcpt ORDER BY cptipcpt DESC ", null);
        // Each concept row and the two total rows are appended to this table in query order.
        TableLayout table = findViewById(R.id.tableLayout);
        if (fTique.moveToFirst()) {
            do {
                // Only totals made of an optional minus sign, digits and an optional decimal part
                // are parsed; any other text leaves the row out of both the table and the totals.
                if (isNumeric(fTique.getString(2))) {
                    int numEntero = Integer.parseInt(fTique.getString(2));
                    // A total of zero or less is neither added to the totals nor shown.
                    if (numEntero > 0) {
                        // The comparison is exact and case-sensitive, so only "E" counts as
                        // income; for example, "e" or "S" goes to Egreso.
                        if (fTique.getString(3).equals("E")) {
                            Ingreso = Ingreso + numEntero;
                        }else{
                            Egreso = Egreso + numEntero;
                        }

                        // Each concept gets its own inflated row showing the concept code, the
                        // concept name and the total.
                        final TableRow row = (TableRow) LayoutInflater.from(this)
                                .inflate(R.layout.content_filacerrarturo, null);
                        ((TextView) row.findViewById(R.id.tcodigo)).setText(fTique.getString(0));
                        ((TextView) row.findViewById(R.id.tconcepto)).setText(fTique.getString(1));
                        ((EditText) row.findViewById(R.id.tvalor)).setText(fTique.getString(2));
                        // The value cell is an EditText, so focus, click, enabling and the key
                        // listener are all turned off to make it read-only.
                        EditText tValorLocal1 = row.findViewById(R.id.tvalor);
                        tValorLocal1.setFocusable(false);
                        tValorLocal1.setClickable(false);
                        tValorLocal1.setFocusableInTouchMode(false);
                        tValorLocal1.setEnabled(false);
                        tValorLocal1.setKeyListener(null);
                        table.addView(row);
                    }
                }
            } while (fTique.moveToNext());
        }
        fTique.close();

        // Second source: dcveldce summed per concept from tacomegrt, matched to the turn through
        // cecodtur. Parsing, filtering and classification are the same as for the first source.
        Cursor fTique2 = bdpara.rawQuery("select cpcodcpt,cpnomcpt,ifnull(printf('%.0f',sum(dcveldce)),0) as total,cptipcpt from tacomegrt,taconcep " +
                " where dccodcpt = cpcodcpt and cecodtur ='" + mGlobales.sNumTurno + "' GROUP BY  cpcodcpt ORDER BY cptipcpt DESC ", null);
        if (fTique2.moveToFirst()) {
            do {
                if (isNumeric(fTique2.getString(2))) {
                    int numEntero = Integer.parseInt(fTique2.getString(2));
                    if (numEntero > 0) {
                        if (fTique2.getString(3).equals("E")) {
                            Ingreso = Ingreso + numEntero;
                        }else{
                            Egreso = Egreso + numEntero;
                        }
                        final TableRow row = (TableRow) LayoutInflater.from(this)
                                .inflate(R.layout.content_filacerrarturo, null);
                        ((TextView) row.findViewById(R.id.tcodigo)).setText(fTique2.getString(0));
                        ((TextView) row.findViewById(R.id.tconcepto)).setText(fTique2.getString(1));
                        ((EditText) row.findViewById(R.id.tvalor)).setText(fTique2.getString(2));
                        EditText tValorLocal1 = row.findViewById(R.id.tvalor);
                        tValorLocal1.setFocusable(false);
                        tValorLocal1.setClickable(false);
                        tValorLocal1.setFocusableInTouchMode(false);
                        tValorLocal1.setEnabled(false);
                        tValorLocal1.setKeyListener(null);
                        table.addView(row);
                    }
                }
            } while (fTique2.moveToNext());
        }
        fTique2.close();
        // Asks the table to lay out again after the rows from the second source are added.
        table.requestLayout();

        // Third source: the same sum over tacomegra, which has the same column names as tacomegrt.
        Cursor fTique4 = bdpara.rawQuery("select cpcodcpt,cpnomcpt,ifnull(printf('%.0f',sum(dcveldce)),0) as total,cptipcpt from tacomegra,taconcep " +
                " where dccodcpt = cpcodcpt and cecodtur ='" + mGlobales.sNumTurno + "' GROUP BY  cpcodcpt ORDER BY cptipcpt DESC ", null);
        if (fTique4.moveToFirst()) {
            do {
                if (isNumeric(fTique4.getString(2))) {
                    int numEntero = Integer.parseInt(fTique4.getString(2));
                    if (numEntero > 0) {
                        if (fTique4.getString(3).equals("E")) {
                            Ingreso = Ingreso + numEntero;
                        }else{
                            Egreso = Egreso + numEntero;
                        }
                        final TableRow row = (TableRow) LayoutInflater.from(this)
                                .inflate(R.layout.content_filacerrarturo, null);
                        ((TextView) row.findViewById(R.id.tcodigo)).setText(fTique4.getString(0));
                        ((TextView) row.findViewById(R.id.tconcepto)).setText(fTique4.getString(1));
                        ((EditText) row.findViewById(R.id.tvalor)).setText(fTique4.getString(2));
                        EditText tValorLocal1 = row.findViewById(R.id.tvalor);
                        tValorLocal1.setFocusable(false);
                        tValorLocal1.setClickable(false);
                        tValorLocal1.setFocusableInTouchMode(false);
                        tValorLocal1.setEnabled(false);
                        tValorLocal1.setKeyListener(null);
                        table.addView(row);
                    }
                }
            } while (fTique4.moveToNext());
        }
        fTique4.close();
        table.requestLayout();


        // Fourth source: a single ENCOMIENDAS row totalling entotenc for parcels with enestenc 'A'
        // that join tapago on the payment code. The type is fixed to 'E', so the row always counts
        // as income. With no GROUP BY, the aggregate always returns one row; when nothing matches,
        // the total is "0" and the > 0 check hides it.
        Cursor fTique3 = bdpara.rawQuery("select 'ENC' as  cpcodcpt,'ENCOMIENDAS' as cpnomcpt,ifnull(printf('%.0f',sum(entotenc)),0) as total,'E' AS cptipcpt from taencom,tapago  " +
                " where enestenc ='A' AND encodpag  = tacodpag and encodtur ='" + mGlobales.sNumTurno + "' ", null);
        if (fTique3.moveToFirst()) {
            do {
                if (isNumeric(fTique3.getString(2))) {
                    int numEntero = Integer.parseInt(fTique3.getString(2));
                    if (numEntero > 0) {
                        if (fTique3.getString(3).equals("E")) {
                            Ingreso = Ingreso + numEntero;
                        }else{
                            Egreso = Egreso + numEntero;
                        }
                        final TableRow row = (TableRow) LayoutInflater.from(this)
                                .inflate(R.layout.content_filacerrarturo, null);
                        ((TextView) row.findViewById(R.id.tcodigo)).setText(fTique3.getString(0));
                        ((TextView) row.findViewById(R.id.tconcepto)).setText(fTique3.getString(1));
                        ((EditText) row.findViewById(R.id.tvalor)).setText(fTique3.getString(2));
                        EditText tValorLocal1 = row.findViewById(R.id.tvalor);
                        tValorLocal1.setFocusable(false);
                        tValorLocal1.setClickable(false);
                        tValorLocal1.setFocusableInTouchMode(false);
                        tValorLocal1.setEnabled(false);
                        tValorLocal1.setKeyListener(null);
                        table.addView(row);
                    }
                }
            } while (fTique3.moveToNext());
        }
        fTique3.close();

        // Summary rows follow the details. For example, an 'E' concept of 20000, an 'S' concept of
        // 5000 and ENCOMIENDAS of 3000 give INGRESOS 23000 and EGRESO 5000.
        final TableRow row = (TableRow) LayoutInflater.from(this)
                .inflate(R.layout.content_filacerrarturo, null);
        ((TextView) row.findViewById(R.id.tcodigo)).setText("");
        ((TextView) row.findViewById(R.id.tconcepto)).setText("INGRESOS");
        ((TextView) row.findViewById(R.id.tvalor)).setText("" + Ingreso);
        // Only setEnabled(false) is applied here, not the full set of read-only calls used on the
        // detail rows.
        row.findViewById(R.id.tvalor).setEnabled(false);
        table.addView(row);
        final TableRow row1 = (TableRow) LayoutInflater.from(this)
                .inflate(R.layout.content_filacerrarturo, null);
        ((TextView) row1.findViewById(R.id.tcodigo)).setText("");
        ((TextView) row1.findViewById(R.id.tconcepto)).setText("EGRESO");
        ((TextView) row1.findViewById(R.id.tvalor)).setText("" + Egreso);
        row1.findViewById(R.id.tvalor).setEnabled(false);
        table.addView(row1); table.requestLayout();
        // btnGuardar closes the turn; btnImprimir only prints the report.
        btnGuardar = findViewById(R.id.bRegistrar);
        btnImprimir = findViewById(R.id.bImprimir);
        // Reprints the report for the current turn without changing the taturnos row.
        btnImprimir.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                try {
                    // An empty sImpresora means no printer is configured, so the click does
                    // nothing.
                    if (mGlobales.sImpresora.length() > 0) {
                        // "sdk" prints through Printer2 and skips findBT and openBT; any other
                        // value requires both to succeed before imprimir runs.
                        if (!mGlobales.sImpresora.equals("sdk")) {
                            if (imp.findBT(context)) {
                            } else {
                                AlertDialog.Builder dlgAlert = new AlertDialog.Builder(context);
                                dlgAlert.setMessage("Impresora no Disponible");
                                dlgAlert.setTitle("ArcosTec. Modulo de Taquillas");
                                dlgAlert.setPositiveButton("OK", null);
                                dlgAlert.setCancelable(true);
                                dlgAlert.create().show();
                                btnGuardar.setEnabled(true);
                                return;
                            }
                            if (imp.openBT(context)) {
                            } else {
                                AlertDialog.Builder dlgAlert = new AlertDialog.Builder(context);
                                dlgAlert.setMessage("Impresora no Disponible");
                                dlgAlert.setTitle("ArcosTec. Modulo de Taquillas");
                                dlgAlert.setPositiveButton("OK", null);
                                dlgAlert.setCancelable(true);
                                dlgAlert.create().show();
                                btnGuardar.setEnabled(true);
                                return;
                            }
                        }
                        // imprimir handles IOException itself and closes the printer connection on
                        // exit, so the next click reconnects through findBT and openBT.
                        imprimir(mGlobales.sNumTurno);
                    }
                } catch (Exception e) {
                    AlertDialog.Builder dlgAlert = new AlertDialog.Builder(context);
                    dlgAlert.setMessage("Error." + e.getMessage());
                    dlgAlert.setTitle("Reporte el error al administrador");
                    dlgAlert.setPositiveButton("OK", null);
                    dlgAlert.setCancelable(true);
                    dlgAlert.create().show();
                }
            }
        });

        // Closes the turn: printer checks come first, then the taturnos update, then printing.
        btnGuardar.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                try {
                    SQLiteDatabase bd = admin.getWritableDatabase();
                    ContentValues registrop = new ContentValues();
                    // When a printer is configured but findBT or openBT fails, the listener
                    // returns before the update, so the turn is left open.
                    if (mGlobales.sImpresora.length() > 0) {
                        if (!mGlobales.sImpresora.equals("sdk")) {
                            if (imp.findBT(context)) {
                            } else {
                                AlertDialog.Builder dlgAlert = new AlertDialog.Builder(context);
                                dlgAlert.setMessage("Impresora no Disponible");
                                dlgAlert.setTitle("ArcosTec. Modulo de Taquillas");
                                dlgAlert.setPositiveButton("OK", null);
                                dlgAlert.setCancelable(true);
                                dlgAlert.create().show();
                                btnGuardar.setEnabled(true);
                                return;
                            }
                            if (imp.openBT(context)) {
                            } else {
                                AlertDialog.Builder dlgAlert = new AlertDialog.Builder(context);
                                dlgAlert.setMessage("Impresora no Disponible");
                                dlgAlert.setTitle("ArcosTec. Modulo de Taquillas");
                                dlgAlert.setPositiveButton("OK", null);
                                dlgAlert.setCancelable(true);
                                dlgAlert.create().show();
                                btnGuardar.setEnabled(true);
                                return;
                            }
                        }
                    }
                    // Only the time of day is formatted; the date is not written to the turn row.
                    SimpleDateFormat dateFormath = new SimpleDateFormat("HH:mm:ss");
                    Date date = new Date();
                    String hora = dateFormath.format(date);
                    // Sets the end time on the turn row, along with tuestexp "N" and tuesttur "I".
                    registrop.put("tuhorfin", hora);
                    registrop.put("tuestexp", "N");
                    registrop.put("tuesttur", "I");

                    // update returns the number of rows changed. Exactly one is treated as
                    // success; zero, or more than one, shows "No existe Turno". The turn number is
                    // concatenated into the where clause without quotes.
                    if (bd.update("taturnos", registrop, "tucodtur=" + mGlobales.sNumTurno, null) == 1) {
                        Toast.makeText(context, "Turno cerrado con éxito", Toast.LENGTH_SHORT).show();
                    } else {
                        Toast.makeText(context, "No existe Turno", Toast.LENGTH_SHORT).show();
                    }
                    // Closing this handle does not stop imprimir, which asks admin for a writable
                    // database again.
                    bd.close();
                    // With no printer configured, nothing is printed, no dialog appears, the
                    // activity stays open and sNumTurno keeps its value.
                    if (mGlobales.sImpresora.length() > 0) {
                        // First copy, printed right after the update and before the confirmation
                        // dialog.
                        imprimir(mGlobales.sNumTurno);
                        AlertDialog.Builder dlgAlert = new AlertDialog.Builder(context);
                        dlgAlert.setMessage("Presione OK para  continuar");
                        dlgAlert.setTitle("ArcosTec. Modulo de Taquillas");
                        dlgAlert.setCancelable(true);
                        dlgAlert.setPositiveButton("OK",
                                new DialogInterface.OnClickListener() {
                                    public void onClick(DialogInterface dialog, int which) {
                                        // imprimir's finally block closed the connection after the
                                        // first copy, so it is opened again before the second
                                        // copy.
                                        imp.openBT(context);
                                        imprimir(mGlobales.sNumTurno);
                                        // Cleared only after the second copy, because imprimir
                                        // receives this value and its advance-sale query reads
                                        // sNumTurno directly.
                                        mGlobales.sNumTurno = "";
                                        finish();
                                    }
                                });
                        AlertDialog dialog = dlgAlert.create();
                        dialog.show();
                    }
                } catch (Exception ex) {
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

    /**
     * Builds the closing report for the turn code in sDespacho. When sImpresora is "sdk", the
     * report goes to Printer2; otherwise it goes line by line to imp.sendData. The header, the
     * four concept sources and the SALDO line appear in both paths. The dispatch sheet also
     * appears in both, with different column widths. Only the second path adds the cash section
     * and the per-company sections. An IOException shows a toast, while other exceptions propagate
     * to the caller. In either case, the finally block closes the connection.
     */
    private void imprimir(final String sDespacho) {
        try {
            // Lines are appended to the Printer2 instance, and startPrint is called only after the
            // last one.
            if (mGlobales.sImpresora.equals("sdk")) {
                Printer2 print = Printer2.getInstance();
                SQLiteDatabase bDespa = admin.getWritableDatabase();
                // The company marked emdefemp='S' supplies the name and Nit; only the first
                // matching row is read, and the header lines are skipped when there is none.
                String Sql = "select emcodemp,emnomemp from taempresa where  emdefemp='S' ";
                // Left-justifies the dispatch code in 8 characters on the dispatch sheet below.
                String s = "%-8s";
                Cursor fEmpre = bDespa.rawQuery(Sql, null);
                if (fEmpre.moveToFirst()) {
                    String string = fEmpre.getString(1);
                    print.appendTextEntity2(new TextEntity(string, null, true, null));
                    string = "Nit. " + fEmpre.getString(0);

                    print.appendTextEntity2(new TextEntity( string, null, false, null));
                }
                fEmpre.close();
                print.appendTextEntity2(new TextEntity("----------------------------------------------", null, false, null));
                String s1 = "Agencia.    " + mGlobales.sNomAge;
                print.appendTextEntity2(new TextEntity( s1, null, false, null));
                s1 = "Caja        " + mGlobales.sNomCaj;
                print.appendTextEntity2(new TextEntity( s1, null, false, null));
                s1 = "Operario    " + mGlobales.sNombreSys;
                print.appendTextEntity2(new TextEntity( s1, null, false, null));
                // This path prints the "Turno" label and the turn number on separate lines.
                s1 = "Turno";
                print.appendTextEntity2(new TextEntity( s1, null, false, null));
                s1 =  sDespacho;
                print.appendTextEntity2(new TextEntity( s1, null, false, null));
                // The turn date comes from taturnos. If no row matches, the Fecha line is omitted.
                String Sql1 = "select tufectur from taturnos where  tucodtur ='" + sDespacho + "'  ";
                Cursor fTurno = bDespa.rawQuery(Sql1, null);
                if (fTurno.moveToFirst()) {
                    s1 = "Fecha. " + fTurno.getString(0);
                    print.appendTextEntity2(new TextEntity( s1, null, false, null));
                }
                fTurno.close();
                // Unlike the screen, these sums are not printf-formatted. They are parsed with
                // Double.parseDouble and printed as the cursor returns them. Zero totals are not
                // filtered out.
                Sql1 = "select cpcodcpt,cpnomcpt,ifnull(sum(ddvaldde),0) as total,cptipcpt from tadetdes,taconcep " +
                        " where ddcodcpt = cpcodcpt and ddnumtur ='" + sDespacho + "' GROUP BY  cpcodcpt  ORDER BY cptipcpt DESC ";
                Cursor fDeta = bDespa.rawQuery(Sql1, null);
                // Turn-wide totals carried across all four sections of this path.
                double Ingreso = 0;
                double Egreso = 0;
                // The same heading is printed before each of the four sections.
                print.appendTextEntity2(new TextEntity( "Concepto      Valor", null, false, null));
                if (fDeta.moveToFirst()) {
                    do {
                        String TipoValor = fDeta.getString(3);
                        if (TipoValor.equals("E")) {
                            double valor = Double.parseDouble(fDeta.getString(2));
                            Ingreso = Ingreso + valor;
                        }else{
                            double valor = Double.parseDouble(fDeta.getString(2));
                            Egreso = Egreso + valor;
                        }
                        s1 = fDeta.getString(1) + "     " + fDeta.getString(2);
                        print.appendTextEntity2(new TextEntity(s1, null, false, null));
                    }while (fDeta.moveToNext());
                }
                fDeta.close();

                // tacomegrt totals per concept, classified like the first section.
                String Sql2 = "select cpcodcpt,cpnomcpt,ifnull(sum(dcveldce),0) as total,cptipcpt from tacomegrt,taconcep " +
                        " where dccodcpt = cpcodcpt and cecodtur ='" + sDespacho + "' GROUP BY  cpcodcpt  ORDER BY cptipcpt DESC ";
                Cursor fDeta2 = bDespa.rawQuery(Sql2, null);
                print.appendTextEntity2(new TextEntity( "Concepto      Valor", null, false, null));
                if (fDeta2.moveToFirst()) {
                    do {
                        String TipoValor = fDeta2.getString(3);
                        if (TipoValor.equals("E")) {
                            double valor = Double.parseDouble(fDeta2.getString(2));
                            Ingreso = Ingreso + valor;
                        }else{
                            double valor = Double.parseDouble(fDeta2.getString(2));
                            Egreso = Egreso + valor;
                        }
                        s1 = fDeta2.getString(1)  + "     " + fDeta2.getString(2);
                        print.appendTextEntity2(new TextEntity(s1, null, false, null));
                    }while (fDeta2.moveToNext());
                }
                fDeta2.close();

                // tacomegra totals per concept, under a repeated heading.
                String Sql3 = "select cpcodcpt,cpnomcpt,ifnull(sum(dcveldce),0) as total,cptipcpt from tacomegra,taconcep " +
                        " where dccodcpt = cpcodcpt and cecodtur ='" + sDespacho + "' GROUP BY  cpcodcpt  ORDER BY cptipcpt DESC ";
                Cursor fDeta4 = bDespa.rawQuery(Sql3, null);
                print.appendTextEntity2(new TextEntity("Concepto      Valor", null, false, null));

                if (fDeta4.moveToFirst()) {
                    do {
                        String TipoValor = fDeta4.getString(3);
                        if (TipoValor.equals("E")) {
                            double valor = Double.parseDouble(fDeta4.getString(2));
                            Ingreso = Ingreso + valor;
                        }else{
                            double valor = Double.parseDouble(fDeta4.getString(2));
                            Egreso = Egreso + valor;
                        }
                        s1 = fDeta4.getString(1)  + "     " + fDeta4.getString(2);
                        print.appendTextEntity2(new TextEntity( s1, null, false, null));
                    }while (fDeta4.moveToNext());
                }
                fDeta4.close();

                // Encomiendas total. It is always one row of type 'E', so it adds to Ingreso, and
                // is printed even when it is 0.
                String Sql4 = "select 'ENC' as  cpcodcpt,'ENCOMIENDAS' as cpnomcpt,ifnull(printf('%.0f',sum(entotenc)),0) as total,'E' AS cptipcpt from taencom,tapago " +
                        " where enestenc ='A' AND encodpag  = tacodpag and encodtur ='" + sDespacho + "' ";
                Cursor fDeta3 = bDespa.rawQuery(Sql4, null);
                print.appendTextEntity2(new TextEntity( "Concepto      Valor", null, false, null));

                if (fDeta3.moveToFirst()) {
                    do {
                        String TipoValor = fDeta3.getString(3);

                        if (TipoValor.equals("E")) {
                            double valor = Double.parseDouble(fDeta3.getString(2));
                            Ingreso = Ingreso + valor;
                        }else{
                            double valor = Double.parseDouble(fDeta3.getString(2));
                            Egreso = Egreso + valor;
                        }
                        s1 = fDeta3.getString(1)  + "     " + fDeta3.getString(2);
                        print.appendTextEntity2(new TextEntity(s1, null, false, null));
                    }while (fDeta3.moveToNext());
                }
                fDeta3.close();
                print.appendTextEntity2(new TextEntity("----------------------------------------------", null, false, null));
                // The balance is concatenated as a raw double. For example, Ingreso 23000.0 and
                // Egreso 5000.0 print as "SALDO             18000.0".
                double Saldo = Ingreso - Egreso;
                String mValor= "" +Saldo;
                s1 = "SALDO             " + mValor;
                print.appendTextEntity2(new TextEntity( s1, null, false, null));
                print.appendTextEntity2(new TextEntity("  ", null, false, null));
                // Impresión de PLANILLA
                String Sql5 = "select dpcoddep,dpcodveh,(select ifnull(sum(ddvaldde),0) from tadetdes,taconcep where ddcodcpt = cpcodcpt " +
                        "and dpcoddep = ddcoddes and dpcodage = ddcodage and dpcodope = ddcodope and cptipcpt ='E') as ingreso, " +
                        "(select ifnull(sum(ddvaldde),0) from tadetdes,taconcep where ddcodcpt = cpcodcpt " +
                        "and dpcoddep = ddcoddes and dpcodage = ddcodage and dpcodope = ddcodope and cptipcpt ='S') as egreso " +
                        "from tadespac  where dpnumtur ='" + sDespacho + "' order by dpcoddep ";
                // Dispatch sheet: one row per tadespac dispatch of the turn. Two correlated
                // subqueries sum ddvaldde for 'E' and 'S' concepts whose dispatch code, agency and
                // operator match the dispatch; a dispatch with no details gets 0 in both columns.
                Cursor fplani = bDespa.rawQuery(Sql5, null);
                double xingreso;
                double xegreso;
                double xsubIng = 0;
                String singreso;
                String segreso;
                double totaldesp=0;
                String Despacho;
                String Interno;
                String ingreso;
                String egreso;
                s1 = "Despach Inter Ingreso Egreso  ";
                print.appendTextEntity2(new TextEntity( s1, null, false, null));
                if (fplani.moveToFirst()) {
                    do {
                        // Columns are 8, 6, 8 and 8 characters. Amounts use the default locale's
                        // grouping, so 20000 may print as "20,000" or "20.000", right-aligned in
                        // 8.
                        Despacho = String.format(s, fplani.getString(0));
                        Interno = String.format("%-6s", fplani.getString(1));
                        xingreso = Double.parseDouble(fplani.getString(2));
                        xsubIng = xsubIng + xingreso;
                        singreso = NumberFormat.getInstance().format(xingreso);
                        ingreso = String.format("%8s", singreso);
                        xegreso = Double.parseDouble(fplani.getString(3));
                        segreso = NumberFormat.getInstance().format(xegreso);
                        egreso = String.format("%8s", segreso);
                        totaldesp = totaldesp + 1;
                        s1 = Despacho + Interno + ingreso + egreso;
                        print.appendTextEntity2(new TextEntity( s1, null, false, null));
                    } while (fplani.moveToNext());
                }
                fplani.close();
                print.appendTextEntity2(new TextEntity( " ", null, false, null));
                s1 = "Elaborado por..";
                print.appendTextEntity2(new TextEntity(  s1, null, false, null));
                print.appendTextEntity2(new TextEntity(mGlobales.sNombreSys, null, false, null));

                print.appendTextEntity2(new TextEntity(" ", null, false, null));
                print.appendTextEntity2(new TextEntity(" ", null, false, null));
                print.appendTextEntity2(new TextEntity(" ", null, false, null));
                // Printing starts only after every line, including the three blank trailing lines,
                // has been appended.
                print.startPrint();
            } else {
                // Line-by-line path: each sendData call sends one line through the helper that was
                // opened before imprimir was called.
                SQLiteDatabase bDespa = admin.getWritableDatabase();
                String Sql = "select emcodemp,emnomemp from taempresa where  emdefemp='S' ";
                Cursor fEmpre = bDespa.rawQuery(Sql, null);
                // The CIERRE DE TURNO title is inside the company check, so it is printed only
                // when a default company exists.
                if (fEmpre.moveToFirst()) {
                    imp.sendData(context, fEmpre.getString(1));
                    imp.sendData(context, "Nit. " + fEmpre.getString(0));
                    imp.sendData(context, "-------------------------------");
                    imp.sendData(context, "       CIERRE DE TURNO");
                }
                fEmpre.close();
                imp.sendData(context, "-------------------------------");
                imp.sendData(context, "Agencia.    " + mGlobales.sNomAge);
                imp.sendData(context, "Caja        " + mGlobales.sNomCaj);
                imp.sendData(context, "Operario    " + mGlobales.sNombreSys);
                imp.sendData(context, "Turno       " + sDespacho);
                String Sql1 = "select tufectur from taturnos where  tucodtur ='" + sDespacho + "'  ";
                Cursor fTurno = bDespa.rawQuery(Sql1, null);
                if (fTurno.moveToFirst()) {
                    imp.sendData(context, "Fecha. " + fTurno.getString(0));
                }
                fTurno.close();
                imp.sendData(context, "-------------------------------");
                String Sql2 = "select cpcodcpt,cpnomcpt,ifnull(sum(ddvaldde),0) as total,cptipcpt from tadetdes,taconcep " +
                        " where ddcodcpt = cpcodcpt and ddnumtur ='" + sDespacho + "' GROUP BY  cpcodcpt ORDER BY cptipcpt DESC ";
                Cursor fDeta = bDespa.rawQuery(Sql2, null);
                double Ingreso = 0;
                double Egreso = 0;
                // The header is 30 characters wide, matching the concept lines below.
                imp.sendData(context, "CONCEPTO                 VALOR");
                imp.sendData(context, "-------------------------------");
                if (fDeta.moveToFirst()) {
                    do {
                        String TipoValor = fDeta.getString(3);
                        if (TipoValor.equals("E")) {
                            double valor = Double.parseDouble(fDeta.getString(2));
                            Ingreso = Ingreso + valor;
                        }else{
                            double valor = Double.parseDouble(fDeta.getString(2));
                            Egreso = Egreso + valor;
                        }
                        String Concepto;
                        // The concept name is left-justified in 20 characters and the
                        // locale-formatted total is right-aligned in 10. For example, a concept
                        // named "PASAJES" with 20000 prints "PASAJES" plus 13 spaces, then the
                        // grouped amount right-aligned.
                        Concepto = String.format("%-20s", fDeta.getString(1));
                        double xtotal = Double.parseDouble(fDeta.getString(2));
                        String sTotal = NumberFormat.getInstance().format(xtotal);
                        String Valor = String.format("%10s", sTotal);

                        imp.sendData(context, Concepto + Valor);
                    }while (fDeta.moveToNext());
                }
                fDeta.close();
                // This branch's balance is built from tadetdes, tacomegrt, tacomegra and taencom,
                // the same four sources as the screen and the "sdk" report.
                String Sql3 = "select cpcodcpt,cpnomcpt,ifnull(sum(dcveldce),0) as total,cptipcpt from tacomegrt,taconcep " +
                        " where dccodcpt = cpcodcpt and cecodtur =? GROUP BY  cpcodcpt  UNION ALL " +
                        "select cpcodcpt,cpnomcpt,ifnull(sum(dcveldce),0) as total,cptipcpt from tacomegra,taconcep " +
                        " where dccodcpt = cpcodcpt and cecodtur =? GROUP BY  cpcodcpt  ORDER BY cptipcpt DESC ";
                // The two placeholders are bound in order to the cecodtur filter of each half. The
                // final ORDER BY sorts the whole UNION ALL result, so rows from both tables mix by
                // type.
                Cursor fDeta2 = bDespa.rawQuery(Sql3, new String[]{sDespacho, sDespacho});
                if (fDeta2.moveToFirst()) {
                    do {
                        String TipoValor = fDeta2.getString(3);
                        if (TipoValor.equals("E")) {
                            double valor = Double.parseDouble(fDeta2.getString(2));
                            Ingreso = Ingreso + valor;
                        }else{
                            double valor = Double.parseDouble(fDeta2.getString(2));
                            Egreso = Egreso + valor;
                        }
                        String Concepto;
                        Concepto = String.format("%-20s", fDeta2.getString(1));
                        double xtotal = Double.parseDouble(fDeta2.getString(2));
                        String sTotal = NumberFormat.getInstance().format(xtotal);
                        String Valor = String.format("%10s", sTotal);
                        imp.sendData(context, Concepto + Valor);
                    }while (fDeta2.moveToNext());
                }
                fDeta2.close();
                // The encomiendas total is parsed the same way. Because of its fixed type 'E', it
                // always adds to Ingreso.
                String Sql4 = "select 'ENC' as  cpcodcpt,'ENCOMIENDAS' as cpnomcpt,ifnull(printf('%.0f',sum(entotenc)),0) as total,'E' AS cptipcpt from taencom,tapago " +
                        " where enestenc ='A' AND encodpag  = tacodpag and encodtur ='" + sDespacho + "' ";
                Cursor fDeta3 = bDespa.rawQuery(Sql4, null);
                if (fDeta3.moveToFirst()) {
                    do {
                        String TipoValor = fDeta3.getString(3);
                        if (TipoValor.equals("E")) {
                            double valor = Double.parseDouble(fDeta3.getString(2));
                            Ingreso = Ingreso + valor;
                        }else{
                            double valor = Double.parseDouble(fDeta3.getString(2));
                            Egreso = Egreso + valor;
                        }
                        String Concepto;
                        Concepto = String.format("%-20s", fDeta3.getString(1));
                        double xtotal = Double.parseDouble(fDeta3.getString(2));
                        String sTotal = NumberFormat.getInstance().format(xtotal);
                        String Valor = String.format("%10s", sTotal);

                        imp.sendData(context, Concepto + Valor);
                    }while (fDeta3.moveToNext());
                }
                fDeta3.close();
                imp.sendData(context, "-------------------------------");
                double Saldo = Ingreso - Egreso;
                // Unlike the "sdk" path, the balance is locale-formatted and right-aligned in 10
                // characters.
                String sTotalC = NumberFormat.getInstance().format(Saldo);
                String mValor = String.format("%10s", sTotalC);
                imp.sendData(context, "SALDO               " + mValor);
                imp.sendData(context, "  ");
                // Cash section: only concepts with cpefecpt='S'. The fourth column is cpnatefe
                // rather than cptipcpt; it decides income versus outgoing for the cash totals and
                // is printed as the NAT column.
                String Sql5 = "select cpcodcpt,cpnomcpt,ifnull(sum(ddvaldde),0) as total,cpnatefe from tadetdes,taconcep " +
                        " where cpefecpt='S' and ddcodcpt = cpcodcpt and ddnumtur ='" + sDespacho + "' GROUP BY  cpcodcpt ORDER BY cptipcpt DESC ";
                Cursor fDetaE = bDespa.rawQuery(Sql5, null);
                double IngresoE = 0;
                double EgresoE = 0;
                imp.sendData(context, "-------------------------------");
                imp.sendData(context,"            EFECTIVO");
                imp.sendData(context, "-------------------------------");
                imp.sendData(context, "CONCEPTO         NAT     VALOR");
                imp.sendData(context, "-------------------------------");
                if (fDetaE.moveToFirst()) {
                    do {
                        String TipoValor = fDetaE.getString(3);
                        if (TipoValor.equals("E")) {
                            double valor = Double.parseDouble(fDetaE.getString(2));
                            IngresoE = IngresoE + valor;
                        }else{
                            double valor = Double.parseDouble(fDetaE.getString(2));
                            EgresoE = EgresoE + valor;
                        }
                        String Concepto;
                        // The line is 17 characters of name, 3 of nature and 10 of value, 30 in
                        // all.
                        Concepto = String.format("%-17s", fDetaE.getString(1));
                        double xtotal = Double.parseDouble(fDetaE.getString(2));
                        String sTotal = NumberFormat.getInstance().format(xtotal);
                        String Nat = String.format("%3s", fDetaE.getString(3));
                        String Valor = String.format("%10s", sTotal);
                        imp.sendData(context, Concepto + Nat + Valor);
                    }while (fDetaE.moveToNext());
                }
                fDetaE.close();

                // Advance sales: tickets of the global turn with ticoddep '0', always counted as
                // cash income. Grouping by the single tinumtur gives at most one row, so only
                // moveToFirst is used. The three callers shown all pass mGlobales.sNumTurno as
                // sDespacho, so both refer to the same turn.
                Cursor fTiqueant = bDespa.rawQuery("select 'ANT' as cpcodcpt,'VENTA ANTICIPADA' AS cpnomcpt,ifnull(printf('%.0f',sum(titottiq)),0) as total,'E' AS cptipcpt from tatiquet " +
                        " where tinumtur ='" + mGlobales.sNumTurno + "' and ticoddep ='0' GROUP BY  tinumtur ", null);
                if (fTiqueant.moveToFirst()) {
                    String TipoValor = fTiqueant.getString(3);
                    if (TipoValor.equals("E")) {
                        double valor = Double.parseDouble(fTiqueant.getString(2));
                        IngresoE = IngresoE + valor;
                    }else{
                        double valor = Double.parseDouble(fTiqueant.getString(2));
                        EgresoE = EgresoE + valor;
                    }
                    String Concepto;
                    Concepto = String.format("%-17s", fTiqueant.getString(1));
                    double xtotal = Double.parseDouble(fTiqueant.getString(2));
                    String sTotal = NumberFormat.getInstance().format(xtotal);
                    String Nat = String.format("%3s", fTiqueant.getString(3));
                    String Valor = String.format("%10s", sTotal);
                    // This line leaves out the NAT column, so its value sits three characters
                    // further left than the cash rows above.
                    imp.sendData(context, Concepto + Valor);
                }
                fTiqueant.close();

                imp.sendData(context, "-------------------------------");
                // The cash balance uses only the cash rows and advance sales; it is separate from
                // the SALDO printed earlier.
                double SaldoE = IngresoE - EgresoE;
                String sTotal = NumberFormat.getInstance().format(SaldoE);
                String mValorE = String.format("%10s", sTotal);
                imp.sendData(context, "SALDO EFECTIVO      " + mValorE);
                imp.sendData(context, "  ");
                // Impresión de PLANILLA

                String Sql6 = "select dpcoddep,dpcodveh,(select ifnull(sum(ddvaldde),0) from tadetdes,taconcep where ddcodcpt = cpcodcpt " +
                        "and dpcoddep = ddcoddes and dpcodage = ddcodage and dpcodope = ddcodope and cptipcpt ='E') as ingreso, " +
                        "(select ifnull(sum(ddvaldde),0) from tadetdes,taconcep where ddcodcpt = cpcodcpt " +
                        "and dpcoddep = ddcoddes and dpcodage = ddcodage and dpcodope = ddcodope and cptipcpt ='S') as egreso " +
                        "from tadespac  where dpnumtur ='" + sDespacho + "' order by dpcoddep ";
                // The same dispatch sheet as the "sdk" path, with widths 8, 5, 9 and 9. These
                // total 31 characters, the width of the dash lines.
                Cursor fplani = bDespa.rawQuery(Sql6, null);
                double xingreso;
                double xegreso;
                String singreso;
                String segreso;
                double totaldesp=0;
                String Despacho;
                String Interno;
                String ingreso;
                String egreso;
                imp.sendData(context, "DESPACH INTE   INGRESO   EGRESO");
                if (fplani.moveToFirst()) {
                    do {
                        Despacho = String.format("%-8s", fplani.getString(0));
                        Interno = String.format("%-5s", fplani.getString(1));
                        xingreso = Double.parseDouble(fplani.getString(2));
                        singreso = NumberFormat.getInstance().format(xingreso);
                        ingreso = String.format("%9s", singreso);
                        xegreso = Double.parseDouble(fplani.getString(3));
                        segreso = NumberFormat.getInstance().format(xegreso);
                        egreso = String.format("%9s", segreso);
                        totaldesp = totaldesp + 1;
                        imp.sendData(context, Despacho + Interno + ingreso + egreso);
                    } while (fplani.moveToNext());
                }
                fplani.close();
                imp.sendData(context, "-------------------------------");
                // totaldesp is a double, so three dispatches print as "TOTAL DESPACHOS
                // 3.0".
                imp.sendData(context, "TOTAL DESPACHOS             " + totaldesp);
                imp.sendData(context, "  ");



                System.out.println(mGlobales.sCPE);
                // When sCPE is "S", one extra section per vehicle company follows. Each section
                // has its own header, concept totals, dispatch sheet and SALDO.
                if (mGlobales.sCPE.equals("S")) {
                    // Concept totals for the turn's details, grouped by the company that owns each
                    // dispatch's vehicle and ordered by company. The ordering lets the loop detect
                    // a change of company from one row to the next.
                    String Sql7 = "select emcodemp,emnomemp,cpcodcpt,cpnomcpt,ifnull(sum(ddvaldde),0) as total,cptipcpt from tadespac,tadetdes,taconcep,tavehicu,taempresa " +
                            " where dpcoddep = ddcoddes and dpfecdep = ddfecdes and dpcodage = ddcodage and dpcodope = ddcodope " +
                            " and dpplaveh = veplaveh and vecodemp = emcodemp " +
                            " and ddcodcpt = cpcodcpt and ddnumtur ='" + sDespacho + "' GROUP BY  emcodemp,emnomemp,cpcodcpt ORDER BY emcodemp,emnomemp,cptipcpt DESC ";
                    System.out.println(Sql7);
                    Cursor fDeta1 = bDespa.rawQuery(Sql7, null);
                    // Code of the company whose section is currently open; "" means no section has
                    // started yet.
                    String sEmpresa = "";
                    if (fDeta1.moveToFirst()) {
                        do {
                            // A change of company closes the previous section and opens a new one
                            // before the current row is added.
                            if (!sEmpresa.equals(fDeta1.getString(0))) {
                                // The first company has no earlier company section to finish, so
                                // its dispatch sheet is skipped here.
                                if (sEmpresa.equals("")) {
                                } else {

                                    // sEmpresa still holds the previous company, so this lists
                                    // only that company's dispatches, found through the vehicle
                                    // table.
                                    String Sql8 = "select dpcoddep,dpcodveh,(select ifnull(sum(ddvaldde),0) from tadetdes,taconcep where ddcodcpt = cpcodcpt " +
                                            "and dpcoddep = ddcoddes and dpcodage = ddcodage and dpcodope = ddcodope and cptipcpt ='E') as ingreso, " +
                                            "(select ifnull(sum(ddvaldde),0) from tadetdes,taconcep where ddcodcpt = cpcodcpt " +
                                            "and dpcoddep = ddcoddes and dpcodage = ddcodage and dpcodope = ddcodope and cptipcpt ='S') as egreso " +
                                            "from tadespac,tavehicu  where dpplaveh = veplaveh and dpnumtur ='" + sDespacho + "' " +
                                            "and vecodemp ='" + sEmpresa + "' order by dpcoddep ";
                                    fplani = bDespa.rawQuery(Sql8, null);
                                    imp.sendData(context, "DESPACH INTE   INGRESO   EGRESO");
                                    double totaldesp1 = 0;
                                    if (fplani.moveToFirst()) {
                                        do {
                                            Despacho = String.format("%-8s", fplani.getString(0));
                                            Interno = String.format("%-5s", fplani.getString(1));
                                            xingreso = Double.parseDouble(fplani.getString(2));
                                            singreso = NumberFormat.getInstance().format(xingreso);
                                            ingreso = String.format("%9s", singreso);
                                            xegreso = Double.parseDouble(fplani.getString(3));
                                            segreso = NumberFormat.getInstance().format(xegreso);
                                            egreso = String.format("%9s", segreso);
                                            totaldesp1 = totaldesp1 + 1;
                                            imp.sendData(context, Despacho + Interno + ingreso + egreso);
                                        } while (fplani.moveToNext());
                                    }
                                    fplani.close();
                                    imp.sendData(context, "-------------------------------");
                                    imp.sendData(context, "TOTAL DESPACHOS             " + totaldesp1);
                                    imp.sendData(context, "  ");
                                }

                                // Footer for the section being closed. For the first company, it
                                // closes the turn-wide report: Ingreso and Egreso still hold the
                                // turn totals, so this SALDO repeats the earlier one.
                                imp.sendData(context, "-------------------------------");
                                double Saldo1 = Ingreso - Egreso;
                                String sTotalC1 = NumberFormat.getInstance().format(Saldo1);
                                String mValor1 = String.format("%10s", sTotalC1);
                                imp.sendData(context, "SALDO               " + mValor1);
                                imp.sendData(context, "  ");
                                imp.sendData(context, "Elaborado por..");
                                imp.sendData(context, mGlobales.sNombreSys);
                                imp.sendData(context, "  ");
                                imp.sendData(context, "  ");
                                imp.sendData(context, "  ");
                                // The new company's header takes its name from column 1 and its
                                // Nit from column 0 of the current row.
                                imp.sendData(context, fDeta1.getString(1));
                                imp.sendData(context, "Nit. " + fDeta1.getString(0));
                                imp.sendData(context, "-------------------------------");
                                imp.sendData(context, "       CIERRE DE TURNO");
                                imp.sendData(context, "-------------------------------");
                                imp.sendData(context, "Agencia.    " + mGlobales.sNomAge);
                                imp.sendData(context, "Caja        " + mGlobales.sNomCaj);
                                imp.sendData(context, "Operario    " + mGlobales.sNombreSys);
                                imp.sendData(context, "Turno       " + sDespacho);
                                String Sql9 = "select tufectur from taturnos where  tucodtur ='" + sDespacho + "'  ";
                                Cursor fTurno1 = bDespa.rawQuery(Sql9, null);
                                if (fTurno1.moveToFirst()) {
                                    imp.sendData(context, "Fecha. " + fTurno1.getString(0));
                                }
                                fTurno1.close();
                                imp.sendData(context, "-------------------------------");
                                // Totals restart so that each company's SALDO covers only its own
                                // concept rows.
                                Ingreso = 0;
                                Egreso = 0;
                                imp.sendData(context, "CONCEPTO                 VALOR");
                                imp.sendData(context, "-------------------------------");
                                // Set only after the header is printed, so the dispatch sheet
                                // above used the previous code.
                                sEmpresa = fDeta1.getString(0);
                            }

                            // Per-company totals read the type from column 5 and the amount from
                            // column 4, because the company columns come first.
                            String TipoValor = fDeta1.getString(5);
                            if (TipoValor.equals("E")) {
                                double valor = Double.parseDouble(fDeta1.getString(4));
                                Ingreso = Ingreso + valor;
                            }else{
                                double valor = Double.parseDouble(fDeta1.getString(4));
                                Egreso = Egreso + valor;
                            }
                            String Concepto;
                            Concepto = String.format("%-20s", fDeta1.getString(3));
                            double xtotal = Double.parseDouble(fDeta1.getString(4));
                            String sTotal1 = NumberFormat.getInstance().format(xtotal);
                            String Valor = String.format("%10s", sTotal1);

                            imp.sendData(context, Concepto + Valor);
                        }while (fDeta1.moveToNext());
                    }
                    fDeta1.close();
                    // The loop closes a company only when the next one starts, so the last
                    // company's dispatch sheet and footer are printed here. If the query returned
                    // no rows, sEmpresa is still "". This section then runs with an empty company
                    // code, and its SALDO uses the turn totals.
                    String Sql8 = "select dpcoddep,dpcodveh,(select ifnull(sum(ddvaldde),0) from tadetdes,taconcep where ddcodcpt = cpcodcpt " +
                            "and dpcoddep = ddcoddes and dpcodage = ddcodage and dpcodope = ddcodope and cptipcpt ='E') as ingreso, " +
                            "(select ifnull(sum(ddvaldde),0) from tadetdes,taconcep where ddcodcpt = cpcodcpt " +
                            "and dpcoddep = ddcoddes and dpcodage = ddcodage and dpcodope = ddcodope and cptipcpt ='S') as egreso " +
                            "from tadespac,tavehicu  where dpplaveh = veplaveh and dpnumtur ='" + sDespacho + "' " +
                            "and vecodemp ='" + sEmpresa + "' order by dpcoddep ";
                    Cursor fplani1 = bDespa.rawQuery(Sql8, null);
                    imp.sendData(context, "DESPACH INTE   INGRESO   EGRESO");
                    double totaldesp1 = 0;
                    if (fplani1.moveToFirst()) {
                        do {
                            Despacho = String.format("%-8s", fplani1.getString(0));
                            Interno = String.format("%-5s", fplani1.getString(1));
                            xingreso = Double.parseDouble(fplani1.getString(2));
                            singreso = NumberFormat.getInstance().format(xingreso);
                            ingreso = String.format("%9s", singreso);
                            xegreso = Double.parseDouble(fplani1.getString(3));
                            segreso = NumberFormat.getInstance().format(xegreso);
                            egreso = String.format("%9s", segreso);
                            totaldesp1 = totaldesp1 + 1;
                            imp.sendData(context, Despacho + Interno + ingreso + egreso);
                        } while (fplani1.moveToNext());
                    }
                    fplani1.close();
                    imp.sendData(context, "-------------------------------");
                    imp.sendData(context, "TOTAL DESPACHOS             " + totaldesp1);
                    imp.sendData(context, "  ");
                    imp.sendData(context, "-------------------------------");
                    double Saldo1 = Ingreso - Egreso;
                    String sTotalC1 = NumberFormat.getInstance().format(Saldo1);
                    String mValor1 = String.format("%10s", sTotalC1);
                    imp.sendData(context, "SALDO               " + mValor1);
                    imp.sendData(context, "  ");
                    imp.sendData(context, "Elaborado por..");
                    imp.sendData(context, mGlobales.sNombreSys);
                    imp.sendData(context, "  ");
                    imp.sendData(context, "  ");
                    imp.sendData(context, "  ");
                }
            }
        } catch (IOException ex) {
            ex.printStackTrace();
            Toast.makeText(context, "Impresora no Disponible", Toast.LENGTH_SHORT).show();
        } finally {
            // Closed after the whole report, including the per-company sections, has been sent,
            // or when sending it fails.
            try {
                imp.closeBT(context);
            } catch (IOException ex) {
                ex.printStackTrace();
            }
        }
    }

    /**
     * Matches the whole string: an optional minus, digits, and an optional dot followed by digits.
     * "12", "-3" and "4.50" pass; "", ".5", "1e5" and "1,000" fail.
     */
    public static boolean isNumeric(String str) {
        return str.matches("-?\\d+(\\.\\d+)?");  //match a number with optional '-' and decimal.
    }
}
