/*
 * Reports game controllers to native code through NativeGameLib as they attach and detach. The
 * constructor registers as an input device listener and then scans every current device; onResume
 * and onPostGameInit scan again, and the listener callbacks report single additions and removals.
 * A device is reported as attached only if it has both gamepad and joystick sources, and its name
 * may be swapped for a bonded Bluetooth device name. Removal is reported for any id, with no
 * source check.
 */
package com.taltatia.mortar;

import android.app.Activity;
import android.bluetooth.BluetoothAdapter;
import android.bluetooth.BluetoothDevice;
import android.content.Context;
import android.hardware.input.InputManager;
import android.util.Log;
import android.view.InputDevice;

import java.util.ArrayList;
import java.util.Set;

public class AndroidGameControllerManager implements InputManager.InputDeviceListener
{
    // ================================================================================
    // Member Variables
    // ================================================================================

    private Activity mActivity = null;

    private InputManager mInputManager = null;

    public AndroidGameControllerManager( Activity parentActivity )
    {
        mActivity = parentActivity;

        mInputManager = (InputManager) MortarApplication.getContext().getSystemService( Context.INPUT_SERVICE );
        if( mInputManager != null )
        {
            // With a null Handler the callbacks arrive on the calling thread's looper.
            mInputManager.registerInputDeviceListener( this, null );
        }

        // Devices already connected at construction produce no added callback, so they are
        // announced here.
        ReconnectControllers();
    }

    private boolean IsValidGameController( int deviceId )
    {
        boolean isValid = false;
        InputDevice inputDevice = InputDevice.getDevice( deviceId );
        if( inputDevice != null )
        {
            int sources = inputDevice.getSources();

            // Both source bits must be fully set: a device reporting SOURCE_GAMEPAD without
            // SOURCE_JOYSTICK is rejected, and isValid stays false.
            if( ( ( sources & InputDevice.SOURCE_GAMEPAD ) == InputDevice.SOURCE_GAMEPAD )
              && ( ( sources & InputDevice.SOURCE_JOYSTICK ) == InputDevice.SOURCE_JOYSTICK ) )
            {
                isValid = true;
            }
        }
        return isValid;
    }
    
    // This function must only be called if IsValidGameController returns true.  If it does, this return value is valid to
    // make a new controller
    private String GetControllerName( int deviceId )
    {
        InputDevice inputDevice = InputDevice.getDevice( deviceId );
        String controllerName = inputDevice.getName();
        
        // Some devices report a generic "Broadcom" name here, so fall back to the name of a
        //   bonded Bluetooth device instead
        if(controllerName.contains("Broadcom"))
        {
            // getBackupBluetoothName returns the literal empty string when nothing matches, and in
            // that case the device's own name is kept.
            String altName = getBackupBluetoothName();
            if ( altName != "" )
            {
                controllerName = altName;
            }
        }
        
        return controllerName;
    }
    
    private void AttachController( int deviceId )
    {
        if( IsValidGameController( deviceId ) )
        {
            String activeDeviceName = GetControllerName ( deviceId );
            
            // A game controller has been added or activated by the user!  Pass this info over to gameplay
            NativeGameLib.onGameControllerAttach( deviceId, activeDeviceName );
        }
    }
    
    private void DetachController( int deviceId )
    {
        NativeGameLib.onGameControllerDetach( deviceId );
    }

    private void ReconnectControllers()
    {
        // The list only stops the same id from being handled twice within one scan. It is rebuilt
        // on each call, so every rescan reports each valid controller to native code again.
        ArrayList< Integer > gameControllerDeviceIds = new ArrayList< Integer >();

        int[] deviceIds = InputDevice.getDeviceIds();
        for( int deviceId : deviceIds )
        {
            if( !gameControllerDeviceIds.contains( deviceId ) )
            {
                AttachController( deviceId );
                gameControllerDeviceIds.add( deviceId );
            }
        }
    }
    
    /**
     * Nothing is released on pause; controllers are announced again on resume.
     */
    public void onPause()
    {
    }

    public void onResume()
    {
        ReconnectControllers();
    }
    
    public void onPostGameInit()
    {
        ReconnectControllers();        
    }

    @Override
    public void onInputDeviceAdded( int deviceId )
    {
        Log.v( "taltatia.Mortar", "onInputDeviceAdded called, id is: " + deviceId );
        AttachController( deviceId );
    }

    /**
     * Changes to a device are not passed on to native code.
     */
    @Override
    public void onInputDeviceChanged( int deviceId )
    {        
    }

    @Override
    public void onInputDeviceRemoved( int deviceId )
    {
        Log.v( "taltatia.Mortar", "onInputDeviceRemoved called, id is: " + deviceId );
        // Detach is sent for any removed id, including devices that never passed
        // IsValidGameController.
        DetachController( deviceId );
    }
    
    /**
     * Returns the name of the first bonded Bluetooth device whose name contains a fixed substring.
     * It returns the empty string when none matches or when any exception is thrown, for example
     * when getDefaultAdapter gives no adapter.
     */
    public String getBackupBluetoothName ()
    {
    	try
    	{
    		BluetoothAdapter mAdapter = BluetoothAdapter.getDefaultAdapter();
    		Set<BluetoothDevice> btDevices = mAdapter.getBondedDevices();
    		for (BluetoothDevice device : btDevices)
    		{
    			if(device.getName().contains("Samsung"))
    				return device.getName(); 
    		}
    	}
    	catch( Exception e)
    	{
    		Log.i( "taltatia.Mortar", e.toString());
    	}

    	return ""; 
    }
}
