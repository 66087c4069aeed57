/*
 * Builds SSL sockets from a TLS context that checks server certificates with the supplied trust
 * manager. Every createSocket overload asks the wrapped factory for the socket, then passes it
 * through enableTls. enableTls adds TLSv1.2 and TLSv1.3 to the enabled protocols when the socket
 * supports them. Cipher suite queries go straight to the wrapped factory.
 */
package com.peldebex.security;

import java.io.IOException;
import java.net.InetAddress;
import java.net.Socket;
import java.security.GeneralSecurityException;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

import javax.net.ssl.SSLContext;
import javax.net.ssl.SSLSocket;
import javax.net.ssl.SSLSocketFactory;
import javax.net.ssl.TrustManager;
import javax.net.ssl.X509TrustManager;

/**
 * An SSLSocketFactory over a TLS context that trusts through the given trust manager and enables
 * TLS 1.2 and 1.3 (where the platform has them) on every socket it makes.
 */
public class TlsSocketFactory extends SSLSocketFactory {

    /**
     * Added in this order after whatever the socket already enables.
     */
    private static final String[] PROTOCOLS = {"TLSv1.2", "TLSv1.3"};

    private final SSLSocketFactory delegate;

    public TlsSocketFactory(X509TrustManager trustManager) throws GeneralSecurityException {
        SSLContext context = SSLContext.getInstance("TLS");
        // Null key managers mean no client certificate is offered; a null SecureRandom lets the
        // provider pick its default.
        context.init(null, new TrustManager[]{trustManager}, null);
        delegate = context.getSocketFactory();
    }

    private Socket enableTls(Socket socket) {
        // A socket that is not an SSLSocket is returned untouched.
        if (socket instanceof SSLSocket) {
            SSLSocket sslSocket = (SSLSocket) socket;
            List<String> supported = Arrays.asList(sslSocket.getSupportedProtocols());
            // Existing enabled protocols are kept and only added to. Example: enabled [TLSv1,
            // TLSv1.1] with TLSv1.2 supported but not TLSv1.3 gives [TLSv1, TLSv1.1, TLSv1.2].
            List<String> enabled = new ArrayList<>(Arrays.asList(sslSocket.getEnabledProtocols()));
            for (String protocol : PROTOCOLS) {
                // The support check matters because setEnabledProtocols throws
                // IllegalArgumentException for a name the socket does not support. The enabled
                // check avoids listing a protocol twice.
                if (supported.contains(protocol) && !enabled.contains(protocol)) {
                    enabled.add(protocol);
                }
            }
            sslSocket.setEnabledProtocols(enabled.toArray(new String[0]));
        }
        return socket;
    }

    @Override
    public String[] getDefaultCipherSuites() {
        return delegate.getDefaultCipherSuites();
    }

    @Override
    public String[] getSupportedCipherSuites() {
        return delegate.getSupportedCipherSuites();
    }

    @Override
    public Socket createSocket() throws IOException {
        // The socket is unconnected; its protocols are set now, before any handshake.
        return enableTls(delegate.createSocket());
    }

    @Override
    public Socket createSocket(Socket s, String host, int port, boolean autoClose) throws IOException {
        // Layers TLS over the already connected socket s; autoClose decides whether closing the
        // TLS socket also closes s.
        return enableTls(delegate.createSocket(s, host, port, autoClose));
    }

    @Override
    public Socket createSocket(String host, int port) throws IOException {
        return enableTls(delegate.createSocket(host, port));
    }

    @Override
    public Socket createSocket(String host, int port, InetAddress localHost, int localPort) throws IOException {
        return enableTls(delegate.createSocket(host, port, localHost, localPort));
    }

    @Override
    public Socket createSocket(InetAddress host, int port) throws IOException {
        return enableTls(delegate.createSocket(host, port));
    }

    @Override
    public Socket createSocket(InetAddress address, int port, InetAddress localAddress, int localPort) throws IOException {
        return enableTls(delegate.createSocket(address, port, localAddress, localPort));
    }
}
