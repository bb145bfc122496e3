/*
 * Background thread that fetches a URL and posts the first line of the UTF-8 response to the given
 * handler as a VERSION_DOMINATE message, leaving parsing to the handler's thread.
 */
package com.evdazo.activity.common;

import android.os.Handler;

import java.io.BufferedReader;
import java.io.InputStream;
import java.io.InputStreamReader;
import java.net.HttpURLConnection;
import java.net.URL;

/*
 * 用于检测更新的类
 */
public class LoadVersion extends Thread
{
    private String file;
    private Handler handler;	
    public LoadVersion(String file, Handler handler)
    {
    	this.file = file;
		this.handler = handler;
    }

    @Override
    public void run()
    {
    	HttpURLConnection connection = null;
    	try
		{
	    	URL url = new URL(this.file);
		    // 建立与远程服务器的连接
	    	connection = (HttpURLConnection) url.openConnection();
	    	// 必须先执行connect方法去建立连接!!!
	    	connection.connect();
	
			InputStream ips = connection.getInputStream();
		    BufferedReader br = new BufferedReader(new InputStreamReader(ips, "UTF-8"));
		    String softinfo = br.readLine();
			// An empty body makes readLine return null, which is posted as is; on any exception
			// nothing is posted and the connection is closed.
			this.handler.sendMessage(this.handler.obtainMessage(UpdateManager.VERSION_DOMINATE, softinfo));
			connection.disconnect();
		} catch (Exception e)
		{
			if (connection != null) {
				connection.disconnect();
			}
		}
    }
}
