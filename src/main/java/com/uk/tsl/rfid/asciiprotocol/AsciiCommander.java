package com.uk.tsl.rfid.asciiprotocol;

import android.content.Context;
import android.content.Intent;
import android.util.Log;

import androidx.localbroadcastmanager.content.LocalBroadcastManager;

import com.uk.tsl.rfid.asciiprotocol.commands.AbortCommand;
import com.uk.tsl.rfid.asciiprotocol.commands.IAsciiCommand;
import com.uk.tsl.rfid.asciiprotocol.commands.IAsciiCommandExecuting;
import com.uk.tsl.rfid.asciiprotocol.commands.ShowRegionCommand;
import com.uk.tsl.rfid.asciiprotocol.commands.VersionInformationCommand;
import com.uk.tsl.rfid.asciiprotocol.device.ConnectionState;
import com.uk.tsl.rfid.asciiprotocol.device.ConnectionStatus;
import com.uk.tsl.rfid.asciiprotocol.device.IAsciiTransport;
import com.uk.tsl.rfid.asciiprotocol.device.Reader;
import com.uk.tsl.rfid.asciiprotocol.enumerations.TriState;
import com.uk.tsl.rfid.asciiprotocol.responders.IAsciiCommandResponder;
import com.uk.tsl.rfid.asciiprotocol.responders.IResponderChainErrorDelegate;
import com.uk.tsl.rfid.asciiprotocol.responders.SynchronousDispatchResponder;
import com.uk.tsl.utils.Observable;

import java.security.InvalidParameterException;
import java.util.ArrayList;
import java.util.Collection;
import java.util.Date;
import java.util.Observer;

/**
 * The non-singleton version of the main class for accessing the ASCII Protocol enabled device. The primary responsibility of this class is to maintain the responder chain. There can be multiple AsciiCommander instances each with 0 or 1 Reader attached (the one they send and receive via), although usually there is only a single shared AsciiCommander.
 *
 * For the most common use of one commander per application, use AsciiCommander.sharedInstance() instead of instantiating this class.
 *
 */
public class AsciiCommander implements IAsciiCommandExecuting
{
    private static final String TAG = "AsciiCommander";
	
    /**
     * An indication that the AsciiCommander has not been connected to a Reader or that the Reader has disconnected.
     */
    public static final String DISCONNECTED_MESSAGE_PREFIX = "Reader not connected";

    /**
     * A message indicating that the AsciiCommander is connecting.
     */
    public static final String CONNECTING_MESSAGE_PREFIX = "Reader connecting...";


    /**
     * The prefix used when a {@link Reader} is connected.
     */
    public static final String CONNECTED_MESSAGE_PREFIX = "Connected to: ";

    /**
     * A message indicating that the AsciiCommander is disconnected because the user has asked to be.
     */
    public static final String USER_DISCONNECTED_MESSAGE_PREFIX = "Disconnected";

    /**
     * Notification sent when the state of the commander has changed. Includes a reason string as a parameter
     */
    public static final String STATE_CHANGED_NOTIFICATION  = "TSLAsciiCommanderStateChangedNotification";

    /**
     * The key used to specify the reason for the state change in the {@link #STATE_CHANGED_NOTIFICATION}
     */
    public static final String REASON_KEY = "reason_key";


    /**
     * When true an AbortCommand is sent before querying the device properties
     */
    private boolean useAbortCommand = true;


    /**
     * A shared instance of the Commander, created by createSharedInstance.
     *
     * To use multiple commanders call the class AsciiCommander constructor instead of using the sharedInstance
     */
    public static AsciiCommander sharedInstance()
    {
        return instance;
    }
    public static void createSharedInstance(Context context)
    {
        // Only the first call creates the instance; later contexts are ignored. sharedInstance
        // returns null until this has been called.
        if( instance == null)
        {
            instance = new AsciiCommander( context );
        }
    }
    private static AsciiCommander instance;


    /**
     * Locker for the command execution method
     */
    private Object commandLock;


    /**
     * An error delegate callback interface definition
     */
    public IResponderChainErrorDelegate responderChainErrorDelegate()
    {
	    return errorDelegate;
    }
	public void setResponderChainErrorDelegate(IResponderChainErrorDelegate value)
	{
		errorDelegate = value;
	}
	private IResponderChainErrorDelegate errorDelegate = null;


	
	/**
	 * The Reader that this class issues commands and receives responses from
	 */
	private Reader reader;

	public Reader getReader() { return this.reader; }

    /**
     * True when the Reader is connected and DeviceProperties have been read
     */
    public final boolean isConnected() { return isReaderConnected() && reader.getDeviceProperties() != null; }
    
    /**
     * The stored properties for the attached Reader. Returns DeviceProperties.DEVICE_DEFAULTS if properties aren't available yet.
     */
    public final DeviceProperties getDeviceProperties() {
        return reader != null && reader.getDeviceProperties() != null ? reader.getDeviceProperties() : DeviceProperties.DEVICE_DEFAULTS;
    }

    /**
     * The user friendly name of the connected {@link Reader} or "Not connected"
     */
    public String getConnectedDeviceName()
    {
        return reader == null ? "Not connected" : reader.getDisplayName();
    }
    

    /**
     * The current state of the connection to the reader or ConnectionState.DISCONNECTED if appropriate.
     */
    public ConnectionState getConnectionState()
    {
        // ConnectionState comes from the active transport; no reader or no transport reads as
        // DISCONNECTED.
        return reader != null && reader.getActiveTransport() != null ? reader.getActiveTransport().connectionStatus().value() : ConnectionState.DISCONNECTED;
    }

    /**
     * Flag indicating whether the commander is able to send commands to the attached reader.
     */
    public final boolean isResponsive() { return responsive; }
    private boolean responsive;

    /**
     * The time at which response lines were last received from the connected Reader.
     */
    public final Date getLastActivityTime() { return lastActivityTime; }

    /**
     * The last command sent or null if no command has been sent.
     */
    public final String getLastCommandLine() { return lastCommandLine; }


    /**
     * Store the Context for use by send and receive notifications.
     */
    private Context context;

    /**
     * AsciiCommander must be provided an Android Context to generate
     * receive notifications through.
     */
    public AsciiCommander(Context context)
    {
        super();
        this.context = context;
        commandLock = new Object();
        synchronousPending = false;
        responseFinished = false;
        responders = new ArrayList<>();
        activeResponders = new ArrayList<>();
        respondersDirty = false;
    }

    /**
     * Attach / Detach currently connected {@link Reader}
     * @param reader to track
     */
    public void setReader( Reader reader )
    {
        Reader oldReader = this.reader;
        this.reader = reader;
        
        // Observe changes in the Readers transport
        if( oldReader != null )
        {
            oldReader.transportDidChangeEvent().removeObserver( this.transportObserver );
        }
        if( this.reader != null )
        {
            this.reader.transportDidChangeEvent().addObserver( this.transportObserver );
        }


        // Do this explicitly to clean up any current connection
        this.transportObserver.update( this.reader != null ? this.reader.transportDidChangeEvent() : null , oldReader == null ? null : oldReader.getActiveTransport() );
    }

    /**
     * Sends the given line to the connected Reader, appending a line terminator if it has none.
     */
    public void send(String command)
    {
        if( this.isReaderConnected() )
        {
            // Always send a terminator
            if( command.codePointBefore( command.length() ) != 13 && command.codePointBefore( command.length() ) != 10 )
            {
                command += "\n";
            }

            reader.getActiveTransport().writeLine( command );
        }
        else
        {
            // Callers must check the connection first; sending with no connected reader is an
            // error, not a silent no-op.
            throw new UnsupportedOperationException("Reader transport not connected");
        }
    }
    
    /**
     * The responder chain.
     */
    private ArrayList<IAsciiCommandResponder> responders;
    
    /**
     * The active list of responders.
     * This is to remove locking during response processing.
     */
    private ArrayList<IAsciiCommandResponder> activeResponders;
    

	/**
	 * Flag set to indicate that the chain has been changed
	 */
	private boolean respondersDirty;
    
    /**
     * Gets the current responder chain
     */
    public final Iterable<IAsciiCommandResponder> getResponderChain()
    {
        // This returns the live list, not a copy; changes made through it bypass the lock and the
        // dirty flag.
        return responders;
    }
    
    /**
     * Add a response listener
     * @param responder The responder to add to the chain
     */
    public final void addResponder(IAsciiCommandResponder responder)
    {
        synchronized (responderLock)
        {
            responders.add(responder);
            respondersDirty = true;
        }
    }
    /**
     * Remove a response listener
     * @param responder The responder to remove from the chain
     */
    public final void removeResponder(IAsciiCommandResponder responder)
    {
        synchronized (responderLock)
        {
            responders.remove(responder);
            respondersDirty = true;
        }
    }
    /**
     * Remove all response responders
     */
    public final void clearResponders()
    {
        synchronized (responderLock)
        {
            responders.clear();
            // The synchronous responder is dropped together with the chain, so synchronous
            // commands fail until it is added again.
            synchronousResponder = null;
            respondersDirty = true;
        }
    }

    /**
     * Access for the responder chain lock
     */
    private Object responderLock = new Object();
    
    
    
    /**
     * Execute a command. Waits for the command to finish.
     * Send a synchronous command which the current thread waits for.
     *
     * @param command The command to execute.
     */
    public void executeCommand( IAsciiCommand command)
    {
        if( command == null ) throw new IllegalArgumentException("command is null");

        // Only turn on synchronous mode if the command can support it
        if( command.getSynchronousCommandResponder() != null )
        {
            synchronized( this.responderLock )
            {
                // Synchronous commands need addSynchronousResponder to have been called; only one
                // synchronous command may be outstanding at a time.
                if( this.synchronousResponder == null)
                {
                    throw new UnsupportedOperationException("No synchronous command relay in chain");
                }

                if (this.synchronousResponder.getSynchronousCommandResponder() != null)
                {
                    throw new UnsupportedOperationException("There is already a synchronous command executing");
                }

                // The responder is attached before sendAndWait, so the reply cannot arrive before
                // there is somewhere to dispatch it.
                this.synchronousResponder.setSynchronousCommandResponder(command.getSynchronousCommandResponder());

                // Just in case
                command.getSynchronousCommandResponder().clearLastResponse();
            }
        }

        sendAndWait(command, command.getMaxSynchronousWaitTime());
    }
    
    

    /**
     * Adds the `SynchronousDispatchResponder` to the responder chain.
     */
    public final void addSynchronousResponder()
    {
        synchronized( this.responderLock )
        {
            if( this.synchronousResponder == null)
            {
                this.synchronousResponder = new SynchronousDispatchResponder();
                // addResponder takes responderLock again; Java monitors are re-entrant, so nesting
                // it here is allowed.
                this.addResponder( this.synchronousResponder );
            }
        }
    }

    /**
     * Removes the `SynchronousDispatchResponder` from the responder chain.
     */
    public final void removeSynchronousResponder()
    {
        synchronized( this.responderLock )
        {
            if( this.synchronousResponder != null)
            {
                removeResponder(this.synchronousResponder);
                this.synchronousResponder = null;
            }
        }
    }
    
    /**
     * Returns whether a `SynchronousDispatchResponder` is present in the responder chain
     */
    public final boolean getHasSynchronousResponder()
    {
        return this.synchronousResponder != null;
    }

    /**
     * Returns a unique identifier for this commander
     */
    public String getCommanderId()
    {
        // The identity comes from Object.toString, which is distinct per live instance unless
        // overridden.
        return toString();
    }

    /**
     * Processes the specified lines using each responder in the chain until
     * one returns `true`
     *
     * @param fragments Strings to process by the chain
     */
    protected synchronized void processReceivedLines(Collection<String> fragments) throws Exception
    {
        int count = 0;
        for( String fragment : fragments )
        {
            int next = count + 1;

            // isLast is true for both the second-to-last and the last fragment, because it
            // compares the next index with size minus one. With three fragments only index 0 is
            // passed isNotLast as true; with one or two fragments none is. Responders rely on this
            // flag, so change it only together with them.
            boolean isLast = next >= fragments.size() - 1;

            processReceivedLine(fragment, count, !isLast );

            count = next;
        }
    }

    /**
     * Processes the specified line using each responder in the chain until
     * one returns `true`
     *
     * @param line to process
     * @param index of the line in the containing fragment list
     * @param isNotLast indication that the line is not the last one in the fragment list
     */
    protected void processReceivedLine(String line, int index, boolean isNotLast) throws Exception
    {
        try
        {
            // Responder changes are copied into activeResponders only here, under the lock, so
            // iteration below runs without the lock. Additions or removals take effect from the
            // next received line onward.
            if( this.respondersDirty )
            {
                synchronized( this.responderLock )
                {
                    this.activeResponders.clear();
                    this.activeResponders.addAll(responders);
                    this.respondersDirty = false;
                }
            }

            for( IAsciiCommandResponder responder : this.activeResponders)
            {
                boolean handled = false;

                try
                {
                    handled = responder.processReceivedLine(line, isNotLast);
                }
                catch (Exception e)
                {
                    Log.e(TAG, "Exception while processing response line", e );
                    if( errorDelegate != null )
                    {
                        errorDelegate.onError(responder, line, e);
                    }
                    // A throwing responder counts as having handled the line, so responders later
                    // in the chain never see it.
                    handled = true; // Stop processing here!
                }

                // Only the synchronous dispatch responder may end a wait. The check runs whether
                // or not the line was handled, so a responder earlier in the chain that claims the
                // line cannot stop the waiting thread from being released.
                if( !this.responseFinished && responder.isResponseFinished() && responder instanceof SynchronousDispatchResponder )
                {
                    synchronized( this.responseLock )
                    {
                        this.responseFinished = true;
                        this.responseLock.notify();
                    }
                }
                if( handled )
                {
                    break;
                }

            }
        }
        catch ( Exception ex )
        {
            Log.e(TAG, "Exception while processing response line", ex );

            if( errorDelegate != null )
            {
                errorDelegate.onError(null, line, ex);
            }
        }
    }

    /**
     * Observer for the lines received from the Reader's transport.
     */
	private Observable.Observer<ArrayList<String>> linesReceivedObserver = new Observable.Observer<ArrayList<String>>() {
		@Override
		public void update(Observable<? extends ArrayList<String>> observable, ArrayList<String> receivedStrings)
        {
			try
			{
            	processReceivedLines(receivedStrings);
			} 
			catch (Exception e)
			{
				Log.e(TAG, "Unhandled exception: " + e.getMessage() );
			}
            
            // Activity is stamped even when processing throws, which extends pending waits in
            // sendAndWait.
            setLastActivityTime( new Date() );
        }
    };

    
    private Observable.Observer<IAsciiTransport> transportObserver = new Observable.Observer<IAsciiTransport>() {

		/**
         * The transportDidChange includes the addition and removal of the {@link IAsciiTransport}
         */
		@Override
		public void update(Observable<? extends IAsciiTransport> observable, IAsciiTransport transport)
        {
            Log.d(TAG,"Transport modified");

            // Disconnect existing
            if( transport != null )
            {
                // Tell any waiting commands that the connection has gone
                ArrayList<String> response = new ArrayList<String>();
                // This synthetic error response ends any command the reader was answering, so the
                // responders and waiting threads finish before the observers are detached from the
                // old transport. It must run before the removeObserver calls, or these lines would
                // reach no one.
                response.add("ER: 015\n");
                response.add("\n");
                linesReceivedObserver.update(null, response);

                // Sets the aborted flag and releases a sender still blocked in sendAndWait, even
                // if the fake lines did not finish its command.
                abortSynchronousCommand();

                transport.connectionStatus().deleteObserver(connectionStatusObserver);
                transport.linesReceivedEvent().removeObserver(linesReceivedObserver);
            }

            // Update the transport
            IAsciiTransport activeTransport = reader != null ? reader.getActiveTransport() : null;

            // If up then start observing 
            if( activeTransport != null )
            {
                activeTransport.linesReceivedEvent().addObserver(linesReceivedObserver);
                activeTransport.connectionStatus().addObserver(connectionStatusObserver);

                // Connection appears on initial connection
                if( transport == null )
                {
                    // Properties are queried only once per reader: the identity check with
                    // DEVICE_DEFAULTS means they have not been read, or were reset after failed
                    // attempts.
                    if( getDeviceProperties() == DeviceProperties.DEVICE_DEFAULTS )
                    {
                        // If fully connected the query things
                        if( activeTransport.connectionStatus().value() == ConnectionState.CONNECTED )
                        {
                            queryDeviceProperties();
                        }
                    }

                    broadcastStateChange("Device arrived");
                }
            }
            else if( transport != null )
            {
                // Disconnection
                broadcastStateChange("Device disconnected");
            }
        }
    };

	private Observer connectionStatusObserver = new Observer() {
		@Override
		public void update(java.util.Observable observable, Object data)
		{
            ConnectionStatus status = ((ConnectionStatus)observable);
			switch( status.value() )
			{
				case CONNECTED:
				{			
					// This runs on the thread that delivers the connection status change and
					// blocks it for the duration of the synchronous queries.
					if( getDeviceProperties() == DeviceProperties.DEVICE_DEFAULTS )
					{
						queryDeviceProperties();
					}

					broadcastStateChange("Device connected");
				}
				break;
				
				case CONNECTING:
				{
					broadcastStateChange("Device connecting...");
				}
				break;
				
				default:
				{
				}
				break;
			}
		}
	};

	/**
	 * Get dynamic device information
	 */
	private void queryDeviceProperties()
    {
        VersionInformationCommand vic = VersionInformationCommand.synchronousCommand();
        ShowRegionCommand rc = ShowRegionCommand.synchronousCommand();
        rc.setReadParameters(TriState.YES);

        
        // A synchronous responder is needed for these commands; one added here is removed
        // afterwards so the caller's chain is left as it was.
        boolean tempSynchronousResponder = !getHasSynchronousResponder();

        if( tempSynchronousResponder )
        {
            addSynchronousResponder();
        }

        IAsciiCommand abortCommand = AbortCommand.synchronousCommand();

        // Up to three attempts, with 100ms between failures. On success count is forced to 0 to
        // leave the loop without a delay. After three failures the reader gets DEVICE_DEFAULTS, so
        // getDeviceProperties keeps returning the defaults.
        int count = 3;
        do
        {
            try
            {
                if( useAbortCommand )
                {
                    executeCommand( abortCommand );
                }

                executeCommand( vic );
                executeCommand( rc );
            }
            catch( Exception e)
            {
            }
            finally
            {
                // No get device properties / region
                if( vic.isSuccessful() )
                {
                    // note: If this throws it will just be reported up the stack
                    reader.setDeviceProperties( new DeviceProperties(vic, rc) );
                    count = 0; // To bypass the delay code
                }
                else
                {
                    count--;
                    if( count <= 0 )
                    {
                        reader.setDeviceProperties( DeviceProperties.DEVICE_DEFAULTS );
                    }
                }
            }
            if( count > 0 )
            {
                try{ Thread.sleep(100); } catch( Exception e){} // Delay for 100ms for retry
            }
        }while(count > 0);

        if( tempSynchronousResponder )
        {
            removeSynchronousResponder();
        }
	}

    protected final void setLastActivityTime(Date value) { this.lastActivityTime = value; }
    private Date lastActivityTime = new Date(0);
    private String lastCommandLine;

    private void setLastCommandLine(String value) { this.lastCommandLine = value; }

    private void setResponsive(boolean value) { this.responsive = value; }


    /**
     *  Sends a command line to the Reader and waits for a timeout, or, if a synchronous responder is present, for a response
     * @param command line to send
     * @param timeout in seconds
     */
    private void sendAndWait( IAsciiCommand command, double timeout )
    {
        try
        {      	
            synchronized( commandLock )
            {
                setResponsive(true);
                
                if( timeout <= 0.0001 ) throw new InvalidParameterException("Timeout must be greater than 0.0001s");
                // Only one command may be in flight; commandLock serialises callers, and this flag
                // also catches re-entry on the same thread.
                if( this.synchronousPending ) throw new UnsupportedOperationException("Already executing a command");

                this.synchronousPending = command.getSynchronousCommandResponder() != null;
                if( this.synchronousPending )
                {
                    if( getHasSynchronousResponder() == false )
                    {
                        Log.e( TAG, "!!! No synchronous responder in the responder chain !!!");
                        throw new UnsupportedOperationException("No synchronous responder in the responder chain");
                    }
                }
                
                // Set the waiting state
                this.synchronousAborted = false;
                // Commands without a synchronous responder count as finished at once, so the wait
                // loop is skipped and the line is only sent.
                this.responseFinished = command.getSynchronousCommandResponder() == null;

                try
                {
                    boolean timedOut = false;
                    synchronized( this.responseLock )
                    {
                        // Save the last command
                        setLastCommandLine( command.getCommandLine() );
                        send( getLastCommandLine() );

                        // Save the execution time
                        Date started = new Date();

                        // Wait for the result
                        while( !this.responseFinished && !timedOut )
                        {
                            // Calculate how long the waiting thread is blocked for, in seconds (interrupt or timeout)
                            // This will be shorter than the timeout if it is interrupted
                            long before = System.currentTimeMillis();
                            {
                                try
                                {
                                    // The timeout is in seconds and wait takes milliseconds, so
                                    // 0.5 becomes 500. The check above rejects values at or below
                                    // 0.0001s, because a zero argument to wait would block until
                                    // notified.
                                    this.responseLock.wait( (long)(timeout * 1000.0));
                                }
                                catch( InterruptedException ex)
                                {
                                }
                            }

                            // The wait is timed from just before this loop pass rather than from
                            // the send, so a wait cut short by notify or interrupt does not count
                            // as a timeout; only a full wait of at least timeout seconds sets
                            // timedOut.
                            timedOut = (System.currentTimeMillis() - before) / 1000.0 >= timeout;

                            final Date now = new Date();
                            final double elapsed =  (now.getTime() - started.getTime()) / 1000.0;

                            if( !this.responseFinished && timedOut )
                            {
                                // A timeout is forgiven while lines keep arriving: if the last
                                // received line is younger than the timeout, the loop waits
                                // another full period. For example, with a 5s timeout and activity
                                // 2s ago, the command keeps waiting, so a steadily talking reader
                                // can hold this thread well past the nominal limit.
                                if( (now.getTime() - getLastActivityTime().getTime()) / 1000.0 < timeout )
                                {
                                    // The Reader is still sending, so wait again
                                    timedOut = false;
                                }
                                else
                                {
                                    Log.e(TAG, "Command timed out!" + String.format(" (%.2fs)", elapsed) );
                                }
                            }
                        }
                    }
                    if( timedOut )
                    {
                        // The device has timed out
                        setResponsive(false);
                    }
                }
                catch( RuntimeException e)
                {
                    Log.e(TAG,"Command failed", e);
                    throw e;
                }
                finally {
                    this.synchronousPending = false;
                }
            }
        }
		catch (RuntimeException e)
		{
			Log.e(TAG, "executeCommand failed", e);
			throw e;
		}
        finally
        {
        	// Release the synchronous command responder unless the command was aborted
        	clearSynchronousCommandResponder();
        }
    }
    
    /**
     * Aborts any pending synchronous command
     *
     * The wait call is terminated but if the command is later answered
     * it is processed!
     */
    public void abortSynchronousCommand()
    {
        // Set before the lock is taken, so clearSynchronousCommandResponder sees the abort even if
        // the waiting thread finishes first.
        this.synchronousAborted = true;
        synchronized( this.responseLock )
        {
            if( this.synchronousPending )
            {
                this.responseFinished = true;
                this.responseLock.notify();
                // Clearing the flag here lets a new command start at once, even though a late
                // answer to the aborted one will still be processed.
                this.synchronousPending = false;
            }

            if( synchronousResponder != null )
            {
                synchronousResponder.setSynchronousCommandResponder(null);
            }
        }
    }

    private void clearSynchronousCommandResponder()
    {
        if( this.synchronousAborted == false )
        {
            synchronized( this.responderLock )
            {
                if( synchronousResponder != null )
                {
                    synchronousResponder.setSynchronousCommandResponder(null);
                }
            }
        }
    }
    
	private boolean isReaderConnected() { return reader != null && reader.isConnected(); }

	/**
	 * Indicates that the commander is waiting for a synchronous command to complete
	 */
	private boolean synchronousPending;
	/**
	 * The response dispatch responder used to dispatch the response to the controlling thread.
	 */
	private SynchronousDispatchResponder synchronousResponder;
	
	/**
	 * Flag set to indicate the request has been aborted
	 */
	private boolean synchronousAborted = false;


    /**
     * Indicates that the command is finished!
     * This flag is set by observing messages though synchronized access to responseLock
     */
    private boolean responseFinished;

    /**
     * The response used to wait for the processReceivedLine to set the responseFinished flag
     */
    private Object responseLock = new Object();
    

    /**
     * Broadcast a state change notification using the specified reason
     *
     * @param reason for the state change
     */
    private void broadcastStateChange( String reason )
    {
        Log.d(TAG, "Sending StateChangedNotification: " + reason);

        Intent intent = new Intent( AsciiCommander.STATE_CHANGED_NOTIFICATION );
        intent.putExtra(AsciiCommander.REASON_KEY, reason);
        // Delivered only within this app's process through LocalBroadcastManager, with the reason
        // under REASON_KEY.
        LocalBroadcastManager.getInstance(context).sendBroadcast(intent);
    }
}
