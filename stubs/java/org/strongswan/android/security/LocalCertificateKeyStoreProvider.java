// Stand-in for strongSwan's LocalCertificateKeyStoreProvider (a VPN engine needs a device): a security provider
// registered under its name; it offers no services, as no engine asks it for certificates.
package org.strongswan.android.security;

import java.security.Provider;

public class LocalCertificateKeyStoreProvider extends Provider {
    public LocalCertificateKeyStoreProvider() {
        super("LocalCertificateKeyStoreProvider", 1.0, "strongSwan local certificate store stand-in");
    }
}
