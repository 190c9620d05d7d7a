package com.calvodex.sdpod.v3api.handlerimpl;

import com.adventnet.persistence.DataAccess;
import com.adventnet.persistence.Row;
import com.calvodex.sdpod.v3api.entity.Field;

import java.util.Iterator;
import java.util.LinkedHashMap;
import java.util.Map;

/** User-defined fields of an entity. */
public class UDFValueHandler
{
    private UDFValueHandler() {
    }

    /** The user-defined fields of the container field (e.g. udf_fields) by name, from its table (FIELDNAME, LABEL). */
    public static Map<String, Field> getDynamicFields(Field udfContainerField) throws Exception {
        Map<String, Field> fields = new LinkedHashMap<>();
        Iterator<?> rows = DataAccess.get(udfContainerField.getTable(), null).getRows(udfContainerField.getTable());
        while (rows.hasNext()) {
            Row row = (Row) rows.next();
            fields.put(row.getString("FIELDNAME"), new Field(row.getString("LABEL"), null));
        }
        return fields;
    }
}
