/*
 * Holds one immutable event record: an event name, an optional map of properties, a required
 * property key and an optional property value. The constructor rejects a null name or key. Two
 * records are equal when all four values match, and the hash is built from the same four values.
 */
package com.dallezo.agentnotifier.model;

import java.util.HashMap;
import javax.annotation.Nullable;

final class AutoValue_MEvent extends MEvent {

  private final String event;
  private final HashMap<String, Object> properties;
  private final String propertyKey;
  private final String propertyVal;

  /**
   * The null checks run before any field is kept, so a null event or propertyKey throws
   * NullPointerException and no object is made, while properties and propertyVal may be null.
   */
  AutoValue_MEvent(
      String event,
      @Nullable HashMap<String, Object> properties,
      String propertyKey,
      @Nullable String propertyVal) {
    if (event == null) {
      throw new NullPointerException("Null event");
    }
    this.event = event;
    this.properties = properties;
    if (propertyKey == null) {
      throw new NullPointerException("Null propertyKey");
    }
    this.propertyKey = propertyKey;
    this.propertyVal = propertyVal;
  }

  @Override
  public String event() {
    return event;
  }

  @Nullable
  @Override
  public HashMap<String, Object> properties() {
    return properties;
  }

  @Override
  public String propertyKey() {
    return propertyKey;
  }

  @Nullable
  @Override
  public String propertyVal() {
    return propertyVal;
  }

  @Override
  public boolean equals(Object o) {
    if (o == this) {
      return true;
    }
    // Compares against any MEvent through its accessors, so another MEvent type with the same
    // values is also equal; two null properties or two null values count as a match.
    if (o instanceof MEvent) {
      MEvent that = (MEvent) o;
      return (this.event.equals(that.event()))
           && ((this.properties == null) ? (that.properties() == null) : this.properties.equals(that.properties()))
           && (this.propertyKey.equals(that.propertyKey()))
           && ((this.propertyVal == null) ? (that.propertyVal() == null) : this.propertyVal.equals(that.propertyVal()));
    }
    return false;
  }

  @Override
  public int hashCode() {
    // Multiplies by 1000003 and XORs in each field's hash in declaration order, with 0 standing
    // for a null optional field, so equal objects get equal hashes.
    int h = 1;
    h *= 1000003;
    h ^= event.hashCode();
    h *= 1000003;
    h ^= (properties == null) ? 0 : properties.hashCode();
    h *= 1000003;
    h ^= propertyKey.hashCode();
    h *= 1000003;
    h ^= (propertyVal == null) ? 0 : propertyVal.hashCode();
    return h;
  }

}
