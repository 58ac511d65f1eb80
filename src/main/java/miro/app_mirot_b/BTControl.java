/*
 * Keeps one BLE GATT link to an appliance and turns its binder-thread callbacks into main-thread
 * state changes. connectBTDevice closes any earlier link and opens a new one. The connect callback
 * sets mConnected and starts service discovery. Discovery finds the write and read characteristics
 * and enables notifications, and the descriptor write result sets mNotifying, so isReady turns
 * true only after these steps in that order. sendMessage queues a frame in pieces that go out one
 * per write confirmation. Notifications go to the registered OnDataReceived, or else to the device
 * list activity. startBT and connectBTDevice need initBT to have set mBluetoothAdapter first.
 */
package miro.app_mirot_b;

import android.bluetooth.BluetoothAdapter;
import android.bluetooth.BluetoothDevice;
import android.bluetooth.BluetoothGatt;
import android.bluetooth.BluetoothGattCallback;
import android.bluetooth.BluetoothGattCharacteristic;
import android.bluetooth.BluetoothGattDescriptor;
import android.bluetooth.BluetoothGattService;
import android.bluetooth.BluetoothManager;
import android.bluetooth.BluetoothProfile;
import android.content.Context;
import android.content.Intent;
import android.os.Handler;
import android.os.Looper;

import java.nio.charset.StandardCharsets;
import java.util.ArrayDeque;
import java.util.Arrays;
import java.util.UUID;

/**
 * The BLE link to one appliance: service FFF0, replies notified on FFF4, commands written to FFF3
 * (see BLEAttirbutes). GATT callbacks arrive on binder threads, so their work is handed to the main
 * thread; each change of the link is reported to BTDeviceListActivity.connectionStateChange().
 */
public class BTControl {
	/**
	 * Called on the main thread with the text of each notification, decoded as US-ASCII; nothing
	 * here splits or joins that text into frames.
	 */
	public interface OnDataReceived {
		void onDataReceived(String data);
	}

	/** A GATT write carries at most 20 bytes. */
	private static final int MAX_WRITE_LEN = 20;

	/**
	 * Stays null until initBT succeeds, so getInstance can return null.
	 */
	private static BTControl instance;

	/**
	 * Every GATT callback posts its work through this handler, so the callbacks touch the fields
	 * below only from the main thread.
	 */
	private final Handler mMainHandler = new Handler(Looper.getMainLooper());
	/**
	 * Pieces still to be written, oldest first; a failed write and resetLink both empty it.
	 */
	private final ArrayDeque<byte[]> mWriteQueue = new ArrayDeque<byte[]>();
	private BluetoothAdapter mBluetoothAdapter;
	/**
	 * Each posted callback compares its gatt argument with this field, so late events from a link
	 * that was closed or replaced are ignored.
	 */
	private BluetoothGatt mGatt;
	/**
	 * Found during service discovery and null until then; isReady needs it.
	 */
	private BluetoothGattCharacteristic mWriteCharacteristic;
	private OnDataReceived mDCHandler;
	private boolean mConnected = false;
	private boolean mNotifying = false;
	/**
	 * True while a piece is in flight, so sendMessage only queues behind it.
	 */
	private boolean mWriting = false;

	public static BTControl getInstance() {
		return instance;
	}

	public void initInstance() {
		instance = this;
	}

	/**
	 * Uses the device list activity's application context, so BTDeviceListActivity.instance must
	 * be set. Returns false without publishing the instance if the manager or adapter is missing.
	 */
	public boolean initBT() {
		Context context = BTDeviceListActivity.instance.getApplicationContext();
		BluetoothManager manager = (BluetoothManager) context.getSystemService(Context.BLUETOOTH_SERVICE);
		if (manager == null)
			return false;
		mBluetoothAdapter = manager.getAdapter();
		if (mBluetoothAdapter == null)
			return false;
		initInstance();
		return true;
	}

	public void startBT() {
		// enable() only asks for the adapter to turn on; it comes up later.
		if (!mBluetoothAdapter.isEnabled())
			mBluetoothAdapter.enable();
	}

	/**
	 * Closing the link and nulling mGatt makes any callbacks that arrive later fail the gatt ==
	 * mGatt check, and resetLink clears the flags now instead of waiting for a disconnect event.
	 */
	public boolean finishBT() {
		disconnectBTDevice();
		if (mGatt != null) {
			mGatt.close();
			mGatt = null;
		}
		resetLink();
		return true;
	}

	/**
	 * The DEVICE_ADDRESS extra names the device, and AUTO_CONNECT defaults to false. An earlier
	 * link is closed and reset first, which drops its queued writes. The outcome arrives later
	 * through mGattCallback.
	 */
	public void connectBTDevice(Intent intent) {
		if (mGatt != null) {
			mGatt.close();
			resetLink();
		}
		BluetoothDevice device = mBluetoothAdapter.getRemoteDevice(intent.getStringExtra("DEVICE_ADDRESS"));
		mGatt = device.connectGatt(BTDeviceListActivity.instance.getApplicationContext(),
				intent.getBooleanExtra("AUTO_CONNECT", false), mGattCallback);
	}

	public void disconnectBTDevice() {
		// Only requests the disconnect; the state is reset when onConnectionStateChange reports
		// it.
		if (mGatt != null)
			mGatt.disconnect();
	}

	public boolean isConnected() {
		return mConnected;
	}

	public boolean isReady() {
		return mConnected && mWriteCharacteristic != null && mNotifying;
	}

	public void setDCHandler(OnDataReceived handler) {
		mDCHandler = handler;
	}

	/**
	 * Writes the frame as ASCII in pieces of at most 20 bytes, one GATT write at a time: the next
	 * piece goes once onCharacteristicWrite reports the last one.
	 */
	public boolean sendMessage(String message) {
		if (!isReady())
			return false;
		// Non-ASCII characters become '?'. For example, a 45-byte frame is queued as pieces of 20,
		// 20 and 5 bytes, starting at 0, 20 and 40; an empty message queues nothing.
		byte[] bytes = message.getBytes(StandardCharsets.US_ASCII);
		for (int start = 0; start < bytes.length; start += MAX_WRITE_LEN)
			mWriteQueue.add(Arrays.copyOfRange(bytes, start, Math.min(bytes.length, start + MAX_WRITE_LEN)));
		// If a write is already in flight, the pieces only wait in the queue and true is returned;
		// otherwise writeNext starts the first piece.
		return mWriting || writeNext();
	}

	/**
	 * An empty queue clears mWriting and counts as success. If the stack refuses a write, the
	 * whole queue is dropped so the later pieces of a frame are not sent without the earlier ones.
	 */
	private boolean writeNext() {
		byte[] piece = mWriteQueue.poll();
		mWriting = piece != null;
		if (!mWriting)
			return true;
		mWriteCharacteristic.setValue(piece);
		if (!mGatt.writeCharacteristic(mWriteCharacteristic)) {
			mWriteQueue.clear();
			mWriting = false;
			return false;
		}
		return true;
	}

	/**
	 * Puts every link-dependent flag back to not ready; mGatt itself is left to the caller.
	 */
	private void resetLink() {
		mConnected = false;
		mNotifying = false;
		mWriting = false;
		mWriteCharacteristic = null;
		mWriteQueue.clear();
	}

	private void reportConnectionState() {
		if (BTDeviceListActivity.instance != null)
			BTDeviceListActivity.instance.connectionStateChange();
	}

	/**
	 * Stops silently at the first missing step (service, read characteristic, notification,
	 * descriptor), which leaves mNotifying false and the link never ready. mWriteCharacteristic is
	 * kept even if the read side fails. The result of the descriptor write arrives in
	 * onDescriptorWrite.
	 */
	private void onServicesDiscovered(BluetoothGatt gatt) {
		BluetoothGattService service = gatt.getService(UUID.fromString(BLEAttirbutes.MIROT_B_SERVICE));
		if (service == null)
			return;
		mWriteCharacteristic = service.getCharacteristic(UUID.fromString(BLEAttirbutes.MIROT_B_WRITE));
		BluetoothGattCharacteristic read = service.getCharacteristic(UUID.fromString(BLEAttirbutes.MIROT_B_READ));
		if (read == null || !gatt.setCharacteristicNotification(read, true))
			return;
		BluetoothGattDescriptor config = read.getDescriptor(UUID.fromString(BLEAttirbutes.CLIENT_CHARACTERISTIC_CONFIG));
		if (config == null)
			return;
		config.setValue(BluetoothGattDescriptor.ENABLE_NOTIFICATION_VALUE);
		gatt.writeDescriptor(config);
	}

	private final BluetoothGattCallback mGattCallback = new BluetoothGattCallback() {
		@Override
		public void onConnectionStateChange(final BluetoothGatt gatt, int status, final int newState) {
			mMainHandler.post(new Runnable() {
				@Override
				public void run() {
					if (gatt != mGatt)
						return;
					// Every other state, not only disconnected, resets the link; discovery starts
					// only once mConnected is true.
					if (newState == BluetoothProfile.STATE_CONNECTED) {
						mConnected = true;
						gatt.discoverServices();
					} else {
						resetLink();
					}
					reportConnectionState();
				}
			});
		}

		@Override
		public void onServicesDiscovered(final BluetoothGatt gatt, int status) {
			// A failed discovery is dropped, which leaves the link connected but never ready.
			if (status != BluetoothGatt.GATT_SUCCESS)
				return;
			mMainHandler.post(new Runnable() {
				@Override
				public void run() {
					// mConnected is checked again because the link may have dropped before this
					// task ran.
					if (gatt == mGatt && mConnected)
						BTControl.this.onServicesDiscovered(gatt);
				}
			});
		}

		@Override
		public void onDescriptorWrite(final BluetoothGatt gatt, BluetoothGattDescriptor descriptor, final int status) {
			mMainHandler.post(new Runnable() {
				@Override
				public void run() {
					if (gatt != mGatt || !mConnected)
						return;
					// A failed descriptor write leaves notifications off, and the state is
					// reported either way.
					mNotifying = status == BluetoothGatt.GATT_SUCCESS;
					reportConnectionState();
				}
			});
		}

		@Override
		public void onCharacteristicWrite(final BluetoothGatt gatt, BluetoothGattCharacteristic characteristic, final int status) {
			mMainHandler.post(new Runnable() {
				@Override
				public void run() {
					if (gatt != mGatt)
						return;
					// Success releases the next queued piece. On failure the rest of the frame is
					// dropped and mWriting is cleared, so the next sendMessage starts writing
					// afresh.
					if (status == BluetoothGatt.GATT_SUCCESS) {
						writeNext();
					} else {
						mWriteQueue.clear();
						mWriting = false;
					}
				}
			});
		}

		@Override
		public void onCharacteristicChanged(final BluetoothGatt gatt, BluetoothGattCharacteristic characteristic) {
			// The text is decoded before posting, so the task holds this notification's bytes
			// rather than reading the characteristic later.
			final String data = new String(characteristic.getValue(), StandardCharsets.US_ASCII);
			mMainHandler.post(new Runnable() {
				@Override
				public void run() {
					if (gatt != mGatt)
						return;
					// A registered handler takes precedence; with neither a handler nor the
					// activity, the data is dropped.
					if (mDCHandler != null)
						mDCHandler.onDataReceived(data);
					else if (BTDeviceListActivity.instance != null)
						BTDeviceListActivity.instance.handleRData(data);
				}
			});
		}
	};
}
