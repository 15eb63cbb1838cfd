/*
 * Sends blocking HTTP GET and form-encoded POST requests with the Apache HttpClient and returns
 * the response body as a UTF-8 string. Both methods follow the same path: build the request, set
 * 30-second connect and read timeouts, execute, return the body on status 200 or null on any other
 * status, and rethrow I/O errors to the caller. On Android these calls must run off the main
 * thread, which rejects network access.
 */
package brilelio.fishfinder.util;

import android.util.Log;

import java.io.IOException;
import java.io.UnsupportedEncodingException;
import java.util.List;

import org.apache.http.HttpResponse;
import org.apache.http.HttpStatus;
import org.apache.http.client.ClientProtocolException;
import org.apache.http.client.HttpClient;
import org.apache.http.client.entity.UrlEncodedFormEntity;
import org.apache.http.client.methods.HttpGet;
import org.apache.http.client.methods.HttpPost;
import org.apache.http.conn.ConnectTimeoutException;
import org.apache.http.impl.client.DefaultHttpClient;
import org.apache.http.message.BasicNameValuePair;
import org.apache.http.params.CoreConnectionPNames;
import org.apache.http.protocol.HTTP;
import org.apache.http.util.EntityUtils;

public class RequestByHttpPost
{	
	public static String doGet(String baseUrl) throws Exception
	{
		// A new client is made per call and shut down after it, so no connections or cookies are
		// shared between requests.
		HttpGet httpRequest = new HttpGet(baseUrl);			
		HttpClient httpClient = new DefaultHttpClient();  
		//请求超时   
		httpClient.getParams().setParameter(CoreConnectionPNames.CONNECTION_TIMEOUT, 30000);  
		//读取超时   
		httpClient.getParams().setParameter(CoreConnectionPNames.SO_TIMEOUT, 30000);
		
		try
		{
			//发出HTTP请求
			HttpResponse httpResponse = httpClient.execute(httpRequest);
			
			//若状态码为200 ok  
			if(httpResponse.getStatusLine().getStatusCode() == HttpStatus.SC_OK)
			{
				//获取返回的数据
				String strResult = EntityUtils.toString(httpResponse.getEntity(), HTTP.UTF_8); 			
				Log.i("HttpPost", "HttpPost方式请求成功，返回数据如下："); 
				Log.i("result", strResult);
				return strResult;
			}                     
			else
			{		
				Log.i("HttpPost", "HttpPost方式请求失败");						
				return null;
			}                               
		}
		catch(ConnectTimeoutException e)
		{
			throw e;
		}
		catch(ClientProtocolException e)
		{
			throw e;
		}
		catch (UnsupportedEncodingException e)
		{
			throw e;
		}
		catch(IOException e)
		{
			throw e;
		}
		finally
		{
			httpClient.getConnectionManager().shutdown();
		}
	}

    /**
     * paramsList is form-encoded as UTF-8 before the client exists and outside the try, so an
     * encoding failure is thrown directly with no client to shut down.
     */
    public static String doPost(List<BasicNameValuePair> paramsList, String baseUrl) throws Exception
	{
		HttpPost httpRequest = new HttpPost(baseUrl);          
        //添加请求参数到请求对象   
        httpRequest.setEntity(new UrlEncodedFormEntity(paramsList, HTTP.UTF_8));
        
		HttpClient httpClient = new DefaultHttpClient();  
		//请求超时   
		httpClient.getParams().setParameter(CoreConnectionPNames.CONNECTION_TIMEOUT, 30000);  
		//读取超时   
		httpClient.getParams().setParameter(CoreConnectionPNames.SO_TIMEOUT, 30000);
		
		try
		{
			//发出HTTP请求
			HttpResponse httpResponse = httpClient.execute(httpRequest);
			
			//若状态码为200 ok  
			if(httpResponse.getStatusLine().getStatusCode() == HttpStatus.SC_OK)
			{
				//获取返回的数据
				String strResult = EntityUtils.toString(httpResponse.getEntity(), HTTP.UTF_8); 			
				Log.i("HttpPost", "HttpPost方式请求成功，返回数据如下："); 
				Log.i("result", strResult);
				return strResult;
			}                     
			else
			{		
				// Unlike doGet, the failure log includes the full status line, for example the
				// code and reason phrase.
				Log.i("HttpPost", "HttpPost方式请求失败:" + httpResponse.getStatusLine().toString());						
				return null;
			}                               
		}
		catch(ConnectTimeoutException e)
		{
			throw e;
		}
		catch(ClientProtocolException e)
		{
			throw e;
		}
		catch (UnsupportedEncodingException e)
		{
			throw e;
		}
		catch(IOException e)
		{
			throw e;
		}
		finally
		{
			httpClient.getConnectionManager().shutdown();
		}
	}
}
