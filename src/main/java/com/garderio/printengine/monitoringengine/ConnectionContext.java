package com.garderio.printengine.monitoringengine;

/**
 * Where a PICL session connects. Subclasses compare addresses in Equals, which equals calls, so
 * PICLService can tell whether its session already serves a printer. The base compares identity.
 */
public abstract class ConnectionContext {

    public boolean Equals(Object obj) {
        return this == obj;
    }

    @Override
    public boolean equals(Object obj) {
        return Equals(obj);
    }

    /**
     * Equal contexts are always of the same class, so the class alone gives a consistent hash.
     */
    @Override
    public int hashCode() {
        return getClass().hashCode();
    }
}
