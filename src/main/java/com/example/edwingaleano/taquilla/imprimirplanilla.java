/*
 * Lists the dispatches stored for the vehicle number in mGlobales.sNumInterno and prints a trip
 * sheet for the one whose button is tapped. onCreate builds one table row per dispatch, and each
 * row's button carries the dispatch code as its label. The click handler reads that label back,
 * confirms the dispatch still exists and passes its code to imprimir. imprimir reads company,
 * dispatch, concept, ticket and document rows from the same local SQLite helper and writes them to
 * one of three printer paths chosen by mGlobales.sImpresora. The sections printed differ between
 * those paths.
 */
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

import com.example.edwingaleano.taquilla.utils.BluetoothUtil;
import com.example.edwingaleano.taquilla.utils.SunmiPrintHelper;
import com.evretec.smartposapi.printer.Printer2;
import com.evretec.smartposapi.printer.TextEntity;

import java.io.IOException;
import java.text.NumberFormat;

/**
 * The activity serves as its own Context. The fields below are built during construction, before
 * onCreate runs, so their initializers can only use what is ready at that point.
 */
public class imprimirplanilla extends AppCompatActivity {
    Button btnGuardar;
    /**
     * Holds the activity itself, set at construction so the admin initializer just below can
     * already pass it. The "Printer" path and the error dialog in imprimir use it as well.
     */
    Context context = this;
    /**
     * Only the "Printer" path of imprimir uses this object: findBT and openBT, then one sendData
     * per line, then closeBT.
     */
    impresion imp = new impresion();

    mSincronizar msincro = new mSincronizar();
    /**
     * Every query in this class goes through this one helper on the "administracion" database at
     * version 1. Each use asks it for a writable handle rather than keeping one open.
     */
    AdminSQLiteOpenHelper admin = new AdminSQLiteOpenHelper(context, "administracion", null, 1);

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_imprimirplanilla);
        SQLiteDatabase bdpara = admin.getWritableDatabase();

        // Joins each dispatch of the current vehicle number to its route for the route name, so a
        // dispatch whose route code matches no route row is not listed. The seventh column is the
        // constant 0, so every row's quantity cell shows 0. The highest dispatch code comes first.
        String Sql = "select dpcoddep,dpfecdep,dphordep,dpplaveh,dpcodveh,runomrut,0 as dpcandep from tadespac,taruta where dpcodrut = rucodrut and  dpcodveh = ? order by dpcoddep desc ";
        Cursor fTique = bdpara.rawQuery(Sql, new String[]{String.valueOf(mGlobales.sNumInterno)});
        TableLayout table = findViewById(R.id.tableLayout);
        // With no dispatches for the vehicle the loop never runs, and the table keeps only what
        // its layout declares.
        if (fTique.moveToFirst()) {
            do {
                // The row is inflated with a null parent, so attributes on the row layout's root
                // are not applied against a parent. The table then gives the row its own defaults
                // when addView runs.
                TableRow row = (TableRow) LayoutInflater.from(this).inflate(R.layout.activity_filapend, null);//cargar el layout de la fila
                //obtenemos los valores de la fila por su Id
                ((TextView) row.findViewById(R.id.textView1)).setText(fTique.getString(1) + "-" + fTique.getString(2));
                ((TextView) row.findViewById(R.id.tvehicu)).setText(fTique.getString(4));
                ((TextView) row.findViewById(R.id.tcantidad)).setText(fTique.getString(6));
                ((TextView) row.findViewById(R.id.truta)).setText(fTique.getString(5));
                ((Button) row.findViewById(R.id.BtnDespa)).setText(fTique.getString(0));
                // The field is overwritten on every pass, so after the loop it refers to the last
                // row's button. The listener below reads the tapped view instead, which keeps each
                // button tied to its own code.
                btnGuardar = row.findViewById(R.id.BtnDespa);
                btnGuardar.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        // Runs on the UI thread at tap time with a fresh handle. The dispatch code
                        // comes from the button label that was set from column 0 when the row was
                        // built.
                        SQLiteDatabase bdpara = admin.getWritableDatabase();
                        String Sql = "select dpcoddep,dpfecdep,dpcodage,dpcodope from tadespac where dpcoddep = ?";
                        // Looking the code up again means a dispatch removed since the list was
                        // built prints nothing instead of printing a sheet with no data.
                        Cursor fTique = bdpara.rawQuery(Sql, new String[]{((Button) v).getText().toString()});
                        if (fTique.moveToFirst()) {
                            // Printing happens inside the click on the UI thread, so the screen
                            // does not respond until imprimir returns.
                            imprimir(fTique.getString(0));
                        }
                        fTique.close();
                    }
                });
                table.addView(row);
            } while (fTique.moveToNext());
        }
        fTique.close();
        table.requestLayout();
    }

    /**
     * Writes the trip sheet for one dispatch code. On "sdk", lines are appended to Printer2 and
     * printed by one startPrint call. On "InnerPrinter", each line goes to SunmiPrintHelper. On
     * "Printer", the impresion link is opened, written to line by line and closed. The three tests
     * compare the same string with different literals, so at most one path runs, and any other
     * value prints nothing. Only the last two paths print ENCOMIENDAS, annulled tickets and
     * expiring documents.
     */
    private void imprimir(String sDespacho) {
        // Two spaces, sent as a filler line between sections and at the end of the Printer path.
        String linea = "  ";
        try {
            if (mGlobales.sImpresora.equals("sdk")) {
                Printer2 print = Printer2.getInstance();
                SQLiteDatabase bDespa = admin.getWritableDatabase();
                // Only the first company row with emdefemp='S' is used. With none, the name, Nit.,
                // title and agency lines are all skipped, and the sheet starts at the separator
                // below.
                String Sql = "select emcodemp,emnomemp from taempresa where  emdefemp='S' ";
                Cursor fEmpre = bDespa.rawQuery(Sql, null);
                if (fEmpre.moveToFirst()) {
                    print.appendTextEntity2(new TextEntity(fEmpre.getString(1), null, true, null));
                    print.appendTextEntity2(new TextEntity("Nit. " + fEmpre.getString(0), null, false, null));
                    print.appendTextEntity2(new TextEntity("----------------------------------------------", null, false, null));
                    print.appendTextEntity2(new TextEntity("PLANILLA DE VIAJE", null, true, null));
                    print.appendTextEntity2(new TextEntity("----------------------------------------------", null, false, null));
                    print.appendTextEntity2(new TextEntity(mGlobales.sNomAge, null, false, null));
                }
                fEmpre.close();
                print.appendTextEntity2(new TextEntity("----------------------------------------------", null, false, null));

                // This query joins the dispatch to both its route and its driver. When the code
                // matches no joined row, the date, vehicle, driver, observations, concept list and
                // SALDO lines are all left out, but the ticket list below still prints.
                String Sql1 = "select dpplaveh,dpcodveh,runomrut,dpfecdep,dphordep,dpdesdep,dpcodcon,conomcon,coapecon from tadespac,taruta,taconduc where dpcodcon = cocodcon and dpcodrut = rucodrut and dpcoddep = ? ";
                Cursor fDespa = bDespa.rawQuery(Sql1, new String[]{sDespacho});
                if (fDespa.moveToFirst()) {
                    // Each label is exactly 10 characters, including "Conductor.", so the values
                    // start in one column. The third argument is true on heading and key lines and
                    // false on body lines.
                    print.appendTextEntity2(new TextEntity("Fecha.    " + fDespa.getString(3) , null, true, null));
                    print.appendTextEntity2(new TextEntity("Hora.     " + fDespa.getString(4) , null, true, null));
                    print.appendTextEntity2(new TextEntity("Despacho. " + sDespacho , null, true, null));
                    print.appendTextEntity2(new TextEntity("Interno.  " + fDespa.getString(1), null, true, null));
                    print.appendTextEntity2(new TextEntity("Placa.    " + fDespa.getString(0), null, false, null));
                    print.appendTextEntity2(new TextEntity("Conductor." + fDespa.getString(6), null, false, null));
                    // Columns 7 and 8 are joined with one space to make the name line.
                    print.appendTextEntity2(new TextEntity("Nombre.   " + fDespa.getString(7) + " " + fDespa.getString(8), null, false, null));
                    print.appendTextEntity2(new TextEntity("Ruta.     " + fDespa.getString(2), null, false, null));
                    print.appendTextEntity2(new TextEntity("OBSERVACIONES", null, false, null));
                    print.appendTextEntity2(new TextEntity(fDespa.getString(5), null, false, null));
                    // Concept rows for the dispatch come from tadetdes, joined to taconcep for the
                    // name and the type letter.
                    String Sql2 = "select cpnomcpt,ddvaldde,cptipcpt from tadetdes,taconcep  where ddcodcpt = cpcodcpt and ddcoddes = ? ";
                    Cursor fDeta = bDespa.rawQuery(Sql2, new String[]{sDespacho});
                    double Ingreso = 0;
                    double Egreso = 0;
                    print.appendTextEntity2(new TextEntity("----------------------------------------------", null, false, null));
                    print.appendTextEntity2(new TextEntity("Concepto                       Valor     ", null, true, null));
                    print.appendTextEntity2(new TextEntity("----------------------------------------------", null, false, null));
                    if (fDeta.moveToFirst()) {
                        do {
                            String TipoValor = fDeta.getString(2);
                            // Rows typed "E" add to Ingreso, and every other type adds to Egreso.
                            // For example, an "E" row of 50000 and two others of 8000 and 2000
                            // give Ingreso 50000 and Egreso 10000, so SALDO prints 40000.
                            if (TipoValor.equals("E")) {
                                double valor = Double.parseDouble(fDeta.getString(1));
                                Ingreso = Ingreso + valor;
                            } else {
                                double valor = Double.parseDouble(fDeta.getString(1));
                                Egreso = Egreso + valor;
                            }
                            // %-20s pads the name to 20 characters but never cuts it, so a longer
                            // name pushes its value further right.
                            String Concepto = String.format("%-20s", fDeta.getString(0));
                            double Xtotal = Double.parseDouble(fDeta.getString(1));
                            // NumberFormat.getInstance uses the device's default locale. 12500
                            // prints as 12,500 or 12.500 depending on that locale, and up to three
                            // decimals are kept.
                            String sTotal = NumberFormat.getInstance().format(Xtotal);
                            // The value is right-aligned in 10 characters after the 20-wide name,
                            // so a concept row is 30 characters.
                            String Valor = String.format("%10s", sTotal);
                            print.appendTextEntity2(new TextEntity(Concepto + Valor, null, false, null));

                        } while (fDeta.moveToNext());
                    }
                    fDeta.close();
                    double Saldo = Ingreso - Egreso;
                    print.appendTextEntity2(new TextEntity("----------------------------------------------", null, false, null));
                    String mTotal = NumberFormat.getInstance().format(Saldo);
                    // In this path the balance is appended after the label with no padding, so its
                    // position shifts with the number's length.
                    print.appendTextEntity2(new TextEntity("SALDO                           " + mTotal , null, true, null));
                }
                fDespa.close();
                //Ciclo para obtener los tiquetes
                print.appendTextEntity2(new TextEntity("   ", null, false, null));
                print.appendTextEntity2(new TextEntity("   ", null, false, null));
                // Only tickets in state 'A' for this dispatch are listed. The query cuts the
                // joined city name to 10 characters so it fits its column.
                String Sql2 = "select ticodtiq,tivaltiq,tinumpue,tinompas,ticedpas,substr(cinomciu,1,10),titottiq,tifectiq,ticoddep from tatiquet,taciudad where ticodciu = cicodciu and tiesttiq ='A' and  ticoddep = ? ";
                Cursor fTique = bDespa.rawQuery(Sql2, new String[]{sDespacho});
                // Counts the summed tinumpue values, not the number of ticket rows.
                int Puestos = 0;
                print.appendTextEntity2(new TextEntity("----------------------------------------------", null, false, null));
                print.appendTextEntity2(new TextEntity("Tiquete  Destino  Cant   Valor",null,true,null));
                print.appendTextEntity2(new TextEntity("----------------------------------------------", null, false, null));
                if (fTique.moveToFirst()) {
                    do {
                        // Column 2 is parsed as an int and added to the total. For example,
                        // tickets with 2 and 3 give 5.
                        int xpuesto = Integer.parseInt(fTique.getString(2));
                        Puestos = Puestos + xpuesto;
                        // The row is 8 + 10 + 6 + 10 = 34 characters: code left-aligned, city
                        // left-aligned, count right-aligned and amount right-aligned.
                        String Tiquete = String.format("%-8s", fTique.getString(0));
                        String Destino = String.format("%-10s",fTique.getString(5));
                        String Cantidad = String.format("%6s", fTique.getString(2));
                        // The amount printed is column 6, titottiq. Column 1 is selected but not
                        // printed.
                        double Xtotal = Double.parseDouble(fTique.getString(6));
                        String sTotal = NumberFormat.getInstance().format(Xtotal);
                        String Total = String.format("%10s", sTotal);
                        print.appendTextEntity2(new TextEntity(Tiquete + Destino + Cantidad + Total, null, false, null));

                    } while (fTique.moveToNext());
                }
                fTique.close();
                print.appendTextEntity2(new TextEntity("----------------------------------------------", null, false, null));
                print.appendTextEntity2(new TextEntity("TIQUETES VENDIDOS       " + Puestos , null, true, null));
                print.appendTextEntity2(new TextEntity(linea, null, false, null));
                print.appendTextEntity2(new TextEntity(" ", null, false, null));
                print.appendTextEntity2(new TextEntity("Elaboro. " + mGlobales.sNombreSys, null, false, null));
                print.appendTextEntity2(new TextEntity("Turno. " + mGlobales.sNumTurno, null, false, null));
                print.appendTextEntity2(new TextEntity(" ", null, false, null));
                print.appendTextEntity2(new TextEntity(" ", null, false, null));
                print.appendTextEntity2(new TextEntity(" ", null, false, null));
                // The appended lines are sent by this single call at the end. An exception thrown
                // earlier in the path skips it.
                print.startPrint();
            }
            if (mGlobales.sImpresora.equals("InnerPrinter")) {

                // A null font name is passed as the last argument of every printText call in this
                // path.
                String testFont = null;
                String [] listFonts = {"CP437","CP850","CP860"
                        ,"CP863","CP865","CP857","CP737","CP928","Windows-1252","CP866"
                        ,"CP852","CP858","CP874","Windows-775","CP855","CP862","CP864","GB18030","BIG5","KSC5601","utf-8"};

                SQLiteDatabase bDespa = admin.getWritableDatabase();
                String Sql = "select emcodemp,emnomemp from taempresa where  emdefemp='S' ";
                Cursor fEmpre = bDespa.rawQuery(Sql, null);
                // When BluetoothUtil.isBlueToothPrinter is true, this path skips the header,
                // dispatch details, concept list, SALDO and ENCOMIENDAS. The ticket, annulled and
                // document sections further down print either way.
                if (fEmpre.moveToFirst()) {
                        if (!BluetoothUtil.isBlueToothPrinter) {
                            SunmiPrintHelper.getInstance().printText(fEmpre.getString(1) + "\n", 24, true, false, testFont);
                            SunmiPrintHelper.getInstance().printText("Nit. " + fEmpre.getString(0) + "\n", 24, true, false, testFont);
                            SunmiPrintHelper.getInstance().printText("Agencia." + mGlobales.sNomAge + "\n", 24, true, false, testFont);
                            // This path's rules are 32 dashes, and every data row below is built
                            // to 30 or 31 characters so it stays within them.
                            SunmiPrintHelper.getInstance().printText("--------------------------------\n", 24, false, false, testFont);
                            // For scodCli "TOR" the title is VENTA GENERAL. Any other value prints
                            // PLANILLA DE VIAJE.
                            if (mGlobales.scodCli.equals("TOR")){
                                SunmiPrintHelper.getInstance().printText("          VENTA GENERAL\n", 24, true, false, testFont);;
                            }else{
                                SunmiPrintHelper.getInstance().printText("      PLANILLA DE VIAJE\n", 24, true, false, testFont);
                            }
                        }
                }
                fEmpre.close();

                // This separator prints even when no company row was found or the header was
                // skipped.
                SunmiPrintHelper.getInstance().printText("--------------------------------\n", 24, false, false, testFont);

                // This is the same lookup as in the sdk path, with dpcodrut added. fDespa stays
                // open past this block because the document queries further down read columns 6
                // and 0 from it.
                String Sql1 = "select dpplaveh,dpcodveh,runomrut,dpfecdep,dphordep,dpdesdep,dpcodcon,conomcon,coapecon,dpcodrut from tadespac,taruta,taconduc where dpcodcon = cocodcon and  dpcodrut = rucodrut and dpcoddep = ? ";
                Cursor fDespa = bDespa.rawQuery(Sql1, new String[]{sDespacho});
                if (fDespa.moveToFirst()) {
                    if (!BluetoothUtil.isBlueToothPrinter) {
                        SunmiPrintHelper.getInstance().printText("Fecha.    " + fDespa.getString(3) + "\n", 24,true, false, testFont);
                        SunmiPrintHelper.getInstance().printText("Hora.     " + fDespa.getString(4) + "\n", 24, true, false, testFont);
                        SunmiPrintHelper.getInstance().printText("Despacho. " + sDespacho + "\n", 24, true, false, testFont);
                        SunmiPrintHelper.getInstance().printText("Interno.  " + fDespa.getString(1) + "\n", 24, true, false, testFont);
                        SunmiPrintHelper.getInstance().printText("Placa.    " + fDespa.getString(0) + "\n", 24, true, false, testFont);
                        SunmiPrintHelper.getInstance().printText("Conductor." + fDespa.getString(6) + "\n", 24, true, false, testFont);
                        SunmiPrintHelper.getInstance().printText(fDespa.getString(7) + " " + fDespa.getString(8) + "\n", 24, true, false, testFont);
                        // The origin comes from mGlobales.sNomCiuOri and not from the route name.
                        // The route name only supplies the destination line.
                        SunmiPrintHelper.getInstance().printText("Origen. " + mGlobales.sNomCiuOri + "\n", 24, true, false, testFont);
                        String rutaCompleta = fDespa.getString(2);
                        // Only the text between the first and second hyphen of the route name is
                        // printed as destination, so "A-B-C" prints "B". A name with no hyphen
                        // prints whole.
                        String[] parts = rutaCompleta.split("-");
                        String origenRuta = parts[0];
                        String part2 = parts.length > 1 ? parts[1] : parts[0];
                        SunmiPrintHelper.getInstance().printText("Destino. " + part2 + "\n", 24, true, false, testFont);
                        SunmiPrintHelper.getInstance().printText("OBSERVACIONES:\n", 24, true, false, testFont);
                        SunmiPrintHelper.getInstance().printText(fDespa.getString(5) + "\n", 24, false, false, testFont);
                    }
                    // fDeta is opened even when the Bluetooth flag skips its loop. It is closed
                    // after the flag block in either case.
                    String Sql2 = "select cpnomcpt,ddvaldde,cptipcpt from tadetdes,taconcep  where ddcodcpt = cpcodcpt and ddcoddes = ? ";
                    Cursor fDeta = bDespa.rawQuery(Sql2, new String[]{sDespacho});
                    double Ingreso = 0;
                    double Egreso = 0;
                    if (!BluetoothUtil.isBlueToothPrinter) {
                        SunmiPrintHelper.getInstance().printText("--------------------------------\n", 24, false, false, testFont);
                        SunmiPrintHelper.getInstance().printText("          LIQUIDACION\n", 24, true, false, testFont);
                        SunmiPrintHelper.getInstance().printText("CONCEPTO                  VALOR\n", 24, true, false, testFont);
                        SunmiPrintHelper.getInstance().printText("--------------------------------\n", 24, false, false, testFont);
                    }
                    if (!BluetoothUtil.isBlueToothPrinter) {
                        if (fDeta.moveToFirst()) {
                            do {
                                String TipoValor = fDeta.getString(2);
                                if (TipoValor.equals("E")) {
                                    double valor = Double.parseDouble(fDeta.getString(1));
                                    Ingreso = Ingreso + valor;
                                } else {
                                    double valor = Double.parseDouble(fDeta.getString(1));
                                    Egreso = Egreso + valor;
                                }
                                // A concept row is 20 + 10 = 30 characters, which fits within the
                                // 32-character rule.
                                String Concepto = String.format("%-20s", fDeta.getString(0));
                                double xtotal = Double.parseDouble(fDeta.getString(1));
                                String sTotal = NumberFormat.getInstance().format(xtotal);
                                String Valor = String.format("%10s", sTotal);
                                SunmiPrintHelper.getInstance().printText(Concepto + Valor + "\n", 24, false, false, testFont);
                            } while (fDeta.moveToNext());
                        }
                        double Saldo = Ingreso - Egreso;
                        SunmiPrintHelper.getInstance().printText("--------------------------------\n", 24, false, false, testFont);
                        String mTotal = NumberFormat.getInstance().format(Saldo);
                        // Here the balance is right-aligned to 10 characters after a padded label,
                        // so it lines up with the concept values, unlike the sdk path.
                        mTotal = String.format("%10s", mTotal);
                        SunmiPrintHelper.getInstance().printText("SALDO               " + mTotal + "\n", 24, false, false, testFont);
                        // Lists ENCOMIENDAS rows in state 'A' for the dispatch. The query cuts the
                        // city name to 9 characters.
                        String Sql2p = "select encodenc,substr(cinomciu,1,9) as cinomciu,ensegenc,entotenc from taencom,taciudad  where encodciu = cicodciu and encoddep = ? and enestenc='A' ";
                        Cursor fDetaEnc = bDespa.rawQuery(Sql2p, new String[]{sDespacho});
                        //Encomiendas
                        if (fDetaEnc.moveToFirst()) {
                            // The heading and its rules print only when the dispatch has at least
                            // one such row.
                            SunmiPrintHelper.getInstance().printText("--------------------------------\n", 24, false, false, testFont);
                            SunmiPrintHelper.getInstance().printText("          ENCOMIENDAS\n", 24, true, false, testFont);
                            SunmiPrintHelper.getInstance().printText("GUIA  DESTINO    SEGURO   VALOR\n", 24, true, false, testFont);
                            SunmiPrintHelper.getInstance().printText("--------------------------------\n", 24, false, false, testFont);
                            do {
                                double valor = Double.parseDouble(fDetaEnc.getString(3));
                                Ingreso = Ingreso + valor;
                                // A row is 6 + 9 + 8 + 8 = 31 characters. An amount such as
                                // 1250000 formats to 9 characters ("1,250,000" in an English
                                // locale) and overflows its 8-wide column.
                                String Guia = String.format("%-6s", fDetaEnc.getString(0));
                                String Ciudad = String.format("%-9s", fDetaEnc.getString(1));
                                double xSeguro = Double.parseDouble(fDetaEnc.getString(2));
                                String sSeguro = NumberFormat.getInstance().format(xSeguro);
                                String vSeguro = String.format("%8s", sSeguro);
                                double xtotal = Double.parseDouble(fDetaEnc.getString(3));
                                String sTotal = NumberFormat.getInstance().format(xtotal);
                                String vTotal = String.format("%8s", sTotal);
                                SunmiPrintHelper.getInstance().printText(Guia + Ciudad + vSeguro + vTotal + "\n", 24, false, false, testFont);
                            } while (fDetaEnc.moveToNext());
                        }
                        fDetaEnc.close();
                    }
                    fDeta.close();
                }
                //Ciclo para obtener los tiquetes
                String Sql1p = "select ticodtiq,tivaltiq,tinumpue,tinompas,ticedpas,substr(cinomciu,1,10),titottiq,tifectiq,ticoddep from tatiquet,taciudad where ticodciu = cicodciu and tiesttiq ='A' and  ticoddep = ? ";
                // The ticket list runs whether or not the dispatch lookup found a row, and it is
                // printed under the VENDIDOS heading.
                Cursor fTique = bDespa.rawQuery(Sql1p, new String[]{sDespacho});
                int Puestos = 0;
                SunmiPrintHelper.getInstance().printText("--------------------------------\n", 24, false, false, testFont);
                // The heading prints even when the dispatch has no tickets in state 'A'.
                SunmiPrintHelper.getInstance().printText("           VENDIDOS\n", 24, true, false, testFont);;
                SunmiPrintHelper.getInstance().printText("TIQUETE  DESTINO     CNT  VALOR\n", 24, true, false, testFont);
                SunmiPrintHelper.getInstance().printText("--------------------------------\n", 24, false, false, testFont);
                if (fTique.moveToFirst()) {
                    do {
                        int xpuesto = Integer.parseInt(fTique.getString(2));
                        Puestos = Puestos + xpuesto;
                        // Rows are 9 + 12 + 3 + 7 = 31 characters, matching the header. "TIQUETE"
                        // plus two spaces is 9, "DESTINO" plus five is 12, and "CNT  VALOR" spans
                        // the last 10.
                        String Tiquete = String.format("%-9s", fTique.getString(0));
                        String Destino = String.format("%-12s",fTique.getString(5));
                        // The count is left-aligned in 3 characters, so a count of four digits or
                        // more shifts the amount right.
                        String Cantidad = String.format("%-3s", fTique.getString(2));
                        double total = Double.parseDouble(fTique.getString(6));
                        String sTotal = NumberFormat.getInstance().format(total);
                        // An amount of 1000000 needs 9 characters in an English locale and pushes
                        // the row past the 32-character rule.
                        String Total = String.format("%7s", sTotal);
                        SunmiPrintHelper.getInstance().printText(Tiquete + Destino+ Cantidad + Total + "\n", 24, false, false, testFont);

                    } while (fTique.moveToNext());
                }
                fTique.close();
                SunmiPrintHelper.getInstance().printText("--------------------------------\n", 24, false, false, testFont);
                String xPuesto = String.format("%10s", Puestos);
                // The printed total is the sum of tinumpue over the listed tickets.
                SunmiPrintHelper.getInstance().printText("TOTAL VENDIDOS:       " + Puestos + "\n", 24, true, false, testFont);

                //Anulados

                String Sql2p = "select ticodtiq,tivaltiq,tinumpue,tinompas,ticedpas,substr(cinomciu,1,10),titottiq,tifectiq,ticoddep from tatiquet,taciudad where ticodciu = cicodciu and tiesttiq ='I' and  ticoddep = ? ";
                // Lists tickets in state 'I', using the same columns as the sold list.
                Cursor fTiqueA = bDespa.rawQuery(Sql2p, new String[]{sDespacho});
                int PuestosA = 0;
                // In this path the ANULADOS heading prints only when at least one such ticket
                // exists. The Printer path prints it always.
                if (fTiqueA.moveToFirst()) {
                    SunmiPrintHelper.getInstance().printText("--------------------------------\n", 24, false, false, testFont);
                    SunmiPrintHelper.getInstance().printText("           ANULADOS\n", 24, true, false, testFont);
                    SunmiPrintHelper.getInstance().printText("TIQUETE  DESTINO     CNT  VALOR\n", 24, true, false, testFont);
                    SunmiPrintHelper.getInstance().printText("--------------------------------\n", 24, false, false, testFont);
                    do {
                        int xpuesto = Integer.parseInt(fTiqueA.getString(2));
                        PuestosA = PuestosA + xpuesto;
                        String Tiquete = String.format("%-9s", fTiqueA.getString(0));
                        String Destino = String.format("%-12s",fTiqueA.getString(5));
                        String Cantidad = String.format("%-3s", fTiqueA.getString(2));
                        double total = Double.parseDouble(fTiqueA.getString(6));
                        String sTotal = NumberFormat.getInstance().format(total);
                        String Total = String.format("%7s", sTotal);
                        SunmiPrintHelper.getInstance().printText(Tiquete + Destino+ Cantidad + Total + "\n", 24, false, false, testFont);

                    } while (fTiqueA.moveToNext());
                    // One blank line follows the list, and only when the list had rows.
                    SunmiPrintHelper.getInstance().printText("  \n", 24, false, false, testFont);
                }
                fTiqueA.close();
                // This heading and rule print even when both document queries return nothing.
                SunmiPrintHelper.getInstance().printText(" DOCUMENTOS PROXIMOS A VENCER\n", 24, false, false, testFont);
                SunmiPrintHelper.getInstance().printText("-------------------------------\n", 24, false, false, testFont);

                // The driver code comes from fDespa column 6. If the dispatch lookup above found
                // nothing, an empty code is used and the list prints empty.
                Cursor filaCondoc = bDespa.rawQuery("select cdvaldoc,cdfecven from tacondoc where cdcodcon = ? and date(cdfecven) < date('now','+14 day') ", new String[]{String.valueOf(fDespa.moveToFirst() ? fDespa.getString(6) : "")});
                // Each returned row is printed with its stored date unchanged. SQLite evaluates
                // date('now') in UTC, so the 14-day cutoff follows UTC days.
                if (filaCondoc.moveToFirst()) {
                    do {
                        String Documento = String.format("%-21s", filaCondoc.getString(0));
                        // A document row is 21 + 10 = 31 characters. A longer document value
                        // pushes the date right.
                        String Fecha = String.format("%-10s", filaCondoc.getString(1));
                        SunmiPrintHelper.getInstance().printText(Documento + Fecha + "\n", 24, false, false, testFont);
                    } while (filaCondoc.moveToNext());
                }
                filaCondoc.close();
                // Vehicle documents are matched by plate, which is fDespa column 0, with the same
                // empty code when the lookup found nothing.
                Cursor filaVehdoc = bDespa.rawQuery("select vdvaldve,vdfecven from tavehdoc where vdplaveh = ? and date(vdfecven) < date('now','+14 day') ", new String[]{String.valueOf(fDespa.moveToFirst() ? fDespa.getString(0) : "")});
                // fDespa is closed only after both document queries have read from it.
                fDespa.close();
                if (filaVehdoc.moveToFirst()) {
                    do {
                        String Documento = String.format("%-21s", filaVehdoc.getString(0));
                        String Fecha = String.format("%-10s", filaVehdoc.getString(1));
                        SunmiPrintHelper.getInstance().printText(Documento + Fecha + "\n", 24, false, false, testFont);
                    } while (filaVehdoc.moveToNext());
                }
                filaVehdoc.close();
                // The footer prints the user's name on its own line, then COPIA and three blank
                // lines. No Turno line is printed in this path.
                SunmiPrintHelper.getInstance().printText("-------------------------------\n", 24, false, false, testFont);
                SunmiPrintHelper.getInstance().printText("Elaboro. \n", 24, true, false, testFont);
                SunmiPrintHelper.getInstance().printText( mGlobales.sNombreSys + "\n", 24, false, false, testFont);
                SunmiPrintHelper.getInstance().printText("         COPIA\n", 24, true, false, testFont);
                SunmiPrintHelper.getInstance().printText(" \n", 24, false, false, testFont);
                SunmiPrintHelper.getInstance().printText(" \n", 24, false, false, testFont);
                SunmiPrintHelper.getInstance().printText(" \n", 24, false, false, testFont);
            }

            // This path follows the InnerPrinter layout but ignores
            // BluetoothUtil.isBlueToothPrinter. It uses 31-dash rules and ends with Turno instead
            // of COPIA.
            if (mGlobales.sImpresora.equals("Printer")) {
                // The link must be found and opened before the first sendData. It is closed only
                // at the end of this block.
                imp.findBT(context); imp.openBT(context);
                SQLiteDatabase bDespa = admin.getWritableDatabase();
                String Sql = "select emcodemp,emnomemp from taempresa where  emdefemp='S' ";
                Cursor fEmpre = bDespa.rawQuery(Sql, null);
                if (fEmpre.moveToFirst()) {
                    imp.sendData(context, fEmpre.getString(1));
                    imp.sendData(context, "Nit. " + fEmpre.getString(0));
                    imp.sendData(context, "-------------------------------");
                    // As in the InnerPrinter path, scodCli "TOR" swaps the title for VENTA
                    // GENERAL.
                    if (mGlobales.scodCli.equals("TOR")){
                        imp.sendData(context, "          VENTA GENERAL");
                    }else{
                        imp.sendData(context, "      PLANILLA DE VIAJE");
                    }
                    imp.sendData(context, "-------------------------------");
                    // Here the agency name is sent without the "Agencia." label.
                    imp.sendData(context, mGlobales.sNomAge);
                }
                fEmpre.close();

                imp.sendData(context, "-------------------------------");
                // These are inner joins with route and driver, so a missing driver or route skips
                // the detail and liquidation section.
                String Sql1 = "select dpplaveh,dpcodveh,runomrut,dpfecdep,dphordep,dpdesdep,dpcodcon,conomcon,coapecon,dpcodrut from tadespac,taruta,taconduc where dpcodcon = cocodcon and  dpcodrut = rucodrut and dpcoddep = ? ";
                Cursor fDespa = bDespa.rawQuery(Sql1, new String[]{sDespacho});
                if (fDespa.moveToFirst()) {
                    // The same 10-character labels as in the other paths keep the values in one
                    // column.
                    imp.sendData(context, "Fecha.    " + fDespa.getString(3));
                    imp.sendData(context, "Hora.     " + fDespa.getString(4));
                    imp.sendData(context, "Despacho. " + sDespacho);
                    imp.sendData(context, "Interno.  " + fDespa.getString(1));
                    imp.sendData(context, "Placa.    " + fDespa.getString(0));
                    imp.sendData(context, "Conductor." + fDespa.getString(6));
                    imp.sendData(context, fDespa.getString(7) + " " + fDespa.getString(8));
                    // The origin comes from mGlobales.sNomCiuOri, and the destination below comes
                    // from the route name.
                    imp.sendData(context, "Origen. " + mGlobales.sNomCiuOri);
                    String rutaCompleta = fDespa.getString(2);
                    // Only the piece after the first hyphen of the route name up to the next one
                    // is printed, and a name without one prints whole.
                    String[] parts = rutaCompleta.split("-");
                    String origenRuta = parts[0];
                    String part2 = parts.length > 1 ? parts[1] : parts[0];
                    imp.sendData(context, "Destino. " + part2);
                    imp.sendData(context, "OBSERVACIONES:");
                    imp.sendData(context, fDespa.getString(5));
                    String Sql2 = "select cpnomcpt,ddvaldde,cptipcpt from tadetdes,taconcep  where ddcodcpt = cpcodcpt and ddcoddes = ? ";
                    Cursor fDeta = bDespa.rawQuery(Sql2, new String[]{sDespacho});
                    double Ingreso = 0;
                    double Egreso = 0;
                    imp.sendData(context, "-------------------------------");
                    imp.sendData(context, "          LIQUIDACION");
                    imp.sendData(context, "CONCEPTO                  VALOR");
                    imp.sendData(context, "-------------------------------");
                    // The same rule as in the other paths applies here: type "E" adds to Ingreso
                    // and any other type adds to Egreso.
                    if (fDeta.moveToFirst()) {
                        do {
                            String TipoValor = fDeta.getString(2);
                            if (TipoValor.equals("E")) {
                                double valor = Double.parseDouble(fDeta.getString(1));
                                Ingreso = Ingreso + valor;
                            } else {
                                double valor = Double.parseDouble(fDeta.getString(1));
                                Egreso = Egreso + valor;
                            }
                            String Concepto = String.format("%-20s", fDeta.getString(0));
                            double xtotal = Double.parseDouble(fDeta.getString(1));
                            String sTotal = NumberFormat.getInstance().format(xtotal);
                            String Valor = String.format("%10s", sTotal);
                            imp.sendData(context, Concepto + Valor);
                        } while (fDeta.moveToNext());
                    }
                    fDeta.close();
                    double Saldo = Ingreso - Egreso;
                    imp.sendData(context, "-------------------------------");
                    String mTotal = NumberFormat.getInstance().format(Saldo);
                    // The balance is padded to 10 so it sits under the 10-wide concept values.
                    mTotal = String.format("%10s", mTotal);
                    imp.sendData(context, "SALDO               " + mTotal);
                    String Sql3 = "select encodenc,substr(cinomciu,1,9) as cinomciu,ensegenc,entotenc from taencom,taciudad  where encodciu = cicodciu and encoddep = ? and enestenc='A' ";
                    Cursor fDetaEnc = bDespa.rawQuery(Sql3, new String[]{sDespacho});
                    //Encomiendas
                    if (fDetaEnc.moveToFirst()) {
                        // The ENCOMIENDAS heading is sent only when at least one row in state 'A'
                        // exists.
                        imp.sendData(context, "-------------------------------");
                        imp.sendData(context, "          ENCOMIENDAS");
                        imp.sendData(context, "GUIA  DESTINO    SEGURO   VALOR");
                        imp.sendData(context, "-------------------------------");
                        do {
                            double valor = Double.parseDouble(fDetaEnc.getString(3));
                            Ingreso = Ingreso + valor;
                            // Rows are 6 + 9 + 8 + 8 = 31 characters, the width of this path's
                            // rule.
                            String Guia = String.format("%-6s", fDetaEnc.getString(0));
                            String Ciudad = String.format("%-9s", fDetaEnc.getString(1));
                            double xSeguro = Double.parseDouble(fDetaEnc.getString(2));
                            String sSeguro = NumberFormat.getInstance().format(xSeguro);
                            String vSeguro = String.format("%8s", sSeguro);
                            double xtotal = Double.parseDouble(fDetaEnc.getString(3));
                            String sTotal = NumberFormat.getInstance().format(xtotal);
                            String vTotal = String.format("%8s", sTotal);
                            imp.sendData(context, Guia + Ciudad + vSeguro + vTotal);
                        } while (fDetaEnc.moveToNext());
                    }
                    fDetaEnc.close();
                }
                //Ciclo para obtener los tiquetes
                String Sql2 = "select ticodtiq,tivaltiq,tinumpue,tinompas,ticedpas,substr(cinomciu,1,10),titottiq,tifectiq,ticoddep from tatiquet,taciudad where ticodciu = cicodciu and tiesttiq ='A' and  ticoddep = ? ";
                // Runs even when the dispatch lookup above found nothing, so a sheet can show
                // tickets with no header details.
                Cursor fTique = bDespa.rawQuery(Sql2, new String[]{sDespacho});
                int Puestos = 0;
                imp.sendData(context, "-------------------------------");
                imp.sendData(context, "           VENDIDOS");
                imp.sendData(context, "TIQUETE  DESTINO     CNT  VALOR");
                imp.sendData(context, "-------------------------------");
                if (fTique.moveToFirst()) {
                    do {
                        int xpuesto = Integer.parseInt(fTique.getString(2));
                        Puestos = Puestos + xpuesto;
                        // The same 9 + 12 + 3 + 7 = 31 layout as in the InnerPrinter path.
                        String Tiquete = String.format("%-9s", fTique.getString(0));
                        String Destino = String.format("%-12s",fTique.getString(5));
                        String Cantidad = String.format("%-3s", fTique.getString(2));
                        double total = Double.parseDouble(fTique.getString(6));
                        String sTotal = NumberFormat.getInstance().format(total);
                        String Total = String.format("%7s", sTotal);
                        imp.sendData(context, Tiquete + Destino+ Cantidad + Total);
                    } while (fTique.moveToNext());
                }
                fTique.close();
                imp.sendData(context, "-------------------------------");
                String xPuesto = String.format("%10s", Puestos);
                // The label differs from the InnerPrinter path. The number is again the summed
                // tinumpue values.
                imp.sendData(context, "TIQUETES VENDIDOS    " + Puestos);
                imp.sendData(context, linea);
                //Anulados

                String Sql3 = "select ticodtiq,tivaltiq,tinumpue,tinompas,ticedpas,substr(cinomciu,1,10),titottiq,tifectiq,ticoddep from tatiquet,taciudad where ticodciu = cicodciu and tiesttiq ='I' and  ticoddep = ? ";
                Cursor fTiqueA = bDespa.rawQuery(Sql3, new String[]{sDespacho});
                int PuestosA = 0;
                // Unlike the InnerPrinter path, the ANULADOS heading is sent even when no annulled
                // ticket exists.
                imp.sendData(context, "-------------------------------");
                imp.sendData(context, "           ANULADOS");
                imp.sendData(context, "TIQUETE  DESTINO     CNT  VALOR");
                imp.sendData(context, "-------------------------------");
                if (fTiqueA.moveToFirst()) {
                    do {
                        int xpuesto = Integer.parseInt(fTiqueA.getString(2));
                        PuestosA = PuestosA + xpuesto;
                        String Tiquete = String.format("%-9s", fTiqueA.getString(0));
                        String Destino = String.format("%-12s",fTiqueA.getString(5));
                        String Cantidad = String.format("%-3s", fTiqueA.getString(2));
                        double total = Double.parseDouble(fTiqueA.getString(6));
                        String sTotal = NumberFormat.getInstance().format(total);
                        String Total = String.format("%7s", sTotal);
                        imp.sendData(context, Tiquete+Destino+Cantidad+Total);
                    } while (fTiqueA.moveToNext());
                }
                fTiqueA.close();
                imp.sendData(context, linea);
                imp.sendData(context," DOCUMENTOS PROXIMOS A VENCER");
                imp.sendData(context, "-------------------------------");
                // This lists driver documents already expired or due within 14 days. It reads
                // fDespa column 6, or an empty code (an empty list) when the lookup found no row.
                Cursor filaCondoc = bDespa.rawQuery("select cdvaldoc,cdfecven from tacondoc where cdcodcon = ? and date(cdfecven) < date('now','+14 day') ", new String[]{String.valueOf(fDespa.moveToFirst() ? fDespa.getString(6) : "")});
                // Expired documents, and those due within the next 14 days, are sent one per line
                // as 21 + 10 characters.
                if (filaCondoc.moveToFirst()) {
                    do {
                        String Documento = String.format("%-21s", filaCondoc.getString(0));
                        String Fecha = String.format("%-10s", filaCondoc.getString(1));
                        imp.sendData(context, Documento+ Fecha);
                    } while (filaCondoc.moveToNext());
                }
                filaCondoc.close();
                // Vehicle documents are matched by plate from fDespa column 0, as the driver
                // query does.
                Cursor filaVehdoc = bDespa.rawQuery("select vdvaldve,vdfecven from tavehdoc where vdplaveh = ? and date(vdfecven) < date('now','+14 day') ", new String[]{String.valueOf(fDespa.moveToFirst() ? fDespa.getString(0) : "")});
                // Closed only after both document queries have used its columns.
                fDespa.close();
                if (filaVehdoc.moveToFirst()) {
                    do {
                        String Documento = String.format("%-21s", filaVehdoc.getString(0));
                        String Fecha = String.format("%-10s", filaVehdoc.getString(1));
                        imp.sendData(context, Documento + Fecha);
                    } while (filaVehdoc.moveToNext());
                }
                filaVehdoc.close();
                imp.sendData(context, "-------------------------------");
                imp.sendData(context, "Elaboro. " + mGlobales.sNombreSys);
                // The footer sends the user name and the shift number from mGlobales, then three
                // filler lines.
                imp.sendData(context, "Turno. " + mGlobales.sNumTurno);
                imp.sendData(context, linea);
                imp.sendData(context, linea);
                imp.sendData(context, linea);
                // Reached only when every earlier send succeeded. An IOException jumps straight to
                // the catch.
                imp.closeBT(context);
            }
        } catch (IOException ex) {
            // Only IOException is caught here. It abandons the rest of the printout and tells the
            // user, while parse and cursor exceptions propagate to the caller.
            ex.printStackTrace();
            // The dialog is built on this activity, so it appears over the dispatch list. Its
            // null-listener OK button and cancelable flag let the user dismiss it with either the
            // button or back.
            AlertDialog.Builder dlgAlert  = new AlertDialog.Builder(context);
            dlgAlert.setMessage("Impresora no Disponible");
            dlgAlert.setTitle("Rutasur. Modulo de Taquillas");
            dlgAlert.setPositiveButton("OK", null);
            dlgAlert.setCancelable(true);
            dlgAlert.create().show();
        }
    }

}
