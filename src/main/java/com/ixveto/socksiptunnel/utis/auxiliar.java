/*
 * Appends each string passed to mandar as a new line and shows the whole growing log in the
 * EditText.
 */
package com.ixveto.socksiptunnel.utis;

import android.widget.EditText;

import lorvevel.Sense;

public class auxiliar implements Sense {
    String lines = "";
    EditText edt;

    public auxiliar(EditText edt) {
        this.edt = edt;
    }

    @Override
    public void mandar(String s) {
        lines += s + "\n";
        edt.setText(lines);
    }
}
