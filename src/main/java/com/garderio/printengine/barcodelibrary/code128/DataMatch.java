/*
 * Mutable pair of a data string and a Code128Table value; the fields are public, so they can be
 * changed directly as well as through the setters.
 */
package com.garderio.printengine.barcodelibrary.code128;

public class DataMatch {
    public String data;
    public Code128Table table;

    public DataMatch(String data, Code128Table table){
        this.data = data;
        this.table = table;
    }

    public String GetData() {
        return data;
    }

    public void SetData(String data) {
        this.data = data;
    }

    public Code128Table GetTable() {
        return table;
    }

    public void SetTable(Code128Table table) {
        this.table = table;
    }
}
