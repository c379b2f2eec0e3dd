package com.dallezo.agentnotifier.model;

import java.util.HashMap;

final class AutoValue_MEvent extends MEvent {

  private final String event;
  private final HashMap<String, Object> properties;
  private final String propertyKey;
  private final String propertyVal;

  AutoValue_MEvent(
      String event,
      HashMap<String, Object> properties,
      String propertyKey,
      String propertyVal) {
    if (event == null) {
      throw new NullPointerException("Null event");
    }
    this.event = event;
    if (properties == null) {
      throw new NullPointerException("Null properties");
    }
    this.properties = properties;
    if (propertyKey == null) {
      throw new NullPointerException("Null propertyKey");
    }
    this.propertyKey = propertyKey;
    if (propertyVal == null) {
      throw new NullPointerException("Null propertyVal");
    }
    this.propertyVal = propertyVal;
  }

  @Override
  public String event() {
    return event;
  }

  @Override
  public HashMap<String, Object> properties() {
    return properties;
  }

  @Override
  public String propertyKey() {
    return propertyKey;
  }

  @Override
  public String propertyVal() {
    return propertyVal;
  }

  @Override
  public boolean equals(Object o) {
    if (o == this) {
      return true;
    }
    if (o instanceof MEvent) {
      MEvent that = (MEvent) o;
      return (this.event.equals(that.event()))
           && (this.properties.equals(that.properties()))
           && (this.propertyKey.equals(that.propertyKey()))
           && (this.propertyVal.equals(that.propertyVal()));
    }
    return false;
  }

  @Override
  public int hashCode() {
    int h = 1;
    h *= 1000003;
    h ^= event.hashCode();
    h *= 1000003;
    h ^= properties.hashCode();
    h *= 1000003;
    h ^= propertyKey.hashCode();
    h *= 1000003;
    h ^= propertyVal.hashCode();
    return h;
  }

}
