/*
 * Robolectric tests for parcel shipments: registering a shipment and printing its guide, computing
 * the total, creating senders and recipients that are not yet on file, refusing to save, and
 * assigning parcels to an open dispatch. sembrar seeds the lists, one tariff, a known sender and
 * an open turn. registrar then fills the fEncomi form through text and focus changes and clicks
 * register. Printed output goes from a shadow Bluetooth socket into the pipe papel, and the tests
 * read it back from there. The tests also check the database rows, dialog messages and whether the
 * activity finished.
 */
package com.example.edwingaleano.taquilla;

import android.bluetooth.BluetoothSocket;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;
import android.widget.CheckBox;
import android.widget.EditText;
import android.widget.Spinner;
import android.widget.TableLayout;
import android.widget.TableRow;
import android.widget.TextView;

import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.shadows.ShadowAlertDialog;

import java.io.PipedInputStream;
import java.io.PipedOutputStream;
import java.text.SimpleDateFormat;
import java.util.Date;
import java.util.UUID;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

public class EncomiendaTest extends PruebaBase {
    /**
     * A new test instance is created for each test, so each test gets its own empty 64 KB buffer.
     * impresora connects a socket's output to it.
     */
    PipedInputStream papel = new PipedInputStream(1 << 16);

    /** Impresora Bluetooth emparejada con el nombre de mGlobales.sImpresora; lo impreso llega a papel. */
    BluetoothSocket impresora() throws Exception {
        BluetoothSocket s = impresoraBluetooth("IMPRESORA BT").createRfcommSocketToServiceRecord(UUID.randomUUID());
        // Anything the app writes to this socket's output stream shows up in papel.
        shadowOf(s).setOutputStream(new PipedOutputStream(papel));
        return s;
    }

    /** Listas, tarifa (5000, seguro 200, domicilio 3000, declarado minimo 10000), empresa, remitente y turno abierto. */
    SQLiteDatabase sembrar() {
        sesion();
        SQLiteDatabase db = local();
        db.execSQL("insert into taciudad values('C1','SUR','S')");
        db.execSQL("insert into tavolumen values('V1','CAJA','','A')");
        db.execSQL("insert into taentrega values('T1','OFICINA')");
        db.execSQL("insert into taservicios values('S1','NORMAL')");
        db.execSQL("insert into tapago(tacodpag,tanampag,taefepag,tapagenc) values('P1','CONTADO','S','S')");
        // The tariff for city C1, agency 1 and volume V1 holds the amounts listed in the doc
        // comment. The totals asserted below are built from them.
        db.execSQL("insert into tatarifaenc values('C1','1',5000,'N','V1',200,3000,0,10000)");
        db.execSQL("insert into taempresa values('900123','EXPRESO SUR','S','A')");
        db.execSQL("insert into tapasaje values('1001','ANA PEREZ')");
        // Shipments record this turn (1) and today's date.
        db.execSQL("insert into taturnos(tucodage,tucodcaj,tucodope,tufectur,tuesttur,tucodtur) values('1','1','OPE1',?,'A',1)",
                new Object[]{new SimpleDateFormat("yyyy-MM-dd").format(new Date())});
        return db;
    }

    /** Abre fEncomi, digita remitente (buscado por cedula) y destinatario nuevo, marca domicilio y registra. */
    fEncomi registrar(String remitente) {
        fEncomi f = Robolectric.buildActivity(fEncomi.class).setup().get();
        ocioso();
        EditText rem = f.findViewById(R.id.tCedulaRem), des = f.findViewById(R.id.tCedulaDes), nom = f.findViewById(R.id.tNombreDes);
        rem.setText(remitente);
        // Moving focus off the sender field triggers its lookup by ID number. The recipient and
        // its name are then typed after focus has moved onto each field.
        rem.requestFocus();
        des.requestFocus();
        des.setText("2002");
        nom.requestFocus();
        nom.setText("LUIS GOMEZ");
        ((CheckBox) f.findViewById(R.id.cDomiEntre)).setChecked(true);
        ((EditText) f.findViewById(R.id.tDetalle)).setText("DOCUMENTOS");
        // These focus changes run before register, so the field-leave handling is done before the
        // click.
        f.findViewById(R.id.tCantidad).requestFocus();
        f.findViewById(R.id.tDetalle).requestFocus();
        f.findViewById(R.id.bRegistrar).performClick();
        ocioso();
        return f;
    }

    static String mensaje() {
        // Uses ShadowAlertDialog's latest AlertDialog, so this fails if no AlertDialog has been
        // shown.
        return shadowOf(ShadowAlertDialog.getLatestAlertDialog()).getMessage().toString();
    }

    @Test
    public void registraEncomiendaEImprimeDosCopias() throws Exception {
        SQLiteDatabase db = sembrar();
        impresora();
        fEncomi f = registrar("1001");

        Cursor c = db.rawQuery("select encodenc,encoddep,enestexp,entotenc,endoment,encodtur,enfecenc,enpasdes from taencom", null);
        assertTrue(c.moveToFirst());
        // Shipment 1 has no dispatch yet (0) and export flag N. The total 8200 is 5000 freight +
        // 200 insurance + 3000 home delivery, with the delivery amount also stored in its own
        // column.
        assertEquals("1|0|N|8200|3000|1|" + new SimpleDateFormat("yyyy-MM-dd").format(new Date()) + "|2002",
                c.getString(0) + "|" + c.getString(1) + "|" + c.getString(2) + "|" + c.getString(3) + "|" + c.getString(4)
                        + "|" + c.getString(5) + "|" + c.getString(6) + "|" + c.getString(7));
        // The recipient 2002 did not exist, so registering also creates the person record.
        Cursor p = db.rawQuery("select panompas from tapasaje where pacodpas='2002'", null);
        assertTrue(p.moveToFirst());
        assertEquals("LUIS GOMEZ", p.getString(0));

        // Reads everything the printer received.
        byte[] b = new byte[papel.available()];
        papel.read(b);
        String guia = new String(b);
        // Pago de contado (taefepag 'S'): dos copias completas.
        assertEquals(2, guia.split("Guia No. 1\n", -1).length - 1);
        // The sender's name comes from the tapasaje lookup and appears in both copies.
        assertEquals(2, guia.split("Nombre. ANA PEREZ\n", -1).length - 1);
        assertEquals(2, guia.split("Total.        8200.0\n", -1).length - 1);
        // After a successful save and print, the form closes.
        assertTrue(f.isFinishing());
    }

    @Test
    public void recargoBorradoYPersonasNuevasConCedulaDentroDeOtra() throws Exception {
        SQLiteDatabase db = sembrar();
        db.execSQL("insert into tapasaje values('20021','PEDRO RUIZ')");
        fEncomi f = Robolectric.buildActivity(fEncomi.class).setup().get();
        ocioso();
        ((CheckBox) f.findViewById(R.id.cReexpe)).setChecked(true);
        ((EditText) f.findViewById(R.id.tReexpedi)).setText("");
        f.findViewById(R.id.tValorDec).requestFocus();
        f.findViewById(R.id.tCantidad).requestFocus();
        // 5000 + 200 = 5200.0. The blank re-dispatch amount adds nothing, and home delivery is not
        // checked.
        assertEquals("5200.0", ((EditText) f.findViewById(R.id.tTotal)).getText().toString());
        // remitente 100 (dentro de 1001) y destinatario 2002 (dentro de 20021), ambos nuevos
        ((EditText) f.findViewById(R.id.tCedulaRem)).setText("100");
        ((EditText) f.findViewById(R.id.tNombreRem)).setText("JUAN DIAZ");
        ((EditText) f.findViewById(R.id.tCedulaDes)).setText("2002");
        ((EditText) f.findViewById(R.id.tNombreDes)).setText("LUIS GOMEZ");
        f.findViewById(R.id.bRegistrar).performClick();
        assertTrue(f.isFinishing());
        Cursor c = db.rawQuery("select group_concat(pacodpas || ' ' || panompas) from (select * from tapasaje order by pacodpas)", null);
        c.moveToFirst();
        // IDs 100 and 2002 are prefixes of the existing 1001 and 20021, yet both are inserted as
        // new people and no existing name is overwritten.
        assertEquals("100 JUAN DIAZ,1001 ANA PEREZ,2002 LUIS GOMEZ,20021 PEDRO RUIZ", c.getString(0));
    }

    @Test
    public void remitenteVacioNoGuarda() throws Exception {
        SQLiteDatabase db = sembrar();
        impresora();
        fEncomi f = registrar("");
        // An empty sender ID stops the save with this message, and no shipment row is written.
        assertEquals("No se encuentra numero el Remitente", mensaje());
        assertEquals(0, db.rawQuery("select * from taencom", null).getCount());
        assertFalse(f.isFinishing());
    }

    @Test
    public void impresoraInalcanzableNoGuarda() throws Exception {
        SQLiteDatabase db = sembrar();
        // Emparejada pero sin conexion: el socket de la sombra no conecta una vez cerrado.
        impresora().close();
        fEncomi f = registrar("1001");
        assertEquals("Impresora no Disponible", mensaje());
        assertEquals(0, db.rawQuery("select * from taencom", null).getCount());
        // The save is refused before anything is printed.
        assertEquals(0, papel.available());
        assertFalse(f.isFinishing());
    }

    @Test
    public void asignaEncomiendasMarcadasAlDespacho() throws Exception {
        SQLiteDatabase db = sembrar();
        db.execSQL("insert into tapasaje values('2002','LUIS GOMEZ')");
        db.execSQL("insert into tadespac(dpcoddep,dpfecdep,dphordep,dpcodveh,dpcodrut,dpcodage,dpcodcaj,dpestdep,dpcodope,dpcodcon,dpestexp,dpplaveh) values(7,'2026-01-01','08:00',101,'R1','1','1','A','OPE1','C1','N','ABC123')");
        // Dispatch 6 has state I. The spinner check below shows only open dispatch 7.
        db.execSQL("insert into tadespac(dpcoddep,dpfecdep,dphordep,dpcodveh,dpcodrut,dpcodage,dpcodcaj,dpestdep,dpcodope,dpcodcon,dpestexp,dpplaveh) values(6,'2026-01-01','07:00',102,'R1','1','1','I','OPE1','C1','N','XYZ987')");
        db.execSQL("insert into taencom(encodenc,encodage,encodciu,enpasdes,enestenc,enestexp,encoddep) values(1,'1','C1','2002','A','S',0)");
        // Both shipments are unassigned (dispatch 0) and have export flag S.
        db.execSQL("insert into taencom(encodenc,encodage,encodciu,enpasdes,enestenc,enestexp,encoddep) values(2,'1','C1','1001','A','S',0)");
        asigEncom a = Robolectric.buildActivity(asigEncom.class).setup().get();
        ocioso();

        Spinner despachos = a.findViewById(R.id.sDespacho);
        assertEquals(1, despachos.getCount());
        assertEquals("7 - ABC123", despachos.getSelectedItem());
        TableLayout t = a.findViewById(R.id.tableLayout);
        TableRow fila = (TableRow) t.getChildAt(1);
        // Table row 1 shows the shipment code, the destination city name and the recipient's name.
        assertEquals("1 SUR LUIS GOMEZ", ((TextView) fila.getChildAt(0)).getText() + " "
                + ((TextView) fila.getChildAt(1)).getText() + " " + ((TextView) fila.getChildAt(2)).getText());

        a.findViewById(R.id.bAsignar).performClick();
        // Assigning with nothing checked shows this message.
        assertEquals("No ha seleccionado encomiendas", mensaje());
        ((CheckBox) fila.getChildAt(0)).setChecked(true);
        a.findViewById(R.id.bAsignar).performClick();

        Cursor c = db.rawQuery("select encodenc,encoddep,enestexp from taencom order by encodenc", null);
        c.moveToFirst();
        // The checked shipment moves to dispatch 7 and its export flag goes back to N. The
        // unchecked shipment 2 is unchanged.
        assertEquals("1 7 N", c.getString(0) + " " + c.getString(1) + " " + c.getString(2));
        c.moveToNext();
        assertEquals("2 0 S", c.getString(0) + " " + c.getString(1) + " " + c.getString(2));
        assertTrue(a.isFinishing());
    }
}
