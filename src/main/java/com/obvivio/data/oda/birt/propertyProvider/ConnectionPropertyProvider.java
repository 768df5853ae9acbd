package com.obvivio.data.oda.birt.propertyProvider;

import com.obvivio.data.connectivity.encryption.ConnectionConfigEncryption;

import java.util.Map;
import java.util.Properties;
import java.util.logging.Level;
import java.util.logging.Logger;

import org.eclipse.datatools.connectivity.oda.OdaException;
import org.eclipse.datatools.connectivity.oda.consumer.services.IPropertyProvider;
import org.eclipse.datatools.connectivity.oda.consumer.services.impl.PropertyProviderImpl;
import org.eclipse.datatools.connectivity.oda.consumer.services.impl.ProviderUtil;

/**
 * Property provider that merges externalized connection configuration properties with ODA profile properties.
 */
public class ConnectionPropertyProvider extends PropertyProviderImpl {
   private static Logger logger = Logger.getLogger(ConnectionPropertyProvider.class.getName());
   
   /* Configuration id prefix of Information Object data sources */
   private static final String AIS_ODA_DATA_SOURCE_ConfigID_PREFIX = "com.obvivio.ais.oda";
   
   private static final String SERVER_AUTH_ID_PROP_KEY = "ServerAuthId"; //$NON-NLS-1$

   /** Names of the property to indicate a server URI */
   private static final String SERVER_URI_PROP_KEY = "ServerUri"; //$NON-NLS-1$
   
   /** Names of the property to indicate an authentication ID */
   private static final String AIS_ODA_AUTH_ID_PROP_NAME = "ServerAuthId"; //$NON-NLS-1$

   /** Names of the property to indicate a server URI */
   private static final String AIS_ODA_LOCALURI_PROP_NAME = "LocalServerUri"; //$NON-NLS-1$
  
   private static final String EXTERNAL_CONN_CONFIG_FILENAME = "ConnConfigFile"; //$NON-NLS-1$

   // The profile store is reloaded only in BRDPro product mode
   private static final String PRODUCT_MODE_KEY = "com.obvivio.jrem.WORKGROUP_PRODUCT_MODE"; //$NON-NLS-1$
   private static final String PRODUCT_MODE_BRDPRO = "BIRTReportProfessional"; //$NON-NLS-1$
   

   // ODA profile property provider instance
   private IPropertyProvider odaProfilePropProvider = null;

   /**
    * Merges the candidate, profile and externalized configuration file properties. Configuration file properties
    * take precedence over the others.
    * 
    * @param candidateProperties
    *           The set of data source design properties in BIRT Report Design
    * @param appContext
    *           The application context passed over from BIRT server
    */
   @Override
   public Properties getDataSourceProperties(Properties candidateProperties, Object appContext) throws OdaException {
      // The super result is the candidate set, and the profile store path below is written into
      // it.
      Properties candidateProps = super.getDataSourceProperties(candidateProperties, appContext);

      String configId = super.getConfigurationId();
      // The configuration file is read before the profile lookup so that its profile store path
      // reaches the profile provider through the candidate properties.
      Properties configFileProps = getPropertiesFromConfigurationFile(configId, appContext);
      mergeProfileStorePath(candidateProps, configFileProps);
      
      // Normal ODA processing
      Properties profileProps = getProfileProperties(candidateProps, appContext);
      
      // A fresh set leaves the inputs unchanged. For a key present in both sources, the
      // configuration file value wins because it is put last.
      Properties mergedProps = new Properties();
            
      mergedProps.putAll(profileProps); // Merge candidate & profile props
            
      mergedProps.putAll(configFileProps); // Connection Config properties override profile properties
      return mergedProps;
   }
   
   
   
   /*
    * Reads the properties of the given configuration id from the externalized connection configuration file named
    * in the application context and decrypts them. For Information Object data sources, the server authentication
    * id and server URI from the application context are added.
    */
   protected Properties  getPropertiesFromConfigurationFile(String configId, Object appContext) throws OdaException {
	   Properties configFileProps = new Properties();
	   // A context that is not a Map yields an empty set. A null or empty file path skips the file
	   // but still adds the Information Object properties.
	   if (appContext instanceof Map) {	 
	         Map contextMap = (Map) appContext;
	         String configFilePathname = (String) contextMap.get(EXTERNAL_CONN_CONFIG_FILENAME);
	         logger.log(Level.FINEST, "External configuration file path name = " + configFilePathname); 
	         if (configFilePathname != null && configFilePathname.length() > 0) {
	        	 getPropertiesFromConfigurationFileForDataSource(configId, configFilePathname, configFileProps);
	        	 // Decrypt config props from cfg
	        	 if(!configFileProps.isEmpty())
	        	   configFileProps = ConnectionConfigEncryption.decrypt(configFileProps);
	         }
            // Custom properties for Information Object data sources
            if (configId.startsWith(AIS_ODA_DATA_SOURCE_ConfigID_PREFIX)) {
               // These are added after decryption, so the context values are never passed to
               // decrypt.
               addPropertiesForIODataSource(contextMap, configFileProps);
            }
	   }
	   return configFileProps;
   }
   
   
   private void getPropertiesFromConfigurationFileForDataSource(String configId, String configFilePathname, Properties properties) {
      // Uses the shared holder, so only the first path name read in the process counts; a
      // different path in a later context is not read.
      ConnectionPropertyHolder propHolder = ConnectionPropertyHolder.getInstance(configFilePathname);
      propHolder.getExternalizedConnConfig().addExternalizedConnProperties(configId, properties);
   }
   

   /**
    * Copies the server authentication id and server URI from the application context into the data source
    * properties, if they are set.
    */
   private void addPropertiesForIODataSource(Map contextMap, Properties properties) {
      // The authentication id keeps the key ServerAuthId, while the URI read from ServerUri is
      // stored as LocalServerUri. Null or empty values are skipped.
      String authenticationID = (String) contextMap.get(SERVER_AUTH_ID_PROP_KEY);
      String serverURI = (String) contextMap.get(SERVER_URI_PROP_KEY);

      if (authenticationID != null && authenticationID.length() > 0) {
         properties.put(AIS_ODA_AUTH_ID_PROP_NAME, authenticationID);
      }
      if (serverURI != null && serverURI.length() > 0) {
         properties.put(AIS_ODA_LOCALURI_PROP_NAME, serverURI);
      }
   }

 
   /**
    * Gets the data source properties from the ODA profile property provider, if available.
    * 
    * @param candidateProps
    *           BIRT Design properties
    * @param appContext
    *           The application context passed over from BIRT server
    * @return Data Source properties from the profile provider, or the candidate properties if there is none
    * @throws OdaException
    */
   private Properties getProfileProperties(Properties candidateProps, Object appContext) throws OdaException {

      // Check if we have a profile property provider we should use
      IPropertyProvider profilePropProvider = getProfilePropertyProvider();
      // Without a profile provider, only the candidate properties are merged with the file
      // properties.
      if (profilePropProvider == null) { return candidateProps; }

      if (appContext instanceof Map) {
         // Reload the profile store only in BRDPro product mode
         String productMode = (String) ((Map) appContext).get(PRODUCT_MODE_KEY);
         // Without a product mode the context is left as is. Otherwise the reload flag is set in
         // the caller's context map, true only when the mode equals PRODUCT_MODE_BRDPRO.
         if (productMode != null) {
            Boolean reloadStoreValue = Boolean.valueOf(productMode.equals(PRODUCT_MODE_BRDPRO));
            ProviderUtil.setReloadProfileStoreContextValue((Map) appContext, reloadStoreValue);
         }
      }
      return profilePropProvider.getDataSourceProperties(candidateProps, appContext);
   }
   
   /**
    * Helper method to get ODA profile property fetcher.
    * 
    * @return IPropertyProvider to get Profile Properties with
    */
   private IPropertyProvider getProfilePropertyProvider() {
      // A failed creation is not cached, so each later call retries and logs another warning.
      if (odaProfilePropProvider == null) {
         try {
            odaProfilePropProvider = ProviderUtil
                  .createPropertyProvider("org.eclipse.datatools.connectivity.oda.profile.connectionPropertyService");
         } catch (OdaException ex) {
            logger.warning("Unable to get ODA Profile property provider: " + ex.toString());
            return null;
         }
      }
      return odaProfilePropProvider;
   }

   private void mergeProfileStorePath(Properties candidateProps, Properties configFileProps) {

      // Get ODA profile store path specified by externalized connection
      // config, if any
      String externalizedProfilePath = getProfileStorePath(configFileProps);
      // Only a non-empty path overrides the candidate store path; otherwise the candidate value is
      // kept.
      if (externalizedProfilePath != null) {
         // Set this path to the candidate properties
         candidateProps.setProperty("OdaConnProfileStorePath", externalizedProfilePath);
     }
   }

   /*
    * Retrieves the profile store path from the given properties object, and returns it if not empty.
    */
   private String getProfileStorePath(Properties props) {
      if (props == null){return null;}
      String profileStorePath = props.getProperty("OdaConnProfileStorePath");
      if (profileStorePath == null || profileStorePath.length() == 0){return null;}
      return profileStorePath;
   }
}
