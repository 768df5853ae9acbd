/*
 * Runs ProfileStoreCipherProvider's main, which writes a serialized SecretKeySpec to the path
 * given as its first argument, and reads the key back to check its algorithm and size. The
 * algorithm defaults to DESede and can be named in a second argument.
 */
package com.obvivio.data.connectivity.encryption;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;

import java.io.File;
import java.io.FileInputStream;
import java.io.ObjectInputStream;

import javax.crypto.spec.SecretKeySpec;

import org.junit.Rule;
import org.junit.Test;
import org.junit.rules.TemporaryFolder;

public class ProfileStoreCipherProviderTest
{
	@Rule
	public TemporaryFolder folder = new TemporaryFolder( );

	@Test
	public void mainWritesDESedeKeySpec( ) throws Exception
	{
		File keyFile = new File( folder.getRoot( ), "key" );
		ProfileStoreCipherProvider.main( new String[] { keyFile.getPath( ) } );
		SecretKeySpec keySpec = readKeySpec( keyFile );
		assertEquals( "DESede", keySpec.getAlgorithm( ) );
		// A DESede key is 24 bytes long, three 8-byte DES keys.
		assertEquals( 24, keySpec.getEncoded( ).length );
	}

	@Test
	public void mainWritesNamedAlgorithmAndNothingForUnknownOne( ) throws Exception
	{
		File aesFile = new File( folder.getRoot( ), "aes" );
		ProfileStoreCipherProvider.main( new String[] { aesFile.getPath( ), "AES" } );
		assertEquals( "AES", readKeySpec( aesFile ).getAlgorithm( ) );

		File unknownFile = new File( folder.getRoot( ), "unknown" );
		ProfileStoreCipherProvider.main( new String[] { unknownFile.getPath( ), "NoSuchAlgorithm" } );
		// For an unknown algorithm main writes no file and throws nothing, since the test goes on
		// to this check.
		assertFalse( unknownFile.exists( ) );
	}

	private static SecretKeySpec readKeySpec( File keyFile ) throws Exception
	{
		// The key file holds a single Java serialized object, which is read back as a
		// SecretKeySpec.
		ObjectInputStream inputStream = new ObjectInputStream( new FileInputStream( keyFile ) );
		try
		{
			return (SecretKeySpec) inputStream.readObject( );
		}
		finally
		{
			inputStream.close( );
		}
	}
}
