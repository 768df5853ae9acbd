/*
 * Encrypts chosen properties inside connection configuration files and decrypts them again. The
 * public encryptConfigFile overloads load a ConnectionPropertyHolder, work out a map from
 * configuration id to property names, and hand it to the private overload. That overload changes
 * the maps returned by getEditableConnectionConfiguration and then asks the holder to write them
 * to the output path. Each encrypted configuration gets two marker properties: the extension id,
 * and the encrypted names joined by '|'. decryptProperties reads these markers to reverse the
 * encryption and then strips them. WrappedEncryptionHelper resolves extension names through
 * MetaDataDictionary and can fall back to the default helper.
 */
package com.obvivio.data.connectivity.encryption;

import com.obvivio.data.connectivity.encryption.i18n.Messages;
import com.obvivio.data.oda.birt.propertyProvider.ConnectionPropertyHolder;

import java.io.File;
import java.io.IOException;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.LinkedHashMap;
import java.util.LinkedList;
import java.util.List;
import java.util.Map;
import java.util.Properties;

import org.eclipse.birt.report.model.api.extension.IEncryptionHelper;
import org.eclipse.birt.report.model.api.util.StringUtil;
import org.eclipse.birt.report.model.metadata.MetaDataDictionary;
import org.eclipse.datatools.connectivity.oda.OdaException;

/**
 * Encryption tool for connection configuration files.
 * Encrypts selected properties of each connection configuration with an encryption extension and records the
 * extension name and the encrypted property names, so the same mechanism can decrypt the values again.
 */
public class ConnectionConfigEncryption
{
	/**
	 * Marker key holding the '|'-joined names of encrypted properties; written in step 3 and
	 * removed again by decryptProperties and getConfigPropertiesFromFile.
	 */
	private static String ENCRTPTED_PROP_NAMES = "encryptedPropNames";
	/**
	 * Marker key holding the id of the extension that produced the encrypted values; decryption
	 * looks the helper up by this id without fallback.
	 */
	private static String ENCRYPTION_EXT_NAME = "encryptionExtName";
	private static String SEPERATOR = "|";
	/**
	 * String.split takes a regex, and a bare "|" is an empty alternation, so "a|b".split("|")
	 * would split between every character; the escape makes it split on the literal bar into [a,
	 * b].
	 */
	private static String SEPERATOR_REGX = "\\"+SEPERATOR;

	/**
	 * Encrypt specified properties in the file with given encryption extension.
	 *
	 * @param inputConfigFilePath
	 * @param outputConfigFilePath
	 * @param encryptingPropNames
	 * @param encryptionExtName
	 * @throws OdaException
	 */
	public static void encryptConfigFile( String inputConfigFilePath, String outputConfigFilePath, String[] encryptingPropNames, String encryptionExtName )
			throws OdaException
	{
		// get all configurable properties from the input file
		ConnectionPropertyHolder holder = ConnectionPropertyHolder.getNewInstance( inputConfigFilePath );
		// Only configurations with at least one requested property get an entry; e.g. requesting
		// {username, password} against a configuration offering [password, host] yields
		// [password].
		Map<String, List<String>> encryptingPropNameMap = new HashMap<String, List<String>>();
		// get valid properties need to be encrypted
		for ( Map.Entry<String, List<String>> entry : holder.getConfigurableProperties( ).entrySet( ) )
		{
			String configID = entry.getKey( );
			List<String> props = entry.getValue( );
			List<String> propsToEncrypt = null;
			// The resulting list follows the order of encryptingPropNames, not the file's order.
			for ( String prop : encryptingPropNames )
			{
				if ( props.contains( prop ) )
				{
					if ( propsToEncrypt == null )
					{
						// Created lazily so that null signals "no match", which the check below
						// uses to leave the configuration out of the map.
						propsToEncrypt = new LinkedList<String>( );
					}
					propsToEncrypt.add( prop );
				}
			}

			if ( propsToEncrypt != null )
			{
				encryptingPropNameMap.put( configID, propsToEncrypt );
			}
		}

		// Passing the holder already built avoids reading the input file a second time.
		encryptConfigFile( holder, outputConfigFilePath, encryptingPropNameMap, encryptionExtName );
	}

	/**
	 * Encrypt specified properties in the file with given encryption extension.
	 *
	 * @param inputConfigFilePath
	 * @param outputConfigFilePath
	 * @param encryptingPropNameMap
	 * 		name-value pairs where the key is the configuration id and the value is a list of property names
	 * 		need to be encrypted
	 * @param encryptionExtName
	 * @throws OdaException
	 */
	public static void encryptConfigFile( String inputConfigFilePath, String outputConfigFilePath, Map<String, List<String>> encryptingPropNameMap, String encryptionExtName )
			throws OdaException
	{
		encryptConfigFile( ConnectionPropertyHolder.getNewInstance( inputConfigFilePath ), outputConfigFilePath, encryptingPropNameMap, encryptionExtName );
	}

	private static void encryptConfigFile( ConnectionPropertyHolder inputConfigFileHolder, String outputConfigFilePath, Map<String, List<String>> encryptingPropNameMap, final String encryptionExtName )
			throws OdaException
	{
		// With a null or empty map nothing is encrypted, but the configuration is still written to
		// the output path below.
		if ( encryptingPropNameMap != null && !encryptingPropNameMap.isEmpty( ) )
		{
			// useDefault is true, so an unknown or blank name falls back to the default helper;
			// getEncryptionExtName then returns the default id and getOriginalEncryptionExtName
			// returns the requested name. This throws when neither helper is found.
			WrappedEncryptionHelper encryptionHelper = WrappedEncryptionHelper.getEncryptionHelper( encryptionExtName, true );
			Map<String, Map<String,String>> configMap = inputConfigFileHolder.getEditableConnectionConfiguration( );
			for ( Map.Entry<String, Map<String, String>> entry : configMap.entrySet( ) )
			{
				String configID = entry.getKey( );
				Map<String, String> properties = entry.getValue( );
				boolean needEncrypted = false;
				// Configurations absent from the map get null here and are skipped as not needing
				// encryption.
				List<String> encryptingPropNames = encryptingPropNameMap.get( configID );
				List<String> encryptingProperties = null;
				if ( properties != null && encryptingPropNames != null )
				{
					// The copy keeps the caller's lists untouched by retainAll and removeAll;
					// retainAll keeps the request order and drops names the configuration lacks.
					encryptingProperties = new ArrayList<String>( encryptingPropNames );
					encryptingProperties.retainAll( properties.keySet( ) );
					needEncrypted = !encryptingProperties.isEmpty( );
				}
				// If the connection configuration does not need encryption, check next one and do not consider two special properties.
				if ( !needEncrypted )
				{
					continue;
				}

				// Markers left by an earlier run decide which of the four branches below applies.
				String encryptedExtName = properties.get( ENCRYPTION_EXT_NAME );
				String encryptedProps = properties.get( ENCRTPTED_PROP_NAMES );
				List<String> encryptedProperties = new ArrayList<String>( );


				// Without both markers there is no usable record: a lone marker is removed, and
				// every requested property is encrypted as if nothing were encrypted yet.
				if ( encryptedExtName != null || encryptedProps != null )
				{
					if ( encryptedExtName == null )
					{
						// Remove the incomplete encryption record.
						properties.remove( ENCRTPTED_PROP_NAMES );
					}
					else if ( encryptedProps == null )
					{
						properties.remove( ENCRYPTION_EXT_NAME );
					}
					else
					{
						// split encrypted properties with seperators '|'
						for ( String encryptedProp : encryptedProps.split( SEPERATOR_REGX ) )
						{
							encryptedProperties.add( encryptedProp );
						}
						// Same extension: only names not yet recorded are encrypted and appended.
						// E.g. record "a|b" with request [b, c] encrypts only c, and the record
						// becomes "a|b|c".
						if ( encryptedExtName.equals( encryptionHelper.getEncryptionExtName( ) ) )
						{
							// Same extension: only encrypt the properties not encrypted yet.
							encryptingProperties.removeAll( encryptedProperties );
							if ( encryptingProperties.isEmpty( ) )
							{
								// All the properties are already encrypted.
								continue;
							}
						}
						else
							if ( encryptedExtName.equals( encryptionHelper.getOriginalEncryptionExtName( ) ) )
							{
								// The recorded id equals the requested name that could not be
								// resolved, so the stored values came from an extension that is
								// now unavailable. The call succeeds only when nothing new is
								// requested; otherwise those values could not be handled.
								if ( encryptedProperties.containsAll( encryptingProperties ) )
								{
									// All the properties are already encrypted.
									continue;
								}
								else
								{
									// The message names the requested extension, the one that was
									// not found.
									throw new OdaException( Messages.bind( Messages.CONNECTION_CONFIG_EXCEPTION_EXTENTION_NOT_FOUND , encryptionExtName ) );
								}
							}
							else
							{
								// Different extension: this is allowed only when the request
								// covers every recorded name. E.g. record "a|b" with request [a,
								// b, c] decrypts a and b with the old extension and then encrypts
								// a, b and c with the new one.
								if ( encryptingProperties.containsAll( encryptedProperties ) )
								{
									// Step 1. Decrypt all encrypted properties.
									decryptProperties( properties );
									// decryptProperties has removed both markers and restored
									// plain values, so the record is rebuilt from scratch in step
									// 2.
									encryptedProperties.clear( );
								}
								else
								{
									// Some of the encrypted properties are not selected for encryption.
									encryptedProperties.removeAll( encryptingProperties );
									// After removeAll, the list holds the recorded names that the
									// request omits; these would stay under the old extension, and
									// they are reported in the message.
									throw new OdaException( Messages.bind( Messages.CONNECTION_CONFIG_EXCEPTION_PROPERTIES_NOT_MATCHED, configID, listToString( encryptedProperties, ", " ) ) );
								}

							}
					}
				}
				// step 2 encrypt properties and record properties names.
				for ( String properyName : encryptingProperties )
				{
					// retainAll guaranteed the key exists, so null here only means a key mapped to
					// null; such a property is neither encrypted nor recorded.
					String properyValue = properties.get( properyName );
					if ( properyValue != null )
					{
						properties.put( properyName, encryptionHelper.encrypt( properyValue ) );
						encryptedProperties.add( properyName );
					}
				}

				// step 3. Record encryption extension name and property names
				if ( !encryptedProperties.isEmpty( ) )
				{
					// The isEmpty guard matters because listToString cannot join an empty list.
					String encryptedPropList = listToString( encryptedProperties, SEPERATOR );
					properties.put( ENCRTPTED_PROP_NAMES, encryptedPropList );
					// Records the resolved id, which is the default id after a fallback, so a
					// later run with the same unknown name takes the same-extension branch.
					properties.put( ENCRYPTION_EXT_NAME, encryptionHelper.getEncryptionExtName( ) );
				}
			}
		}

		// Runs for every input, so an unwritable output path fails here even when nothing was
		// encrypted.
		inputConfigFileHolder.writeConnectionConfiguration( outputConfigFilePath );
	}

	/**
	 *
	 * @param list
	 * @param separator
	 * @return a string from a list, split with a separator
	 */
	private static String listToString( List<String> list, String separator )
	{
		// Stays null until the first element so the separator goes only between items: [a, b, c]
		// with "|" gives "a|b|c". Callers pass only non-empty lists.
		StringBuffer propList = null;
		for ( String encrpyedProperty : list )
		{
			if ( propList == null )
			{
				propList = new StringBuffer( );
			}
			else
			{
				propList.append( separator );
			}
			propList.append( encrpyedProperty );
		}
		return propList.toString( );
	}

	/**
	 * Get decrypted properties from a connection property file.
	 *
	 * @param connProps
	 * @return decrypted connection properties
	 * @throws OdaException
	 */
	public static Properties decrypt( Properties connProps )
			throws OdaException
	{
		// Create a new Properties instance to avoid overwritting input properties
		Properties decrypted = new Properties( );
		// Copies only the direct entries, so the caller's Properties keep their markers and
		// encrypted values.
		decrypted.putAll( connProps );
		decryptProperties( decrypted );
		return decrypted;
	}

	/**
	 * Decrypt the properties value. It will remove two special properties to make sure the map is in the correct
	 * decrypted format.
	 *
	 * @param props
	 * @throws OdaException
	 */
	private static void decryptProperties( Map props )
			throws OdaException
	{
		// A raw Map lets the same code work on Properties and on the editable Map<String, String>
		// configurations.
		String encryptionExtName = (String) props.get( ENCRYPTION_EXT_NAME );
		String encryptedPropeNames =  (String)props.get( ENCRTPTED_PROP_NAMES );
		if ( encryptionExtName != null && encryptedPropeNames != null )
		{
			// Fallback is disabled because values can only be decrypted by the exact extension
			// that encrypted them; an unknown id makes the wrapper constructor throw.
			WrappedEncryptionHelper helper = WrappedEncryptionHelper.getEncryptionHelper( encryptionExtName, false );
			if ( helper == null )
			{
				throw new OdaException( Messages.bind( Messages.CONNECTION_CONFIG_EXCEPTION_EXTENTION_NOT_FOUND , encryptionExtName ) );
			}
			String[] encryptedProps = encryptedPropeNames.split( SEPERATOR_REGX );
			for ( String prop : encryptedProps)
			{
				// The instanceof test skips recorded names that are missing from the map or hold
				// non-string values.
				Object propValue = props.get( prop );
				if ( propValue instanceof String )
				{
					props.put( prop, helper.decrypt( (String)propValue ) );
				}
			}
		}
		// Both markers are removed even when only one was present, so the result never carries a
		// partial record.
		props.remove( ENCRTPTED_PROP_NAMES );
		props.remove( ENCRYPTION_EXT_NAME );
	}

	/**
	 * Get the configurable properties from input config file. This method is called for encryption and it will not
	 * consider previous encrypted information.
	 *
	 * @param inputConfigFilePath
	 * @return name-value pairs where the key is the configuration id and the value is a list of property names
	 * 		need to be encrypted
	 * @throws OdaException
	 */
	public static Map<String, List<String>> getConfigPropertiesFromFile( String inputConfigFilePath )
			throws OdaException
	{
		// LinkedHashMap keeps the holder's configuration order for callers that present the
		// choices.
		Map<String, List<String>> properties = new LinkedHashMap<String, List<String>>( );
		ConnectionPropertyHolder holder = ConnectionPropertyHolder.getNewInstance( inputConfigFilePath );
		properties.putAll( holder.getConfigurableProperties( ) );
		for ( List<String> propNames : properties.values( ) )
		{
			// Drops the marker names so they are never offered as properties to encrypt.
			propNames.remove( ENCRTPTED_PROP_NAMES );
			propNames.remove( ENCRYPTION_EXT_NAME );
		}
		return properties;
	}

	/**
	 * Runs fixed scenarios against files on local paths; the assert statements are checked only
	 * when the JVM runs with assertions enabled.
	 */
	public static void main( String[] args )
			throws IOException, OdaException
	{
		String inputConfigFilePath = "d:/work/dbconfig.xml";
		// Temporary output files are registered for deletion when the JVM exits.
		File outputFile = File.createTempFile( "output", ".xml" );
		outputFile.deleteOnExit( );
		String outputPath = outputFile.getAbsolutePath( );

		System.out.println("Test normal encryption.");
		encryptConfigFile( inputConfigFilePath, outputPath, new String[] {
				"username",
				"odaUser",
				"odaPassword",
				"password"
		}, "ejc" );

		try
		{
			System.out.println("Test encryption with wrong input.");
			encryptConfigFile( "nonexist.xml", outputPath, new String[] {
					"username",
					"odaUser",
					"odaPassword",
					"password"
			}, "ejc" );
			// Marks the path that must not be reached, because the missing input file should raise
			// OdaException first.
			assert(false);
		}
		catch( OdaException ex )
		{
			//expected exception
		}
		try
		{
			System.out.println("Test encryption with wrong output.");
			// A path below an existing file cannot be created, so writing the configuration is
			// expected to fail.
			encryptConfigFile( inputConfigFilePath, outputPath + "/unaccessablePath", new String[] {
					"username",
					"odaUser",
					"odaPassword",
					"password"
			}, "ejc" );
			assert(false);
		}
		catch( OdaException ex )
		{
			//expected exception
		}

		String inputConfigFilePath2 = "d:/work/dbconfig2.xml";
		File outputFile2 = File.createTempFile( "output2", ".xml" );
		outputFile2.deleteOnExit( );
		String outputPath2 = outputFile2.getAbsolutePath( );

		System.out.println("Test patial reencryption.");
		// Re-encrypts an already encrypted output, exercising the same-extension branch in which
		// only unrecorded names are added.
		encryptConfigFile( outputPath, outputPath2, new String[] {

				"odaPassword",
				"password"
		}, "ejc" );

		System.out.println("Test full reencryption.");
		encryptConfigFile( outputPath, outputPath2, new String[] {
				"username",
				"odaUser",
				"odaPassword",
				"password"
		}, "ejc" );

		System.out.println("Test reencryption with different properties.");
		encryptConfigFile( outputPath, outputPath2, new String[] {
				"databaseName",
				"odaUser",
				"odaPassword",
				"password"
		}, "ejc" );

		System.out.println("Test reencryption with different extension.");
		encryptConfigFile( outputPath, outputPath2, new String[] {
				"username",
				"odaUser",
				"odaPassword",
				"password"
		}, "base64" );

		System.out.println("Test reencryption with invalid encrypted file.");
		encryptConfigFile( inputConfigFilePath2, outputPath2, new String[] {
				"username",
				"odaUser",
				"odaPassword",
				"password"
		}, "ejc" );

		System.out.println( "Test reencryption with invalid encrypted file and different properties." );
		encryptConfigFile( inputConfigFilePath2, outputPath2, new String[] {
				"databaseName",
				"odaUser",
				"odaPassword",
				"password"
		}, "ejc" );

		System.out.println("Test decryption.");

		// Decrypting each output configuration must reproduce the original input exactly, with no
		// markers left.
		Map<String, Map<String, String>> testMap = ConnectionPropertyHolder.getNewInstance( outputPath ).getEditableConnectionConfiguration( );
		Map<String, Map<String, String>> goldenMap = ConnectionPropertyHolder.getNewInstance( inputConfigFilePath ).getEditableConnectionConfiguration( );

		for ( String configKey : goldenMap.keySet( ) )
		{
			Properties testProps = new Properties( );
			testProps.putAll( testMap.get( configKey ) );
			testProps = decrypt( testProps );
			assert ( !testProps.containsKey( ENCRTPTED_PROP_NAMES ) );
			assert ( !testProps.containsKey( ENCRYPTION_EXT_NAME ) );
			assert ( goldenMap.get( configKey ).equals( testProps ) );
		}

		System.out.println("Test getting property name map from input file.");
		String inputConfigFilePath3 = "d:/work/dbconfig3.xml";

		Map<String, List<String>> properties = getConfigPropertiesFromFile( inputConfigFilePath3 );
		assert ( properties != null );
		assert ( properties.size( ) == 2 );
		String configKey1 = "org.eclipse.birt.report.data.oda.jdbc_RDXDatasource";
		String configKey2 = "org.eclipse.birt.report.data.oda.jdbc.dbprofile_A11 DB2 profile Data Source";
		assert ( properties.get( configKey1 ) != null );
		assert ( properties.get( configKey1 ).size( ) == 4 );
		assert ( properties.get( configKey2 ) != null );
		assert ( properties.get( configKey2 ).size( ) == 6 );

		for ( Map.Entry<String, List<String>> entry : properties.entrySet( ) )
		{
			String configID = entry.getKey( );
			List<String> props = entry.getValue( );
			System.out.print("Option["+configID+"]:");
			System.out.print(props.get( 0 ));
			for ( int i = 1; i < props.size( ); i++ )
			{
				System.out.print( "," + props.get( i ) );
			}
			System.out.println( );
		}

		File outputFile3 = File.createTempFile( "output3", ".xml" );
		outputFile3.deleteOnExit( );
		String outputPath3 = outputFile3.getAbsolutePath( );
		// The assertions expect already recorded names to keep their input values and newly
		// requested ones to change. Each record lists the old names first and the new ones after
		// them.
		encryptConfigFile( inputConfigFilePath3, outputPath3, new String[] {
				"odaPassword",
				"odaUser",
				"databaseName"
		}, "base64" );
		testMap = ConnectionPropertyHolder.getNewInstance( outputPath3 ).getEditableConnectionConfiguration( );
		goldenMap = ConnectionPropertyHolder.getNewInstance( inputConfigFilePath3 ).getEditableConnectionConfiguration( );
		assert ( testMap.get( configKey1 ).get( ENCRTPTED_PROP_NAMES ).equals( "odaPassword|odaUser" ) );
		assert ( testMap.get( configKey1 ).get( "odaPassword" ).equals( goldenMap.get( configKey1 ).get( "odaPassword" ) ) );
		assert ( !testMap.get( configKey1 ).get( "odaUser" ).equals( goldenMap.get( configKey1 ).get( "odaUser" ) ) );
		assert ( testMap.get( configKey2 ).get( ENCRTPTED_PROP_NAMES ).equals( "password|databaseName" ) );
		assert ( testMap.get( configKey2 ).get( "password" ).equals( goldenMap.get( configKey2 ).get( "password" ) ) );
		assert ( !testMap.get( configKey2 ).get( "databaseName" ).equals( goldenMap.get( configKey2 ).get( "databaseName" ) ) );


		System.out.println("Test re-encryption with different extension on different properties.");
		String inputConfigFilePath4 = "d:/work/dbconfig4.xml";
		File outputFile4 = File.createTempFile( "output4", ".xml" );
		outputFile4.deleteOnExit( );
		String outputPath4 = outputFile4.getAbsolutePath( );
		try
		{
			// Expected to fail through one of the re-encryption checks, either a missing extension
			// or unmatched recorded properties.
			encryptConfigFile( inputConfigFilePath4, outputPath4, new String[] {
					"databaseName",
					"odaURL"
			}, "base64" );
			assert( false );
		}
		catch( OdaException ex )
		{
			System.err.println( ex.getMessage( ) );
			//expected exception
		}

		System.out.println("Test re-encryption with different extension on the same properties, but the original extension is not avaialbe.");
		try
		{
			encryptConfigFile( inputConfigFilePath4, outputPath4, new String[] {
					"odaURL",
					"odaPassword",
					"odaUser"
			}, "base64" );
			assert( false );
		}
		catch( OdaException ex )
		{
			System.err.println( ex.getMessage( ) );
			//expected exception
		}

		System.out.println("Test re-encryption with the same extension on the same properties, but the original extension is not avaialbe.");
		// With "testExt" unresolved, the default helper is used, and the assertion expects the
		// output to equal the input.
		encryptConfigFile( inputConfigFilePath4, outputPath4, new String[] {
				"odaPassword",
				"odaUser"
		}, "testExt" );
		testMap = ConnectionPropertyHolder.getNewInstance( outputPath4 ).getEditableConnectionConfiguration( );
		goldenMap = ConnectionPropertyHolder.getNewInstance( inputConfigFilePath4 ).getEditableConnectionConfiguration( );
		assert ( testMap.equals( goldenMap ) );

		System.out.println("Test OK!");
	}


	/**
	 * Pairs a resolved IEncryptionHelper with the id it was found under and, after a fallback, the
	 * name originally requested.
	 */
	private static class WrappedEncryptionHelper
	{

		private IEncryptionHelper helper;
		private String id;
		private String originalId;

		/**
		 * A null helper or name is rejected: a blank name gives the "not specified" message, and
		 * any other name gives "not found" with that name.
		 */
		private WrappedEncryptionHelper( IEncryptionHelper helper, String encryptionExtName, String originalExtName )
				throws OdaException
		{
			if ( helper == null || encryptionExtName == null )
			{
				String errorMessage = null;
				if ( StringUtil.isBlank( encryptionExtName ) )
				{
					errorMessage = Messages.CONNECTION_CONFIG_EXCEPTION_EXTENTION_NOT_SPECIFIED;
				}
				else
				{
					errorMessage = Messages.bind( Messages.CONNECTION_CONFIG_EXCEPTION_EXTENTION_NOT_FOUND, encryptionExtName );
				}
				throw new OdaException( errorMessage );
			}
			this.helper = helper;
			this.id = encryptionExtName;
			this.originalId = originalExtName;
		}

		public static WrappedEncryptionHelper getEncryptionHelper( String encryptionExtName, boolean useDefault )
				throws OdaException
		{
			IEncryptionHelper encryptionHelper = null;
			MetaDataDictionary metaDataDictionary = MetaDataDictionary.getInstance( );

			// Blank names skip the lookup, so without fallback they always fail in the
			// constructor.
			if ( !StringUtil.isBlank( encryptionExtName ) )
			{
				encryptionHelper = metaDataDictionary.getEncryptionHelper( encryptionExtName );
			}

			String originalExtName = null;
			if ( encryptionHelper == null && useDefault )
			{
				//use configured/default extension instead
				originalExtName = encryptionExtName;
				encryptionHelper = metaDataDictionary.getDefaultEncryptionHelper( );
				encryptionExtName = metaDataDictionary.getDefaultEncryptionHelperID( );
			}
			return new WrappedEncryptionHelper( encryptionHelper, encryptionExtName, originalExtName );
		}

		public String encrypt( String string )
		{
			return helper.encrypt( string );
		}

		public String decrypt( String string )
		{
			return helper.decrypt( string );
		}

		public String getEncryptionExtName( )
		{
			return id;
		}

		public String getOriginalEncryptionExtName( )
		{
			return originalId;
		}

	}
}
