/* Stand-in for the MSA device-id SDK (no registry serves it): what a device's id service answers. */
package com.bun.miitmdid.interfaces;

public interface IdSupplier {
    boolean isSupported();

    boolean isLimited();

    String getOAID();

    String getVAID();

    String getAAID();
}
