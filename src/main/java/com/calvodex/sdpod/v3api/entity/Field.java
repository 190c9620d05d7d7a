package com.calvodex.sdpod.v3api.entity;

/** A field of an API entity. */
public class Field
{
    private final String displayKey;
    private final String table;

    public Field(String displayKey, String table) {
        this.displayKey = displayKey;
        this.table = table;
    }

    /** The message key of the display name; a user-defined field has its plain label here. */
    public String getDisplayKey() {
        return displayKey;
    }

    /** For a container of user-defined fields, the table that defines them; else null. */
    public String getTable() {
        return table;
    }
}
