/*
 * Runs one HTTP request on its own background thread and publishes the outcome through public
 * fields instead of a return value. The caller calls HttpRequest, polls IsFinished, then reads
 * ResponseCode, ReturnedHeaders and Result, and finally calls FinishedCopyingDataJNI. Any failure
 * still ends with IsFinished true and an empty Result, so polling always ends once the thread has
 * finished.
 */
package com.taltatia.mortar;

import android.util.Log;

import java.io.BufferedInputStream;
import java.io.InputStream;
import java.io.OutputStream;
import java.net.HttpURLConnection;
import java.net.SocketTimeoutException;
import java.net.URL;

import org.apache.http.util.ByteArrayBuffer;

public class HttpClient {
    /**
     * Only sets MarkForDelete, to record that the caller has copied the results.
     */
    public void FinishedCopyingDataJNI()
    {
    	MarkForDelete = true;
    }
    
    
    /**
     * Becomes true on success and on every failure path. When Result is empty, ResponseCode may
     * still hold its earlier value.
     */
    public boolean IsFinished = false;
    public int ResponseCode;
    /**
     * Headers in "Name: Value" lines joined by "\n", with no trailing newline.
     */
    public String ReturnedHeaders;
    public byte Result[];
    /**
     * Echoes the requestPointer argument so the caller can match this object to its own request
     * record.
     */
    public int RequestPointer;
    private Thread checkUpdate;
    private boolean MarkForDelete = false;

    public HttpClient()
    {
       
    }



    /**
     * Each call starts a new thread and overwrites checkUpdate. Both timeouts are timeoutSeconds *
     * 1000 ms, and 0 means no timeout for HttpURLConnection. The header string is one header per
     * line.
     */
    public void HttpRequest(final String requestType, final String url, final String headerString, final byte[] postBuffer, final int requestPointer, final int timeoutSeconds)
    {
        checkUpdate = new Thread()
        {
            public void run() 
            {
                try
                {
                	
                    RequestPointer = requestPointer;
                    String[] headers = null;
                    
                    // parse header string if supplied, removing any carriage returns first
                    if (headerString != null)
                    {
                        // Stripping CR lets CRLF-separated input work: "A:1\r\nB:2" splits into
                        // "A:1" and "B:2".
                        String headerStringClean = headerString.replaceAll("\r", "");
                    	headers = headerStringClean.split("\n");
                    }

                    // check request type is within accepted range to avoid any shenanigans
                    if (requestType.equals("GET") || requestType.equals("POST") || requestType.equals("HEAD"))
                    {
                        // do the http Request
                        HttpURLConnection conn = (HttpURLConnection)(new URL(url).openConnection ());

                        //set some connection parameters
                        HttpURLConnection.setFollowRedirects(true);
                        // setFollowRedirects above is static, so it changes redirect handling for
                        // every HttpURLConnection in the process, not just this one.
                        conn.setConnectTimeout(timeoutSeconds*1000);
                        conn.setReadTimeout(timeoutSeconds*1000);

                        // set the http method
                        conn.setRequestMethod(requestType);

                        // add headers to the request
                        if (headers != null)
                        {
                            for (String entry: headers)
                            {
                                // only process non-empty entries
                                if (entry == null || entry.equals(""))
                                {
                                    continue;
                                }

                                // split entry on : into two entries (must be able to split into exactly two entries)
                                String[] headerFields = entry.split(":", 2);
                                if (headerFields.length != 2)
                                {
                                    // One malformed header aborts the whole request. The outer
                                    // catch turns it into an empty Result.
                                    throw new Exception("Supplied header was not in correct format 'key:value', but was '" + entry + "'");
                                }
                                // reject empty keys or values
                                else if (headerFields[0].length() == 0 || headerFields[1].length() == 0)
                                {
                                    throw new Exception("Supplied header resulted in a null key and/or value. Supplied header was '" + entry + "'");
                                }
                                else
                                {
                                    // addRequestProperty adds rather than replaces, so a repeated
                                    // key sends several values.
                                    conn.addRequestProperty(headerFields[0], headerFields[1]);
                                }
                            }
                        }

                        // if post request, send post data before reading the result
                        if (requestType.equals("POST"))
                        {
                            // setDoOutput must come before getOutputStream, or the POST body
                            // cannot be written.
                            conn.setDoOutput(true);
                            OutputStream output = null;
                            try
                            {
                                output = conn.getOutputStream();
                                output.write(postBuffer);
                            }
                            catch (Exception e)
                            {
                            	Log.w("taltatia.Mortar.Exception", "Exception thrown doing " + requestType + " from url: " + url);
                            	Log.w("taltatia.Mortar.Exception", getExceptionString(e,true));
                            	
                                Result = new byte[0];
                                IsFinished = true;
                                // Returns before reading any response. The finally block below
                                // still closes the stream first.
                                return;
                            }
                            finally
                            {
                                try {
                                	if( output != null )
                                	{
                                        output.close();
                                	}
                                }
                                catch (Exception e)
                                {
                                	Log.w("taltatia.Mortar.Exception", "Exception thrown doing " + requestType + " from url: " + url);
                                	Log.w("taltatia.Mortar.Exception", getExceptionString(e,true));
                                }
                            }
                        }
                        
                        if (conn instanceof HttpURLConnection) {
            			     // getResponseCode sends the request if it is not sent yet and reads
            			     // the status. It is stored before the body is read, so it survives a
            			     // later failure.
            			     ResponseCode = conn.getResponseCode();                        
                        } else {
                         Log.e("HTTP request", "error - not a http request!");
                        }

                        // if we're reading from input stream, connection will automatically open when reading input stream. 
                        InputStream instream = conn.getInputStream();

                        BufferedInputStream bis = new BufferedInputStream(instream);
                        ByteArrayBuffer baf = new ByteArrayBuffer(50);

                        //read contents from stream
                        int current = 0;
                        // Reads one byte at a time from the buffered stream. ByteArrayBuffer
                        // starts at 50 bytes and grows as needed.
                        while ((current = bis.read()) != -1)
                        {
                            baf.append((byte)current);
                        }

                        // store the returned data
                        Result = baf.toByteArray();

                        // build string of returned headers for returning to JNI
                        int numHeaders = conn.getHeaderFields().size();
                        ReturnedHeaders = new String();

                        for (int h = 0; h < numHeaders; ++h)
                        {
                            String name = conn.getHeaderFieldKey(h);
                            String val = conn.getHeaderField(h);
                            if (name == null && val == null)
                            {
                                // no more headers
                                break;
                            }
                            // add each header to header string in format: <Name>: <Value>
                            ReturnedHeaders = ReturnedHeaders + name + ": " + val;
                            // if there are still more headers to be added, add a new line to separate headers
                            if (h < (numHeaders - 1))
                            {
                                ReturnedHeaders = ReturnedHeaders + "\n";
                            }
                        }
                        IsFinished = true;
                    }
                    else
                    {
                        // An unsupported method never opens a connection. The catch below reports
                        // it like any other failure.
                        throw new Exception("Supplied requestType was neither 'GET', 'POST' or 'HEAD', but was " + requestType);
                    }
                }
                catch (SocketTimeoutException e) {
                	Log.w("taltatia.Mortar.Exception", "Timeout when doing " + requestType + " with url: " + url);
                	Log.w("taltatia.Mortar.Exception", getExceptionString(e,true));
                    Result = new byte[0];
                    IsFinished = true;
                }
                catch (Exception e) {
                	Log.w("taltatia.Mortar.Exception", "Exception thrown doing " + requestType + " from url: " + url);
                	Log.w("taltatia.Mortar.Exception", getExceptionString(e,true));
                    Result = new byte[0];
                    IsFinished = true;
                }
            }
        };
        // Returns at once. Results appear only when the thread sets IsFinished.
        checkUpdate.start();
    }
                    
	// return a string containing all the details available about this exception
	public static String getExceptionString(final Throwable e, boolean bIncludeStackTrace)
	{
		// For example, an IOException caused by an EOFException gives the IOException block, then
		// "caused by: " and the EOFException block indented one tab deeper.
		StringBuffer result = new StringBuffer();
		getExceptionString_Internal(e, bIncludeStackTrace, "", "\t", result);
		return result.toString();
	}

	/**
	 * Appends this throwable's class, message and optional stack lines at the current indent, then
	 * recurses into the cause with the indent grown by indentStep, repeating until getCause
	 * returns null.
	 */
	protected static void getExceptionString_Internal(Throwable e, boolean bIncludeStackTrace, String indent, String indentStep, StringBuffer result)
	{
		// append the class
		result.append(e.getClass().getName()).append("\n");
		
		// append the message
		result.append(indent);
		result.append("message: " + e.getMessage()).append("\n");
		
		// stack trace, if requested
		if(bIncludeStackTrace)
		{
			result.append(indent);
			result.append("stack trace:").append("\n");
		
			// print the stack trace elements
			StackTraceElement[] stackTrace = e.getStackTrace();
			for(int i = 0; i < stackTrace.length; ++i)
			{
				result.append(indent);
				result.append(indentStep);
				result.append("at ");				
				result.append(stackTrace[i].toString());
				result.append("\n");
			}
		}
		
		// check for a cause recursively
		Throwable cause = e.getCause();		
		if (cause != null) {
			result.append(indent);
			result.append("caused by: ");
			getExceptionString_Internal(cause, bIncludeStackTrace, indent + indentStep, indentStep, result);
			result.append("\n");
		}		
	}
}
