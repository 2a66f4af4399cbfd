/*
 * Closes the dispatch whose code is in mGlobales.sNumeroDespa. onCreate reads its plate and date,
 * then builds table rows for the configured concepts, each valued by running that concept's SQL
 * expression over the dispatch's active tickets or over its vehicle. Saldos re-evaluates the rows
 * whose expression uses SUBTOTAL and sums the checked rows into the income and expense labels;
 * checkbox clicks and edits to editable rows rerun it. The save button checks document due dates,
 * then stores the checked nonzero rows and marks the dispatch in one transaction. It then calls
 * imprimir, which reads the stored rows back to print a receipt.
 */
package com.example.edwingaleano.taquilla;

import android.app.AlertDialog;
import android.content.ContentValues;
import android.content.Context;
import android.content.DialogInterface;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;
import android.os.Bundle;
import android.text.Editable;
import android.text.TextWatcher;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.Button;
import android.widget.CheckBox;
import android.widget.EditText;
import android.widget.TableLayout;
import android.widget.TableRow;
import android.widget.TextView;
import android.widget.Toast;

import androidx.appcompat.app.AppCompatActivity;

import com.example.edwingaleano.taquilla.utils.BluetoothUtil;
import com.example.edwingaleano.taquilla.utils.SunmiPrintHelper;
import com.evretec.smartposapi.printer.Align;
import com.evretec.smartposapi.printer.FontLattice;
import com.evretec.smartposapi.printer.Printer2;
import com.evretec.smartposapi.printer.TextEntity;

import java.text.NumberFormat;
import java.text.SimpleDateFormat;
import java.util.Currency;
import java.util.Date;

public class cerrardespa extends AppCompatActivity {

    /**
     * Refers to the activity itself. Field initializers run at construction, so admin below can
     * already take it; the dialogs and toasts in this class also use it.
     */
    Context context = this;
    /**
     * Used only in onCreate. When column 7 of a concept is "S" and Sincronizar returns true for
     * that concept's filter, the concept is kept out of the table.
     */
    mSincronizar msincro = new mSincronizar();
    /**
     * Holds the value field of the editable row most recently built in onCreate. The TextWatchers
     * added there read their text through this field at the time they run.
     */
    EditText tValorLocal;
    Button btnGuardar;
    /**
     * Database "administracion", version 1. onCreate, the save handler, imprimir and Saldos each
     * ask it again for a writable handle instead of keeping one open between calls.
     */
    AdminSQLiteOpenHelper admin = new AdminSQLiteOpenHelper(context, "administracion", null, 1);
    /**
     * Saldos writes both labels, so onCreate has to find them before Saldos first runs.
     */
    TextView tingreso,tegreso;
    TextView texant,valegreso,valingreso,valsaldo,valtiq;
    EditText valant,valfondo;
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_cerrardespa);
        tingreso =  findViewById(R.id.tingreso);
        tegreso=  findViewById(R.id.tegreso);
        // Placa and Fecha stay empty when the dispatch has no tadespac row; they then go empty
        // into the filter handed to msincro.
        String Placa = "",Fecha="";
        int Ingreso =0, Egreso = 0;

        SQLiteDatabase bdpara  = admin.getWritableDatabase();
        // Only the first matching row is read. The date comes back at index 0 and the plate at
        // index 1.
        Cursor  fValida   = bdpara.rawQuery("select dpfecdep,dpplaveh  from tadespac where dpcoddep = ?  ", new String[]{mGlobales.sNumeroDespa});
        if (fValida.moveToFirst()){
            Placa =  fValida.getString(1) ;Fecha = fValida.getString(0);
        }
        fValida.close();
        //select concepto,implementación,columna para busqueda,criterio de busqueda
        String Sql = "select cpcodcpt,cpnomcpt,cptipcpt,ctforctd,ctcrictd,ctedicpt,ctliqvac,ctunicpt,ctopccpt  from tacptdoc,taconcep where cpcodcpt = ctcodcpt order by cptipcpt  ";
        System.out.println(Sql);
        Cursor fTique = bdpara.rawQuery(Sql,null);
        TableLayout table = findViewById(R.id.tableLayout);
        if (fTique.moveToFirst()) {
            do {
                // si stays true unless the msincro check applies. The plate, the date and the
                // concept code are quoted into the filter text passed to Sincronizar.
                System.out.println(fTique.getString(4));boolean si = true;
                if ((fTique.getString(7).equals("S")) && msincro.Sincronizar (" and dpplaveh='"+Placa.toString()+"' and dpfecdep='"+Fecha.toString()+"' and ddcodcpt='"+fTique.getString(0)+"' ")){si=false;}
                if (si ==true  ){
                    String sFormula="",sSubtotal="",sFormulaOriginal="";Boolean resultado = false;
                    // A SUBTOTAL expression can't be evaluated until totals exist. It runs here
                    // with SUBTOTAL as 1 and the row is tagged SI, keeping the original text in
                    // the row for Saldos. Example: "SUBTOTAL*0.1" runs as "1*0.1", printf('%.0f')
                    // gives "0", and Saldos later replaces that value.
                    if (resultado = fTique.getString(3).contains("SUBTOTAL")){sSubtotal="SI";sFormula = fTique.getString(3).replace("SUBTOTAL","1");sFormulaOriginal = fTique.getString(3);}
                    else {sSubtotal="NO";sFormula = fTique.getString(3);sFormulaOriginal = fTique.getString(3);}
                    // A criterion written with acute accents as quote marks becomes SQL
                    // apostrophes, so "tiesttiq=´A´" turns into "tiesttiq='A'". An empty criterion
                    // adds nothing; any other is prefixed with " and " and appended to the where
                    // clause.
                    String sCriterio = fTique.getString(4).replace("´", "'");
                    if (sCriterio.length()>0){sCriterio = " and " +fTique.getString(4).replace("´", "\'")  ;}
                    System.out.println("select dpcoddep,  ifnull(printf('%.0f',"+sFormula.toString()+"),0) as valor  from tadespac,tatiquet,tavehicu where dpplaveh = veplaveh and tiesttiq='A' "+sCriterio+" and dpcoddep = ticoddep and dpcodage = ticodage and dpcoddep = '"+mGlobales.sNumeroDespa +"'  ");
                    // Evaluates the expression over the dispatch joined with its vehicle and its
                    // tickets in state 'A'. printf('%.0f') rounds to a whole number, so 1234.6
                    // comes back as "1235", which Integer.parseInt below accepts. ifnull turns a
                    // NULL result into 0. When the query returns no row at all, the fallback
                    // branch further down is tried.
                    Cursor fliqui  = bdpara.rawQuery("select dpcoddep,  ifnull(printf('%.0f',"+sFormula.toString()+"),0) as valor  from tadespac,tatiquet,tavehicu where dpplaveh = veplaveh and tiesttiq='A' "+sCriterio+" and dpcoddep = ticoddep  and dpcoddep = ?  ", new String[]{mGlobales.sNumeroDespa});
                    if (fliqui.moveToFirst()) {
                        // A result that isNumeric rejects gets no row for this concept, and the
                        // fallback is not tried either.
                        if (isNumeric(fliqui.getString(1))) {
                            String num = (fliqui.getString(1));int numEntero = Integer.parseInt(num);
                            // Read-only concepts (column 5 "N") appear only with a value above
                            // zero and are added to the Ingreso or Egreso running sum by their
                            // type. A result of zero hides the concept.
                            if (fTique.getString(5).equals("N")) {
                                if (numEntero > 0) {
                                    if (fTique.getString(2).equals("E")) {
                                        Ingreso = Ingreso + numEntero;
                                    } else {
                                        Egreso = Egreso + numEntero;
                                    }

                                    LayoutInflater inflater = LayoutInflater.from(this);
                                    // Every row inflates activity_filacerrar. Saldos and the save
                                    // handler later read its children by position, so the
                                    // checkbox, code and value must stay at children 0, 1 and 3,
                                    // the SI/NO tag at 4 and the formula text at 5.
                                    TableRow row =
                                            (TableRow) inflater.inflate(R.layout.activity_filacerrar, null);

                                    final TextView tcodigo = row.findViewById(R.id.tcodigo);
                                    tcodigo.setText(fTique.getString(0));

                                    final TextView tconcepto = row.findViewById(R.id.tconcepto);
                                    tconcepto.setText(fTique.getString(1));

                                    final EditText tValor = row.findViewById(R.id.tvalor);
                                    tValor.setText(fliqui.getString(1));


                                    final EditText tSubtotal = row.findViewById(R.id.tSubtotal);
                                    tSubtotal.setText(sSubtotal);

                                    final EditText tFormula = row.findViewById(R.id.tformula);
                                    tFormula.setText(sFormulaOriginal);

                                    // A read-only row's value can't be focused, clicked or typed
                                    // into. With its key listener removed it accepts no text entry
                                    // even with focus.
                                    tValor.setFocusable(false);
                                    tValor.setClickable(false);
                                    tValor.setFocusableInTouchMode(false);
                                    tValor.setEnabled(false);
                                    tValor.setKeyListener(null);
                                    final CheckBox cEstado = row.findViewById(R.id.cestado);
                                    // Rows start checked, so every shown concept counts toward the
                                    // totals and is saved unless unticked. Column 8 "N" locks the
                                    // box in that checked state.
                                    cEstado.setChecked(true);
                                    if (fTique.getString(8).equals("N")) {
                                        cEstado.setEnabled(false);
                                    }
                                    // Ticking or unticking reruns Saldos, so the labels follow the
                                    // checkbox states.
                                    cEstado.setOnClickListener(new View.OnClickListener() {
                                        @Override
                                        public void onClick(View v) {
                                            cerrardespa.this.Saldos();
                                        }
                                    });
                                    table.addView(row);
                                }
                            }
                            else {
                                // Editable concepts (column 5 other than "N") are shown whatever
                                // their value, including zero or negative, and aren't added to
                                // Ingreso or Egreso.
                                LayoutInflater inflater = LayoutInflater.from(this);
                                TableRow row =
                                        (TableRow) inflater.inflate(R.layout.activity_filacerrar, null);

                                final TextView tcodigo = row.findViewById(R.id.tcodigo);
                                tcodigo.setText(fTique.getString(0));

                                final TextView tconcepto  = row.findViewById(R.id.tconcepto);
                                tconcepto.setText(fTique.getString(1));

                                final EditText tValor = row.findViewById(R.id.tvalor);
                                tValor.setText(fliqui.getString(1));

                                final EditText tSubtotal = row.findViewById(R.id.tSubtotal);
                                tSubtotal.setText(sSubtotal);

                                final EditText tFormula = row.findViewById(R.id.tformula);
                                tFormula.setText(sFormulaOriginal);

                                final CheckBox cEstado = row.findViewById(R.id.cestado);
                                cEstado.setChecked(true);
                                if (fTique.getString(8).equals("N")) {
                                    cEstado.setEnabled(false);
                                }
                                cEstado.setOnClickListener(new View.OnClickListener() {
                                    @Override
                                    public void onClick(View v) {
                                        cerrardespa.this.Saldos();
                                    }
                                });

                                // The field is pointed at this row's value before the watcher is
                                // added; each later editable row overwrites it.
                                tValorLocal = tValor;
                                tValorLocal.setFocusable(true);
                                tValorLocal.setClickable(true);
                                tValorLocal.setFocusableInTouchMode(true);
                                tValorLocal.setEnabled(true);
                                tValorLocal.setSelectAllOnFocus(true);
                                tValorLocal.addTextChangedListener(new TextWatcher() {
                                    @Override
                                    public void beforeTextChanged(CharSequence s, int start, int count, int after) {

                                    }

                                    @Override
                                    public void onTextChanged(CharSequence s, int start, int before, int count) {

                                    }

                                    @Override
                                    public void afterTextChanged(Editable s) {
                                        if (tValorLocal.getText().toString().matches("\\d+(?:\\.\\d+)?")) {
                                            Double.parseDouble(tValorLocal.getText().toString());
                                        }
                                        else
                                        {
                                            Double.parseDouble("0");
                                        }
                                        // Each change reruns Saldos, which recomputes the totals
                                        // from the current text of every row.
                                        cerrardespa.this.Saldos();
                                    }
                                });
                                table.addView(row);
                            }
                        }
                    }
                    else  {
                        // Fallback when the ticket query gave no row. If column 6 is "S", the
                        // expression is evaluated against the dispatch and its vehicle only, with
                        // the criterion appended after the dispatch code condition. A concept
                        // whose column 6 isn't "S" gets no row.
                        if (fTique.getString(6).equals("S")) {
                            Cursor fliqui1 = bdpara.rawQuery("select dpcoddep,  ifnull(printf('%.0f'," + sFormula.toString() + "),0) as valor  from tadespac,tavehicu where dpplaveh = veplaveh  and dpcoddep = ? " + sCriterio + " ", new String[]{mGlobales.sNumeroDespa});
                            if (fliqui1.moveToFirst()) {
                                String num = (fliqui1.getString(1));int numEntero = Integer.parseInt(num);

                                // As in the ticket path, a read-only concept appears only above
                                // zero and feeds Ingreso or Egreso by its type.
                                if (fTique.getString(5).equals("N")) {
                                    if (numEntero > 0) {
                                        if (fTique.getString(2).equals("E")) {
                                            Ingreso = Ingreso + numEntero;
                                        } else {
                                            Egreso = Egreso + numEntero;
                                        }

                                        LayoutInflater inflater = LayoutInflater.from(this);
                                        TableRow row =
                                                (TableRow) inflater.inflate(R.layout.activity_filacerrar, null);

                                        final TextView tcodigo = row.findViewById(R.id.tcodigo);
                                        tcodigo.setText(fTique.getString(0));

                                        final TextView tconcepto = row.findViewById(R.id.tconcepto);
                                        tconcepto.setText(fTique.getString(1));

                                        final EditText tValor = row.findViewById(R.id.tvalor);
                                        tValor.setText(fliqui1.getString(1));

                                        final EditText tSubtotal = row.findViewById(R.id.tSubtotal);
                                        tSubtotal.setText(sSubtotal);

                                        final EditText tFormula = row.findViewById(R.id.tformula);
                                        tFormula.setText(sFormulaOriginal);

                                        // Same lock as the read-only rows built from the ticket
                                        // query.
                                        tValor.setFocusable(false);
                                        tValor.setClickable(false);
                                        tValor.setFocusableInTouchMode(false);
                                        tValor.setEnabled(false);
                                        tValor.setKeyListener(null);

                                        final CheckBox cEstado = row.findViewById(R.id.cestado);
                                        cEstado.setChecked(true);
                                        if (fTique.getString(8).equals("N")) {
                                            cEstado.setEnabled(false);
                                        }
                                        cEstado.setOnClickListener(new View.OnClickListener() {
                                            @Override
                                            public void onClick(View v) {
                                                cerrardespa.this.Saldos();
                                            }
                                        });
                                        table.addView(row);
                                    }
                                } else {
                                    // Editable fallback rows are built like the editable ticket
                                    // rows, with their value taken from fliqui1.
                                    LayoutInflater inflater = LayoutInflater.from(this);
                                    TableRow row =
                                            (TableRow) inflater.inflate(R.layout.activity_filacerrar, null);

                                    final TextView tcodigo = row.findViewById(R.id.tcodigo);
                                    tcodigo.setText(fTique.getString(0));

                                    final TextView tconcepto = row.findViewById(R.id.tconcepto);
                                    tconcepto.setText(fTique.getString(1));

                                    final EditText tValor = row.findViewById(R.id.tvalor);
                                    tValor.setText(fliqui1.getString(1));

                                    final EditText tSubtotal = row.findViewById(R.id.tSubtotal);
                                    tSubtotal.setText(sSubtotal);

                                    final EditText tFormula = row.findViewById(R.id.tformula);
                                    tFormula.setText(sFormulaOriginal);


                                    final CheckBox cEstado = row.findViewById(R.id.cestado);
                                    cEstado.setChecked(true);
                                    if (fTique.getString(8).equals("N")) {
                                        cEstado.setEnabled(false);
                                    }
                                    cEstado.setOnClickListener(new View.OnClickListener() {
                                        @Override
                                        public void onClick(View v) {
                                            cerrardespa.this.Saldos();
                                        }
                                    });

                                    // The same shared field is reassigned here, so a fallback row
                                    // built after a ticket row becomes the one the watchers read.
                                    tValorLocal = tValor;
                                    tValorLocal.setFocusable(true);
                                    tValorLocal.setClickable(true);
                                    tValorLocal.setFocusableInTouchMode(true);
                                    tValorLocal.setEnabled(true);
                                    tValorLocal.setSelectAllOnFocus(true);
                                    tValorLocal.addTextChangedListener(new TextWatcher() {
                                        @Override
                                        public void beforeTextChanged(CharSequence s, int start, int count, int after) {

                                        }

                                        @Override
                                        public void onTextChanged(CharSequence s, int start, int before, int count) {

                                        }

                                        @Override
                                        public void afterTextChanged(Editable s) {
                                            if (tValorLocal.getText().toString().matches("\\d+(?:\\.\\d+)?")) {
                                                Double.parseDouble(tValorLocal.getText().toString());
                                            }
                                            else
                                            {
                                                Double.parseDouble("0");
                                            }
                                            cerrardespa.this.Saldos();
                                        }
                                    });

                                    table.addView(row);
                                }
                            }
                            // fliqui1 exists only inside the fallback and is closed there; fliqui
                            // is closed for every concept that passed the msincro check.
                            fliqui1.close();
                        }
                    }
                    fliqui.close();
                }
            }while(fTique.moveToNext());
        }



        // The cursors and this handle are released before Saldos runs, because Saldos asks the
        // helper for its own handle.
        fTique.close();
        bdpara.close();

        table.requestLayout();

        // Runs once before any user action, so SUBTOTAL rows get real values and both labels show
        // totals.
        Saldos();

        btnGuardar = findViewById(R.id.bRegistrar);

        // The whole close runs on the UI thread in this order: turn lookup, due-date checks, the
        // transactional insert and dispatch update, then printing.
        btnGuardar.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {

                // Set once the close is committed, so an error while printing does not enable the
                // button again and a retry cannot store the detail rows twice.
                boolean cerrado = false;
                try{

                    // Disabled so a second tap cannot insert the detail rows twice. Every early
                    // return and an error before the close is committed enable it again, while a
                    // successful close leaves it disabled.
                    btnGuardar.setEnabled(false);
                    SQLiteDatabase bd  = admin.getWritableDatabase();

                    //Capturo el turno actual
                    Cursor filaTurno = bd.rawQuery("select tucodtur,tucodope from taturnos where tuesttur ='A' ",null);
                    // Only the first open ('A') turn row is read. With none open,
                    // mGlobales.sNumTurno keeps its earlier value, which still goes into every
                    // detail row.
                    if (filaTurno.moveToFirst()){
                        mGlobales.sNumTurno = filaTurno.getString(0);
                    }
                    filaTurno.close();///fin capturo turno

                    // The close proceeds only when the dispatch joins to a tavehicu row. With no
                    // such row nothing is stored and no message appears, and the button stays
                    // disabled.
                    Cursor fParam = bd.rawQuery("select dpcoddep,dpfecdep,dpcodage,dpcodope,veafiveh,dpcodcon,dpplaveh from tadespac,tavehicu where dpplaveh = veplaveh and dpcoddep = ?  ", new String[]{mGlobales.sNumeroDespa});
                    if (fParam.moveToFirst()){
                        SimpleDateFormat dateFormat = new SimpleDateFormat("yyyy/MM/dd");Date datev = new Date();String date = dateFormat.format(datev);
                        // With sVDC "S", a driver document whose due date sorts before yesterday's
                        // local date-and-time blocks the close. A bare date sorts before a
                        // date-and-time string that starts with it, so a document due yesterday
                        // also blocks; one due today does not.
                        if (mGlobales.sVDC.equals("S")) {
                            Cursor filaCondoc = bd.rawQuery("select cdvaldoc from tacondoc where cdcodcon = ?  and date(cdfecven) < DateTime('Now', 'LocalTime', '-1 Day') ", new String[]{fParam.getString(5)});
                            if (filaCondoc.moveToFirst()){

                                AlertDialog.Builder dlgAlert  = new AlertDialog.Builder(context);
                                dlgAlert.setMessage("Dcto Cond. Vencido." +filaCondoc.getString(0));
                                dlgAlert.setTitle("Rutasur. Modulo de Taquillas");
                                dlgAlert.setPositiveButton("OK", null);
                                dlgAlert.setCancelable(true);
                                dlgAlert.create().show();
                                btnGuardar.setEnabled(true);
                                filaCondoc.close();fParam.close();
                                return;}
                            filaCondoc.close();
                        }
                        // Same due-date rule for the vehicle's documents when sVDV is "S", matched
                        // by the plate in column 6 of fParam. The first match's document value
                        // goes into the message.
                        if (mGlobales.sVDV.equals("S")){
                            Cursor filaVehdoc  = bd.rawQuery("select vdvaldve from tavehdoc where vdplaveh = ? and date(vdfecven) < DateTime('Now', 'LocalTime', '-1 Day') ", new String[]{fParam.getString(6)});
                            if (filaVehdoc.moveToFirst()){

                                AlertDialog.Builder dlgAlert  = new AlertDialog.Builder(context);
                                dlgAlert.setMessage("Dcto Veh. Vencido." +filaVehdoc.getString(0));
                                dlgAlert.setTitle("Rutasur. Modulo de Taquillas");
                                dlgAlert.setPositiveButton("OK", null);
                                dlgAlert.setCancelable(true);
                                dlgAlert.create().show();
                                btnGuardar.setEnabled(true);
                                filaVehdoc.close();fParam.close();
                                return;}
                            filaVehdoc.close();
                        }
                        TableLayout table = findViewById(R.id.tableLayout);
                        // The detail rows and the dispatch update are stored all or nothing.
                        bd.beginTransaction();
                        // As in Saldos, child 0 of the table is never read as a concept row. A
                        // checked row is stored only when its code is still in taconcep and its
                        // value parses to nonzero. The stored value is the text as shown, so
                        // "1500.0" is kept as that text.
                        for (int i = 1; i < table.getChildCount(); i++) {
                            TableRow row = (TableRow) table.getChildAt(i);
                            TextView tcodigo= (TextView) row.getChildAt(1);
                            TextView tValor =(TextView) row.getChildAt(3);
                            CheckBox cEstado = (CheckBox)row.getChildAt(0);

                            if (cEstado.isChecked()) {

                                Cursor fCpt = bd.rawQuery("select cpcodcpt from taconcep where cpcodcpt = ?  ",
                                        new String[]{tcodigo.getText().toString()});
                                if (fCpt.moveToFirst()){
                                    ContentValues registro = new ContentValues();
                                    // A value field holding non-numeric text throws here and ends
                                    // in the error dialog. Rows already inserted in this loop are
                                    // rolled back there with the transaction.
                                    double Valor = Double.parseDouble(tValor.getText().toString());

                                    // Values such as "0" or "0.00" are left out, so zeroing a
                                    // concept and unticking it both keep it out of tadetdes.
                                    if (Valor != 0) {
                                        // Each detail row takes columns 0 to 3 of fParam and
                                        // mGlobales.sNumTurno; its concept and value come from the
                                        // table row.
                                        registro.put("ddcoddes", fParam.getString(0));
                                        registro.put("ddcodcpt", tcodigo.getText().toString());
                                        registro.put("ddvaldde", tValor.getText().toString());
                                        registro.put("ddcodage", fParam.getString(2));
                                        registro.put("ddfecdes", fParam.getString(1));
                                        registro.put("ddcodope", fParam.getString(3));
                                        registro.put("ddnumtur", mGlobales.sNumTurno);
                                        bd.insert("tadetdes", null, registro);
                                    }
                                }
                                fCpt.close(); }
                        }
                        fParam.close();
                        ContentValues registrop = new ContentValues();
                        // The dispatch gets state "I" and the current time as HH:mm:ss in
                        // dphordep; the update matches on the dispatch code.
                        SimpleDateFormat dateFormath  = new SimpleDateFormat("HH:mm:ss");Date date1 = new Date();String Fecha = dateFormath.format(date1);
                        registrop.put("dpestdep","I");
                        registrop.put("dphordep", Fecha);
                        int cant = bd.update("tadespac", registrop, "dpcoddep=?", new String[]{mGlobales.sNumeroDespa});
                        // Exactly one updated row counts as success; otherwise the rows are rolled
                        // back.
                        if (cant == 1) {bd.setTransactionSuccessful();}
                        bd.endTransaction();
                        // After a committed close the database is closed before printing. With a
                        // printer set, one receipt prints at once and a second prints when OK is
                        // pressed, after which the activity finishes. With no printer set, the
                        // activity stays open.
                        if (cant == 1) {
                            cerrado = true;
                            /////Imprimir
                            bd.close();
                            if (mGlobales.sImpresora.length()>0)
                            {
                                imprimir(mGlobales.sNumeroDespa);
                                AlertDialog.Builder dlgAlert  = new AlertDialog.Builder(context);
                                dlgAlert.setMessage("Presione OK para  continuar");
                                dlgAlert.setTitle("Rutasur. Modulo de Taquillas");
                                dlgAlert.setCancelable(true);
                                dlgAlert.setPositiveButton("OK",
                                        new DialogInterface.OnClickListener() {
                                            @Override
                                            public void onClick(DialogInterface dialog, int which) {
                                                imprimir(mGlobales.sNumeroDespa);
                                                cerrardespa.this.finish();
                                            }
                                        });
                                AlertDialog dialog = dlgAlert.create();
                                dialog.show();
                            }
                        }
                        else
                        {
                            // Reached when the update touched no row or more than one. The
                            // transaction was ended without being marked successful, so none of
                            // the inserted detail rows are kept.
                            Toast .makeText(context, "No se ha podido cerrar el Despacho", Toast.LENGTH_SHORT).show();
                        }
                    }


                }
                catch(Exception ex)
                {
                    // Any exception in the handler ends here, including parse errors and errors
                    // raised while printing after the commit. The helper is asked for the database
                    // again, and any transaction still open on it is ended unmarked, which rolls
                    // it back.
                    AlertDialog.Builder dlgAlert  = new AlertDialog.Builder(context);
                    dlgAlert.setMessage("Error." + ex.getMessage());
                    dlgAlert.setTitle("Reporte el error al administrador");
                    dlgAlert.setPositiveButton("OK", null);
                    dlgAlert.setCancelable(true);
                    dlgAlert.create().show();
                    SQLiteDatabase bd  = admin.getWritableDatabase();
                    if (bd.inTransaction()) {bd.endTransaction();}
                    if (!cerrado) {btnGuardar.setEnabled(true);}
                }

            }
        });


    }

    /**
     * Prints the close receipt for the given dispatch code by reading tadespac, tadetdes and
     * tatiquet again, so it must run after the close is committed. sImpresora "sdk" appends text
     * entities to Printer2 and starts printing at the end. "InnerPrinter" sends each line at once
     * through the print helper. Any other value prints nothing.
     */
    private void imprimir(String sDespacho){
        if (mGlobales.sImpresora.equals("sdk")) {

            // Lines are appended in receipt order, and startPrint is called once, after the last
            // of them.
            Printer2 print = Printer2.getInstance();
            SQLiteDatabase bDespa  = admin.getWritableDatabase();
            String Sql = "select emcodemp,emnomemp from taempresa where  emdefemp='S' ";
            Cursor fEmpre   = bDespa.rawQuery(Sql,null);
            // The company header prints only when a taempresa row has emdefemp 'S'; only the first
            // such row is used.
            if (fEmpre.moveToFirst()){
                print.appendTextEntity2(new TextEntity(fEmpre.getString(1), null, true , null));
                print.appendTextEntity2(new TextEntity("Nit. " + fEmpre.getString(0) , null, false , null));
                print.appendTextEntity2(new TextEntity("----------------------------------------------" , null, false , null));
                print.appendTextEntity2(new TextEntity("PLANILLA DE VIAJE" , null, true , null));
                print.appendTextEntity2(new TextEntity("----------------------------------------------" , null, false , null));
                print.appendTextEntity2(new TextEntity(mGlobales.sNomAge , null, false , null));
            }
            fEmpre.close();
            print.appendTextEntity2(new TextEntity("----------------------------------------------" , null, false , null));
            // The dispatch block needs matching route and driver rows. Without them, the dispatch
            // block, the liquidation and the balance are skipped, while the ticket list and footer
            // still print.
            String Sql1 = "select dpplaveh,dpcodveh,runomrut,dpfecdep,dphordep,dpdesdep,dpcodcon,conomcon,coapecon from tadespac,taruta,taconduc where dpcodcon = cocodcon and dpcodrut = rucodrut and dpcoddep = ? ";
            Cursor fDespa   = bDespa.rawQuery(Sql1, new String[]{sDespacho});
            if (fDespa.moveToFirst()){
                print.appendTextEntity2(new TextEntity("Fecha.    " + fDespa.getString(3) , null, true , null));
                print.appendTextEntity2(new TextEntity("Hora.     " + fDespa.getString(4) , null, true , null));
                print.appendTextEntity2(new TextEntity("Despacho. " + sDespacho  , null, true , null));
                print.appendTextEntity2(new TextEntity("Interno.  " + fDespa.getString(1) , null, true , null));
                print.appendTextEntity2(new TextEntity("Placa.    " + fDespa.getString(0) , null, false , null));
                 print.appendTextEntity2(new TextEntity("Conductor." + fDespa.getString(6) , null, false , null));
                 print.appendTextEntity2(new TextEntity("Nombre.   " + fDespa.getString(7) + " " + fDespa.getString(8), null, false , null));
                print.appendTextEntity2(new TextEntity("Ruta.     " + fDespa.getString(2) , null, false , null));
                print.appendTextEntity2(new TextEntity("OBSERVACIONES" , null, false , null));
                print.appendTextEntity2(new TextEntity(fDespa.getString(5), null, false , null));

                String Sql2 = "select cpnomcpt,ddvaldde,cptipcpt from tadetdes,taconcep  where ddcodcpt = cpcodcpt and ddcoddes = ? ";
                Cursor fDeta   = bDespa.rawQuery(Sql2, new String[]{sDespacho});
                double Ingreso=0,Egreso=0;
                print.appendTextEntity2(new TextEntity("----------------------------------------------" , null, false , null));
                print.appendTextEntity2(new TextEntity("Concepto                       Valor     " , null, true , null));
                print.appendTextEntity2(new TextEntity("----------------------------------------------" , null, false , null));

                // Each stored detail adds to Ingreso when its concept type is "E" and to Egreso
                // otherwise. It prints as the name padded to 20 characters, then the value
                // right-aligned in 10 and grouped by the default locale. Example: "Pasajes" with
                // 150000 prints "Pasajes", 13 spaces, then "   150,000" under an English locale. A
                // longer name isn't cut and pushes the value right.
                if (fDeta.moveToFirst()){
                    do{
                        if (fDeta.getString(2).equals("E")){

                            double Valor = Double.parseDouble(fDeta.getString(1));
                            Ingreso = Ingreso + Valor;
                        }
                        else
                        {
                            double Valor = Double.parseDouble(fDeta.getString(1));
                            Egreso = Egreso + Valor;
                        }
                        String Concepto = String.format("%-20s", fDeta.getString(0));
                        double Xtotal = Double.parseDouble(fDeta.getString(1));
                        String sTotal = NumberFormat.getInstance().format(Xtotal);
                        String Valor = String.format("%10s", sTotal);
                        print.appendTextEntity2(new TextEntity(Concepto +  Valor, null, false , null));
                    }while (fDeta.moveToNext());
                }
                fDeta.close();
                // The balance comes from the stored detail rows, not from the on-screen labels.
                // 150000 in income and 20000 in expenses print 130,000 under an English locale.
                double Saldo=Ingreso - Egreso;
                print.appendTextEntity2(new TextEntity("----------------------------------------------" , null, false , null));
                String mTotal = NumberFormat.getInstance().format(Saldo) ;
                FontLattice paper = null ; String[] ss = null ;
                print.appendTextEntity2(new TextEntity("SALDO                           " + mTotal , paper, true , null));
            }
            fDespa.close();

            Align align = null ; FontLattice paper = null ; String[] ss = null ;
            print.appendTextEntity2(new TextEntity("   " , paper, false , align));
            print.appendTextEntity2(new TextEntity("   " , paper, false , align));

            String Sql2 = "select ticodtiq,tivaltiq,tinumpue,tinompas,ticedpas,substr(cinomciu,1,10),titottiq,tifectiq,ticoddep from tatiquet,taciudad where ticodciu = cicodciu and tiesttiq ='A' and  ticoddep = ? ";
            Cursor fTique   = bDespa.rawQuery(Sql2, new String[]{sDespacho});
            int Puestos = 0;
            print.appendTextEntity2(new TextEntity("----------------------------------------------" , paper, false , align));
            print.appendTextEntity2(new TextEntity("Tiquete  Destino  Cant   Valor" , paper, true , align));
            print.appendTextEntity2(new TextEntity("----------------------------------------------" , paper, false , align));

            // Only tickets in state 'A' are listed. Puestos sums tinumpue, so one ticket for 3
            // seats adds 3. Each line is the code in 8, the destination (cut to 10 by the query)
            // in 10, the count right-aligned in 6 and the total right-aligned in 10.
            if (fTique.moveToFirst()){
                do{
                    int xpuesto = Integer.parseInt(fTique.getString(2));Puestos = Puestos + xpuesto;
                    String Tiquete = String.format("%-8s", fTique.getString(0));
                    String Destino = String.format("%-10s", fTique.getString(5));
                    String Cantidad = String.format("%6s", fTique.getString(2));
                    double Xtotal = Double.parseDouble(fTique.getString(6));
                    String sTotal = NumberFormat.getInstance().format(Xtotal);
                    String Total = String.format("%10s", sTotal);
                    print.appendTextEntity2(new TextEntity(Tiquete + Destino + Cantidad + Total, null, false, null));
                }while (fTique.moveToNext());
            }
            fTique.close();
            print.appendTextEntity2(new TextEntity("----------------------------------------------" , null, false , null));
            print.appendTextEntity2(new TextEntity("TIQUETES VENDIDOS       " + Puestos , null, true , null));
            print.appendTextEntity2(new TextEntity("  " , null, false , null));
            print.appendTextEntity2(new TextEntity(" " , null, false , null));
            // The footer shows mGlobales.sNombreSys and the turn read in the save handler; the
            // entities holding single spaces add empty lines after it.
            print.appendTextEntity2(new TextEntity("Elaboro. " + mGlobales.sNombreSys , null, false , null));
            print.appendTextEntity2(new TextEntity("Turno. " + mGlobales.sNumTurno , null, false , null));
            print.appendTextEntity2(new TextEntity(" " , null, false , null));
            print.appendTextEntity2(new TextEntity(" " , null, false , null));
            print.appendTextEntity2(new TextEntity(" " , null, false , null));
            print.startPrint();

        }

        // Every line goes out at once through the print helper at size 24 with the bold flag
        // given; testFont stays null in all calls. When BluetoothUtil.isBlueToothPrinter is true,
        // the header, dispatch block, liquidation and parcels are skipped. The ticket lists, due
        // documents and footer still print.
        if (mGlobales.sImpresora.equals("InnerPrinter")) {
            String[] ss = { "CP437", "CP850", "CP860", "CP863", "CP865", "CP857",
                    "CP737", "CP928", "Windows-1252", "CP866", "CP852", "CP858",
                    "CP874", "Windows-775", "CP855", "CP862", "CP864",
                    "GB18030", "BIG5", "KSC5601", "utf-8" };
            String testFont ;testFont = null;

            SQLiteDatabase bDespa  = admin.getWritableDatabase();
            String Sql = "select emcodemp,emnomemp from taempresa where  emdefemp='S' ";
            Cursor fEmpre   = bDespa.rawQuery(Sql,null);
            if (fEmpre.moveToFirst() ){
                if (!BluetoothUtil.isBlueToothPrinter)
                {
                    SunmiPrintHelper.getInstance().printText(fEmpre.getString(1) + "\n", 24, true, false, testFont);
                    SunmiPrintHelper.getInstance().printText("Nit. " + fEmpre.getString(0) + "\n", 24, true, false, testFont);
                    SunmiPrintHelper.getInstance().printText("Agencia." + mGlobales.sNomAge + "\n", 24, true, false, testFont);
                    SunmiPrintHelper.getInstance().printText("--------------------------------\n", 24, false, false, testFont);
                    // Client code "TOR" changes only the title line.
                    if (mGlobales.scodCli.equals("TOR")) {SunmiPrintHelper.getInstance().printText("          VENTA GENERAL\n", 24, true, false, testFont);}
                    else {SunmiPrintHelper.getInstance().printText("      PLANILLA DE VIAJE\n", 24, true, false, testFont);}}
             }
            fEmpre.close();
            SunmiPrintHelper.getInstance().printText("--------------------------------\n", 24, false, false, testFont);

            String Sql1 = "select dpplaveh,dpcodveh,runomrut,dpfecdep,dphordep,dpdesdep,dpcodcon,conomcon,coapecon,dpcodrut from tadespac,taruta,taconduc where dpcodcon = cocodcon and  dpcodrut = rucodrut and dpcoddep = ? ";
            Cursor fDespa   = bDespa.rawQuery(Sql1, new String[]{sDespacho});
            if (fDespa.moveToFirst()){
                if (!BluetoothUtil.isBlueToothPrinter)
                {
                    SunmiPrintHelper.getInstance().printText("Fecha.    " + fDespa.getString(3) + "\n", 24, true, false, testFont);SunmiPrintHelper.getInstance().printText("Hora.     " + fDespa.getString(4) + "\n", 24, true, false, testFont);
                    SunmiPrintHelper.getInstance().printText("Despacho. " + sDespacho + "\n", 24, true, false, testFont);SunmiPrintHelper.getInstance().printText("Interno.  " + fDespa.getString(1) + "\n", 24, true, false, testFont);
                    SunmiPrintHelper.getInstance().printText("Placa.    " + fDespa.getString(0) + "\n", 24, true, false, testFont);SunmiPrintHelper.getInstance().printText("Conductor." + fDespa.getString(6) + "\n", 24, true, false, testFont);
                    // Origen comes from mGlobales.sNomCiuOri, not from the dispatch row.
                    SunmiPrintHelper.getInstance().printText(fDespa.getString(7) + " " + fDespa.getString(8) + "\n", 24, true, false, testFont);SunmiPrintHelper.getInstance().printText("Origen. " + mGlobales.sNomCiuOri + "\n", 24, true, false, testFont);
                    // parts[1] is the text after the first '-' in runomrut, up to any next '-', so
                    // "A-B" prints "B". A name without a '-' prints whole.
                    String[] parts = fDespa.getString(2).split("-");String part1 = parts[0]; String part2 = parts.length > 1 ? parts[1] : parts[0];SunmiPrintHelper.getInstance().printText("Destino. " + part2 + "\n", 24, true, false, testFont);
                    SunmiPrintHelper.getInstance().printText("OBSERVACIONES:\n", 24, true, false, testFont);
                    SunmiPrintHelper.getInstance().printText(fDespa.getString(5) + "\n", 24, false, false, testFont);
                }
                String Sql2 = "select cpnomcpt,ddvaldde,cptipcpt from tadetdes,taconcep  where ddcodcpt = cpcodcpt and ddcoddes = ? ";
                Cursor fDeta   = bDespa.rawQuery(Sql2, new String[]{sDespacho});
                double Ingreso=0,Egreso=0;
                if (!BluetoothUtil.isBlueToothPrinter)
                {
                    SunmiPrintHelper.getInstance().printText("--------------------------------\n", 24, false, false, testFont);SunmiPrintHelper.getInstance().printText("          LIQUIDACION\n", 24, true, false, testFont);
                    SunmiPrintHelper.getInstance().printText("CONCEPTO                  VALOR\n", 24, true, false, testFont);SunmiPrintHelper.getInstance().printText("--------------------------------\n", 24, false, false, testFont);
                }
                if (!BluetoothUtil.isBlueToothPrinter)
                {
                    if (fDeta.moveToFirst()){
                        do{
                            // Same income and expense split as the sdk branch, with lines of a
                            // 20-character name and a 10-character value.
                            if (fDeta.getString(2).equals("E")){double Valor = Double.parseDouble(fDeta.getString(1));Ingreso = Ingreso + Valor;}else {double Valor = Double.parseDouble(fDeta.getString(1));Egreso = Egreso + Valor;}
                            String Concepto = String.format("%-20s", fDeta.getString(0));double xtotal = Double.parseDouble(fDeta.getString(1));String sTotal = NumberFormat.getInstance().format(xtotal);String Valor = String.format("%10s", sTotal);SunmiPrintHelper.getInstance().printText(Concepto +  Valor+ "\n", 24, false, false, testFont);
                        }while (fDeta.moveToNext());
                    }
                    // The balance is right-aligned in 10 after the SALDO label, so 130000 prints
                    // as "   130,000" under an English locale.
                    double Saldo=Ingreso - Egreso;SunmiPrintHelper.getInstance().printText("--------------------------------\n", 24, false, false, testFont);String mTotal = NumberFormat.getInstance().format(Saldo);mTotal = String.format("%10s",mTotal.toString());SunmiPrintHelper.getInstance().printText("SALDO               " + mTotal + "\n", 24, false, false, testFont);
                    /////Imprimir encomiendas
                    String Sql3 = "select encodenc,substr(cinomciu,1,9) as cinomciu,ensegenc,entotenc from taencom,taciudad  where encodciu = cicodciu and encoddep = ? and enestenc='A' ";
                    // Parcels in state 'A' for this dispatch form a separate section, left out
                    // when there are none. Each line is the guide code in 6 and the city (cut to 9
                    // by the query) in 9, then the insured value and the total, each right-aligned
                    // in 8.
                    Cursor fDetaEnc   = bDespa.rawQuery(Sql3, new String[]{sDespacho});
                    if (fDetaEnc.moveToFirst()){
                        SunmiPrintHelper.getInstance().printText("--------------------------------\n", 24, false, false, testFont);
                        SunmiPrintHelper.getInstance().printText("          ENCOMIENDAS\n", 24, true, false, testFont);
                        SunmiPrintHelper.getInstance().printText("GUIA  DESTINO    SEGURO   VALOR\n", 24, true, false, testFont);
                        SunmiPrintHelper.getInstance().printText("--------------------------------\n", 24, false, false, testFont);
                        do{
                            double Valor = Double.parseDouble(fDetaEnc.getString(3));Ingreso = Ingreso + Valor;
                            String Guia = String.format("%-6s", fDetaEnc.getString(0));
                            String Ciudad = String.format("%-9s", fDetaEnc.getString(1));
                            double xSeguro = Double.parseDouble(fDetaEnc.getString(2));
                            String sSeguro = NumberFormat.getInstance().format(xSeguro);
                            String vSeguro = String.format("%8s", sSeguro);
                            double xtotal = Double.parseDouble(fDetaEnc.getString(3));
                            String sTotal = NumberFormat.getInstance().format(xtotal);String vTotal = String.format("%8s", sTotal);
                            SunmiPrintHelper.getInstance().printText(Guia + Ciudad + vSeguro + vTotal + "\n", 24, false, false, testFont);
                        }while (fDetaEnc.moveToNext());
                    }
                    fDetaEnc.close();
                }
                fDeta.close();
            }
            // Sold tickets print even when the dispatch lookup found no row. Example: ticket "105"
            // to a 10-letter city for 2 seats at 50000 prints "105" padded to 9, the city plus 2
            // spaces, "2  " and " 50,000" under an English locale.
            String Sql2 = "select ticodtiq,tivaltiq,tinumpue,tinompas,ticedpas,substr(cinomciu,1,10),titottiq,tifectiq,ticoddep from tatiquet,taciudad where ticodciu = cicodciu and tiesttiq ='A' and  ticoddep = ? ";
            Cursor fTique   = bDespa.rawQuery(Sql2, new String[]{sDespacho});
            int Puestos = 0;
            SunmiPrintHelper.getInstance().printText("--------------------------------\n", 24, false, false, testFont);
            SunmiPrintHelper.getInstance().printText("           VENDIDOS\n", 24, true, false, testFont);
            SunmiPrintHelper.getInstance().printText("TIQUETE  DESTINO     CNT  VALOR\n", 24, true, false, testFont);
            SunmiPrintHelper.getInstance().printText("--------------------------------\n", 24, false, false, testFont);
            if (fTique.moveToFirst()){
                do{
                    int xpuesto = Integer.parseInt(fTique.getString(2));Puestos = Puestos + xpuesto;
                    String Tiquete = String.format("%-9s", fTique.getString(0));
                    String Destino = String.format("%-12s", fTique.getString(5));
                    String Cantidad = String.format("%-3s", fTique.getString(2));
                    double total = Double.parseDouble(fTique.getString(6));String sTotal = NumberFormat.getInstance().format(total);
                    String Total = String.format("%7s", sTotal);
                    SunmiPrintHelper.getInstance().printText(Tiquete +  Destino +Cantidad + Total+  "\n", 24, false, false, testFont);
                }while (fTique.moveToNext());
            }
            fTique.close();
            SunmiPrintHelper.getInstance().printText("--------------------------------\n", 24, false, false, testFont);
            SunmiPrintHelper.getInstance().printText("TOTAL VENDIDOS:       " + Puestos+"\n", 24, true, false, testFont);
            /////////Imprimir Anulados
            String Sql3 = "select ticodtiq,tivaltiq,tinumpue,tinompas,ticedpas,substr(cinomciu,1,10),titottiq,tifectiq,ticoddep from tatiquet,taciudad where ticodciu = cicodciu and tiesttiq ='I' and  ticoddep = ? ";
            // Tickets in state 'I' print in the same layout, but only when at least one exists;
            // PuestosA sums their seats.
            Cursor fTiqueA   = bDespa.rawQuery(Sql3, new String[]{sDespacho});
            int PuestosA = 0;
            if (fTiqueA.moveToFirst()){
                SunmiPrintHelper.getInstance().printText("--------------------------------\n", 24, false, false, testFont);
                SunmiPrintHelper.getInstance().printText("           ANULADOS\n", 24, true, false, testFont);
                SunmiPrintHelper.getInstance().printText("TIQUETE  DESTINO     CNT  VALOR\n", 24, true, false, testFont);
                SunmiPrintHelper.getInstance().printText("--------------------------------\n", 24, false, false, testFont);
                do{
                    int xpuesto = Integer.parseInt(fTiqueA.getString(2));PuestosA = PuestosA + xpuesto;
                    String Tiquete = String.format("%-9s", fTiqueA.getString(0));
                    String Destino = String.format("%-12s", fTiqueA.getString(5));
                    String Cantidad = String.format("%-3s", fTiqueA.getString(2));
                    double total = Double.parseDouble(fTiqueA.getString(6));String sTotal = NumberFormat.getInstance().format(total);
                    String Total = String.format("%7s", sTotal);
                    SunmiPrintHelper.getInstance().printText(Tiquete +  Destino + Cantidad + Total+ "\n", 24, false, false, testFont);
                }while (fTiqueA.moveToNext());
                SunmiPrintHelper.getInstance().printText("  " + "\n", 24, false, false, testFont);
            }
            fTiqueA.close();
            ///////Documentos proximos a vencer
            SunmiPrintHelper.getInstance().printText(" DOCUMENTOS PROXIMOS A VENCER" + "\n", 24, false, false, testFont);
            SunmiPrintHelper.getInstance().printText("-------------------------------" + "\n", 24, false, false, testFont);
            // Lists documents already due or due within 14 days. Here date('now') is UTC, unlike
            // the LocalTime check made when saving. When the dispatch lookup found no row (no
            // driver or route row), an empty code is used and both lists come out empty.
            Cursor filaCondoc = bDespa.rawQuery("select cdvaldoc,cdfecven from tacondoc where cdcodcon = ? and date(cdfecven) < date('now','+14 day') ", new String[]{fDespa.moveToFirst() ? fDespa.getString(6) : ""});
            // Each due document prints as its value padded to 21 characters and its due date
            // padded to 10. Driver documents come first, then vehicle documents matched by plate.
            if (filaCondoc.moveToFirst()){
                do{
                    String Documento = String.format("%-21s", filaCondoc.getString(0));
                    String Fecha = String.format("%-10s", filaCondoc.getString(1));
                    SunmiPrintHelper.getInstance().printText(Documento +  Fecha+ "\n", 24, false, false, testFont);
                }while (filaCondoc.moveToNext());
            }
            filaCondoc.close();
            Cursor filaVehdoc  = bDespa.rawQuery("select vdvaldve,vdfecven from tavehdoc where vdplaveh = ? and date(vdfecven) < date('now','+14 day') ", new String[]{fDespa.moveToFirst() ? fDespa.getString(0) : ""});
            fDespa.close();
            if (filaVehdoc.moveToFirst()){
                do{
                    String Documento = String.format("%-21s", filaVehdoc.getString(0));
                    String Fecha = String.format("%-10s", filaVehdoc.getString(1));
                    SunmiPrintHelper.getInstance().printText(Documento +  Fecha+ "\n", 24, false, false, testFont);
                }while (filaVehdoc.moveToNext());
            }
            filaVehdoc.close();
            //////Fin Documentos proximos a vencer
            SunmiPrintHelper.getInstance().printText("-------------------------------" + "\n", 24, false, false, testFont);
            // "Elaboro." and the turn label print in bold, the name on its own line, and the three
            // single-space lines end the receipt.
            SunmiPrintHelper.getInstance().printText("Elaboro. " + "\n", 24, true, false, testFont);
            SunmiPrintHelper.getInstance().printText(mGlobales.sNombreSys + "\n", 24, false, false, testFont);
            SunmiPrintHelper.getInstance().printText("Turno. " + mGlobales.sNumTurno + "\n", 24, true, false, testFont);
            SunmiPrintHelper.getInstance().printText(" " + "\n", 24, false, false, testFont);
            SunmiPrintHelper.getInstance().printText(" " + "\n", 24, false, false, testFont);
            SunmiPrintHelper.getInstance().printText(" " + "\n", 24, false, false, testFont);
        }
    }
    /**
     * Accepts an optional leading minus, then digits, then an optional fraction with at least one
     * digit. "-3" and "12.50" pass, while "", "1,000", ".5", "5." and "1e3" fail. A null argument
     * throws, because matches is called on it.
     */
    public static boolean isNumeric(String str) {return str.matches("-?\\d+(\\.\\d+)?"); }

    /**
     * Recomputes the totals from the table in three passes. The first sums the numeric values of
     * every non-SI row by concept type, checked or not, to form the SUBTOTAL base. The second
     * substitutes that base into each SI row's stored expression and writes back the result. The
     * third sums only checked rows with numeric values, SI rows included with their new values,
     * and shows the totals without decimals in tingreso and tegreso.
     */
    public void Saldos(){

        double ingreso=0,egreso=0;
        SQLiteDatabase bd  = admin.getWritableDatabase();
        ///ingresos
        TableLayout table = findViewById(R.id.tableLayout);
        // Rows whose code is no longer in taconcep are ignored in every pass.
        for (int i = 1; i < table.getChildCount(); i++) {
            TableRow row = (TableRow) table.getChildAt(i);
            TextView tcodigo= (TextView) row.getChildAt(1);
            TextView tValor =(TextView) row.getChildAt(3);
            TextView tSubtotal =(TextView) row.getChildAt(4);

            Cursor fCpt = bd.rawQuery("select cpcodcpt,cptipcpt from taconcep where cpcodcpt = ?  ",
                    new String[]{tcodigo.getText().toString()});
            if (fCpt.moveToFirst()){
                if (isNumeric(tValor.getText().toString())){
                    // SI rows are left out of the base, so a subtotal never feeds into its own
                    // value.
                    if (tSubtotal.getText().toString().equals("SI")){}
                    else {
                        if (fCpt.getString(1).equals("E")) {
                            ingreso = ingreso + Double.parseDouble(tValor.getText().toString());
                        } else {
                            egreso = egreso + Double.parseDouble(tValor.getText().toString());
                        }
                    }
                }
            }
            fCpt.close();
        }


        for (int i = 1; i < table.getChildCount(); i++) {
            TableRow row = (TableRow) table.getChildAt(i);
            TextView tcodigo= (TextView) row.getChildAt(1);
            TextView tValor =(TextView) row.getChildAt(3);
            TextView tSubtotal =(TextView) row.getChildAt(4);
            TextView tFormula =(TextView) row.getChildAt(5);

            Cursor fCpt = bd.rawQuery("select cpcodcpt,cptipcpt from taconcep where cpcodcpt = ?  ",
                    new String[]{tcodigo.getText().toString()});
            if (fCpt.moveToFirst()){
                System.out.println(tSubtotal.getText().toString());
                if (tSubtotal.getText().toString().equals("SI")){
                    // Example: income 100000 and expenses 20000 give Saldo "80000.0", so
                    // "SUBTOTAL*0.1" becomes "80000.0*0.1" and printf('%.0f') writes "8000" into
                    // the row. From ten million up, Double.toString gives exponent form such as
                    // "1.0E7", which SQLite still reads as a number.
                    String Saldo = Double.toString(ingreso - egreso);
                    String sFormula = tFormula.getText().toString().replace("SUBTOTAL", Saldo);
                    // Only tadespac and tavehicu are joined here, so a SUBTOTAL formula is
                    // re-evaluated against their columns alone. If the query returns no row or the
                    // same value (the row's TextWatcher reruns Saldos), the shown value is kept.
                    Cursor fliqui = bd.rawQuery("select dpcoddep,  ifnull(printf('%.0f',"+sFormula.toString()+"),0) as valor  from tadespac,tavehicu where dpplaveh = veplaveh  and dpcoddep = ?  ", new String[]{mGlobales.sNumeroDespa});
                    if (fliqui.moveToFirst() && !tValor.getText().toString().equals(fliqui.getString(1))){tValor.setText(fliqui.getString(1));}
                    fliqui.close();

                }
            }
            fCpt.close();
        }



        // Both sums are reset so the labels reflect only checked rows, with the SUBTOTAL values
        // just written.
        ingreso=0;egreso=0;
        for (int i = 1; i < table.getChildCount(); i++) {
            TableRow row = (TableRow) table.getChildAt(i);
            TextView tcodigo= (TextView) row.getChildAt(1);
            TextView tValor =(TextView) row.getChildAt(3);
            CheckBox cEstado = (CheckBox)row.getChildAt(0);

            if (cEstado.isChecked()){
                Cursor fCpt = bd.rawQuery("select cpcodcpt,cptipcpt from taconcep where cpcodcpt = ?  ",
                        new String[]{tcodigo.getText().toString()});
                if (fCpt.moveToFirst()){
                    if (isNumeric(tValor.getText().toString())){
                        if (fCpt.getString(1).equals("E")) {ingreso = ingreso + Double.parseDouble(tValor.getText().toString()); }
                        else {egreso = egreso + Double.parseDouble(tValor.getText().toString());}
                    }
                }
                fCpt.close();
            }
        }
        // No fraction digits are shown, and NumberFormat's default half-even rounding applies.
        // Under an English locale, 1234.5 shows as "1,234" and 1235.5 as "1,236".
        NumberFormat format = NumberFormat.getInstance();
        format.setMaximumFractionDigits(0);
        Currency currency = Currency.getInstance("COP");
        format.setCurrency(currency);
        String singreso = format.format(ingreso);
        String segreso =  format.format(egreso);

        tingreso.setText(singreso);
        tegreso.setText(segreso);

    }

}
