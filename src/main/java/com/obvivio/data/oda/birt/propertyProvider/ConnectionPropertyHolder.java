/*
 * Keeps an externalized connection configuration read from a file and offers String-keyed views of
 * it for reading, editing and writing back. A shared holder is read once under double-checked
 * locking, while getNewInstance reads a fresh holder on each call. Callers edit the map from
 * getEditableConnectionConfiguration and then call writeConnectionConfiguration. That method
 * copies the map back into the configuration with case-insensitive keys before persisting it. Read
 * and write failures surface as OdaException with the original exception as cause.
 */
package com.obvivio.data.oda.birt.propertyProvider;

import com.obvivio.common.connectionconfig.ExternalizedConnConfig;
import com.obvivio.common.localization.LocalizedException;
import com.obvivio.common.util.CaseInsensitiveString;

import java.util.Collections;
import java.util.Iterator;
import java.util.LinkedHashMap;
import java.util.LinkedList;
import java.util.List;
import java.util.Map;
import java.util.logging.Level;
import java.util.logging.Logger;

import org.eclipse.datatools.connectivity.oda.OdaException;

/**
 * Holds the externalized connection configuration read from a configuration file. A shared instance is initialized
 * once; separate instances can be created with {@link #getNewInstance(String)}.
 */
public final class ConnectionPropertyHolder {
   private static Logger logger = Logger.getLogger(ConnectionPropertyHolder.class.getName());

   // external connection configuration
   private ExternalizedConnConfig externalizedConnConfig = null;

   /**
    * Inner maps are the configuration's own objects, so edits to them reach the configuration
    * directly.
    */
   private Map<String, Map<String, String>> m_editableStringKeyMap;
   /**
    * Lazily built cache of property names per configuration key; once filled it is never rebuilt,
    * so later configuration changes do not appear in it.
    */
   private Map<String, List<String>> m_configPropNames;

   private static ConnectionPropertyHolder instance = new ConnectionPropertyHolder();
   /**
    * Volatile so the unsynchronized first check in getInstanceImpl sees a write made inside the
    * lock by another thread.
    */
   private static volatile boolean initialized = false;

   private ConnectionPropertyHolder() {
      externalizedConnConfig = new ExternalizedConnConfig();
   }

   /**
    * Returns the shared property holder, reading the given externalized connection configuration file on first
    * successful use. If the file cannot be read, the holder is returned without its configuration.
    * 
    * @param configFilePathname
    *           path name of the externalized connection configuration file
    */
   public static ConnectionPropertyHolder getInstance(String configFilePathname) {
      try {
         return getInstanceImpl(configFilePathname);
      } catch (OdaException ex) {
         // The exception is dropped here; the caller gets the shared holder even though its file
         // was not read.
         return instance;
      }
   }

   private static ConnectionPropertyHolder getInstanceImpl(String configFilePathname) throws OdaException {
      // Once set, later calls skip reading and ignore their path, so the shared holder keeps the
      // file of the first successful call.
      if (!initialized) {
         synchronized (ConnectionPropertyHolder.class) {
            if (!initialized) {
               instance.initialize(configFilePathname);
               // Set only after initialize returns, so a failed read leaves the flag false and the
               // next call retries.
               initialized = true;
            }
         }
      }
      return instance;
   }

   /**
    * A read failure is thrown here rather than swallowed as in getInstance.
    */
   public static ConnectionPropertyHolder getNewInstance(String configFilePathname) throws OdaException {
      ConnectionPropertyHolder newInstance = new ConnectionPropertyHolder();
      newInstance.initialize(configFilePathname);
      return newInstance;
   }

   private void initialize(String configFilePathname) throws OdaException {
      try {
         externalizedConnConfig.readConnectionConfiguration(configFilePathname);
         logger.log(Level.INFO, "Using externalized connection configuration file: " + configFilePathname);
      } catch (LocalizedException le) {
         logger.log(Level.SEVERE, "Error reading externalized connection configuration file: " + configFilePathname,
            le);
         throw adaptToOdaException(le);
      }
   }

   public ExternalizedConnConfig getExternalizedConnConfig() {
      return externalizedConnConfig;
   }

   /**
    * Returns Map of configurable properties for each configured data source. The String key is configuration key name and
    * value is list of property key names.
    */
   public Map<String, List<String>> getConfigurableProperties() {
      if (m_configPropNames == null) {
         Map configMapHandle = getExternalizedConnConfig().getEditableConnectionConfigurationMap();
         // A null configuration map yields an empty map and leaves the cache unset, so a later
         // call tries to build it again.
         if (configMapHandle == null) { return Collections.EMPTY_MAP; }
         m_configPropNames = new LinkedHashMap<String, List<String>>(configMapHandle.size());
         Map.Entry configMapEntry;
         for (Iterator configMapIter = configMapHandle.entrySet().iterator(); configMapIter.hasNext();) {
            configMapEntry = (Map.Entry) configMapIter.next();
            assert configMapEntry.getKey() instanceof CaseInsensitiveString;
            assert configMapEntry.getValue() instanceof Map;
            String configKey = ((CaseInsensitiveString) (configMapEntry.getKey())).getString();
            Map<String, String> properties = (Map<String, String>) (configMapEntry.getValue());
            List<String> propNames = new LinkedList<String>(properties.keySet());
            m_configPropNames.put(configKey, propNames);
         }
      }
      // The outer map is read-only, but each list stays modifiable and is shared with the cache.
      return Collections.unmodifiableMap(m_configPropNames);
   }

   public Map<String, Map<String, String>> getEditableConnectionConfiguration() {
      Map configMapHandle = getExternalizedConnConfig().getEditableConnectionConfigurationMap();
      // Created once and refilled on every call, so earlier returned references also see the
      // current configuration.
      if (m_editableStringKeyMap == null && configMapHandle != null) {
         m_editableStringKeyMap = new LinkedHashMap<String, Map<String, String>>(configMapHandle.size());
      }
      return adaptToStringKeys(configMapHandle, m_editableStringKeyMap);
   }

   public void writeConnectionConfiguration(String outputConfigFilePathName) throws OdaException {
      Map configMapHandle = getExternalizedConnConfig().getEditableConnectionConfigurationMap();
      if (configMapHandle != null) {
         // If getEditableConnectionConfiguration was never called, the editable map is null,
         // nothing is cleared, and the configuration is written unchanged.
         adaptToCaseInsensitiveStringKeys(m_editableStringKeyMap, configMapHandle);
      }
      // now pass config back for merge and persistence
      try {
         getExternalizedConnConfig().writeConnectionConfiguration(outputConfigFilePathName);
      } catch (LocalizedException ex) {
         throw adaptToOdaException(ex);
      }
   }

   private static Map<String, Map<String, String>> adaptToStringKeys(Map fromMap, Map<String, Map<String, String>> toMap) {
      // Returns null when either map is missing; otherwise toMap is cleared first so keys gone
      // from fromMap do not linger.
      if (fromMap == null || toMap == null) { return null; }
      toMap.clear();
      Map.Entry fromMapEntry;
      for (Iterator fromMapIter = fromMap.entrySet().iterator(); fromMapIter.hasNext();) {
         fromMapEntry = (Map.Entry) fromMapIter.next();
         assert fromMapEntry.getKey() instanceof CaseInsensitiveString;
         assert fromMapEntry.getValue() instanceof Map;
         // For example, a key wrapping "SalesDS" becomes the plain key "SalesDS", mapped to the
         // same inner property map.
         String configKey = ((CaseInsensitiveString) (fromMapEntry.getKey())).getString();
         toMap.put(configKey, (Map) fromMapEntry.getValue());
      }
      return toMap;
   }

   private static Map adaptToCaseInsensitiveStringKeys(Map<String, Map<String, String>> fromMap, Map toMap) {
      if (fromMap == null || toMap == null) { return null; }
      // Clearing first means a key deleted from the editable map is dropped from the written
      // configuration.
      toMap.clear();
      for (Map.Entry<String, Map<String, String>> fromMapEntry : fromMap.entrySet()) {
         toMap.put(new CaseInsensitiveString(fromMapEntry.getKey()), fromMapEntry.getValue());
      }
      return toMap;
   }

   static OdaException adaptToOdaException(Exception ex) {
      // Keeps the source exception's localized message and sets it as cause so its stack trace is
      // preserved.
      OdaException odaEx = new OdaException(ex.getLocalizedMessage());
      odaEx.initCause(ex);
      return odaEx;
   }


}
