/*
 * Robolectric tests for the bus dispatch screens: creating and editing a dispatch, closing it with
 * its charge concepts, and printing or reprinting its trip sheet through the platform printer, a
 * Bluetooth printer and the inner printer. Each test starts from the seeded local database in
 * sembrar, which holds an open turn, routes, vehicles, drivers and five concepts, and most tests
 * then add dispatch 5 with tickets or dispatches 6 and 7. Activities are driven by clicking views,
 * and the results are checked in the database, in dialog messages and in the printed text. The
 * printed text is read from Printer2, InnerPrinterService or a piped Bluetooth socket. The
 * mGlobales fields carry state between screens.
 */
package com.example.edwingaleano.taquilla;

import android.app.Activity;
import android.app.AlertDialog;
import android.bluetooth.BluetoothAdapter;
import android.bluetooth.BluetoothDevice;
import android.content.Intent;
import android.database.sqlite.SQLiteDatabase;
import android.widget.EditText;
import android.widget.Spinner;
import android.widget.TableLayout;
import android.widget.TableRow;
import android.widget.TextView;

import com.example.edwingaleano.taquilla.utils.SunmiPrintHelper;
import com.evretec.smartposapi.printer.Printer2;
import com.sunmi.peripheral.printer.InnerPrinterService;

import org.junit.Before;
import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.shadows.ShadowBluetoothDevice;
import org.robolectric.shadows.ShadowDialog;

import java.io.PipedInputStream;
import java.io.PipedOutputStream;
import java.text.SimpleDateFormat;
import java.util.Date;
import java.util.UUID;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

public class DespachoTest extends PruebaBase {
    /**
     * Today's date is formatted once, when the class loads, in the default time zone. The tests
     * compare it with the dates the activities write.
     */
    static final String HOY = new SimpleDateFormat("yyyy-MM-dd").format(new Date());
    SQLiteDatabase bd;

    @Before
    public void sembrar() throws Exception {
        sesion();
        vaciar(EMPRESA, "tadespac", "tadetdes");
        bd = local();
        // Opens turn 1 for operator OPE1 at agency 1 and cashier 1, dated today. Rows created by
        // the activities are expected to carry this operator, this turn number and this cashier.
        bd.execSQL("insert into taturnos(tucodage,tucodcaj,tucodope,tufectur,tuesttur,tucodtur) values('1','1','OPE1',?,'A',1)", new Object[]{HOY});
        bd.execSQL("insert into taruta values('R1','NORTE-SUR',''),('R2','NORTE-CENTRO','')");
        // Both vehicles have capacity 40. Only ABC123 (internal 101) gets drivers below, so
        // vehicle 202 is left with no driver for vehiculoSinConductorNoGuarda.
        bd.execSQL("insert into tavehicu(veplaveh,vecodveh,vecapveh) values('ABC123','101',40),('XYZ999','202',40)");
        bd.execSQL("insert into taconduc values('C1','JUAN','','PEREZ',''),('C2','PEDRO','','GOMEZ','')");
        // ABC123 has two drivers, C1 and C2, so the driver spinner can offer both JUAN PEREZ and
        // PEDRO GOMEZ.
        bd.execSQL("insert into tadecove values('ABC123','C1'),('ABC123','C2')");
        bd.execSQL("insert into taempresa values('900123','EXPRESO SUR','S','A')");
        bd.execSQL("insert into taciudad values('05','CENTRO','S')");
        // codigo, nombre, tipo, formula, editable, opcional, una vez al dia, liquida sin tiquetes
        concepto("C01", "VENTA TIQUETES", "E", "sum(titottiq)", "N", "N", "N", "N");
        // C02 is the only formula that refers to SUBTOTAL. It is editable and required.
        concepto("C02", "ADMINISTRACION", "S", "SUBTOTAL*0.1", "S", "N", "N", "N");
        // C03 is the one concept flagged as once per day, which
        // conceptoUnaVezAlDiaYaCobradoEnElServidor relies on.
        concepto("C03", "TASA DE USO", "S", "3000", "N", "N", "S", "S");
        concepto("C04", "LAVADO", "S", "2000", "S", "S", "N", "N");
        concepto("C05", "SEGURO", "S", "1000", "N", "S", "N", "N");
    }

    /**
     * Each concept needs two rows: its definition in taconcep and its document settings in
     * tacptdoc for agency 1, with an empty criterion column. The flags follow the order given in
     * the comment inside sembrar.
     */
    void concepto(String cod, String nom, String tipo, String formula, String edi, String opc, String uni, String vac) {
        bd.execSQL("insert into taconcep(cpcodcpt,cpnomcpt,cptipcpt) values(?,?,?)", new Object[]{cod, nom, tipo});
        bd.execSQL("insert into tacptdoc(ctcodcpt,ctforctd,ctcrictd,ctcodage,ctedicpt,ctopccpt,ctunicpt,ctliqvac) values(?,?,'','1',?,?,?,?)",
                new Object[]{cod, formula, edi, opc, uni, vac});
    }

    /** Despacho 5 abierto de hoy (vehiculo 101, conductor JUAN) con dos tiquetes vendidos y uno anulado. */
    void despachoConTiquetes() {
        bd.execSQL("insert into tadespac(dpcoddep,dpfecdep,dphordep,dpcodveh,dpplaveh,dpcodrut,dpcodage,dpdesdep,dpcodcaj,dpestdep,dpcodope,dpcodcon,dpestexp,dpnumtur) "
                + "values(5,?,'08:00:00',101,'ABC123','R1','1','SALE 8AM','1','A','OPE1','C1','N',1)", new Object[]{HOY});
        // Template for the tickets of dispatch 5. The unit value is fixed at 30000, and the
        // parameters are code, seats, state, total and date. Ticket 21 sells 2 seats for 60000 and
        // ticket 23 has state I, so the active totals add up to 90000.
        String t = "insert into tatiquet(ticodtiq,tivaltiq,tinumpue,tiesttiq,tinompas,ticedpas,ticodciu,titottiq,ticodage,tifectiq,ticoddep) values(?,30000,?,?,'ANA','11','05',?,'1',?,5)";
        bd.execSQL(t, new Object[]{21, 2, "A", 60000, HOY});
        bd.execSQL(t, new Object[]{22, 1, "A", 30000, HOY});
        bd.execSQL(t, new Object[]{23, 1, "I", 30000, HOY});
    }

    /** Despachos abiertos 6 (ruta sin guion) y 7 (conductor sin fila) del vehiculo 101. */
    void rutaSinGuionYSinConductor() {
        bd.execSQL("insert into taruta values('R3','NORTESUR','')");
        // Both dispatches belong to vehicle 101 and stay open. Dispatch 6 uses route R3, whose
        // name has no hyphen, and dispatch 7 names driver C9, which has no row in taconduc.
        String d = "insert into tadespac(dpcoddep,dpfecdep,dphordep,dpcodveh,dpplaveh,dpcodrut,dpcodage,dpdesdep,dpcodcaj,dpestdep,dpcodope,dpcodcon,dpestexp,dpnumtur) values(?,?,'09:00:00',101,'ABC123',?,'1','','1','A','OPE1',?,'N',1)";
        bd.execSQL(d, new Object[]{6, HOY, "R3", "C1"});
        bd.execSQL(d, new Object[]{7, HOY, "R1", "C9"});
    }

    void innerPrinter() {
        // Sends printing to the inner-printer path and calls borrar before any test reads
        // InnerPrinterService.textoImpreso.
        mGlobales.sImpresora = "InnerPrinter";
        SunmiPrintHelper.getInstance().initSunmiPrinterService(ctx);
        InnerPrinterService.borrar();
    }

    /** Toca el boton de la fila i de imprimirplanilla. */
    static void tocar(Activity a, int i) {
        ((TableLayout) a.findViewById(R.id.tableLayout)).getChildAt(i).findViewById(R.id.BtnDespa).performClick();
    }

    static TableRow fila(Activity a, String codigo) {
        TableLayout t = a.findViewById(R.id.tableLayout);
        // Starts at child 1, so child 0 of the table is never compared. Column 1 of each row holds
        // the concept code. Returns null when no row matches, which the tests use to prove that a
        // concept was left out.
        for (int i = 1; i < t.getChildCount(); i++) {
            TableRow r = (TableRow) t.getChildAt(i);
            if (((TextView) r.getChildAt(1)).getText().toString().equals(codigo)) return r;
        }
        return null;
    }

    static void elegir(Activity a, int spinner, String texto) {
        Spinner s = a.findViewById(spinner);
        // Every matching item is selected, so the last match wins. If nothing matches, the
        // selection stays as it was. ocioso then runs before the caller goes on.
        for (int i = 0; i < s.getCount(); i++) if (s.getItemAtPosition(i).equals(texto)) s.setSelection(i);
        ocioso();
    }

    static String mensaje() {
        // Casts the latest dialog to AlertDialog, so it fails if no dialog has been shown or if
        // the latest one is another kind.
        return shadowOf((AlertDialog) ShadowDialog.getLatestDialog()).getMessage().toString();
    }

    @Test
    public void creaDespacho() throws Exception {
        // Dispatch 7 is the highest code at agency 1. Dispatch 50 belongs to agency 2, so the
        // expected next code is 8, not 51.
        bd.execSQL("insert into tadespac(dpcoddep,dpfecdep,dphordep,dpcodveh,dpplaveh,dpcodrut,dpcodage,dpcodcaj,dpestdep,dpcodope,dpcodcon,dpestexp) values"
                + "(7,'2024-01-02','08:00:00',101,'ABC123','R1','1','1','I','OPE1','C1','S'),(50,'2024-01-02','08:00:00',101,'ABC123','R1','2','1','A','OPE2','C1','S')");
        crearDespacho a = Robolectric.buildActivity(crearDespacho.class).setup().get();
        ocioso();
        assertEquals("8", ((EditText) a.findViewById(R.id.tDespacho)).getText().toString());
        elegir(a, R.id.sRuta, "NORTE-CENTRO");
        elegir(a, R.id.sVehiculo, "101");
        elegir(a, R.id.sConductor, "PEDRO GOMEZ");
        ((EditText) a.findViewById(R.id.tDescripcion)).setText("VIA RAPIDA");
        a.findViewById(R.id.bRegistrar).performClick();

        assertTrue(a.isFinishing());
        // The route and driver were chosen by name and must be stored as codes: NORTE-CENTRO is R2
        // and PEDRO GOMEZ is C2. State A, export flag N and turn 1 come from the seeded open turn.
        assertEquals("8|" + HOY + "|101|ABC123|R2|1|VIA RAPIDA|1|A|OPE1|C2|N|1", unaFila(
                "select dpcoddep||'|'||dpfecdep||'|'||dpcodveh||'|'||dpplaveh||'|'||dpcodrut||'|'||dpcodage||'|'||dpdesdep||'|'||dpcodcaj||'|'||dpestdep||'|'||dpcodope||'|'||dpcodcon||'|'||dpestexp||'|'||dpnumtur from tadespac where dpcoddep=8"));
        // The hour comes from the clock, so only its hh:mm:ss shape is checked.
        assertTrue(unaFila("select dphordep from tadespac where dpcoddep=8").matches("\\d\\d:\\d\\d:\\d\\d"));
    }

    /**
     * Returns column 0 of the first row, or null when the query returns nothing. The cursor is
     * closed before the method returns.
     */
    String unaFila(String sql) {
        android.database.Cursor c = local().rawQuery(sql, null);
        String v = c.moveToFirst() ? c.getString(0) : null;
        c.close();
        return v;
    }

    @Test
    public void editaDespacho() {
        despachoConTiquetes();
        feditadespac a = Robolectric.buildActivity(feditadespac.class).setup().get();
        ocioso();
        // The screen opens already positioned on open dispatch 5, with its route, vehicle, driver
        // and description loaded.
        assertEquals("5", ((Spinner) a.findViewById(R.id.sDespacho)).getSelectedItem());
        assertEquals("NORTE-SUR", ((Spinner) a.findViewById(R.id.sRuta)).getSelectedItem());
        assertEquals("101", ((Spinner) a.findViewById(R.id.sVehiculo)).getSelectedItem());
        assertEquals("JUAN PEREZ", ((Spinner) a.findViewById(R.id.sConductor)).getSelectedItem());
        assertEquals("SALE 8AM", ((EditText) a.findViewById(R.id.tDescripcion)).getText().toString());

        elegir(a, R.id.sRuta, "NORTE-CENTRO");
        elegir(a, R.id.sConductor, "PEDRO GOMEZ");
        ((EditText) a.findViewById(R.id.tDescripcion)).setText("SALE 9AM");
        a.findViewById(R.id.bRegistrar).performClick();

        assertTrue(a.isFinishing());
        // After the edit, the route and driver codes and the description have changed. The state
        // is still A and the hour is still the original 08:00:00.
        assertEquals("5|R2|C2|SALE 9AM|A|08:00:00", unaFila(
                "select dpcoddep||'|'||dpcodrut||'|'||dpcodcon||'|'||dpdesdep||'|'||dpestdep||'|'||dphordep from tadespac"));
    }

    @Test
    public void cierraDespachoEImprimePlanilla() {
        despachoConTiquetes();
        Printer2.borrar();
        cerrdeslista lista = Robolectric.buildActivity(cerrdeslista.class).setup().get();
        TableRow r = (TableRow) ((TableLayout) lista.findViewById(R.id.tableLayout)).getChildAt(1);
        // The count is 3 even though ticket 23 has state I, so the list counts every ticket row of
        // the dispatch.
        assertEquals("3", ((TextView) r.findViewById(R.id.tcantidad)).getText().toString());
        r.findViewById(R.id.BtnDespa).performClick();
        Intent siguiente = shadowOf(lista).getNextStartedActivity();
        assertEquals(cerrardespa.class.getName(), siguiente.getComponent().getClassName());
        // Clicking the row sets the dispatch number, date, agency and operator in mGlobales, and
        // cerrardespa is started with that state.
        assertEquals("5|" + HOY + "|1|OPE1", mGlobales.sNumeroDespa + "|" + mGlobales.sFechaDespa + "|" + mGlobales.sAgenciDespa + "|" + mGlobales.sOperaDespa);

        cerrardespa a = Robolectric.buildActivity(cerrardespa.class, siguiente).setup().get();
        ocioso();
        ((EditText) fila(a, "C04").findViewById(R.id.tvalor)).setText("");
        a.findViewById(R.id.bRegistrar).performClick();
        // With the editable concept C04 left blank, registering shows this error instead of
        // closing.
        assertEquals("Error.empty String", mensaje());
        ((EditText) fila(a, "C04").findViewById(R.id.tvalor)).setText("2500");
        // Clicking C05's checkbox drops the optional SEGURO concept. It is absent from the stored
        // details and from the printout below.
        fila(a, "C05").findViewById(R.id.cestado).performClick();
        assertEquals("8350", ((EditText) fila(a, "C02").findViewById(R.id.tvalor)).getText().toString());
        assertEquals("90,000", ((TextView) a.findViewById(R.id.tingreso)).getText().toString());
        // Expenses: 8350 + 3000 + 2500 = 13850. C05 is no longer counted.
        assertEquals("13,850", ((TextView) a.findViewById(R.id.tegreso)).getText().toString());
        a.findViewById(R.id.bRegistrar).performClick();
        ((AlertDialog) ShadowDialog.getLatestDialog()).getButton(AlertDialog.BUTTON_POSITIVE).performClick();
        ocioso();

        assertTrue(a.isFinishing());
        assertEquals("I", unaFila("select dpestdep from tadespac where dpcoddep=5"));
        // One detail row per remaining concept, each with turn 1. C05 has no row.
        assertEquals("C01 90000 1,C02 8350 1,C03 3000 1,C04 2500 1", unaFila(
                "select group_concat(ddcodcpt||' '||cast(ddvaldde as int)||' '||ddnumtur) from (select * from tadetdes where ddcoddes=5 and ddcodage='1' and ddfecdes='" + HOY + "' and ddcodope='OPE1' order by ddcodcpt)"));
        String hoja = Printer2.textoImpreso();
        System.out.println("=== PLANILLA sdk ===\n" + hoja);
        // The sheet title appears twice, which means two copies were printed.
        assertEquals(2, hoja.split("PLANILLA DE VIAJE", -1).length - 1);
        assertTrue(hoja.contains("ADMINISTRACION           8,350\n"));
        // Balance: 90,000 income − 13,850 expenses = 76,150.
        assertTrue(hoja.contains("SALDO                           76,150\n"));
        assertTrue(hoja.contains("TIQUETES VENDIDOS       3\n"));
        assertFalse(hoja.contains("SEGURO"));
    }

    @Test
    public void reimprimePlanillaPorBluetooth() throws Exception {
        despachoConTiquetes();
        bd.execSQL("update tadespac set dpestdep='I'");
        // Stores details C01 90000 and C03 3000 for the closed dispatch 5, so a reprint works from
        // saved values instead of recomputing.
        bd.execSQL("insert into tadetdes values(5,'C01',90000,'1',?,'OPE1',1),(5,'C03',3000,'1',?,'OPE1',1)", new Object[]{HOY, HOY});
        BluetoothDevice d = impresoraBluetooth("Printer");
        // Adds dispatches 6 and 7, so the reprint list has three rows. The test expects dispatch 5
        // in row 3.
        rutaSinGuionYSinConductor();

        parareimprimir p = Robolectric.buildActivity(parareimprimir.class).setup().get();
        elegir(p, R.id.sVehiculo, "101");
        p.findViewById(R.id.bAceptar).performClick();
        Intent siguiente = shadowOf(p).getNextStartedActivity();
        assertEquals("101", mGlobales.sNumInterno);
        imprimirplanilla a = Robolectric.buildActivity(imprimirplanilla.class, siguiente).setup().get();
        String hoja = hojaBT(d, a, 3);
        System.out.println("=== PLANILLA Printer ===\n" + hoja);
        assertTrue(hoja.contains("Despacho. 5\n"));
        // Route NORTE-SUR prints as SUR. Route NORTESUR, which has no hyphen, is expected to print
        // whole (see the next assertions).
        assertTrue(hoja.contains("Destino. SUR\n"));
        // 90,000 − 3,000 from the stored details gives 87,000.
        assertTrue(hoja.contains("SALDO                   87,000\n"));
        assertTrue(hoja.contains("TIQUETES VENDIDOS    3\n"));
        assertTrue(hojaBT(d, a, 2).contains("Destino. NORTESUR\n"));
        assertTrue(hojaBT(d, a, 1).contains("Turno. 1\n"));
        // With the Bluetooth adapter disabled, printing a row shows the unavailable-printer
        // message.
        shadowOf(BluetoothAdapter.getDefaultAdapter()).setEnabled(false);
        tocar(a, 3);
        assertEquals("Impresora no Disponible", mensaje());
    }

    /** Imprime la fila i por la impresora Bluetooth d, con un socket nuevo, y devuelve lo que le llego. */
    static String hojaBT(BluetoothDevice d, Activity a, int i) throws Exception {
        // Resetting the shadow before creating the socket means the next tap writes to a fresh
        // socket, so each call returns only its own sheet.
        ShadowBluetoothDevice.reset();
        // The 64 KB pipe buffer must hold a whole sheet, because nothing reads it until after the
        // tap.
        PipedInputStream in = new PipedInputStream(1 << 16);
        shadowOf(d.createRfcommSocketToServiceRecord(UUID.randomUUID())).setOutputStream(new PipedOutputStream(in));
        tocar(a, i);
        byte[] b = new byte[in.available()];
        // Reads only what is already buffered. Math.max keeps a -1 result from read from reaching
        // the String constructor.
        return new String(b, 0, Math.max(0, in.read(b, 0, b.length)));
    }

    @Test
    public void reimprimeEnInnerPrinterRutaSinGuionYSinConductor() {
        rutaSinGuionYSinConductor();
        innerPrinter();
        // Sets the vehicle directly instead of going through parareimprimir. Only dispatches 6 and
        // 7 exist, so the list has rows 1 and 2.
        mGlobales.sNumInterno = "101";
        imprimirplanilla a = Robolectric.buildActivity(imprimirplanilla.class).setup().get();
        tocar(a, 1);
        tocar(a, 2);
        String hoja = InnerPrinterService.textoImpreso();
        assertTrue(hoja.contains("Destino. NORTESUR\n"));
        // The two taps give two sheets, and each carries this section once.
        assertEquals(2, hoja.split("DOCUMENTOS PROXIMOS A VENCER", -1).length - 1);
    }

    @Test
    public void cierraEnInnerPrinterRutaSinGuionYSinConductor() {
        rutaSinGuionYSinConductor();
        innerPrinter();
        // Closes each dispatch with all default values. The route without a hyphen and the driver
        // without a row must both still reach the confirmation prompt.
        for (String despacho : new String[]{"6", "7"}) {
            mGlobales.sNumeroDespa = despacho;
            cerrardespa a = Robolectric.buildActivity(cerrardespa.class).setup().get();
            a.findViewById(R.id.bRegistrar).performClick();
            assertEquals("Presione OK para  continuar", mensaje());
        }
        assertTrue(InnerPrinterService.textoImpreso().contains("Destino. NORTESUR\n"));
        // Both dispatches end with state I.
        assertEquals("I,I", unaFila("select group_concat(dpestdep) from tadespac"));
    }

    @Test
    public void vehiculoSinConductorNoGuarda() {
        crearDespacho a = Robolectric.buildActivity(crearDespacho.class).setup().get();
        ocioso();
        elegir(a, R.id.sVehiculo, "202");
        a.findViewById(R.id.bRegistrar).performClick();
        assertEquals("El vehiculo no tiene conductor asignado", mensaje());
        assertFalse(a.isFinishing());
        // The refused save leaves tadespac empty.
        assertEquals("0", unaFila("select count(*) from tadespac"));
    }

    @Test
    public void conceptoUnaVezAlDiaYaCobradoEnElServidor() throws Exception {
        despachoConTiquetes();
        // Dispatch 3, for the same vehicle and operator today, already charges C03 on the server.
        servidor(EMPRESA, "insert into tadespac(dpcodage,dpcoddep,dpfecdep,dpplaveh,dpcodope) values('1',3,?,'ABC123','OPE1')", HOY);
        servidor(EMPRESA, "insert into tadetdes(ddcodage,ddcoddes,ddfecdes,ddcodope,ddcodcpt,ddvaldde) values('1',3,?,'OPE1','C03',3000)", HOY);
        mGlobales.sNumeroDespa = "5";
        cerrardespa a = Robolectric.buildActivity(cerrardespa.class).setup().get();
        assertTrue(fila(a, "C01") != null);
        // C03 is once per day and has already been charged, so the closing form leaves it out
        // while still showing C01.
        assertNull(fila(a, "C03"));
    }

    @Test
    public void documentoVencidoDelConductorImpideCierre() {
        despachoConTiquetes();
        // A document of driver C1 whose dates have already passed.
        bd.execSQL("insert into tacondoc values('C1','LIC','LICENCIA 123','2020-01-01','2020-06-01')");
        // With sVDC set to S, the expired document blocks the close.
        mGlobales.sVDC = "S";
        mGlobales.sNumeroDespa = "5";
        cerrardespa a = Robolectric.buildActivity(cerrardespa.class).setup().get();
        a.findViewById(R.id.bRegistrar).performClick();
        assertEquals("Dcto Cond. Vencido.LICENCIA 123", mensaje());
        // The dispatch stays open and no details are written.
        assertEquals("A", unaFila("select dpestdep from tadespac"));
        assertEquals("0", unaFila("select count(*) from tadetdes"));
    }
}
