package com.taltatia.mortar;

import android.util.Log;

import java.lang.reflect.Method;

public class GeneralUtilities
{
	public static String s_lastPurchase_sku = null;
	public static String s_lastPurchase_signedData = null;
	public static String s_lastPurchase_purchaseData = null;
	
	// Helper method for the below.  Calls the method on the instance's own class
	public static boolean CallClassMethodSimple( Object maybeInstance, String methodName, Object... parameterList )
	{
		// maybeInstance must be non-null here, since its class is looked up directly.
		Class theClass = maybeInstance.getClass();
		return CallClassMethod( maybeInstance, theClass, methodName, parameterList );
	}
	
	// Helper function to quickly abstract the Class.forName() one-liner
	private static Class ClassFromName( String className )
	{
		Class theClass = null;
        try
		{
			theClass = Class.forName( className );
			return theClass;
		}
        catch( ClassNotFoundException ex )
        {
        	Log.w( "GeneralUtilities.ClassFromName", "Class not found! " + ex.toString() );
        }
        catch ( NoClassDefFoundError error )
        {
        	Log.e( "GeneralUtilities.ClassFromName", "Class not found! (NotClassDefFoundError) " + error.toString() );
        }

        return theClass;
	}
	
	// [public] CallClassMethod - 
    // If you need a return value, you must use the following (simple) methods passing through the parameterList as
    //	either: 1) No parameters. OR 2) [Class type of method param #1][Class type of method param #2]... [object param #1][object param #2]...
    
    // Param #1.0: 'maybeInstance' contains either a real object (don't forget to cast back down to that type),  or null if the method is static
    // Param #1.1: Class name that can be passed into Class.forName()
    // Param #2: Method name
    // Param #3: [Varargs - ..] A list of inputparameters!
    // Naturally, return value is a boolean to indicate pass/fail on whether it is able to make the call or not
    
    public static boolean CallClassMethod( Object maybeInstance, String className, String methodName, Object... parameterList )
    {				
    	Class theClass = ClassFromName( className );
        if( theClass == null )
		{
			return false;
		}		
        
        return CallClassMethod( maybeInstance, theClass, methodName, parameterList );           
    }
    
    // [public] CallClassMethod - If you need a return value, you must use the following (simple) methods passing through the parameterList as
    //	either: 1) No parameters. OR 2) [Class type of method param #1][Class type of method param #2]... [object param #1][object param #2]...
    
    // Param #1: 'maybeInstance' Typically contains the object you're macking in the function call (if it's static, just use the one with the className input)
    // Param #2: Class object (i.e in the form someObject.class)
    // Param #3: Method name
    // Param #4: [Varargs - ..] A list of inputparameters!
    // Naturally, return value is a boolean to indicate pass/fail on whether it is able to make the call or not
    
    public static boolean CallClassMethod( Object maybeInstance, Class theClass, String methodName, Object... parameterList )
    {
    	try
    	{
    		// Any lookup, access or invocation failure gives false. The invoked method's return
    		// value is discarded.
    		CallClassMethodAndReturn( maybeInstance, theClass, methodName, parameterList );
    	}
    	catch( Exception ex )
    	{
    		return false;
    	}
    	
    	// Finished without error
    	return true;    	
    }

	// [public] CallClassMethodAndReturn - If you need a return value, you must use the following (simple) methods passing through the parameterList as
    //	either: 1) No parameters. OR 2) [Class type of method param #1][Class type of method param #2]... [object param #1][object param #2]...

    // Param #1: 'maybeInstance' Typically contains the object you're macking in the function call (if it's static, simply input null)
    // Param #2: Class name
    // Param #3: Method name
    // Param #4: [Varargs - ..] A list of inputparameters!
    // Note: If the return value is null, it most likely indicates there was a recoverable error calling the method.

    static public Object CallClassMethodAndReturn( Object maybeInstance, String className, String methodName, Object... parameterList )
    {
    	Object returnValue = null;
    	
    	try
    	{
    		// An unknown class returns null without logging here. The class lookup logs it
    		// instead.
    		Class theClass = ClassFromName( className );
    		if( theClass == null )
    		{
    			return returnValue;
    		}
    	
    		returnValue = CallClassMethodAndReturn( maybeInstance, theClass, methodName, parameterList );	    		
    	}
    	catch( Exception ex )
    	{
    		Log.e( "GeneralUtilities.public.CallClassMethodAndReturn", "Can't call " + methodName + " for class " + className + " : " + ex.toString() );
    	}
    	
    	return returnValue;
    }
    
    // [private] CallClassMethodAndReturn - If you need a return value, you must use the following (simple) methods passing through the parameterList as
    //	either: 1) No parameters. OR 2) [Class type of method param #1][Class type of method param #2]... [object param #1][object param #2]...

    // Param #1: 'maybeInstance' Typically contains the object you're macking in the function call (if it's static, simply input null)
    // Param #2: Class object (i.e in the form someObject.class)
    // Param #3: Method name
    // Param #4: [Varargs - ..] A list of inputparameters!
    // Returns whatever the invoked method returns; errors are logged and rethrown
    
    private static Object CallClassMethodAndReturn( Object maybeInstance, Class theClass, String methodName, Object... parameterList ) throws Exception, ClassNotFoundException, NoSuchMethodException, IllegalAccessException
    {
    	Object returnValue = null;
    	Method method = null;
    	try
    	{
    		if( parameterList != null )
            {               
                // Sanity check
                if( (parameterList.length % 2) != 0 )
				{
                	throw new Exception( "Parameter list doesn't contain an even number of items - MUST be even (matching types against input)" );
				}               
                   
                int dataOffset = (parameterList.length/2);
                Class [ ] parameterTypes = new Class[ dataOffset ];
                Object [ ] inputParameters = new Object[ dataOffset ];
                
                // Copy in "types"
                for( int i = 0; i < dataOffset; ++i )
                {
                	// A non-Class entry only logs a warning and leaves a null in the type array.
                	// getMethod then fails on that signature.
                	if( Class.class.isInstance( parameterList[ i ] ) )
                	{
                		parameterTypes[ i ] = (Class)parameterList[ i ];
                	}
                	else
                	{
                		Log.w( "GeneralUtilities.private.CallClassMethodAndReturn", "Parameter #" + i + " is not of type Class! : " + parameterList[ i ].toString() );
                	}
                }
                
                // Copy in parameters
                for( int i = dataOffset; i < parameterList.length; ++i )
                {
                	inputParameters[ i - dataOffset ] = parameterList[ i ];
                }
                
                method = theClass.getMethod(methodName, parameterTypes );
                
                // Attempt method call and grab return value
                returnValue = method.invoke( maybeInstance, inputParameters );
            }
            else // No parameters!
            {
                // A null parameter list means a no-argument method.
                method = theClass.getMethod( methodName, (Class[])null );
                
           		if( method == null )	// The requested method cannot be found
           		{
           	    	Log.d( "GeneralUtilities.private.CallClassMethodAndReturn", "method is null!" );
           		}
            	
                returnValue = method.invoke( maybeInstance, (Class[])null );
                if( returnValue == null )
                {
                	Log.d( "GeneralUtilities.private.CallClassMethodAndReturn", "returnValue is null!" );
                }   
           }     	
    	} 
    	catch (ClassNotFoundException ex) 
    	{
        	Log.w( "GeneralUtilities.private.CallClassMethodAndReturn", "Class not found! " + ex.toString() );
        	throw(ex);
        }
    	catch ( NoSuchMethodException ex )
    	{
    		Log.w( "GeneralUtilities.private.CallClassMethodAndReturn", "Method " + methodName + " not found! " + ex.toString() );
    		throw(ex);
    	}
        catch ( IllegalAccessException ex )
        {
        	Log.w( "GeneralUtilities.private.CallClassMethodAndReturn", "The method " + methodName + " is unaccessable! " + ex.toString() );
        	throw(ex);
        }
        catch( Exception ex )
        {
        	throw(ex);
        } 
		    		
        return returnValue;
    }
    
    // [public] CallClassMethodReturnBool - DEBRICATED usage, this is simply a wrapper for the function designed to return a boolean value
    
    static public boolean CallClassMethodReturnBool(Object maybeInstance, String className, String methodName,boolean defaultReturn, Object... parameterList)
    {        
    	boolean returnBool = defaultReturn;   	
    	try
    	{
    		Class theClass = ClassFromName( className );
        	if( theClass == null )
        	{
        		return returnBool;
        	}
    		
    		Object callReturn = CallClassMethodAndReturn( maybeInstance, theClass, methodName, parameterList );
           	// A null or non-Boolean return throws inside the try, so defaultReturn is returned.
           	returnBool = (Boolean)callReturn;           
    	}
    	catch ( Exception ex )
        {
        	Log.e( "GeneralUtilities.CallClassMethod", "Can't call " + methodName + " for class " + className + " : " + ex.toString() );
        }
    	
    	return returnBool;
    }
    
    // [public] CallClassMethodReturnString - DEBRICATED usage, this is simply a wrapper for the function designed to return a String value
    
    static public String CallClassMethodReturnString(Object maybeInstance, String className, String methodName,String defaultReturn, Object... parameterList)
    {
    	Class theClass;
    	String returnString = defaultReturn;
    	try
        {            
           // Unlike the other wrappers, this one calls Class.forName directly, so a missing class
           // reaches the ClassNotFoundException catch.
           theClass = Class.forName( className );	
           
           Object callReturn = CallClassMethodAndReturn( maybeInstance, theClass, methodName, parameterList );
           	// A non-String return throws ClassCastException and leaves defaultReturn. A null
           	// return yields null.
           	returnString = (String)callReturn;
        } 
        catch (ClassNotFoundException ex) 
        {
           	Log.w( "GeneralUtilities.CallClassMethod", "Class not found! " + ex.toString() );
        } 
        catch (Exception ex )
        {
        	Log.e( "GeneralUtilities.CallClassMethod", "Can't call " + methodName + " for class " + className + " : " + ex.toString() );
        }
    	
    	return returnString;
    }
    
    // [public] CallStaticClassMethod - A wrapper for a function who's main task is to call STATIC methods without having to boilerplate
    //	'null' everywhere.  This simply maps to CallClassMethod with a null instance.
    // Param #1: Class name
    // Param #2: Method name
    // Param #3: [Varargs - ..] A list of inputparameters!
    // Naturally, return value is a boolean to indicate pass/fail on whether it is able to make the call or not
    
    static public boolean CallStaticClassMethod(String className, String methodName, Object... parameterList)
    {
    	return CallClassMethod( null, className, methodName, parameterList );    	
    }
}
