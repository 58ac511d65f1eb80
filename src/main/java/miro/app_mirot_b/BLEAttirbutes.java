/*
 * Maps the MIROT-B service and characteristic UUIDs to readable names. The config descriptor UUID
 * is defined but has no name entry.
 */
package miro.app_mirot_b;

import java.util.HashMap;

public class BLEAttirbutes {

    public static final String MIROT_B_READ = "0000fff4-0000-1000-8000-00805f9b34fb";
    public static final String MIROT_B_WRITE = "0000fff3-0000-1000-8000-00805f9b34fb";
    public static final String MIROT_B_SERVICE = "0000fff0-0000-1000-8000-00805f9b34fb";
    public static final String CLIENT_CHARACTERISTIC_CONFIG = "00002902-0000-1000-8000-00805f9b34fb";

    private static HashMap<String, String> attributes = new HashMap<String, String>();
    static {
        // Service.
        attributes.put(MIROT_B_SERVICE, "MIROT-B");
        // Characteristics.
        attributes.put(MIROT_B_READ, "MIROT-B Read");
        attributes.put(MIROT_B_WRITE, "MIROT-B Write");
    }
    /**
     * Returns defaultName for any UUID not in the map, including CLIENT_CHARACTERISTIC_CONFIG.
     */
    public static String lookup(String uuid, String defaultName) {
        String name = attributes.get(uuid);
        return name == null ? defaultName : name;
    }
}
