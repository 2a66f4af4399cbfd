// Stand-in: text alignment type of the POS terminal's printer SDK (com.evretec). The app passes
// only null.
package com.evretec.smartposapi.printer;

public class Align {
}
