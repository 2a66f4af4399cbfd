/*
 * Tests ticket sales, seat view, voiding and redemption on a seeded local SQLite store with no
 * server. sembrar writes an open shift, an open dispatch 7 on a 40-seat bus, ticket types and
 * tariffs; tiquete adds prior tickets. abrirVenta enters the sale screen through the dispatch list
 * as the menu does, and vender fills and submits the form. Results are checked through tiquetes,
 * which lists every ticket row in a fixed column order, and through the printed text or the latest
 * alert message.
 */
package com.example.edwingaleano.taquilla;

import android.app.AlertDialog;
import android.content.Intent;
import android.database.Cursor;
import android.database.DatabaseUtils;
import android.database.sqlite.SQLiteDatabase;
import android.widget.EditText;
import android.widget.Spinner;
import android.widget.TableLayout;
import android.widget.TableRow;
import android.widget.TextView;

import com.example.edwingaleano.taquilla.utils.SunmiPrintHelper;
import com.evretec.smartposapi.printer.Printer2;
import com.sunmi.peripheral.printer.InnerPrinterService;

import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.shadows.ShadowAlertDialog;

import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Date;
import java.util.List;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

public class TiqueteTest extends PruebaBase {
    /**
     * Today's date as yyyy-MM-dd, computed once when the class loads. It dates the dispatch and
     * the tickets, and sembrar can use it for the shift.
     */
    static final String HOY = new SimpleDateFormat("yyyy-MM-dd").format(new Date());

    /** Turno abierto de OPE1, despacho abierto 7 (ruta R1, bus de 40 puestos) y sus tarifas. */
    void sembrar(String fechaTurno) {
        sesion();
        SQLiteDatabase db = local();
        // The shift date is the parameter, so turnoDeOtroDiaNoDejaVender can pass a day other than
        // today.
        db.execSQL("insert into taturnos(tucodage,tucodcaj,tucodope,tufectur,tubase,tuesttur,tucodtur,tuestexp) values('1','1','OPE1',?,'0','A',3,'N')", new Object[]{fechaTurno});
        db.execSQL("insert into taruta values('R1','NORTE - SUR','')");
        // como lo deja mSincronizar.CargarVehicu: el tipo de tiquete del vehiculo por su nombre
        db.execSQL("insert into tavehicu(veplaveh,vecodveh,vecapveh,vecodtti,vecoddis) values('ABC123','101',40,'NORMAL','D1')");
        // Dispatch 7 is dated today, open ('A') and on shift 3. It is the only open dispatch
        // unless a test adds more.
        db.execSQL("insert into tadespac(dpcoddep,dpfecdep,dphordep,dpcodveh,dpcodrut,dpcodage,dpcodcaj,dpestdep,dpcodope,dpcodcon,dpestexp,dpplaveh,dpnumtur) values(7,?,'08:30:00',101,'R1','1','1','A','OPE1','C1','N','ABC123',3)", new Object[]{HOY});
        db.execSQL("insert into tatiptiq values('1','NORMAL','N'),('2','IDA Y REGRESO','S')");
        db.execSQL("insert into taciudad values('C1','SUR','S')");
        // como los deja mSincronizar: valores DECIMAL del servidor en columnas real
        db.execSQL("insert into tatarifa values('R1','C1','1','24000.00','S','1','20000.00'),('R1','C1','1','50000.00','S','2','40000.00')");
        db.execSQL("insert into taempresa values('900123','EXPRESO SUR','S','A')");
        // Closed so the activities open their own connections.
        db.close();
    }

    /** Abre la venta como el menu: lista de despachos abiertos (tiquetes) y su boton. */
    ventatiquet abrirVenta() {
        tiquetes lista = Robolectric.buildActivity(tiquetes.class).setup().get();
        ((TableLayout) lista.findViewById(R.id.tableLayout)).getChildAt(1).findViewById(R.id.BtnDespa).performClick();
        Intent siguiente = shadowOf(lista).getNextStartedActivity();
        assertEquals(ventatiquet.class.getName(), siguiente.getComponent().getClassName());
        // The intent taken from the list is passed on so the sale screen receives the chosen
        // dispatch.
        ventatiquet v = Robolectric.buildActivity(ventatiquet.class, siguiente).setup().get();
        ocioso();
        return v;
    }

    void vender(ventatiquet v, String tipo, String cantidad, String valor) {
        Spinner s = v.findViewById(R.id.sTipTiq);
        // Selects the item whose text equals tipo; with no match, the current selection stays.
        for (int i = 0; i < s.getCount(); i++) if (s.getItemAtPosition(i).equals(tipo)) s.setSelection(i);
        ocioso();
        ((EditText) v.findViewById(R.id.tCedula)).setText("79123456");
        ((EditText) v.findViewById(R.id.tNombre)).setText("ANA PEREZ");
        ((EditText) v.findViewById(R.id.tCantidad)).setText(cantidad);
        // A null valor keeps the value the screen filled from the tariff.
        if (valor != null) ((EditText) v.findViewById(R.id.tValor)).setText(valor);
        v.findViewById(R.id.bRegistrar).performClick();
        ocioso();
    }

    String mensaje() {
        // The message of the latest AlertDialog, which the screens use for validation errors.
        return shadowOf(ShadowAlertDialog.getLatestAlertDialog()).getMessage().toString();
    }

    List<List<String>> tiquetes() {
        List<List<String>> res = new ArrayList<>();
        // printf('%.0f') prints real amounts without decimals (48000.0 becomes "48000"). Column
        // positions used by the tests: 3 state, 10 export flag, 11 dispatch, 12 dispatch date, 13
        // agency, 14 operator.
        Cursor c = local().rawQuery("select ticodtiq,printf('%.0f',tivaltiq),tinumpue,tiesttiq,tinompas,ticedpas,ticodciu,printf('%.0f',titottiq),"
                + "ticodtti,tinumtur,tiestexp,ticoddep,tifecdep,tiagedep,tiopedep,tifectiq from tatiquet order by ticodtiq", null);
        while (c.moveToNext()) {
            List<String> f = new ArrayList<>();
            for (int i = 0; i < c.getColumnCount(); i++) f.add(c.getString(i));
            res.add(f);
        }
        c.close();
        return res;
    }

    void tiquete(int numero, int puestos, String estado, int despacho) {
        SQLiteDatabase db = local();
        // Total is 24000 per seat, e.g. 3 seats give 72000. The export flag is 'S', so a later 'N'
        // shows the screen changed the row.
        db.execSQL("insert into tatiquet(ticodtiq,tivaltiq,tinumpue,tiesttiq,tinompas,ticedpas,ticodciu,titottiq,ticodope,ticodage,tifectiq,ticodtti,tinumtur,tiestexp,ticoddep)"
                + " values(?,24000,?,?,'LUIS ROJAS','80111222','C1',?,'OPE1','1',?,'1',3,'S',?)",
                new Object[]{numero, puestos, estado, 24000 * puestos, HOY, despacho});
        db.close();
    }

    @Test
    public void vendeEImprimeTiquete() {
        sembrar(HOY);
        // otro pasajero cuya cedula contiene la del nuevo
        local().execSQL("insert into tapasaje values('179123456','LUIS ROJAS')");
        Printer2.borrar();
        ventatiquet v = abrirVenta();
        assertEquals("1", ((TextView) v.findViewById(R.id.tTiquete)).getText().toString());
        assertEquals("NORTE - SUR", ((TextView) v.findViewById(R.id.tRuta)).getText().toString());
        assertEquals("NORMAL", ((Spinner) v.findViewById(R.id.sTipTiq)).getSelectedItem());
        assertEquals("24000", ((EditText) v.findViewById(R.id.tValor)).getText().toString());
        // 25 seats at 48000 each give a total of 1,200,000, which is asserted in the row and in
        // the printed text.
        vender(v, "NORMAL", "25", "48000");

        assertTrue(v.isFinishing());
        // The new ticket gets number 1, shift 3, dispatch 7 with today's date, agency 1 and
        // operator OPE1, and is left pending export ('N').
        assertEquals(Arrays.asList(Arrays.asList("1", "48000", "25", "A", "ANA PEREZ", "79123456", "C1", "1200000",
                "1", "3", "N", "7", HOY, "1", "OPE1", HOY)), tiquetes());
        assertEquals("ANA PEREZ", DatabaseUtils.stringForQuery(local(), "select panompas from tapasaje where pacodpas='79123456'", null));
        String impreso = Printer2.textoImpreso();
        System.out.println(impreso);
        assertTrue(impreso.contains("Tiquete No.     1 Despacho.7\n"));
        assertTrue(impreso.contains("Destino.        SUR\n"));
        assertTrue(impreso.contains("Total.                1,200,000\n"));
    }

    @Test
    public void tipoDeRegresoHaceDosTiquetesEImprimeEnInnerPrinter() {
        sembrar(HOY);
        mGlobales.sImpresora = "InnerPrinter";
        SunmiPrintHelper.getInstance().initSunmiPrinterService(ctx);
        InnerPrinterService.borrar();
        ventatiquet v = abrirVenta();
        // The round-trip type at 50000 creates two tickets of 25000: the first on dispatch 7, the
        // second with dispatch 0 and no dispatch date.
        vender(v, "IDA Y REGRESO", "1", "50000");

        List<List<String>> t = tiquetes();
        assertEquals(2, t.size());
        assertEquals(Arrays.asList("1", "25000", "7"), Arrays.asList(t.get(0).get(0), t.get(0).get(1), t.get(0).get(11)));
        assertEquals(Arrays.asList("2", "25000", "0", null), Arrays.asList(t.get(1).get(0), t.get(1).get(1), t.get(1).get(11), t.get(1).get(12)));
        String impreso = InnerPrinterService.textoImpreso();
        System.out.println(impreso);
        assertTrue(impreso.contains("1               7               \n"));
        assertTrue(impreso.contains("2               0               \n"));
    }

    @Test
    public void vistaDePuestosCuentaVendidosYDibujaElPlano() {
        sembrar(HOY);
        // Ticket 10 is active with 3 seats and ticket 11 is voided with 2, so sold reads 3 and
        // free reads 40 - 3 = 37.
        tiquete(10, 3, "A", 7);
        tiquete(11, 2, "I", 7);
        SQLiteDatabase db = local();
        // Seats are inserted out of order, plus one for another layout (X9). The plan shows only
        // layout D1, grouped by y and ordered by x: y=1 gives "1 2" and y=2 gives "3 4".
        db.execSQL("insert into tadetdis(ddcoddis,ddnumpue,ddposx,ddposy) values('D1',4,2,2),('D1',1,1,1),('D1',3,1,2),('D1',2,2,1),('X9',99,1,1)");
        db.close();
        ventatiquet v = abrirVenta();
        assertEquals("Vendidos: 3", ((TextView) v.findViewById(R.id.tVenta)).getText().toString());
        v.findViewById(R.id.bPuesto).performClick();

        FverPuesto p = Robolectric.buildActivity(FverPuesto.class, shadowOf(v).getNextStartedActivity()).setup().get();
        assertEquals("Capacidad: 40", ((TextView) p.findViewById(R.id.tCapacidad)).getText().toString());
        assertEquals("Vendidos: 3", ((TextView) p.findViewById(R.id.tVendidos)).getText().toString());
        assertEquals("Libres: 37", ((TextView) p.findViewById(R.id.tLibres)).getText().toString());
        TableLayout plano = p.findViewById(R.id.tablePuestos);
        assertEquals(2, plano.getChildCount());
        StringBuilder filas = new StringBuilder();
        for (int i = 0; i < plano.getChildCount(); i++) {
            TableRow fila = (TableRow) plano.getChildAt(i);
            for (int j = 0; j < fila.getChildCount(); j++) filas.append(((TextView) fila.getChildAt(j)).getText()).append(' ');
            filas.append('|');
        }
        assertEquals("1 2 |3 4 |", filas.toString());
    }

    @Test
    public void anulaTiquete() {
        sembrar(HOY);
        tiquete(20, 1, "A", 7);
        eliminartiq e = Robolectric.buildActivity(eliminartiq.class).setup().get();
        ((EditText) e.findViewById(R.id.tTiquete)).setText("20");
        e.findViewById(R.id.bBuscar).performClick();
        assertEquals("LUIS ROJAS", ((TextView) e.findViewById(R.id.tPasajero)).getText().toString());
        assertEquals("SUR", ((TextView) e.findViewById(R.id.tDestino)).getText().toString());
        assertEquals("24000", ((TextView) e.findViewById(R.id.tValor)).getText().toString());
        assertEquals("7", ((TextView) e.findViewById(R.id.tDespacho)).getText().toString());
        // After voiding, the row's state becomes 'I' and its export flag goes from 'S' back to
        // 'N'.
        e.findViewById(R.id.bAnular).performClick();

        assertTrue(e.isFinishing());
        List<String> t = tiquetes().get(0);
        assertEquals(Arrays.asList("I", "N"), Arrays.asList(t.get(3), t.get(10)));
    }

    @Test
    public void redimeTiqueteDeRegresoEnDespachoAbiertoElegido() {
        sembrar(HOY);
        // A return ticket (dispatch 0) waiting to be assigned.
        tiquete(30, 1, "A", 0);
        SQLiteDatabase db = local();
        // Dispatch 8 is open and belongs to OPE2; dispatch 9 is closed. With dispatch 7, two open
        // dispatches fill the spinner.
        db.execSQL("insert into tadespac(dpcoddep,dpfecdep,dphordep,dpcodveh,dpcodrut,dpcodage,dpcodcaj,dpestdep,dpcodope,dpcodcon,dpestexp,dpplaveh) values"
                + "(8,'2030-01-05','10:00:00',101,'R1','1','1','A','OPE2','C1','N','ABC123'),(9,'2030-01-05','11:00:00',101,'R1','1','1','I','OPE1','C1','N','ABC123')");
        db.close();
        redimir r = Robolectric.buildActivity(redimir.class).setup().get();
        Spinner despachos = r.findViewById(R.id.sDespacho);
        assertEquals(2, despachos.getCount());
        // Index 1 selects dispatch 8, so the ticket takes its number, date, agency 1 and operator
        // OPE2, and is marked for export again ('N').
        despachos.setSelection(1);
        ocioso();
        ((EditText) r.findViewById(R.id.tTiquete)).setText("30");
        r.findViewById(R.id.bRedimir).performClick();

        assertTrue(r.isFinishing());
        List<String> t = tiquetes().get(0);
        assertEquals(Arrays.asList("N", "8", "2030-01-05", "1", "OPE2"), t.subList(10, 15));
    }

    @Test
    public void turnoDeOtroDiaNoDejaVender() {
        // A shift dated on another day blocks the sale as soon as the screen opens.
        sembrar("2020-01-01");
        ventatiquet v = abrirVenta();
        assertEquals("La fecha del turno es diferente a la fecha del sistema, cierre turno para continuar", mensaje());
        assertFalse(v.findViewById(R.id.bRegistrar).isEnabled());
        v.findViewById(R.id.bCancelar).performClick();
        assertTrue(v.isFinishing());
    }

    @Test
    public void tipoSinDestinosNoVendeConLaCiudadAnterior() {
        sembrar(HOY);
        // Type 3 has no tariff rows, so there is no destination city for it, and the sale is
        // refused rather than using a city from an earlier selection.
        local().execSQL("insert into tatiptiq values('3','ESPECIAL','N')");
        ventatiquet v = abrirVenta();
        vender(v, "ESPECIAL", "1", null);
        assertEquals("No se ha Seleccionado la Ciudad", mensaje());
        assertTrue(tiquetes().isEmpty());
    }

    @Test
    public void cantidadSobreLaCapacidadSeRechaza() {
        sembrar(HOY);
        // 38 seats already sold on the 40-seat bus. The next ticket number reads 1046, one above
        // the highest ticket, and 38 + 3 = 41 goes over the capacity.
        tiquete(1045, 38, "A", 7);
        ventatiquet v = abrirVenta();
        assertEquals("1046", ((TextView) v.findViewById(R.id.tTiquete)).getText().toString());
        vender(v, "NORMAL", "3", null);
        assertEquals("La cantidad de puestos supera la disponibilidad del carro", mensaje());
        assertEquals(1, tiquetes().size());
    }

    @Test
    public void valorBajoLaTarifaMinimaSeRechaza() {
        sembrar(HOY);
        ventatiquet v = abrirVenta();
        // 19999 is one below the 20000 minimum; the total keeps the 24000 tariff value.
        vender(v, "NORMAL", "1", "19999");
        assertEquals("El Valor Digitado es inferior a la tarifa minima", mensaje());
        assertEquals("24000", ((TextView) v.findViewById(R.id.tTotal)).getText().toString());
        assertTrue(tiquetes().isEmpty());
    }

    @Test
    public void valorSobreElDoscientosPorCientoSeRechaza() {
        sembrar(HOY);
        ventatiquet v = abrirVenta();
        // 48000 is exactly 200% of 24000 and is accepted; 48500 is above it and is refused.
        vender(v, "NORMAL", "1", "48000");
        assertEquals(1, tiquetes().size());
        v = abrirVenta();
        vender(v, "NORMAL", "1", "48500");
        assertEquals("El Valor Digitado supera el 200% de la tarifa", mensaje());
        assertEquals(1, tiquetes().size());
    }

    @Test
    public void anularTiqueteDesconocidoAvisa() {
        sembrar(HOY);
        tiquete(20, 1, "I", 7);
        eliminartiq e = Robolectric.buildActivity(eliminartiq.class).setup().get();
        ((EditText) e.findViewById(R.id.tTiquete)).setText("21");
        e.findViewById(R.id.bAnular).performClick();
        assertEquals("No se encuentra el tiquete 21", mensaje());
        ((EditText) e.findViewById(R.id.tTiquete)).setText("20");
        e.findViewById(R.id.bAnular).performClick();
        assertEquals("El tiquete ya se encuentra anulado", mensaje());
        assertFalse(e.isFinishing());
    }
}
