// Stand-in: the POS terminal's built-in printer (device SDK, com.evretec; sImpresora "sdk").
// appendTextEntity2 collects the entities and startPrint prints them: each line goes to standard
// output as "[sdk] ..." and the printed text can be read back with Printer2.textoImpreso().
package com.evretec.smartposapi.printer;

import java.util.ArrayList;
import java.util.List;

public class Printer2 {

    private static final Printer2 self = new Printer2();
    private static final StringBuilder impreso = new StringBuilder();
    private final List<TextEntity> entidades = new ArrayList<TextEntity>();

    public static Printer2 getInstance() {
        return self;
    }

    public static synchronized String textoImpreso() {
        return impreso.toString();
    }

    public static synchronized void borrar() {
        impreso.setLength(0);
        self.entidades.clear();
    }

    public void appendTextEntity2(TextEntity entity) {
        synchronized (Printer2.class) {
            entidades.add(entity);
        }
    }

    public void startPrint() {
        synchronized (Printer2.class) {
            for (TextEntity e : entidades) {
                for (String linea : String.valueOf(e.text).split("\n", -1)) {
                    System.out.println("[sdk] " + linea);
                    impreso.append(linea).append('\n');
                }
            }
            entidades.clear();
        }
    }
}
