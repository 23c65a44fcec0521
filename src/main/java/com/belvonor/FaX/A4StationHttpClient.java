/*
 * Builds the HTTP client used to talk to the station: a DefaultHttpClient whose connection
 * manager, created on demand by the base class when none was passed to the constructor, registers
 * plain http on port 80 and https on port 443 over FaXSSLSocketFactory. Connections are pooled in
 * a ThreadSafeClientConnManager, so one client can serve several threads. If any step of the TLS
 * setup throws, the error is only logged and the manager is returned with http alone, so https
 * requests then have no scheme to use.
 */
package com.belvonor.FaX;

import java.io.IOException;
import java.security.KeyManagementException;
import java.security.KeyStore;
import java.security.KeyStoreException;
import java.security.NoSuchAlgorithmException;
import java.security.UnrecoverableKeyException;
import java.security.cert.CertificateException;

import org.apache.http.conn.ClientConnectionManager;
import org.apache.http.conn.scheme.PlainSocketFactory;
import org.apache.http.conn.scheme.Scheme;
import org.apache.http.conn.scheme.SchemeRegistry;
import org.apache.http.conn.ssl.SSLSocketFactory;
import org.apache.http.impl.client.DefaultHttpClient;
import org.apache.http.impl.conn.tsccm.ThreadSafeClientConnManager;
import org.apache.http.params.HttpParams;

public class A4StationHttpClient extends DefaultHttpClient 
{
    public A4StationHttpClient (final HttpParams params) 
    { 
        super(params); 
    }

    /**
     * This constructor hands in a ready connection manager, so createClientConnectionManager below
     * is not called and its scheme setup is skipped.
     */
    public A4StationHttpClient(final ClientConnectionManager conman, 
            final HttpParams params) 
    {
        super(conman, params);
    }
    
    @Override
    protected ClientConnectionManager createClientConnectionManager() 
    {
        // registers schemes for both http and https  
        final SchemeRegistry registry = new SchemeRegistry();  
        registry.register( new Scheme( "http", PlainSocketFactory.getSocketFactory(), 80) );  
        
        try 
        {
            // load(null, null) initializes an empty key store; a KeyStore must be loaded before
            // any use, and this one starts with no entries.
            final KeyStore trustStore = KeyStore.getInstance(KeyStore.getDefaultType());
            trustStore.load(null, null);
            
            final SSLSocketFactory sf = new FaXSSLSocketFactory(trustStore);   
            // Browser-compatible verification lets a wildcard certificate name match hosts at any
            // subdomain depth.
            sf.setHostnameVerifier(SSLSocketFactory.BROWSER_COMPATIBLE_HOSTNAME_VERIFIER);  
            registry.register( new Scheme( "http", PlainSocketFactory.getSocketFactory(), 80));
            registry.register( new Scheme( "https", sf, 443 ) );  
        }
        catch(final KeyStoreException e)
        {
            Log.e("F@X", "A4StationHttpClient.createClientConnectionManager() : KeyStoreException " + e.getLocalizedMessage());
        }
        catch(final NoSuchAlgorithmException e)
        {
         Log.e("F@X", "A4StationHttpClient.createClientConnectionManager() : NoSuchAlgorithmException " + e.getLocalizedMessage());
  
        }
        catch(final CertificateException e)
        {
            Log.e("F@X", "A4StationHttpClient.createClientConnectionManager() : CertificateException " + e.getLocalizedMessage());
        }
        catch(final IOException e)
        {
            Log.e("F@X", "A4StationHttpClient.createClientConnectionManager() : IOException " + e.getLocalizedMessage());           
        }
        catch(final KeyManagementException e)
        {
            Log.e("F@X", "A4StationHttpClient.createClientConnectionManager() : KeyManagementException " + e.getLocalizedMessage());
          
        }
        catch(final UnrecoverableKeyException e)
        {
            Log.e("F@X", "A4StationHttpClient.createClientConnectionManager() : UnrecoverableKeyException " + e.getLocalizedMessage());
        }

        
        return new ThreadSafeClientConnManager(getParams(), registry);  
    }
}
