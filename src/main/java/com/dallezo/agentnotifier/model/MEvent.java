/*
 * Describes an analytics event as an AutoValue type: a name, an optional property map, a property
 * key and an optional single value, plus two mutable flags. create builds the generated
 * AutoValue_MEvent, and toString picks a text form by which optional parts are present.
 */
package com.dallezo.agentnotifier.model;

import com.google.auto.value.AutoValue;

import java.util.HashMap;

import javax.annotation.Nullable;

/**
 * Analytics event model
 */
@AutoValue
public abstract class MEvent {
    public abstract String event();                              // Event name
    @Nullable
    public abstract HashMap<String, Object> properties();        // HashMap of properties
    public abstract String propertyKey();                        // Property key
    @Nullable
    public abstract String propertyVal();                        // Property value

    /**
     * Plain fields outside the AutoValue properties, so the generated equals and hashCode ignore
     * them.
     */
    public boolean CT;
    public boolean segment;

    public static MEvent create(String event, HashMap<String, Object> properties, String propertyKey, String propertyVal) {
        return new AutoValue_MEvent(event, properties, propertyKey, propertyVal);
    }

    @Override
    public String toString() {
        String string = "";
        if (this.propertyVal() == null && this.properties() == null) {
            string = this.event();
        } else if (this.propertyVal() != null) {
            string = this.event() + "," + this.propertyKey() + "," + this.propertyVal();
        } else {
            string = this.event() == null ? this.propertyKey() + "," : this.event() + ",";
            boolean first = true;
            for (String key : this.properties().keySet()) {
                if (first) {
                    first = false;
                } else {
                    string += ",";
                }
                string += key + ": " + this.properties().get(key);
            }
            string += "  segment" + segment;
        }
        return string;
    }
}
