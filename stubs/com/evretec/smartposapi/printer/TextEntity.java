// Stand-in: one line of text for the POS terminal's printer SDK (com.evretec).
package com.evretec.smartposapi.printer;

public class TextEntity {

    final String text;
    final FontLattice lattice;
    final boolean bold;
    final Align align;

    public TextEntity(String text, FontLattice lattice, boolean bold, Align align) {
        this.text = text;
        this.lattice = lattice;
        this.bold = bold;
        this.align = align;
    }
}
