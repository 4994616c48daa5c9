/*
 * Supplies an SSLContext and X509 trust managers alongside the Apache SSLSocketFactory type. Going
 * by the code, both trust managers pass every check to the platform's default trust manager, and
 * fail with CertificateException when none exists.
 */
package app.net;

import java.security.GeneralSecurityException;
import java.security.KeyManagementException;
import java.security.KeyStore;
import java.security.NoSuchAlgorithmException;
import java.security.cert.CertificateException;
import java.security.cert.X509Certificate;

import javax.net.ssl.SSLContext;
import javax.net.ssl.TrustManager;
import javax.net.ssl.TrustManagerFactory;
import javax.net.ssl.X509TrustManager;

import org.apache.http.conn.ssl.SSLSocketFactory;

public class TrustAllSSLSocketFactory extends SSLSocketFactory {

    public static SSLContext createTrustAllSslContext() {
        SSLContext sslContext = null;
        try {
            // If getInstance fails, sslContext stays null and null is returned; if init fails, the
            // context is returned uninitialised.
            sslContext = SSLContext.getInstance("SSL");
            // Null key managers, trust managers and random make SSLContext use the installed
            // defaults.
            sslContext.init(null, null, null);
        } catch (NoSuchAlgorithmException e) {
            e.printStackTrace();
        } catch (KeyManagementException e) {
            e.printStackTrace();
        } catch (Throwable e) {
            // 其他异常忽略, 返回当前的sslContext
        }
        return sslContext;
    }

    private static X509TrustManager defaultTrustManager() {
        try {
            // A null KeyStore makes the factory load the system's default trust store. The first
            // X509TrustManager found is used, and null comes back when there is none or the
            // factory fails.
            TrustManagerFactory factory = TrustManagerFactory.getInstance(TrustManagerFactory.getDefaultAlgorithm());
            factory.init((KeyStore) null);
            for (TrustManager tm : factory.getTrustManagers()) {
                if (tm instanceof X509TrustManager) {
                    return (X509TrustManager) tm;
                }
            }
        } catch (GeneralSecurityException e) {
            e.printStackTrace();
        }
        return null;
    }

    private static X509TrustManager requireDefault(X509TrustManager tm) throws CertificateException {
        // Turning a missing delegate into a CertificateException makes every client and server
        // check fail instead of passing.
        if (tm == null) {
            throw new CertificateException("No default X509TrustManager available");
        }
        return tm;
    }

    public static TrustManager trustAllManager =
            new X509TrustManager() {
                // The delegate is looked up once, when this static field is initialised, through
                // defaultTrustManager.
                private final X509TrustManager delegate = defaultTrustManager();

                @Override
                public void checkClientTrusted(X509Certificate[] chain, String authType) throws CertificateException {
                    requireDefault(delegate).checkClientTrusted(chain, authType);
                }

                @Override
                public void checkServerTrusted(X509Certificate[] chain, String authType) throws CertificateException {
                    requireDefault(delegate).checkServerTrusted(chain, authType);
                }

                @Override
                public X509Certificate[] getAcceptedIssuers() {
                    // Without a delegate, an empty issuer list is returned rather than null.
                    return delegate != null ? delegate.getAcceptedIssuers() : new X509Certificate[0];
                }
            };

    /**
     * Behaves like trustAllManager, but each new instance looks up its own delegate.
     */
    public static class TrustAllManager implements TrustManager, X509TrustManager {
        private final X509TrustManager delegate = defaultTrustManager();

        @Override
        public X509Certificate[] getAcceptedIssuers() {
            return delegate != null ? delegate.getAcceptedIssuers() : new X509Certificate[0];
        }

        @Override
        public void checkServerTrusted(X509Certificate[] chain, String authType) throws CertificateException {
            requireDefault(delegate).checkServerTrusted(chain, authType);
        }

        @Override
        public void checkClientTrusted(X509Certificate[] chain, String authType) throws CertificateException {
            requireDefault(delegate).checkClientTrusted(chain, authType);
        }
    }

    /**
     * Protected, so only subclasses and code in the same package can create one; the parent
     * receives a null socket factory.
     */
    protected TrustAllSSLSocketFactory() {
        super((javax.net.ssl.SSLSocketFactory) null);
    }
}
