/*
 * STAND-IN, not the real appliance. A plain stand-in for one MIROT-B appliance (NR07, AR05, NR08
 * or CPLT), played on Robolectric's Bluetooth shadows for the start and the tests. It advertises
 * the name MIROT-B, serves service FFF0 (FFF4 notify with its 0x2902 descriptor, FFF3 write),
 * accepts the connection, records every write, reassembles ';'-ended frames and answers as its
 * model from the state it keeps, in notifications of at most 20 bytes.
 */
package standin;

import static org.robolectric.Shadows.shadowOf;

import android.bluetooth.BluetoothAdapter;
import android.bluetooth.BluetoothDevice;
import android.bluetooth.BluetoothGatt;
import android.bluetooth.BluetoothGattCallback;
import android.bluetooth.BluetoothGattCharacteristic;
import android.bluetooth.BluetoothGattDescriptor;
import android.bluetooth.BluetoothGattService;
import android.bluetooth.le.ScanResult;
import android.os.Handler;
import android.os.Looper;

import java.nio.charset.StandardCharsets;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;
import java.util.UUID;

import miro.app_mirot_b.BLEAttirbutes;

public class Appliance {
    public static final String NAME = "MIROT-B";

    public final String model;
    public final String version;
    public final String address;
    /** Every piece the app wrote to FFF3, in order. */
    public final List<String> writes = new ArrayList<>();
    /** Every complete frame the app sent, without its ';'. */
    public final List<String> frames = new ArrayList<>();
    /** While set, the appliance accepts the connection but answers nothing. */
    public boolean silent = false;

    private final Map<String, String> state = new LinkedHashMap<>();
    private final Handler handler = new Handler(Looper.getMainLooper());
    private final BluetoothGattService service = new BluetoothGattService(
            UUID.fromString(BLEAttirbutes.MIROT_B_SERVICE), BluetoothGattService.SERVICE_TYPE_PRIMARY);
    private final BluetoothGattCharacteristic notify = new BluetoothGattCharacteristic(
            UUID.fromString(BLEAttirbutes.MIROT_B_READ), BluetoothGattCharacteristic.PROPERTY_NOTIFY, 0);
    private BluetoothGatt gatt;
    private BluetoothGattCallback app;
    private String received = "";

    /**
     * @param state the appliance's state as "KEY:VALUE" pairs, comma separated, e.g. "PWR:1,HC:2"
     */
    public Appliance(String model, String version, String address, String state) {
        this.model = model;
        this.version = version;
        this.address = address;
        set(keysAndValues(Arrays.asList(state.split(","))));
        notify.addDescriptor(new BluetoothGattDescriptor(
                UUID.fromString(BLEAttirbutes.CLIENT_CHARACTERISTIC_CONFIG), BluetoothGattDescriptor.PERMISSION_WRITE));
        service.addCharacteristic(notify);
        service.addCharacteristic(new BluetoothGattCharacteristic(UUID.fromString(BLEAttirbutes.MIROT_B_WRITE),
                BluetoothGattCharacteristic.PROPERTY_WRITE | BluetoothGattCharacteristic.PROPERTY_WRITE_NO_RESPONSE,
                BluetoothGattCharacteristic.PERMISSION_WRITE));
        shadowOf(advertise(address, NAME)).setGattConnectionInterceptor(this::accept);
    }

    /** Puts a device with this name in range: every later LE scan finds it. */
    public static BluetoothDevice advertise(String address, String name) {
        BluetoothAdapter adapter = BluetoothAdapter.getDefaultAdapter();
        BluetoothDevice device = adapter.getRemoteDevice(address);
        shadowOf(device).setName(name);
        shadowOf(adapter.getBluetoothLeScanner()).addScanResult(new ScanResult(device, null, -50, 0L));
        return device;
    }

    public String get(String key) {
        return state.get(key);
    }

    /** Sets these "KEY:VALUE" pairs and reports them in a state frame of its own. */
    public void push(String pairs) {
        send("S", set(keysAndValues(Arrays.asList(pairs.split(",")))));
    }

    /** The appliance ends the link, as when it goes out of range. */
    public void dropConnection() {
        shadowOf(gatt).notifyDisconnection(address);
    }

    private void accept(BluetoothGatt gatt) {
        this.gatt = gatt;
        received = "";
        shadowOf(gatt).addDiscoverableService(service);
        shadowOf(gatt).allowCharacteristicNotification(notify);
        app = shadowOf(gatt).getGattCallback();
        shadowOf(gatt).setGattCallback(new BluetoothGattCallback() {
            @Override
            public void onConnectionStateChange(BluetoothGatt g, int status, int newState) {
                app.onConnectionStateChange(g, status, newState);
            }

            @Override
            public void onServicesDiscovered(BluetoothGatt g, int status) {
                app.onServicesDiscovered(g, status);
            }

            @Override
            public void onDescriptorWrite(BluetoothGatt g, BluetoothGattDescriptor descriptor, int status) {
                app.onDescriptorWrite(g, descriptor, status);
            }

            @Override
            public void onCharacteristicWrite(BluetoothGatt g, BluetoothGattCharacteristic ch, int status) {
                receive(new String(ch.getValue(), StandardCharsets.US_ASCII));
                app.onCharacteristicWrite(g, ch, status);
            }
        });
        // The appliance answers the connection request a moment later.
        handler.post(() -> shadowOf(gatt).notifyConnection(address));
    }

    private void receive(String piece) {
        writes.add(piece);
        received += piece;
        int end;
        while ((end = received.indexOf(';')) >= 0) {
            String frame = received.substring(0, end);
            received = received.substring(end + 1);
            frames.add(frame);
            if (!silent) {
                answer(frame);
            }
        }
    }

    private boolean isPre() {
        return model.equals("CPLT");
    }

    /** Answers one frame: ',' frames as an MR model (NR07, AR05, NR08), ':' frames as CPLT. */
    private void answer(String frame) {
        if (isPre()) {
            List<String> fields = Arrays.asList(frame.split(":"));
            if (frame.contains(",") || fields.size() < 3 || !fields.get(0).equals("#" + model)) {
                return;
            }
            List<String> body = fields.subList(2, fields.size());
            if (fields.get(1).equals("S") && body.equals(Arrays.asList("ALL", "REQ"))) {
                send("S", all());
            } else if (fields.get(1).equals("C")) {
                send("C", set(body));
            }
            return;
        }
        String[] fields = frame.split(",");
        if (fields.length < 5) {
            return;
        }
        List<String> body = Arrays.asList(fields).subList(4, fields.length);
        if (fields[0].equals("#ANY") && body.contains("WHO:?")) {
            send("S", Arrays.asList("IAM", model));
        } else if (fields[0].equals("#" + model) && fields[2].equals("S") && body.contains("REQ:ALL")) {
            send("S", all());
        } else if (fields[0].equals("#" + model) && fields[2].equals("C")) {
            send("C", set(keysAndValues(body)));
        }
    }

    /** "KEY:VALUE" pairs as alternating keys and values. */
    private static List<String> keysAndValues(List<String> pairs) {
        List<String> keysAndValues = new ArrayList<>();
        for (String pair : pairs) {
            keysAndValues.addAll(Arrays.asList(pair.split(":", 2)));
        }
        return keysAndValues;
    }

    /** Stores alternating keys and values; returns them. */
    private List<String> set(List<String> keysAndValues) {
        for (int i = 0; i + 1 < keysAndValues.size(); i += 2) {
            state.put(keysAndValues.get(i), keysAndValues.get(i + 1));
        }
        return keysAndValues;
    }

    private List<String> all() {
        List<String> keysAndValues = new ArrayList<>();
        for (Map.Entry<String, String> entry : state.entrySet()) {
            keysAndValues.add(entry.getKey());
            keysAndValues.add(entry.getValue());
        }
        return keysAndValues;
    }

    /** Sends a frame of this type holding these keys and values, in pieces of at most 20 bytes. */
    private void send(String type, List<String> keysAndValues) {
        StringBuilder frame = new StringBuilder("#" + model);
        if (isPre()) {
            frame.append(':').append(type);
            for (String field : keysAndValues) {
                frame.append(':').append(field);
            }
        } else {
            frame.append(',').append(version).append(',').append(type).append(',').append(keysAndValues.size() / 2);
            for (int i = 0; i + 1 < keysAndValues.size(); i += 2) {
                frame.append(',').append(keysAndValues.get(i)).append(':').append(keysAndValues.get(i + 1));
            }
        }
        byte[] bytes = frame.append(';').toString().getBytes(StandardCharsets.US_ASCII);
        BluetoothGatt link = gatt;
        handler.post(() -> {
            for (int start = 0; start < bytes.length; start += 20) {
                byte[] piece = Arrays.copyOfRange(bytes, start, Math.min(bytes.length, start + 20));
                notify.setValue(piece);
                app.onCharacteristicChanged(link, notify, piece);
            }
        });
    }
}
