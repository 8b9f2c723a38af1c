/* Stand-in for the MSA device-id SDK (no registry serves it): hears the answer of the id service. */
package com.bun.miitmdid.interfaces;

public interface IIdentifierListener {
    void onSupport(IdSupplier idSupplier);
}
