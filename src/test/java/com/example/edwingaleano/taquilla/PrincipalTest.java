/*
 * Exercises the principal screen in two ways. One test checks the drawer header and the permission
 * and open-shift checks behind the dispatch menu entry. The other runs the periodic upload from
 * the local SQLite store to the company MySQL database with a set of pending rows. One of those
 * rows is built to fail and one is already on the server. The upload test waits for one cycle to
 * complete by watching mGlobales.sContador. It then compares the server tables, and the local
 * export flags, against exact expected rows.
 */
package com.example.edwingaleano.taquilla;

import android.content.Intent;
import android.database.sqlite.SQLiteDatabase;
import android.view.Menu;
import android.view.View;
import android.widget.TextView;

import com.google.android.material.navigation.NavigationView;

import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowToast;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.robolectric.Shadows.shadowOf;

public class PrincipalTest extends PruebaBase {

    /**
     * The same menu entry is tried three times, adding first the Fregdesp permission and then an
     * open shift, so each check is shown to block on its own.
     */
    @Test
    public void menuMuestraSesionYRevisaPermisoYTurno() {
        // mGlobales is filled as a logged-in OPE1 session, because no login runs here.
        sesion();
        SQLiteDatabase bd = local();
        principal p = Robolectric.buildActivity(principal.class).setup().get();
        NavigationView nav = p.findViewById(R.id.nav_view);
        View cabecera = nav.getHeaderView(0);
        assertEquals("OPERADOR UNO", ((TextView) cabecera.findViewById(R.id.usuario)).getText().toString());
        // The agency name is shown in the header view whose id is Version.
        assertEquals("TERMINAL NORTE", ((TextView) cabecera.findViewById(R.id.Version)).getText().toString());
        Menu menu = nav.getMenu();

        // Sin permiso Fregdesp: mensaje y no se abre nada
        menu.performIdentifierAction(R.id.nav_camera, 0);
        assertEquals("El usuario no posee permisos para esta opción  ", ShadowToast.getTextOfLatestToast());
        assertNull(shadowOf(p).getNextStartedActivity());

        // Con permiso pero sin turno abierto: tampoco
        bd.execSQL("insert into sepermis(pecodusu,pecodpan,pevizper) values('OPE1','Fregdesp','1')");
        menu.performIdentifierAction(R.id.nav_camera, 0);
        // With the permission but no open shift, nothing starts; no toast is checked at this step.
        assertNull(shadowOf(p).getNextStartedActivity());

        // Con turno abierto: abre crearDespacho
        bd.execSQL("insert into taturnos(tucodage,tucodope,tuesttur,tucodtur,tuestexp) values('1','OPE1','A',1,'S')");
        menu.performIdentifierAction(R.id.nav_camera, 0);
        Intent abierta = shadowOf(p).getNextStartedActivity();
        assertEquals(crearDespacho.class.getName(), abierta.getComponent().getClassName());
    }

    /**
     * The 300 s timeout is above the 270 s wait below, so a missing upload cycle fails through the
     * sContador assertion rather than the timeout.
     */
    @Test(timeout = 300000)
    public void subidaEnviaLosPendientesYDejaElQueFalla() throws Exception {
        sesion();
        // Server tables are emptied so the expected rows afterwards come only from this upload.
        vaciar(EMPRESA, "tadespac", "tadetdes", "tatiquet", "tadestiq", "tapasaje", "tacomegrt", "tadetegrt",
                "tamovimi", "tadetamo", "taencom", "tadesenc", "taturnos", "taagepar");
        // El turno 1 ya subio abierto en un periodo anterior
        servidor(EMPRESA, "insert into taturnos(tucodage,tucodtur,tucodcaj,tucodope,tufectur,tubase,tuesttur,tuhorini) values('1',1,'1','OPE1','2026-08-01','50000','A','08:00:00')");
        // Each local row below carries an export flag of 'N' (pending). The final query checks
        // which ones were changed to 'S'.
        SQLiteDatabase bd = local();
        bd.execSQL("insert into tadespac values(5,'2026-08-01','10:30:00',101,'R1','1','NORTE SUR','1','I','OPE1','C1','N','ABC123',1,null)");
        bd.execSQL("insert into tadetdes values(5,'C01',15000,'1','2026-08-01','OPE1',1)");
        // Three tickets: 7 is a normal sale, 8 is a return ticket with dispatch 0 and no shift,
        // and 9 has no date.
        bd.execSQL("insert into tatiquet(ticodtiq,tivaltiq,tinumpue,tiesttiq,tinompas,ticedpas,ticodciu,titottiq,ticodope,ticodage,tifectiq,ticodtti,tinumtur,tiestexp,ticoddep)"
                + " values(7,20000,1,'A','ANA','111','CIU1',20000,'OPE1','1','2026-08-01','T1',1,'N',5),"
                // regreso: despacho 0 y sin turno (sube tinumtur 'null')
                + " (8,20000,1,'A','ANA','111','CIU1',20000,'OPE1','1','2026-08-01','T2',null,'N',0),"
                // sin fecha: su INSERT en tatiquet falla y se deshacen tapasaje y tadestiq
                + " (9,20000,1,'A','LUIS','999','CIU1',20000,'OPE1','1',null,'T1',1,'N',5)");
        // El comprobante 10 ya subio antes, pero su marca local no se guardo: se reenvia
        servidor(EMPRESA, "insert into tacomegrt(cecodage,cecodceg,cefecceg,ceestceg) values('1',10,'2026-08-01','A')");
        // Receipts 3 and 10 are both pending locally. Receipt 10 already exists on the server, so
        // the result must hold one row for it with its detail.
        bd.execSQL("insert into tacomegrt values(3,'2026-08-01','OPE1','1','222','TERCERO','PAGO','A','N',1,'C02',5000),"
                + " (10,'2026-08-01','OPE1','1','222','TERCERO','PAGO','A','N',1,'C02',3000)");
        // The affiliate receipt 4 is expected on the server as movement EGR number 4, with vehicle
        // 101 and concept C03.
        bd.execSQL("insert into tacomegra values(4,'2026-08-01','OPE1','1','333','AFILIADO','ABC123','101','ANTICIPO','A','N',1,'C03',7000)");
        bd.execSQL("insert into tapasaje values('444','REMITE'),('555','RECIBE')");
        // A pending parcel with its two passengers (444 sender, 555 receiver), whose total 12200
        // and dispatch 5 must reach taencom and tadesenc.
        bd.execSQL("insert into taencom(encodenc,encodage,enfecenc,enhorenc,encodope,encodvol,encodpag,encodser,encodciu,enpasori,enpasdes,encanenc,enpesenc,envaldec,enfonpio,envaldom,envalenc,entotenc,endesenc,enestenc,encodtur,enestexp,ensegenc,enestpag,encoddep)"
                + " values(6,'1','2026-08-01','11:00:00','OPE1','V1','P1','S1','CIU1','444','555',1,1,0,12200,0,12000,12200,'CAJA','A',1,'N',200,'S',5)");
        // Shift 1 is closed locally ('I', end time set) while the server still has it open, and
        // shift 2 is new and open. After upload the server shows 1 closed with its end time and 2
        // open with no end time.
        bd.execSQL("insert into taturnos values('1','1','OPE1','2026-08-01','50000','I',1,'N','08:00:00','18:00:00'),"
                + " ('1','1','OPE1','2026-08-01','30000','A',2,'N','18:05:00',null)");

        // The background flag is set to false and the cycle counter is saved before the screen
        // starts, so the wait below notices exactly one completed cycle.
        mGlobales.estadohilo = false;
        int periodos = mGlobales.sContador;
        ActivityController<principal> pantalla = Robolectric.buildActivity(principal.class).setup();
        long limite = System.currentTimeMillis() + 270000;
        while (mGlobales.sContador == periodos && System.currentTimeMillis() < limite) Thread.sleep(1000);
        assertEquals(periodos + 1, mGlobales.sContador);

        assertEquals("[[1, 5, 2026-08-01, I, ABC123, S]]", filas(EMPRESA, "select dpcodage,dpcoddep,dpfecdep,dpestdep,dpplaveh,dpmovdep from tadespac").toString());
        assertEquals("[[5, C01, 15000.00, 1]]", filas(EMPRESA, "select ddcoddes,ddcodcpt,ddvaldde,ddnumtur from tadetdes").toString());
        // Ticket 8 arrives with tinumtur null and type R, while ticket 7 keeps its shift and type
        // N. Ticket 9 is absent, because its insert failed.
        assertEquals("[[7, 1, 1, N], [8, 01, null, R]]", filas(EMPRESA, "select ticodtiq,ticodcaj,tinumtur,titiptiq from tatiquet order by 1").toString());
        // Only ticket 7 has a dispatch row. The rows for ticket 9 were rolled back with its failed
        // insert, and ticket 8 has dispatch 0.
        assertEquals("[[7, 5, 2026-08-01]]", filas(EMPRESA, "select dtcodtiq,dtcoddep,dtfecdep from tadestiq").toString());
        // Passengers from tickets, receipts and the parcel all end up in tapasaje, but not LUIS
        // (999), since ticket 9's rows were undone.
        assertEquals("[[111, ANA], [222, TERCERO], [333, AFILIADO], [444, REMITE], [555, RECIBE]]", filas(EMPRESA, "select * from tapasaje order by 1").toString());
        assertEquals("[[3, A, C02, 5000.00], [10, A, C02, 3000.00]]", filas(EMPRESA,
                "select cecodceg,ceestceg,dccodcpt,dcveldce from tacomegrt join tadetegrt on dccodceg=cecodceg and dccodage=cecodage order by 1").toString());
        assertEquals("[[EGR, 4, 101, C03, 7000.00]]", filas(EMPRESA, "select macoddoc,manumdoc,macodveh,dmcodcpt,dmvaldmo from tamovimi join tadetamo on dmcodmov=macodmov").toString());
        assertEquals("[[6, 12200.00, 5]]", filas(EMPRESA, "select encodenc,entotenc,decoddep from taencom join tadesenc on decodenc=encodenc and deageenc=encodage").toString());
        assertEquals("[[1, I, 18:00:00], [2, A, null]]", filas(EMPRESA, "select tucodtur,tuesttur,tuhorfin from taturnos order by 1").toString());
        // A UFZ parameter row for agency 1 is expected after the cycle.
        assertEquals(1, filas(EMPRESA, "select 1 from taagepar where apcodage='1' and apcodpar='UFZ'").size());

        // Todo queda exportado menos el tiquete 9
        assertEquals("[[D5, S], [E6, S], [EA4, S], [ET10, S], [ET3, S], [T1, S], [T2, S], [TI7, S], [TI8, S], [TI9, N]]", filasLocales(bd,
                "select 'D'||dpcoddep,dpestexp from tadespac union all select 'TI'||ticodtiq,tiestexp from tatiquet"
                        + " union all select 'ET'||cecodceg,ceestexp from tacomegrt union all select 'EA'||cecodceg,ceestexp from tacomegra"
                        + " union all select 'E'||encodenc,enestexp from taencom union all select 'T'||tucodtur,tuestexp from taturnos order by 1"));
        pantalla.get();
    }

    /**
     * Formats the first two columns of each local row the same way List.toString formats filas
     * results, e.g. "[[D5, S], [E6, S]]". A null column prints as "null", and no rows give "[]".
     */
    private static String filasLocales(SQLiteDatabase bd, String sql) {
        StringBuilder res = new StringBuilder();
        try (android.database.Cursor c = bd.rawQuery(sql, null)) {
            while (c.moveToNext()) res.append(res.length() == 0 ? "" : ", ").append("[").append(c.getString(0)).append(", ").append(c.getString(1)).append("]");
        }
        return "[" + res + "]";
    }
}
