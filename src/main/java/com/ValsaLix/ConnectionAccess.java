/*
 * Reports whether the device has an active network and, through accessComplet, whether the game
 * server answers. accessComplet needs both a context and a handler. It checks the active network,
 * then opens a connection to the address in the valsalix.server system property, or to a built-in
 * default. It posts message 18 to the handler when no network is connected and 24 when the server
 * connection fails. accessInternet does only the network check and posts nothing. Both methods
 * overwrite the shared connectivityManager and networkInfo fields on every call.
 */
package com.ValsaLix;

import android.content.Context;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.os.Handler;

import java.io.IOException;
import java.net.MalformedURLException;
import java.net.URL;
import java.net.URLConnection;

public class ConnectionAccess
{	
	 Context contextCurrent = null;
	 Handler handler;
	 ConnectivityManager connectivityManager = null;
	 NetworkInfo networkInfo = null;
	 
	public ConnectionAccess(Context contextClass, Handler handlerClass)
	{
		contextCurrent = contextClass;
		handler = handlerClass;
	}
	
	public boolean accessComplet()
	{
		// Returns false without posting any message when either the context or the handler is
		// missing.
		if(contextCurrent == null || handler == null ) return false;
	    
		connectivityManager = (ConnectivityManager)contextCurrent.getSystemService(Context.CONNECTIVITY_SERVICE);
	   	networkInfo = connectivityManager.getActiveNetworkInfo();
	   	if (networkInfo!=null)
	   	{
	   		// compareTo on the State enum yields 0 only for CONNECTED, so states such as
	   		// CONNECTING fall through to message 18.
	   		if(networkInfo.getState().compareTo(NetworkInfo.State.CONNECTED) == 0)
	   		{
	   			URLConnection urlConnection;
	   			boolean serverConnected = false;
	   			try
	   			{
	   				
					urlConnection = (new URL(System.getProperty("valsalix.server", "http://www.gameserver.example/ValsaLixServer/ValsaLixServer"))).openConnection();
		   			// Waits at most 5000 ms; a connect timeout is raised as an IOException, which
		   			// posts 24.
		   			urlConnection.setConnectTimeout(5000);
		   			urlConnection.connect();
		   			if(urlConnection != null) serverConnected = true;
		   			else handler.sendEmptyMessage(24); // erreur serveur
				}
	   			catch (MalformedURLException e)
				{
	   				handler.sendEmptyMessage(24); // erreur serveur
				}
	   			catch (IOException e) 
				{
	   				handler.sendEmptyMessage(24); // erreur serveur
				}
	   			// After any caught exception serverConnected is still false, so the method falls
	   			// through to return false.
	   			if(serverConnected) return true;
	   		}
	   		else handler.sendEmptyMessage(18); // pas de connection
	   	}
	   	else handler.sendEmptyMessage(18); // pas de connection
		return false;
	}
	
	public boolean accessInternet()
	{
		if(contextCurrent == null) return false;
		connectivityManager = (ConnectivityManager)contextCurrent.getSystemService(Context.CONNECTIVITY_SERVICE);
	   	networkInfo = connectivityManager.getActiveNetworkInfo();
	   	if (networkInfo!=null)
	   	{
	   		if(networkInfo.getState().compareTo(NetworkInfo.State.CONNECTED) == 0)
	   		{
	   			return true;
	   		}
	   	}
		return false;
	}

	 
}
