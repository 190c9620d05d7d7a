package com.calvodex.sdpod.v3api.entity;

/** A field of an API entity: its name, the message key of its display name, and the table it is read from, if any. */
public class Field
{
    private final String name;
    private final String displayKey;
    private final String table;

    public Field(String name, String displayKey, String table) {
        this.name = name;
        this.displayKey = displayKey;
        this.table = table;
    }

    public String getName() {
        return name;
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
