import java.util.HashMap;
import java.util.Map;
import java.util.Properties;
import java.util.TreeMap;

import org.eclipse.birt.core.framework.Platform;
import org.eclipse.birt.core.framework.PlatformConfig;
import org.eclipse.datatools.connectivity.oda.consumer.services.IPropertyProvider;
import org.eclipse.datatools.connectivity.oda.consumer.services.impl.ProviderUtil;

/**
 * Does the embedding application's part: starts BIRT's platform and asks DTP's ODA consumer for the effective
 * properties of a data source whose design names a configuration id.
 * 
 * Usage: EffectiveProperties <connection configuration file> <configuration id> [appContext name=value ...]
 */
public class EffectiveProperties {
   public static void main(String[] args) throws Exception {
      Platform.startup(new PlatformConfig());

      Properties design = new Properties();
      design.setProperty("OdaPropertyConfigId", args[1]);

      Map<String, Object> appContext = new HashMap<String, Object>();
      appContext.put(IPropertyProvider.ODA_CONSUMER_ID,
         "com.obvivio.data.oda.birt.propertyProvider.connectionPropertyService");
      appContext.put("ConnConfigFile", args[0]);
      for (int i = 2; i < args.length; i++) {
         String[] nameValue = args[i].split("=", 2);
         appContext.put(nameValue[0], nameValue[1]);
      }

      Properties effective = ProviderUtil.getEffectiveProperties(design, appContext);
      for (Map.Entry<Object, Object> entry : new TreeMap<Object, Object>(effective).entrySet()) {
         System.out.println(entry.getKey() + "=" + entry.getValue());
      }
      Platform.shutdown();
   }
}
