package com.obvivio.data.connectivity.encryption;

import java.io.FileOutputStream;
import java.io.IOException;
import java.io.ObjectOutputStream;
import java.net.URL;
import java.security.NoSuchAlgorithmException;

import javax.crypto.KeyGenerator;
import javax.crypto.SecretKey;
import javax.crypto.spec.SecretKeySpec;

import org.eclipse.datatools.connectivity.security.CipherProviderBase;
import org.eclipse.datatools.connectivity.security.ICipherProvider;
import org.eclipse.datatools.connectivity.services.PluginResourceLocator;

/**
 * Main class providing methods to encrypt/decrypt Eclipse Data Connectivity Profile Store's file contents.
 */
public class ProfileStoreCipherProvider extends CipherProviderBase implements ICipherProvider
{
	/**
	 * The plugin whose bundle holds the key resource; the path below is resolved inside it.
	 */
	private static final String PLUGIN_ID = "com.obvivio.data.oda.birt.propertyProvider";
	
	/*
	 * Locates the key resource bundled with the plugin.
	 */
	@Override
    protected URL getKeyResource( )
	{
		return PluginResourceLocator
				.getResource( PLUGIN_ID, "com/obvivio/data/connectivity/encryption/acprofiles_cpkey" );
	}
	
	/**
	 * This is a utility program which generates a new secret key and writes the serialized
	 * SecretKeySpec object to the file named in the first argument. The second, optional
	 * argument is the key algorithm; it defaults to DESede (triple DES).
	 * 
	 * @param args
	 *            First argument is the output filename, second the optional key algorithm.
	 * @throws Exception
	 */
	public static void main( String[] args )
			throws Exception
	{
		if ( args.length < 1 )
		{
			// With no arguments, it returns without output.
			return;
		}

		String filename = args[0];
		String keySpecAlgorithm = "DESede";
		if ( args.length >= 2 )
		{
			keySpecAlgorithm = args[1];
		}

		writeKeyResource( filename, keySpecAlgorithm );
	}

	private static void writeKeyResource( String filename, String keySpecAlgorithm )
	{
		try
		{
			SecretKeySpec generatedKeySpec = generateKeySpec( keySpecAlgorithm );
			// Null means the algorithm is unsupported. The error was already printed and no file
			// is written.
			if ( generatedKeySpec == null )
			{
				return;
			}

			// An existing file is overwritten.
			try ( ObjectOutputStream outputStream = new ObjectOutputStream( new FileOutputStream( filename ) ) )
			{
				// This stores the key as a Java-serialized SecretKeySpec, so it can only be read back
				// by deserializing that class.
				outputStream.writeObject( generatedKeySpec);
				outputStream.flush( );
			}
		}
		catch ( IOException e )
		{
			e.printStackTrace( );
			System.out.println( "Error encountered in writing SecretKeySpec to file " + filename );
			return;
		}

		System.out.println( "Done. Wrote " + keySpecAlgorithm + " key spec to file " + filename );
	}

	private static SecretKeySpec generateKeySpec( String keySpecAlgorithm )
	{
		KeyGenerator keyGen = null;
		try
		{
			keyGen = KeyGenerator.getInstance( keySpecAlgorithm );
		}
		catch ( NoSuchAlgorithmException e )
		{
			e.printStackTrace( );
			System.out.println( "Error encountered in generating SecretKeySpec." );
			return null;
		}

		SecretKey newKey = keyGen.generateKey( );
		byte[] keyBytes = newKey.getEncoded( );

		// The raw key bytes are wrapped under the same algorithm name that generated them.
		return new SecretKeySpec( keyBytes, keySpecAlgorithm );
	}
}
