// Stand-in: font size type of the POS terminal's printer SDK (com.evretec). The app passes only
// null.
package com.evretec.smartposapi.printer;

public class FontLattice {
}
