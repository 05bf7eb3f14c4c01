/*
 * Builds a KitConfig from a map and checks what comes back: the seed kit's URL and token, the kit
 * id, the minimum sync interval and cellular data allowed. It also checks that a map without the
 * token, or with an empty URL, throws an exception that names that key.
 */
package com.radiusnetworks.proximity;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertThrows;
import static org.junit.Assert.assertTrue;

import com.radiusnetworks.util.MissingKeyException;
import com.radiusnetworks.util.MissingValueException;

import org.junit.After;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import java.util.Map;

/** K1: a kit configuration from a map; a missing key or an empty value is refused with its exception. */
@RunWith(RobolectricTestRunner.class)
public class KitConfigTest {
    @After
    public void tearDown() {
        ProximityKitManager.clearSingleton();
    }

    @Test
    public void configuresFromAMapAndRefusesAMissingKeyOrAnEmptyValue() {
        Map<String, Object> map = Kits.config();
        // The interval is given as a string, and the assertion below expects MIN_SYNC_INTERVAL
        // back for this value.
        map.put(KitConfig.CONFIG_SYNC_INTERVAL, "60000");
        KitConfig config = Kits.manager(map).kitConfig();
        assertEquals(Kits.KIT_URL, config.getApiUrl());
        assertEquals(Kits.TOKEN, config.getApiToken());
        // The map holds only URL, token and interval, so kit1 can only come from the last segment
        // of KIT_URL.
        assertEquals("kit1", config.getKitId());
        assertEquals(KitConfig.MIN_SYNC_INTERVAL, config.getSyncInterval());
        // Cellular data is allowed even though the map does not mention it.
        assertTrue(config.isCellularDataAllowed());

        Map<String, Object> noToken = Kits.config();
        noToken.remove(KitConfig.CONFIG_API_TOKEN);
        // The KitConfig constructor is called directly here, so no manager is involved.
        MissingKeyException missing = assertThrows(MissingKeyException.class, () -> new KitConfig(noToken));
        assertEquals(KitConfig.CONFIG_API_TOKEN, missing.getKey());

        Map<String, Object> emptyUrl = Kits.config();
        emptyUrl.put(KitConfig.CONFIG_API_URL, "");
        MissingValueException empty = assertThrows(MissingValueException.class, () -> new KitConfig(emptyUrl));
        assertEquals(KitConfig.CONFIG_API_URL, empty.getKey());
    }
}
