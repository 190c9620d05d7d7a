/*
 * Builds a fixed registry of API entities once, when the class loads, from the /entities.json
 * resource on the classpath; each top-level key becomes one Entity. Lookups go by name through a
 * map or by plural name through a scan. Handler and bean classes are resolved when the file is
 * loaded, while handler objects are created anew on each call.
 */
package com.calvodex.sdpod.v3api.entity;

import com.calvodex.sdpod.v3api.bean.EntityBeanObject;

import java.io.InputStream;
import java.nio.charset.StandardCharsets;
import java.util.Collections;
import java.util.HashMap;
import java.util.LinkedHashMap;
import java.util.Map;

import org.json.JSONObject;

/** The API entities of entities.json: handler, bean class, plural name in the API path, fields. */
public class Entity
{
    private static final Map<String, Entity> ENTITIES = new HashMap<>();

    static {
        // A missing resource, bad JSON or an unknown class name fails the whole class
        // initialisation, so no entity can be looked up at all.
        try (InputStream in = Entity.class.getResourceAsStream("/entities.json")) {
            JSONObject all = new JSONObject(new String(in.readAllBytes(), StandardCharsets.UTF_8));
            for (String name : all.keySet()) {
                ENTITIES.put(name, new Entity(name, all.getJSONObject(name)));
            }
        } catch (Exception e) {
            throw new ExceptionInInitializerError(e);
        }
    }

    private final String name;
    private final String plural;
    private final Class<?> handlerClass;
    private final Class<? extends EntityBeanObject> beanClass;
    private final Map<String, Field> fieldMap = new LinkedHashMap<>();

    private Entity(String name, JSONObject definition) throws ClassNotFoundException {
        this.name = name;
        // Without a "plural" key, the API path uses the entity's own name.
        this.plural = definition.optString("plural", name);
        // Handler and bean are optional; an entry without them keeps null, and any name given must
        // resolve to a class here, at load time.
        this.handlerClass = definition.has("handler") ? Class.forName(definition.getString("handler")) : null;
        // asSubclass fails when the named bean class does not extend EntityBeanObject, which also
        // aborts loading.
        this.beanClass = definition.has("bean") ? Class.forName(definition.getString("bean")).asSubclass(EntityBeanObject.class) : null;
        JSONObject fields = definition.optJSONObject("fields");
        if (fields != null) {
            for (String field : fields.keySet()) {
                JSONObject f = fields.getJSONObject(field);
                // A "table" marks a field as a container of user-defined fields; other fields keep
                // null here.
                fieldMap.put(field, new Field(f.getString("display_key"), f.optString("table", null)));
            }
        }
    }

    public static Entity getByName(String name) {
        return ENTITIES.get(name);
    }

    /**
     * A linear scan that returns the first entity with this plural, or null when none matches.
     */
    public static Entity getByPlural(String plural) {
        for (Entity entity : ENTITIES.values()) {
            if (entity.plural.equals(plural)) {
                return entity;
            }
        }
        return null;
    }

    /**
     * Creates a new handler object on each call through its no-argument constructor.
     */
    public Object getHandlerInstance() throws Exception {
        return handlerClass.getDeclaredConstructor().newInstance();
    }

    public Class<? extends EntityBeanObject> getBeanClass() {
        return beanClass;
    }

    public String getName() {
        return name;
    }

    public String getPlural() {
        return plural;
    }

    public Map<String, Field> getFieldMap() {
        // A read-only view, so callers cannot change the registry's fields.
        return Collections.unmodifiableMap(fieldMap);
    }
}
