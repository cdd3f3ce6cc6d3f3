// Stand-in for the certificates of EU VPN's backend and the IP services it calls: the backend
// stand-in's own certificate authority, which signs a certificate for each host name a client
// asks for, and the trust in that authority of the JVM that runs the app (start and tests).
package backend;

import java.math.BigInteger;
import java.net.Socket;
import java.security.GeneralSecurityException;
import java.security.KeyPair;
import java.security.KeyPairGenerator;
import java.security.KeyStore;
import java.security.Principal;
import java.security.PrivateKey;
import java.security.PublicKey;
import java.security.cert.X509Certificate;
import java.util.Date;
import java.util.Map;
import java.util.concurrent.ConcurrentHashMap;
import java.util.concurrent.atomic.AtomicLong;

import javax.net.ssl.ExtendedSSLSession;
import javax.net.ssl.HttpsURLConnection;
import javax.net.ssl.SNIHostName;
import javax.net.ssl.SNIServerName;
import javax.net.ssl.SSLContext;
import javax.net.ssl.SSLEngine;
import javax.net.ssl.TrustManagerFactory;
import javax.net.ssl.X509ExtendedKeyManager;

import org.bouncycastle.asn1.x500.X500Name;
import org.bouncycastle.asn1.x509.BasicConstraints;
import org.bouncycastle.asn1.x509.Extension;
import org.bouncycastle.asn1.x509.GeneralName;
import org.bouncycastle.asn1.x509.GeneralNames;
import org.bouncycastle.cert.X509v3CertificateBuilder;
import org.bouncycastle.cert.jcajce.JcaX509CertificateConverter;
import org.bouncycastle.cert.jcajce.JcaX509v3CertificateBuilder;
import org.bouncycastle.operator.OperatorCreationException;
import org.bouncycastle.operator.jcajce.JcaContentSignerBuilder;

/** One authority and one key pair for this JVM; a certificate per host name (SNI), made when first asked for. */
final class StandInTls extends X509ExtendedKeyManager {

    private static final X500Name AUTHORITY = new X500Name("CN=EU VPN backend stand-in");
    private static StandInTls instance;

    private final KeyPair authorityKeys;
    private final KeyPair hostKeys;
    private final X509Certificate authority;
    private final Map<String, X509Certificate[]> chains = new ConcurrentHashMap<>();
    private final AtomicLong serial = new AtomicLong(System.currentTimeMillis());
    private final SSLContext serverContext;

    private StandInTls() throws GeneralSecurityException, OperatorCreationException {
        KeyPairGenerator generator = KeyPairGenerator.getInstance("RSA");
        generator.initialize(2048);
        authorityKeys = generator.generateKeyPair();
        hostKeys = generator.generateKeyPair();
        X509v3CertificateBuilder builder = builder(AUTHORITY, authorityKeys.getPublic());
        try {
            builder.addExtension(Extension.basicConstraints, true, new BasicConstraints(true));
        } catch (java.io.IOException e) {
            throw new GeneralSecurityException(e);
        }
        authority = sign(builder);
        serverContext = SSLContext.getInstance("TLS", "SunJSSE");
        serverContext.init(new X509ExtendedKeyManager[]{this}, null, null);
    }

    /** The server side, for the HTTPS inside the proxy's tunnels. */
    static synchronized SSLContext serverContext() throws GeneralSecurityException {
        try {
            if (instance == null)
                instance = new StandInTls();
        } catch (OperatorCreationException e) {
            throw new GeneralSecurityException(e);
        }
        return instance.serverContext;
    }

    /** The app's HTTPS (HttpsURLConnection, as Volley uses it) trusts this authority, with the usual host name checks. */
    static synchronized void trustInThisJvm() throws GeneralSecurityException, java.io.IOException {
        serverContext();
        KeyStore trusted = KeyStore.getInstance(KeyStore.getDefaultType());
        trusted.load(null, null);
        trusted.setCertificateEntry("backend-stand-in", instance.authority);
        TrustManagerFactory trust = TrustManagerFactory.getInstance("PKIX", "SunJSSE");
        trust.init(trusted);
        SSLContext client = SSLContext.getInstance("TLS", "SunJSSE");
        client.init(null, trust.getTrustManagers(), null);
        // From this call on, every HttpsURLConnection in the JVM trusts only this authority and
        // not the system roots, so HTTPS to any host it did not sign fails the PKIX check.
        HttpsURLConnection.setDefaultSSLSocketFactory(client.getSocketFactory());
    }

    private X509v3CertificateBuilder builder(X500Name subject, PublicKey key) {
        long now = System.currentTimeMillis();
        return new JcaX509v3CertificateBuilder(AUTHORITY, BigInteger.valueOf(serial.incrementAndGet()),
                new Date(now - 86400000L), new Date(now + 86400000L), subject, key);
    }

    private X509Certificate sign(X509v3CertificateBuilder builder) throws GeneralSecurityException, OperatorCreationException {
        return new JcaX509CertificateConverter().getCertificate(
                builder.build(new JcaContentSignerBuilder("SHA256withRSA").build(authorityKeys.getPrivate())));
    }

    private X509Certificate[] chain(String host) {
        return chains.computeIfAbsent(host, name -> {
            try {
                X509v3CertificateBuilder builder = builder(new X500Name("CN=" + name), hostKeys.getPublic());
                builder.addExtension(Extension.subjectAlternativeName, false, new GeneralNames(new GeneralName(GeneralName.dNSName, name)));
                return new X509Certificate[]{sign(builder), authority};
            } catch (Exception e) {
                throw new IllegalStateException(e);
            }
        });
    }

    // The host name the client asked for is the key's alias
    @Override
    public String chooseEngineServerAlias(String keyType, Principal[] issuers, SSLEngine engine) {
        // A client that sends no SNI host name, or a key type other than RSA, gets null here, so
        // the handshake has no certificate to offer.
        if (!"RSA".equals(keyType) || !(engine.getHandshakeSession() instanceof ExtendedSSLSession))
            return null;
        for (SNIServerName name : ((ExtendedSSLSession) engine.getHandshakeSession()).getRequestedServerNames()) {
            if (name instanceof SNIHostName)
                return ((SNIHostName) name).getAsciiName();
        }
        return null;
    }

    @Override
    public X509Certificate[] getCertificateChain(String alias) {
        return chain(alias);
    }

    @Override
    public PrivateKey getPrivateKey(String alias) {
        return hostKeys.getPrivate();
    }

    @Override
    public String[] getServerAliases(String keyType, Principal[] issuers) {
        return null;
    }

    @Override
    public String chooseServerAlias(String keyType, Principal[] issuers, Socket socket) {
        // Servers built on SSLSocket never get an alias, so only SSLEngine handshakes are served.
        return null;
    }

    @Override
    public String[] getClientAliases(String keyType, Principal[] issuers) {
        return null;
    }

    @Override
    public String chooseClientAlias(String[] keyType, Principal[] issuers, Socket socket) {
        return null;
    }
}
