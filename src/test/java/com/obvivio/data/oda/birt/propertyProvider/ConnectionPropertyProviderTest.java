/*
 * Resolves effective connection properties through DTP's ODA consumer, running inside BIRT's
 * platform. Setup runs once: it saves an encrypted profile store holding an Inventory profile,
 * writes a plain configuration file with three configurations, and encrypts its odaPassword with
 * base64 into connconfig.xml. Each test builds design properties and an application context that
 * names the consumer id and that file, then checks what ProviderUtil.getEffectiveProperties
 * returns.
 */
package com.obvivio.data.oda.birt.propertyProvider;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import com.obvivio.data.connectivity.encryption.ConnectionConfigEncryption;
import com.obvivio.data.connectivity.encryption.ProfileStoreCipherProvider;

import java.io.File;
import java.nio.file.Files;
import java.util.HashMap;
import java.util.Map;
import java.util.Properties;

import org.eclipse.birt.core.framework.Platform;
import org.eclipse.birt.core.framework.PlatformConfig;
import org.eclipse.datatools.connectivity.IConnectionProfile;
import org.eclipse.datatools.connectivity.internal.ConnectionProfile;
import org.eclipse.datatools.connectivity.internal.ConnectionProfileMgmt;
import org.eclipse.datatools.connectivity.internal.security.SecurityManager;
import org.eclipse.datatools.connectivity.oda.consumer.services.IPropertyProvider;
import org.eclipse.datatools.connectivity.oda.consumer.services.impl.ProviderUtil;
import org.eclipse.datatools.connectivity.security.ICipherProvider;
import org.junit.BeforeClass;
import org.junit.ClassRule;
import org.junit.Test;
import org.junit.rules.TemporaryFolder;

/**
 * Goes through DTP's ODA consumer in BIRT's platform, as an embedding application does.
 */
public class ConnectionPropertyProviderTest {
   /**
    * Naming this consumer id in the application context selects the connection property provider
    * under test.
    */
   private static final String CONSUMER_ID = "com.obvivio.data.oda.birt.propertyProvider.connectionPropertyService";

   @ClassRule
   public static TemporaryFolder folder = new TemporaryFolder();

   private static File profileStore;
   // The provider reads the first configuration file named in the process, so every test names this one.
   private static File configFile;

   @BeforeClass
   public static void setUp() throws Exception {
      Platform.startup(new PlatformConfig());

      profileStore = new File(folder.getRoot(), "test.acprofiles");
      // The platform must hand out ProfileStoreCipherProvider for the store path, so the profiles
      // saved here are encrypted with it.
      ICipherProvider cipherProvider = SecurityManager.getInstance().getCipherProvider(profileStore);
      assertTrue(cipherProvider instanceof ProfileStoreCipherProvider);
      ConnectionProfile profile = new ConnectionProfile("Inventory", "", "org.eclipse.birt.report.data.oda.jdbc");
      Properties profileProps = new Properties();
      profileProps.setProperty("username", "profileUser");
      profileProps.setProperty("databaseName", "PROFILEDB");
      profile.setBaseProperties(profileProps);
      ConnectionProfileMgmt.saveCPs(new IConnectionProfile[] { profile }, profileStore, cipherProvider);

      File plainConfig = folder.newFile();
      // The Inventory configuration points OdaConnProfileStorePath at the store saved above and
      // sets its own databaseName, which competes with the profile's value.
      Files.writeString(plainConfig.toPath(), "<ConnectionConfigurations>"
         + "<Configuration id='org.eclipse.birt.report.data.oda.jdbc_Sales'>"
         + "<Property name='odaUser'>scott</Property><Property name='odaPassword'>tiger</Property></Configuration>"
         + "<Configuration id='org.eclipse.birt.report.data.oda.jdbc.dbprofile_Inventory'>"
         + "<Property name='OdaConnProfileStorePath'>" + profileStore + "</Property>"
         + "<Property name='databaseName'>CONFIGDB</Property></Configuration>"
         + "<Configuration id='com.obvivio.ais.oda_Sales'><Property name='odaUser'>ais</Property></Configuration>"
         + "</ConnectionConfigurations>");
      configFile = new File(folder.getRoot(), "connconfig.xml");
      ConnectionConfigEncryption.encryptConfigFile(plainConfig.getPath(), configFile.getPath(),
         new String[] { "odaPassword" }, "base64");
   }

   @Test
   public void configurationFileWinsDecrypted() throws Exception {
      Properties design = new Properties();
      // The id differs from the file's id only in case, so this also checks that ids match without
      // regard to case.
      design.setProperty("OdaPropertyConfigId", "org.eclipse.birt.report.data.oda.JDBC_SALES");
      design.setProperty("odaUser", "designUser");
      design.setProperty("odaURL", "jdbc:derby:sales");

      Properties effective = ProviderUtil.getEffectiveProperties(design, appContext());
      // Values from the configuration file override the design, while odaURL, which only the
      // design has, is kept. The password arrives decrypted and neither record key remains.
      assertEquals("scott", effective.getProperty("odaUser"));
      assertEquals("tiger", effective.getProperty("odaPassword"));
      assertEquals("jdbc:derby:sales", effective.getProperty("odaURL"));
      assertFalse(effective.containsKey("encryptedPropNames"));
      assertFalse(effective.containsKey("encryptionExtName"));
   }

   @Test
   public void informationObjectSourceGetsServerIdAndUri() throws Exception {
      Properties design = new Properties();
      design.setProperty("OdaPropertyConfigId", "com.obvivio.ais.oda_Sales");
      Map<String, Object> appContext = appContext();
      appContext.put("ServerAuthId", "auth-1");
      appContext.put("ServerUri", "http://localhost:8900");

      Properties effective = ProviderUtil.getEffectiveProperties(design, appContext);
      assertEquals("ais", effective.getProperty("odaUser"));
      assertEquals("auth-1", effective.getProperty("ServerAuthId"));
      // ServerUri from the context is renamed to LocalServerUri, while ServerAuthId keeps its
      // name.
      assertEquals("http://localhost:8900", effective.getProperty("LocalServerUri"));
      assertFalse(effective.containsKey("ServerUri"));
   }

   @Test
   public void profileStorePathFromFileReachesProfileAndProductModeSetsReload() throws Exception {
      Properties design = new Properties();
      design.setProperty("OdaPropertyConfigId", "org.eclipse.birt.report.data.oda.jdbc.dbprofile_Inventory");
      design.setProperty("OdaConnProfileName", "Inventory");
      Map<String, Object> appContext = appContext();
      appContext.put("com.obvivio.jrem.WORKGROUP_PRODUCT_MODE", "BIRTReportProfessional");

      Properties effective = ProviderUtil.getEffectiveProperties(design, appContext);
      assertEquals("profileUser", effective.getProperty("username"));
      // username comes from the profile found through the store path in the file, but the file's
      // databaseName wins over the profile's.
      assertEquals("CONFIGDB", effective.getProperty("databaseName"));
      // The first product mode value sets the context's reload flag to true, and the second sets
      // it to false.
      assertEquals(Boolean.TRUE, ProviderUtil.getReloadProfileStoreContextValue(appContext));

      appContext.put("com.obvivio.jrem.WORKGROUP_PRODUCT_MODE", "BIRTiServer");
      ProviderUtil.getEffectiveProperties(design, appContext);
      assertEquals(Boolean.FALSE, ProviderUtil.getReloadProfileStoreContextValue(appContext));
   }

   @Test
   public void profileProviderReadsStoreEncryptedWithBundledKey() throws Exception {
      // The store must really be encrypted, so a successful read shows that DTP's own profile
      // provider can decrypt it.
      assertTrue(ConnectionProfileMgmt.isEncrypted(profileStore));
      Properties design = new Properties();
      design.setProperty("OdaConnProfileName", "Inventory");
      design.setProperty("OdaConnProfileStorePath", profileStore.getPath());
      Map<String, Object> appContext = new HashMap<String, Object>();
      // Uses DTP's profile provider directly, with no configuration file involved.
      appContext.put(IPropertyProvider.ODA_CONSUMER_ID, "org.eclipse.datatools.connectivity.oda.profile.connectionPropertyService");

      Properties effective = ProviderUtil.getEffectiveProperties(design, appContext);
      assertEquals("profileUser", effective.getProperty("username"));
      assertEquals("PROFILEDB", effective.getProperty("databaseName"));
   }

   private static Map<String, Object> appContext() {
      // A new map is built on each call, so entries that one test adds never reach another.
      Map<String, Object> appContext = new HashMap<String, Object>();
      appContext.put(IPropertyProvider.ODA_CONSUMER_ID, CONSUMER_ID);
      appContext.put("ConnConfigFile", configFile.getPath());
      return appContext;
   }
}
