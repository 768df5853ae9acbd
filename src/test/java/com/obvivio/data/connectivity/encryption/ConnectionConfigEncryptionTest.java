/*
 * Checks the encryption of connection configuration files end to end. Each test encrypts a driver
 * data file into a fresh temporary file, reads the input and the output back through
 * ConnectionPropertyHolder as maps keyed by configuration id, and compares them. An encrypted
 * configuration gains an encryptedPropNames record, with the names joined by '|', and an
 * encryptionExtName record, and decrypt must turn it back into the plain configuration without
 * those two keys. Re-encryption with another extension, file errors, listing property names and
 * running the driver's main in its own process are covered too. The class setup loads the
 * encryption extensions once, before any test.
 */
package com.obvivio.data.connectivity.encryption;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotEquals;
import static org.junit.Assert.assertTrue;
import static org.junit.Assert.fail;

import com.obvivio.data.oda.birt.propertyProvider.ConnectionPropertyHolder;

import java.io.File;
import java.nio.file.Files;
import java.util.Arrays;
import java.util.Collections;
import java.util.List;
import java.util.Map;
import java.util.Properties;

import org.eclipse.birt.report.model.api.DesignConfig;
import org.eclipse.birt.report.model.api.DesignEngine;
import org.eclipse.datatools.connectivity.oda.OdaException;
import org.junit.BeforeClass;
import org.junit.Rule;
import org.junit.Test;
import org.junit.rules.TemporaryFolder;

/**
 * Runs on the manual test driver's data in src/main/driver.
 */
public class ConnectionConfigEncryptionTest
{
	private static final String DBCONFIG = "src/main/driver/dbconfig.xml";
	private static final String SALES = "org.eclipse.birt.report.data.oda.jdbc_Sales";
	private static final String INVENTORY = "org.eclipse.birt.report.data.oda.jdbc.dbprofile_Inventory";

	/**
	 * Gives each test its own folder, deleted afterwards, so output files never carry over between
	 * tests.
	 */
	@Rule
	public TemporaryFolder folder = new TemporaryFolder( );

	@BeforeClass
	public static void loadEncryptionExtensions( )
	{
		// The host's design engine loads the installed encryption extensions, the test's "reverse" among them.
		new DesignEngine( new DesignConfig( ) ).getMetaData( );
	}

	@Test
	public void encryptConfigFileByNames( ) throws Exception
	{
		String output = newPath( );
		ConnectionConfigEncryption.encryptConfigFile( DBCONFIG, output, new String[] {
				"odaUser", "odaPassword", "password"
		}, "ejc" );

		Map<String, Map<String, String>> plain = read( DBCONFIG );
		Map<String, Map<String, String>> encrypted = read( output );
		Map<String, String> sales = encrypted.get( SALES );
		assertNotEquals( plain.get( SALES ).get( "odaPassword" ), sales.get( "odaPassword" ) );
		// Only names present in the configuration are recorded, in the order given, so password is
		// left out for Sales. The extension recorded is base64 even though ejc was passed in.
		assertEquals( "odaUser|odaPassword", sales.get( "encryptedPropNames" ) );
		assertEquals( "base64", sales.get( "encryptionExtName" ) );
		assertEquals( "password", encrypted.get( INVENTORY ).get( "encryptedPropNames" ) );
		// The flat file configuration holds none of the named properties, so it is written back
		// unchanged and gets no record.
		assertEquals( plain.get( "org.eclipse.datatools.connectivity.oda.flatfile_Orders" ),
				encrypted.get( "org.eclipse.datatools.connectivity.oda.flatfile_Orders" ) );
		for ( String configId : plain.keySet( ) )
		{
			// Round trip: decrypting every configuration must give exactly the plain map, which
			// also shows that decrypt drops the two record keys.
			assertEquals( plain.get( configId ), ConnectionConfigEncryption.decrypt( toProperties( encrypted.get( configId ) ) ) );
		}
	}

	@Test
	public void encryptConfigFileByMapEncryptsOnlyNamedConfigurations( ) throws Exception
	{
		String output = newPath( );
		ConnectionConfigEncryption.encryptConfigFile( DBCONFIG, output,
				Collections.singletonMap( SALES, Arrays.asList( "odaURL", "password" ) ), "base64" );

		Map<String, Map<String, String>> encrypted = read( output );
		assertEquals( "odaURL", encrypted.get( SALES ).get( "encryptedPropNames" ) );
		// Inventory is not a key of the map, so it is copied as it is even though it has a
		// password property.
		assertEquals( read( DBCONFIG ).get( INVENTORY ), encrypted.get( INVENTORY ) );
	}

	@Test
	public void anotherExtensionNeedsEveryEncryptedPropertyAndDecryptsThemFirst( ) throws Exception
	{
		String first = newPath( );
		String second = newPath( );
		ConnectionConfigEncryption.encryptConfigFile( DBCONFIG, first, new String[] { "odaUser", "odaPassword" }, "base64" );
		try
		{
			// The Sales configuration already has odaUser and odaPassword encrypted with base64,
			// and the reverse extension is asked to cover only odaPassword, so the call must fail.
			ConnectionConfigEncryption.encryptConfigFile( first, second, new String[] { "odaPassword" }, "reverse" );
			fail( );
		}
		catch ( OdaException ex )
		{
			// The message must name the configuration id and the encrypted property that was left
			// out.
			assertTrue( ex.getMessage( ), ex.getMessage( ).contains( SALES ) && ex.getMessage( ).contains( ": odaUser." ) );
		}

		// Once every property already encrypted is named, the call succeeds. The record lists the
		// names in the order given, and the values carry the reverse helper's output.
		ConnectionConfigEncryption.encryptConfigFile( first, second, new String[] { "odaURL", "odaPassword", "odaUser" }, "reverse" );
		Map<String, String> sales = read( second ).get( SALES );
		assertEquals( "reverse", sales.get( "encryptionExtName" ) );
		assertEquals( "odaURL|odaPassword|odaUser", sales.get( "encryptedPropNames" ) );
		assertEquals( "ttocs", sales.get( "odaUser" ) );
		// Decrypting the second file gives back the original plain configuration, so a single
		// layer of reverse covers the plain values rather than the base64 text.
		assertEquals( read( DBCONFIG ).get( SALES ), ConnectionConfigEncryption.decrypt( toProperties( sales ) ) );
	}

	@Test
	public void missingInputAndUnwritableOutputAreOdaExceptions( ) throws Exception
	{
		String[] names = new String[] { "odaUser" };
		try
		{
			ConnectionConfigEncryption.encryptConfigFile( "nonexist.xml", newPath( ), names, "base64" );
			fail( );
		}
		catch ( OdaException ex )
		{
			assertTrue( ex.getMessage( ), ex.getMessage( ).contains( "nonexist.xml" ) );
		}
		// The parent of this path is a plain file, so the output cannot be created there, and the
		// error must name the path.
		File unwritable = new File( folder.newFile( ), "output.xml" );
		try
		{
			ConnectionConfigEncryption.encryptConfigFile( DBCONFIG, unwritable.getPath( ), names, "base64" );
			fail( );
		}
		catch ( OdaException ex )
		{
			assertTrue( ex.getMessage( ), ex.getMessage( ).contains( unwritable.getPath( ) ) );
		}
	}

	@Test
	public void decryptGivesPlainValuesWithoutRecordAndLeavesInput( ) throws Exception
	{
		Properties encrypted = new Properties( );
		encrypted.setProperty( "odaUser", "c2NvdHQ=" );
		encrypted.setProperty( "odaURL", "jdbc:derby:sales" );
		encrypted.setProperty( "encryptedPropNames", "odaUser" );
		encrypted.setProperty( "encryptionExtName", "base64" );
		// A clone is kept so the test can show afterwards that decrypt left its argument
		// untouched.
		Properties input = (Properties) encrypted.clone( );

		Properties decrypted = ConnectionConfigEncryption.decrypt( encrypted );
		assertEquals( "scott", decrypted.getProperty( "odaUser" ) );
		assertEquals( "jdbc:derby:sales", decrypted.getProperty( "odaURL" ) );
		// Two entries: odaUser decoded and odaURL copied, with both record keys gone.
		assertEquals( 2, decrypted.size( ) );
		assertEquals( input, encrypted );
	}

	@Test
	public void getConfigPropertiesFromFileLeavesOutRecord( ) throws Exception
	{
		// Property names come in file order for each configuration, with the record keys left out.
		// The file holds two configurations.
		Map<String, List<String>> properties = ConnectionConfigEncryption.getConfigPropertiesFromFile( "src/main/driver/dbconfig3.xml" );
		assertEquals( Arrays.asList( "odaDriverClass", "odaURL", "odaUser", "odaPassword" ),
				properties.get( "org.eclipse.birt.report.data.oda.jdbc_RDXDatasource" ) );
		assertEquals( 2, properties.size( ) );
	}

	@Test
	public void driverEndsWithTestOk( ) throws Exception
	{
		// The driver runs with the temporary root as its working directory, so its data files are
		// copied to d:/work relative to that root.
		File work = folder.newFolder( "d:", "work" );
		for ( String name : new String[] { "dbconfig.xml", "dbconfig2.xml", "dbconfig3.xml", "dbconfig4.xml" } )
		{
			Files.copy( new File( "src/main/driver", name ).toPath( ), new File( work, name ).toPath( ) );
		}
		// Runs the driver's main in a separate JVM on the same class path, with assertions enabled
		// by -ea, and discards its error output.
		Process driver = new ProcessBuilder( new File( System.getProperty( "java.home" ), "bin/java" ).getPath( ), "-ea",
				"-cp", System.getProperty( "java.class.path" ), ConnectionConfigEncryption.class.getName( ) )
				.directory( folder.getRoot( ) ).redirectError( ProcessBuilder.Redirect.DISCARD ).start( );
		// Standard output is read to its end before waiting, so the child never blocks on a full
		// pipe.
		String output = new String( driver.getInputStream( ).readAllBytes( ) );
		assertEquals( output, 0, driver.waitFor( ) );
		// Success means exit code 0 and output ending with the driver's final line and the
		// platform's line separator.
		assertTrue( output, output.endsWith( "Test OK!" + System.lineSeparator( ) ) );
	}

	private String newPath( ) throws Exception
	{
		// The file already exists when it is returned, so the encryption must overwrite it.
		return folder.newFile( ).getPath( );
	}

	private static Map<String, Map<String, String>> read( String path ) throws OdaException
	{
		// Reads a file as a map from configuration id to its properties, keyed by the plain
		// String.
		return ConnectionPropertyHolder.getNewInstance( path ).getEditableConnectionConfiguration( );
	}

	private static Properties toProperties( Map<String, String> map )
	{
		Properties properties = new Properties( );
		properties.putAll( map );
		return properties;
	}
}
