/*
 * Wraps the socket factory of a TLS SSLContext built from the given trust managers, and sets the
 * enabled protocol list on every socket it returns. Each createSocket overload passes its
 * arguments unchanged to the wrapped factory and runs the result through enableTLSOnSocket.
 * Cipher-suite queries go straight to the wrapped factory. The protocol list depends on the
 * Android API level at run time.
 */
package com.garbelix.operations.migrate.utils.network;

import android.os.Build;

import java.io.IOException;
import java.net.InetAddress;
import java.net.Socket;
import java.net.UnknownHostException;
import java.security.KeyManagementException;
import java.security.NoSuchAlgorithmException;

import javax.net.ssl.SSLContext;
import javax.net.ssl.SSLSocket;
import javax.net.ssl.SSLSocketFactory;
import javax.net.ssl.TrustManager;

public class GPCSSLSocketFactory extends SSLSocketFactory {
  public SSLSocketFactory sslSocketFactory;

  public GPCSSLSocketFactory(TrustManager[] trustManagers)
          throws KeyManagementException, NoSuchAlgorithmException {
    SSLContext context = SSLContext.getInstance("TLS");
    // The null key managers and null random source let the provider choose its defaults; the given
    // trust managers decide which server certificates are accepted.
    context.init(null, trustManagers, null);
    sslSocketFactory = context.getSocketFactory();
  }

  /**
   * Casts to SSLSocket, so the wrapped factory must return SSL sockets. Below API 29 (Q) the list
   * runs from TLSv1.2 down to TLSv1, and from Q on TLSv1.3 comes first. setEnabledProtocols throws
   * IllegalArgumentException if the socket does not support a listed protocol.
   */
  private Socket enableTLSOnSocket(Socket socket) {

    if (Build.VERSION.SDK_INT < Build.VERSION_CODES.Q) {
      ((SSLSocket) socket).setEnabledProtocols(new String[]{"TLSv1.2", "TLSv1.1", "TLSv1"});
    } else {
      ((SSLSocket) socket).setEnabledProtocols(new String[]{"TLSv1.3", "TLSv1.2", "TLSv1.1", "TLSv1"});
    }
    return socket;
  }

  @Override
  public String[] getDefaultCipherSuites() {
    return sslSocketFactory.getDefaultCipherSuites();
  }

  @Override
  public String[] getSupportedCipherSuites() {
    return sslSocketFactory.getSupportedCipherSuites();
  }

  /**
   * The socket from this overload is not yet connected, so the protocols are set before connect
   * and the handshake uses them.
   */
  @Override
  public Socket createSocket() throws IOException {
    return enableTLSOnSocket(sslSocketFactory.createSocket());
  }

  @Override
  public Socket createSocket(Socket socket, String host, int port, boolean autoClose)
          throws IOException {
    // Layers TLS over an already connected socket; autoClose decides whether closing the returned
    // socket also closes the one passed in.
    return enableTLSOnSocket(sslSocketFactory.createSocket(socket, host, port, autoClose));
  }

  @Override
  public Socket createSocket(String host, int port)
          throws IOException, UnknownHostException {
    return enableTLSOnSocket(sslSocketFactory.createSocket(host, port));
  }

  @Override
  public Socket createSocket(String host, int port, InetAddress localHost, int localPort)
          throws IOException, UnknownHostException {
    return enableTLSOnSocket(sslSocketFactory.createSocket(host, port, localHost, localPort));
  }

  @Override
  public Socket createSocket(InetAddress address, int port) throws IOException {
    return enableTLSOnSocket(sslSocketFactory.createSocket(address, port));
  }

  @Override
  public Socket createSocket(InetAddress address, int port, InetAddress localAddress,
                             int localPort) throws IOException {
    return enableTLSOnSocket(sslSocketFactory.createSocket(address, port, localAddress, localPort));
  }
}
