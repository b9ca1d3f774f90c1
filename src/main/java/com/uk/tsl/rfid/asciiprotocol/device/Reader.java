/*
 * Represents one physical reader that may be reachable over a USB and a Bluetooth transport at
 * once, and tracks which transport is active. addTransport stores a transport, records its id in
 * TransportIdentifiers and subscribes an observer to its connection status. The observers then
 * move activeTransport as links connect or drop, favouring a connected USB link over Bluetooth,
 * and clear connectingTransportType once an attempt ends. Each change of active transport fires
 * transportDidChangeEvent with the previous transport. TransportIdentifiers serialize to text and
 * back, and along with serial numbers decide whether two Reader objects are one device, in which
 * case merge moves every transport into one of them.
 */
package com.uk.tsl.rfid.asciiprotocol.device;

import android.util.Log;

import com.uk.tsl.rfid.asciiprotocol.Constants;
import com.uk.tsl.rfid.asciiprotocol.DeviceProperties;
import com.uk.tsl.rfid.asciiprotocol.commands.VersionInformationCommand;
import com.uk.tsl.utils.StringHelper;

import java.util.Locale;
import java.util.Observable;
import java.util.Observer;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

public class Reader implements INamedReader
{
	// ///////////////////////////////////////////////////////////////////////////
	// region Inner class: TransportIdentifiers

	/**
	 * Class to store the various transports related items for a device. This aids storing/retrieving the device in
	 * preferences.
	 */
	static class TransportIdentifiers
	{
		/**
		 * version 0 and null ids mean unset; fillMissingFrom relies on this to copy only the gaps.
		 */
		public int version = 0;
		public String bluetoothId = null;
		public String usbId = null;
		public String bleId = null;

		TransportIdentifiers()
		{
		}

		TransportIdentifiers(String serialized)
		{
			parse(serialized);
		}

		/**
		 * A null id is written as the text "null", which parse turns back into null; for example
		 * version 1, Bluetooth id "AB" and no other ids gives "<1>_<AB>_<null>_<null>".
		 */
		String serialize()
		{
			// FORMAT: <FormatVersion>_<bluetoothId>_<usbId>_<bleId>
			// FORMAT: "<%d>_<%s>_<%s>_<%s>".
			return String.format(Constants.COMMAND_LOCALE, "<%d>_<%s>_<%s>_<%s>", version, bluetoothId, usbId, bleId);
		}

		void parse(String data)
		{
			// Null or empty input leaves every field as it was; any other input resets all fields
			// first, so text that fails to match still clears them.
			if (!StringHelper.isNullOrEmpty(data))
			{
				// Defaults:
				version = 0;
				bluetoothId = null;
				usbId = null;
				bleId = null;

				// A field may not contain '<', '_' or '>', so an id holding one of those
				// characters stops the whole record from matching.
				String capture = "([^<_>]*)"; // [^<_>]* - could be empty/null
				String format = "<" + capture + ">_<" + capture + ">_<" + capture + ">_<" + capture + ">";
				Pattern p = Pattern.compile(format);

				// Match the string to the expression
				Matcher m = p.matcher(data);

				// When the text holds several records, each match overwrites the fields, so the
				// last one wins.
				while (m.find())
				{
					// Get all groups for this match
					try
					{
						// A non-numeric or empty version throws here and leaves version at 0,
						// while the ids below are still read.
						version = Integer.parseInt(m.group(1));
					}
					catch (Exception e)
					{
					}
					// Only the literal text "null" becomes null; an empty field such as "<>"
					// yields an empty string.
					bluetoothId = "null".equals(m.group(2)) ? null : m.group(2);
					usbId = "null".equals(m.group(3)) ? null : m.group(3);
					bleId = "null".equals(m.group(4)) ? null : m.group(4);
				}
			}
		}

		/**
		 * One equal non-null id of the same kind is enough; ids that are null on either side never
		 * count as a match.
		 */
		boolean sharesIdWith(TransportIdentifiers otherIds)
		{
			boolean equal = false;
			// Check USB
			String otherUsb = otherIds.usbId;
			if (usbId != null && otherUsb != null && usbId.equals(otherUsb))
			{
				equal = true;
			}

			// Check BT
			String otherBt = otherIds.bluetoothId;
			if (bluetoothId != null && otherBt != null && bluetoothId.equals(otherBt))
			{
				equal = true;
			}

			// Check BLE
			String otherBle = otherIds.bleId;
			if (bleId != null && otherBle != null && bleId.equals(otherBle))
			{
				equal = true;
			}

			return equal;
		}

		/**
		 * Only the stored id for the transport's own type is compared; a null transport, a null
		 * stored id or any other type gives false.
		 */
		boolean matchesTransport(IAsciiTransport transport)
		{
			if (transport == null)
			{
				return false;
			}

			switch (transport.type())
			{
				case USB:
				{
					return usbId == null ? false : usbId.equals(transport.id());
				}
				case BLUETOOTH:
				{
					return bluetoothId == null ? false : bluetoothId.equals(transport.id());
				}

				case BLE:
				{
					return bleId == null ? false : bleId.equals(transport.id());
				}
				default:
				break;
			}

			return false;
		}

		void fillMissingFrom(TransportIdentifiers addIds)
		{
			if (version == 0)
			{
				version = addIds.version;
			}

			if (bluetoothId == null)
			{
				bluetoothId = addIds.bluetoothId;
			}

			if (usbId == null)
			{
				usbId = addIds.usbId;
			}

			if (bleId == null)
			{
				bleId = addIds.bleId;
			}
		}
	}

	// endregion
	// ///////////////////////////////////////////////////////////////////////////

	// ///////////////////////////////////////////////////////////////////////////
	// region Fields

	private DeviceProperties deviceProperties;

	/**
	 * Fallback value set within the package; getSerialNumber overwrites it with the
	 * device-reported serial whenever the properties carry an information command.
	 */
	private String serialNumber = null;

	/**
	 * Created lazily by getOrCreateTransportIds, so it stays null until a transport is added;
	 * isStoredTransportId guards against that null.
	 */
	private TransportIdentifiers transportIds;
	private boolean allowMultipleTransports = false;

	// Initialised to null
	private IAsciiTransport activeTransport = null;
	/**
	 * At most one transport of each type is held, because addTransport refuses a second USB or
	 * Bluetooth transport.
	 */
	private IAsciiTransport bluetoothTransport;
	private IAsciiTransport usbTransport;

	/**
	 * Set to the type of every new non-null active transport and cleared by removeTransport, but
	 * left unchanged when the active transport becomes null.
	 */
	private TransportType lastTransportType;

	// endregion
	// ///////////////////////////////////////////////////////////////////////////

	// ///////////////////////////////////////////////////////////////////////////
	// region Observable Events

	private com.uk.tsl.utils.Observable<IAsciiTransport> transportChangedEvent = new com.uk.tsl.utils.Observable<IAsciiTransport>();

	/**
	 * Fires from setActiveTransport with the previously active transport, possibly null, as its
	 * argument; the new one is read from getActiveTransport.
	 */
	public com.uk.tsl.utils.Observable<IAsciiTransport> transportDidChangeEvent()
	{
		return transportChangedEvent;
	}

	private com.uk.tsl.utils.Observable<Reader> devicePropertiesChangedEvent = new com.uk.tsl.utils.Observable<Reader>();

	public com.uk.tsl.utils.Observable<Reader> devicePropertiesChangedEvent()
	{
		return devicePropertiesChangedEvent;
	}

	// endregion
	// ///////////////////////////////////////////////////////////////////////////

	// ///////////////////////////////////////////////////////////////////////////
	// region Attributes

	private boolean lastConnectSuccessful = false;

	// Record the type of transport being attempted - wil be NOT_SPECIFIED if the device is not connecting
	private TransportType connectingTransportType = TransportType.NOT_SPECIFIED;

	public boolean allowMultipleTransports()
	{
		return allowMultipleTransports;
	}

	public void setAllowMultipleTransports(boolean allowMultipleTransports)
	{
		this.allowMultipleTransports = allowMultipleTransports;

		if (!allowMultipleTransports)
		{
			// Only a Bluetooth link that is not the active transport is dropped; an active
			// Bluetooth link and any USB link are left connected.
			if (activeTransport != bluetoothTransport)
			{
				if (bluetoothTransport != null && bluetoothTransport.connectionStatus().value() != ConnectionState.DISCONNECTED)
				{
					bluetoothTransport.disconnect();
				}
			}
		}

	}

	public synchronized boolean connect()
	{
		boolean success = false;
		Log.d("Reader", String.format(Locale.US, "Smart Connect: %s", getDisplayName()));

		// USB is chosen whenever a USB transport exists, even if it is not connected; Bluetooth is
		// tried only when there is no USB transport, and with neither the result is false.
		if (usbTransport != null)
		{
			success = connect(TransportType.USB);
		}
		else if (bluetoothTransport != null)
		{
			success = connect(TransportType.BLUETOOTH);
		}
		else
		{
			Log.e("Reader", String.format(Locale.US, "No transports available when connecting: %s", getDisplayName()));
		}

		return success;
	}

	/**
	 * Both links are dropped whatever allowMultipleTransports says; activeTransport is updated
	 * afterwards by the connection observers, not here.
	 */
	public void disconnect()
	{
		if (bluetoothTransport != null && bluetoothTransport.connectionStatus().value() != ConnectionState.DISCONNECTED)
		{
			bluetoothTransport.disconnect();
		}
		if(usbTransport != null && usbTransport.connectionStatus().value() != ConnectionState.DISCONNECTED)
		{
			usbTransport.disconnect();
		}
	}

	public DeviceProperties getDeviceProperties()
	{
		return deviceProperties;
	}

	public String getSerialNumber()
	{
		// Prefer the serial number reported by the device
		if (deviceProperties != null && deviceProperties.getInformationCommand() != null)
		{
			// Copied on every call, so once properties are known the value from setSerialNumber is
			// replaced by whatever the device reports, null included.
			serialNumber = deviceProperties.getInformationCommand().getSerialNumber();
		}
		return serialNumber;
	}

	/*
	 * package
	 */void setSerialNumber(String newSerialnumber)
	{
		serialNumber = newSerialnumber;
	}

	public IAsciiTransport getActiveTransport()
	{
		return activeTransport;
	}

	public TransportType getLastTransportType()
	{
		return lastTransportType;
	}

	private void setLastTransportType(TransportType value)
	{
		lastTransportType = value;
	}

	public boolean wasLastConnectSuccessful()
	{
		return lastConnectSuccessful;
	}

	public boolean isConnected()
	{
		// Bluetooth becomes active while still CONNECTING, so an active transport alone does not
		// mean connected; this check needs its status to be CONNECTED.
		return activeTransport != null && activeTransport.connectionStatus().value() == ConnectionState.CONNECTED;
	}

	public boolean isConnecting()
	{
		// True from an accepted connect(TransportType) until the matching observer sees that
		// transport reach CONNECTED or DISCONNECTED.
		return connectingTransportType != TransportType.NOT_SPECIFIED;
	}

	// endregion
	// ///////////////////////////////////////////////////////////////////////////

	// ///////////////////////////////////////////////////////////////////////////
	// region Transports
	
	public boolean hasTransportOfType(TransportType targetType)
	{
		if (targetType == null)
		{
			return false;
		}

		switch (targetType)
		{
			case USB:
			{
				return usbTransport != null;
			}
			case BLE:
			{
				// No BLE transport is ever held, although TransportIdentifiers can store a BLE id.
				return false;
			}
			case BLUETOOTH:
			{
				return bluetoothTransport != null;
			}
			default:
			break;
		}
		return false;
	}

	public boolean hasConnectedTransportOfType(TransportType targetType)
	{
		if (targetType == null)
		{
			return false;
		}

		switch (targetType)
		{
			case USB:
			{
				return (usbTransport != null && usbTransport.connectionStatus().value() == ConnectionState.CONNECTED);
			}
			case BLE:
			{
				return false;
			}
			case BLUETOOTH:
			{
				return (bluetoothTransport != null && bluetoothTransport.connectionStatus().value() == ConnectionState.CONNECTED);
			}
			default:
			break;
		}
		return false;
	}

	/* package */ boolean addTransport(IAsciiTransport transport)
	{
		// Null or a second transport of a type already held returns false with nothing changed.
		if (transport == null)
		{
			return false;
		}

		switch (transport.type())
		{
			case USB:
			{
				if (usbTransport != null)
				{
					Log.e("Reader", String.format(Locale.US, "Adding second USB transport: %s", transport.id()));
					return false;
				}

				getOrCreateTransportIds().usbId = transport.id();
				transport.connectionStatus().addObserver(usbConnectionObserver);
				usbTransport = transport;

				// With multiple transports disallowed, attaching USB drops any active link,
				// Bluetooth included. For example, an unconnected USB added while Bluetooth is
				// active keeps Bluetooth active if multiple transports are allowed, but leaves no
				// active transport if not.
				if (!allowMultipleTransports)
				{
					if (activeTransport != null && activeTransport.connectionStatus().value() != ConnectionState.DISCONNECTED)
					{
						Log.d("Reader", String.format(Locale.US, "Disconnecting transport (%s): %s", activeTransport.type().name(), activeTransport.id()));
						activeTransport.disconnect();
					}
				}

				// The active transport is cleared if USB is not yet connected, unless multiple transports are allowed.
				setActiveTransport((transport.connectionStatus().value() == ConnectionState.CONNECTED) ? transport : (allowMultipleTransports ? activeTransport : null));
			}
			break;

			case BLUETOOTH:
			{
				if (bluetoothTransport != null)
				{
					Log.e("Reader", String.format(Locale.US, "Adding second BT transport: %s", transport.id()));
					return false;
				}

				getOrCreateTransportIds().bluetoothId = transport.id();
				bluetoothTransport = transport;
				transport.connectionStatus().addObserver(btConnectionObserver);

				// Bluetooth becomes active here only when nothing else is and it is already
				// CONNECTED or CONNECTING; otherwise btConnectionObserver makes it active when it
				// starts CONNECTING.
				if (getActiveTransport() == null)
				{
					// Don't replace an active connection or one in progress
					if (transport.connectionStatus().value() == ConnectionState.CONNECTED || transport.connectionStatus().value() == ConnectionState.CONNECTING)
					{
						setActiveTransport(transport);
					}
				}
			}
			break;

			default:
			{
				Log.e("Reader", String.format(Locale.US, "Adding unknown transport: %s", transport.id()));
				return false;
			}
		}

		return true;
	}

	/**
	 * On DISCONNECTED the reader falls back to a connected Bluetooth link or to none; on CONNECTED
	 * USB takes over and success is recorded. Either state ends a pending USB connect, and any
	 * exception during handling is logged and dropped.
	 */
	private Observer usbConnectionObserver = new Observer()
	{
		@Override
		public void update(Observable observable, Object data)
		{			
			try
			{
				switch (usbTransport.connectionStatus().value())
				{
					case DISCONNECTED:
					{
						// Disconnecting the current device
						if (bluetoothTransport != null)
						{
							setActiveTransport((bluetoothTransport.connectionStatus().value() == ConnectionState.CONNECTED) ? bluetoothTransport : null);
						}
						else
						{
							setActiveTransport(null);
						}
						if(connectingTransportType == TransportType.USB)
						{
							connectingTransportType = TransportType.NOT_SPECIFIED;
						}
					}
					break;
					
					case CONNECTING:
					break;
					
					case CONNECTED:
					{
						setActiveTransport(usbTransport);
						lastConnectSuccessful = true;
						if(connectingTransportType == TransportType.USB)
						{
							connectingTransportType = TransportType.NOT_SPECIFIED;
						}
					}
					break;
					
					default:
				}
			}
			catch (Exception e)
			{				
				Log.e("Reader", String.format(Locale.US, "USB Connection observer exception: %s", e.getMessage()));
			}
		}

	};

	/**
	 * Bluetooth becomes active as soon as it starts CONNECTING unless USB is connected; CONNECTED
	 * only records success and ends a pending Bluetooth connect.
	 */
	private Observer btConnectionObserver = new Observer()
	{
		@Override
		public void update(Observable observable, Object data)
		{
			try
			{
				switch (bluetoothTransport.connectionStatus().value())
				{
					case DISCONNECTED:
					{
						// Disconnecting the current device
						if (usbTransport == null)
						{
							setActiveTransport(null);
						}
						
						if (connectingTransportType == TransportType.BLUETOOTH)
						{
							connectingTransportType = TransportType.NOT_SPECIFIED;
						}
					}
					break;
					
					case CONNECTING:
					{
						if (usbTransport == null || usbTransport.connectionStatus().value() != ConnectionState.CONNECTED)
						{
							setActiveTransport(bluetoothTransport);
						}
					}
					break;
					
					case CONNECTED:
					{
						// Bluetooth does not become active here; that already happened on
						// CONNECTING, and only if USB was not connected.
						lastConnectSuccessful = true;
						if(connectingTransportType == TransportType.BLUETOOTH)
						{
							connectingTransportType = TransportType.NOT_SPECIFIED;
						}
					}
					break;
					
					default:
				}
			}
			catch (Exception e)
			{				
				Log.e("Reader", String.format(Locale.US, "BT Connection observer exception: %s", e.getMessage()));
			}
		}

	};

	/*
	 * package
	 */ TransportIdentifiers getOrCreateTransportIds()
	{
		if (transportIds == null)
		{
			transportIds = new TransportIdentifiers();
		}

		return transportIds;
	}

	/*
	 * package
	 */ boolean hasAnyTransport()
	{
		return (bluetoothTransport != null) || (usbTransport != null);
	}

	/**
	 * Checks whether the given reader is the same device as this one, by serial number when both are known,
	 * otherwise by shared transport ids
	 */
	/*
	 * package
	 */ boolean isSameReader(Reader reader)
	{
		if (this == reader)
		{
			return true;
		}

		String otherSerialNumber = reader.getSerialNumber();
		String ownSerialNumber = getSerialNumber();
		// Serial numbers decide only when both are known; if either is null the comparison falls
		// through to the transport ids.
		if (ownSerialNumber != null && otherSerialNumber != null)
		{
			return ownSerialNumber.equals(otherSerialNumber);
		}

		return transportIds.sharesIdWith(reader.transportIds);
	}

	/*
	 * package
	 */ boolean isRegisteredTransport(IAsciiTransport transport)
	{
		// Checks the attached transport objects by id, unlike isStoredTransportId, which checks
		// the saved ids; BLE and any other type never count as registered.
		if (transport != null)
		{
			switch (transport.type())
			{
				case BLUETOOTH:
				{
					return bluetoothTransport != null && bluetoothTransport.id().equals(transport.id());
				}

				case USB:
				{
					return usbTransport != null && usbTransport.id().equals(transport.id());
				}
				default:
				break;
			}

		}
		return false;
	}

	/*
	 * package
	 */ boolean isStoredTransportId(IAsciiTransport transport)
	{
		// Only saved ids are consulted, and removeTransport does not clear them, so a transport
		// that was attached and later removed still matches.
		if (transportIds == null)
		{
			return false;
		}

		switch (transport.type())
		{
			case USB:
			{
				return transportIds.usbId == null ? false : transportIds.usbId.equals(transport.id());
			}
			case BLUETOOTH:
			{
				return transportIds.bluetoothId == null ? false : transportIds.bluetoothId.equals(transport.id());
			}
			case BLE:
			{
				return transportIds.bleId == null ? false : transportIds.bleId.equals(transport.id());
			}
			default:
			break;
		}

		return false;
	}

	/* package */ boolean hasTransportWithId(TransportType transportType, String transportId)
	{
		// Bluetooth ids are compared without regard to case by upper-casing both sides, while USB
		// ids must match exactly; a null or empty id never matches.
		if (StringHelper.isNullOrEmpty(transportId))
		{
			return false;
		}

		switch (transportType)
		{
			case USB:
			{
				return usbTransport != null && usbTransport.id().equals(transportId);
			}
			case BLE:
			{
				return false;
			}
			case BLUETOOTH:
			{
				return bluetoothTransport != null && bluetoothTransport.id().toUpperCase().equals(transportId.toUpperCase());
			}
			default:
			break;
		}
		return false;
	}

	/**
	 * Remove the specified transport.
	 * 
	 * @param transport
	 *            The transport to remove
	 * @return true if the transport was removed
	 */
	/*
	 * package
	 */ boolean removeTransport(IAsciiTransport transport)
	{
		if (transport == null)
		{
			return false;
		}

		// lastTransportType is cleared whenever the type matches, before checking that this exact
		// object is the one registered.
		if(getLastTransportType() == transport.type())
		{
			setLastTransportType((TransportType)null);
		}
		
		switch (transport.type())
		{
			case USB:
			{
				// Removal is by object identity, so a different object with the same id is
				// refused.
				if(usbTransport != transport)
				{
					Log.e("Reader", String.format(Locale.US, "Trying to remove unknown USB transport: %s", transport.id()));
					return false;
				}
				else
				{
					usbTransport.connectionStatus().deleteObserver(usbConnectionObserver);
					usbTransport = null;
					
					// If the removed USB transport was active and a Bluetooth transport exists,
					// Bluetooth takes over only when it is connected; otherwise no transport is
					// active.
					if(activeTransport == transport)
					{
						if (bluetoothTransport != null)
						{
							setActiveTransport((bluetoothTransport.connectionStatus().value() == ConnectionState.CONNECTED) ? bluetoothTransport : null);
						}
					}
				}
			}
			break;

			case BLUETOOTH:
			{
				if(bluetoothTransport != transport)
				{
					Log.e("Reader", String.format(Locale.US, "Trying to remove unknown BT transport: %s", transport.id()));
					return false;
				}
				else
				{
					// The observer is unsubscribed before the field is cleared, so no further
					// status changes from this transport reach btConnectionObserver.
					bluetoothTransport.connectionStatus().deleteObserver(btConnectionObserver);
					bluetoothTransport = null;
					
					if(activeTransport == transport)
					{
						setActiveTransport(null);
					}
				}				
			}
			break;

			default:
			{
				Log.e("Reader", String.format(Locale.US, "removing unknown transport: %s", transport.id()));
				return false;
			}
			
		}
		return true;

	}

	/**
	 * A true result means only that the transport accepted the request; the outcome arrives later
	 * through the connection observers, which set lastConnectSuccessful, reset here to false.
	 */
	public boolean connect(TransportType targetType)
	{
		boolean success = false;

		lastConnectSuccessful = false;

		if (hasTransportOfType(targetType))
		{
			if (!allowMultipleTransports)
			{
				// This runs before the target is asked to connect, so when the target is itself
				// the active link it is disconnected and then asked to connect again.
				if (activeTransport != null && activeTransport.connectionStatus().value() != ConnectionState.DISCONNECTED)
				{
					Log.d("Reader", String.format(Locale.US, "Disconnecting (%s): %s", activeTransport.type().name(), getDisplayName()));
					activeTransport.disconnect();
				}
			}

			switch (targetType)
			{
				case USB:
				{
					Log.d("Reader", String.format(Locale.US, "USB transport connection status: %s", usbTransport.connectionStatus().value().name()));					
					success = usbTransport.connect();
					if (!success)
					{
						Log.e("Reader", String.format(Locale.US, "Reader already connecting/connected over USB: %s", getDisplayName()));
					}
				}
				break;

				case BLUETOOTH:
				{
					Log.d("Reader", String.format(Locale.US, "BT transport connection status: %s", bluetoothTransport.connectionStatus().value().name()));
					success = bluetoothTransport.connect();
					if (!success)
					{
						Log.e("Reader", String.format(Locale.US, "Reader already connecting/connected over BT: %s", getDisplayName()));
					}
				}
				break;

				default:
				break;
			}
		}
		else
		{
			if (targetType != null)
			{
				Log.w("Reader", String.format(Locale.US, "Transport not available when connecting: %s over %s", getDisplayName(), targetType.name()));
			}
		}

		// Record the connection is in progress
		if(success)
		{
			connectingTransportType = targetType;
		}
		return success;
	}
	

	/**
	 * The event fires only on a real change and carries the old transport; setting the same
	 * transport again just logs, and a null new value leaves lastTransportType untouched.
	 */
	private void setActiveTransport(IAsciiTransport newActiveTransport)
	{
		IAsciiTransport oldActive = activeTransport;

		if (newActiveTransport != oldActive)
		{
			activeTransport = newActiveTransport;
			if(activeTransport != null)
			{
				setLastTransportType(activeTransport.type());
			}

			transportDidChangeEvent().setChanged();
			transportDidChangeEvent().notifyObservers(oldActive);
		}
		else
		{
			if (newActiveTransport != null)
			{
				Log.d("Reader", String.format(Locale.US, "Setting the same transport twice: %s", newActiveTransport.id()));
			}
		}
	}

	/**
	 * The return value is the reader that took the transports into itself.
	 */
	static Reader merge(Reader deviceA, Reader deviceB)
	{
		// Favour the reader that is active over USB
		if (deviceB.activeTransport != null)
		{
			// Decision order: B active over USB wins, then A active over USB, then B active over
			// any transport; if B has nothing active, A takes B's transports. For example, A
			// active over USB and B over Bluetooth returns A.
			if (deviceB.activeTransport.type() == TransportType.USB)
			{
				deviceB.mergeFrom(deviceA);
				return deviceB;
			}
			else if (deviceA.activeTransport != null && deviceA.activeTransport.type() == TransportType.USB)
			{
				deviceA.mergeFrom(deviceB);
			}
			else
			{
				// Choose deviceB as the initiator
				deviceB.mergeFrom(deviceA);
				return deviceB;
			}
		}
		else
		{
			deviceA.mergeFrom(deviceB);
		}

		return deviceA;
	}

	private void mergeFrom(Reader otherReader)
	{
		/*
		 * NOTE this method is called on the Reader that will take all other transports into itself
		 */
		IAsciiTransport usbTransport = otherReader.usbTransport;
		// The local usbTransport is the other reader's and shadows the field; this.usbTransport is
		// the receiver's own. A missing transport is passed as null, and addTransport and
		// removeTransport both return false for null.
		if (this.usbTransport == null)
		{
			addTransport(usbTransport);
		}
		else
		{
			Log.w("Reader", String.format(Locale.US, "Merge: already have USB transport"));
		}

		IAsciiTransport btTransport = otherReader.bluetoothTransport;
		if (bluetoothTransport == null)
		{
			addTransport(btTransport);
		}
		else
		{
			Log.d("Reader", String.format(Locale.US, "Merge: already have BT transport"));
		}

		// Both transports are removed from the other reader even when this reader already held
		// that type and so did not take them.
		otherReader.removeTransport(usbTransport);
		otherReader.removeTransport(btTransport);
	}
	
	// endregion
	// ///////////////////////////////////////////////////////////////////////////

	// ///////////////////////////////////////////////////////////////////////////
	// region Display Name
	
	@Override
	public String getDisplayName()
	{
		// Order of preference: device-reported serial, stored serial, then the name of the active,
		// Bluetooth or USB transport, then a fixed label. Once an information command exists its
		// serial is returned even if null, with no further fallback.
		if(deviceProperties != null && deviceProperties.getInformationCommand() != null)
		{
			return deviceProperties.getInformationCommand().getSerialNumber();
		}
		
		if (serialNumber != null)
		{
			return serialNumber;
		}

		if (activeTransport != null)
		{
			return activeTransport.getDisplayName();
		}
		if (bluetoothTransport != null)
		{
			return bluetoothTransport.getDisplayName();
		}
		if (usbTransport != null)
		{
			return usbTransport.getDisplayName();
		}
		return "TSL Reader";
	}

	@Override
	public String getDisplayInfoLine()
	{
		// The two info lines are joined with a newline only when both transports exist; with no
		// transports the result is empty.
		String info = "";
		
		if (bluetoothTransport != null)
		{
			info = info + bluetoothTransport.getDisplayInfoLine();
		}
		
		if (usbTransport != null)
		{
			info = info + (info.length() == 0 ? "" : "\n") + usbTransport.getDisplayInfoLine();
		}
		
		return info;
	}

	public String getDisplayTransportLine()
	{
		String displayLine = "";
		// Empty when nothing is active; a type other than BLUETOOTH or USB yields just the "Active
		// over: " prefix.
		if (activeTransport != null)
		{
			displayLine += "";
			displayLine += "";
			displayLine += "Active over: ";
			switch (activeTransport.type())
			{
				case BLUETOOTH:
				displayLine += "BT";
				break;
				case USB:
				displayLine += "USB";
				break;
				default:
				break;
			}
		}
		return displayLine;
	}
	
	// endregion
	// ///////////////////////////////////////////////////////////////////////////

	public void setDeviceProperties(DeviceProperties properties)
	{
		// Passing the same object again does nothing, not even raising the event.
		if (this.deviceProperties != properties)
		{
			this.deviceProperties = properties;

			// A Bluetooth id not yet known is filled from the address the device reports, so a
			// reader seen only over USB can later share a Bluetooth id with another Reader.
			if (transportIds.bluetoothId == null && properties != null)
			{
				VersionInformationCommand informationCommand = getDeviceProperties().getInformationCommand();
				String bluetoothAddress = null;
				
				if (informationCommand != null)
				{
					bluetoothAddress = informationCommand.getBluetoothAddress();
				}
				
				if (bluetoothAddress != null)
				{
					transportIds.bluetoothId = bluetoothAddress;
				}
			}

			// Raised for null properties as well, so observers see cleared properties as well as
			// new ones.
			devicePropertiesChangedEvent().setChanged();
			devicePropertiesChangedEvent().notifyObservers(this);
		}
	}

}
