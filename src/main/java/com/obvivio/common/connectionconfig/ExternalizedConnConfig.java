package com.obvivio.common.connectionconfig;

import com.obvivio.common.localization.LocalizedException;
import com.obvivio.common.util.CaseInsensitiveString;

import java.io.File;
import java.util.LinkedHashMap;
import java.util.Map;
import java.util.Properties;

import javax.xml.parsers.DocumentBuilderFactory;
import javax.xml.transform.OutputKeys;
import javax.xml.transform.Transformer;
import javax.xml.transform.TransformerFactory;
import javax.xml.transform.dom.DOMSource;
import javax.xml.transform.stream.StreamResult;

import org.w3c.dom.Document;
import org.w3c.dom.Element;
import org.w3c.dom.NodeList;

/**
 * Externalized connection configuration: a file of connection configurations, each with its id and its properties.
 * 
 * <pre>
 * &lt;ConnectionConfigurations&gt;
 *   &lt;Configuration id="org.eclipse.birt.report.data.oda.jdbc_Sales"&gt;
 *     &lt;Property name="odaUser"&gt;scott&lt;/Property&gt;
 *   &lt;/Configuration&gt;
 * &lt;/ConnectionConfigurations&gt;
 * </pre>
 */
public class ExternalizedConnConfig {
   private static final String ROOT_ELEMENT = "ConnectionConfigurations"; //$NON-NLS-1$
   private static final String CONFIG_ELEMENT = "Configuration"; //$NON-NLS-1$
   private static final String CONFIG_ID_ATTR = "id"; //$NON-NLS-1$
   private static final String PROPERTY_ELEMENT = "Property"; //$NON-NLS-1$
   private static final String PROPERTY_NAME_ATTR = "name"; //$NON-NLS-1$

   // configuration id -> property name -> value, both in file order; null until a file is read
   private Map<CaseInsensitiveString, Map<String, String>> configMap = null;

   /**
    * Reads the connection configuration file, replacing any configuration read before.
    * 
    * @param configFilePathname
    *           path name of the configuration file
    * @throws LocalizedException
    *            if the file is missing or not a well formed configuration file
    */
   public void readConnectionConfiguration(String configFilePathname) throws LocalizedException {
      Map<CaseInsensitiveString, Map<String, String>> readMap = new LinkedHashMap<CaseInsensitiveString, Map<String, String>>();
      try {
         Document document = DocumentBuilderFactory.newInstance().newDocumentBuilder().parse(new File(configFilePathname));
         NodeList configs = document.getDocumentElement().getElementsByTagName(CONFIG_ELEMENT);
         for (int i = 0; i < configs.getLength(); i++) {
            Element config = (Element) configs.item(i);
            Map<String, String> properties = new LinkedHashMap<String, String>();
            NodeList props = config.getElementsByTagName(PROPERTY_ELEMENT);
            for (int j = 0; j < props.getLength(); j++) {
               Element prop = (Element) props.item(j);
               properties.put(prop.getAttribute(PROPERTY_NAME_ATTR), prop.getTextContent());
            }
            readMap.put(new CaseInsensitiveString(config.getAttribute(CONFIG_ID_ATTR)), properties);
         }
      } catch (Exception ex) {
         throw new LocalizedException("Cannot read connection configuration file " + configFilePathname + ": " + ex,
            ex);
      }
      configMap = readMap;
   }

   /**
    * Returns the configuration map read, which callers edit in place, or null if no file was read.
    */
   public Map<CaseInsensitiveString, Map<String, String>> getEditableConnectionConfigurationMap() {
      return configMap;
   }

   /**
    * Writes the configuration map, as it stands, to the given file.
    * 
    * @throws LocalizedException
    *            if the file cannot be written
    */
   public void writeConnectionConfiguration(String configFilePathname) throws LocalizedException {
      try {
         Document document = DocumentBuilderFactory.newInstance().newDocumentBuilder().newDocument();
         Element root = document.createElement(ROOT_ELEMENT);
         document.appendChild(root);
         if (configMap != null) {
            for (Map.Entry<CaseInsensitiveString, Map<String, String>> configEntry : configMap.entrySet()) {
               Element config = document.createElement(CONFIG_ELEMENT);
               config.setAttribute(CONFIG_ID_ATTR, configEntry.getKey().getString());
               root.appendChild(config);
               for (Map.Entry<String, String> propEntry : configEntry.getValue().entrySet()) {
                  Element prop = document.createElement(PROPERTY_ELEMENT);
                  prop.setAttribute(PROPERTY_NAME_ATTR, propEntry.getKey());
                  prop.setTextContent(propEntry.getValue());
                  config.appendChild(prop);
               }
            }
         }
         Transformer transformer = TransformerFactory.newInstance().newTransformer();
         transformer.setOutputProperty(OutputKeys.INDENT, "yes"); //$NON-NLS-1$
         transformer.transform(new DOMSource(document), new StreamResult(new File(configFilePathname)));
      } catch (Exception ex) {
         throw new LocalizedException("Cannot write connection configuration file " + configFilePathname + ": " + ex,
            ex);
      }
   }

   /**
    * Adds the properties of the configuration with the given id, in any case, to the given properties. Nothing is
    * added if there is no such configuration.
    */
   public void addExternalizedConnProperties(String configId, Properties properties) {
      Map<String, String> configProps = configMap == null ? null : configMap.get(new CaseInsensitiveString(configId));
      if (configProps != null) {
         properties.putAll(configProps);
      }
   }
}
