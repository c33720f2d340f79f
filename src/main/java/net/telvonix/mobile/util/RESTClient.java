package net.telvonix.mobile.util;

import java.io.BufferedReader;
import java.io.InputStream;
import java.io.InputStreamReader;
import java.util.ArrayList;
import java.util.List;

import org.apache.commons.httpclient.DefaultHttpMethodRetryHandler;
import org.apache.commons.httpclient.HttpClient;
import org.apache.commons.httpclient.HttpMethod;
import org.apache.commons.httpclient.HttpStatus;
import org.apache.commons.httpclient.NameValuePair;
import org.apache.commons.httpclient.methods.GetMethod;
import org.apache.commons.httpclient.methods.PostMethod;
import org.apache.commons.httpclient.params.HttpMethodParams;

public class RESTClient {
  
  private HttpClient                  client = null;
  private String                      _methodType = "GET";
  private String                      _url   = "";
  private HttpMethod			      method = null;
  private String                      restCharset  = "UTF-8";
  private List<NameValuePair>         params;
  
  
  /**
   * Construct a RESTClient with the given URL, using the default GET method
   * @param url REST web service URL
   */
  public RESTClient(String url){  
    _url   = url;
    client = new HttpClient();
    initRequestMethod();
  }
  
  /**
   * Construct a RESTClient with the given URL and method type
   * @param url REST web service URL
   * @param method REST web service method type
   */
  public RESTClient(String url, String method){  
    _url                = url;
    client              = new HttpClient();
    _methodType = method;
    initRequestMethod();
  }
  
  /**
   * Get request method
   * @return
   */
  public String getMethod(){
    return _methodType;
  }
  /**
   * Set request method
   * @param _method
   */
  public void setMethod(String _method) {    
    _methodType = _method;
    initRequestMethod();
  }
  
  /**
   * Get REST request target URL (without query string)
   * @return
   */
  public String getRESTUrl(){
    return _url;
  } 
  /**
   * set REST request target URL (without query string)
   * @param url
   */
  public void setRESTUrl(String url ){
    _url = url;
    initRequestMethod();
  }
  
  /**
   * get RESTClient default charset of REST request 
   * @return
   */
  public String getCharset(){
    return restCharset;
  }
  
  /**
   * set RESTClient charset of REST request 
   * @param charset
   */
  public void setCharset(String charset){
    restCharset = charset;
    initRequestMethod();
  }
  
  /**
   * Add a request parameter
   * @param name
   * @param value
   */
  public void pushParam(String name,String value){
  	// The list is made on first use; order and duplicate names are kept.
  	if(params == null){
  		params = new ArrayList<NameValuePair>();
  	}
  	NameValuePair param = new NameValuePair(name,value);
  	params.add(param);
  }
  
  /**
   * Called from the constructors and the method, URL and charset setters, so the latest type,
   * URL and charset decide the request that execute sends.
   */
  private void initRequestMethod(){
	// Any type other than "POST", in any letter case and including null, gives GET.
	method = ("POST").equalsIgnoreCase(_methodType) ? new PostMethod(_url) : new GetMethod(_url);
	method.getParams().setParameter(HttpMethodParams.RETRY_HANDLER,
	        new DefaultHttpMethodRetryHandler());
      method.getParams().setParameter(HttpMethodParams.HTTP_CONTENT_CHARSET, restCharset);
      method.getParams().setParameter(HttpMethodParams.HTTP_ELEMENT_CHARSET, restCharset);
  }
  /**
   * set RESTClient request parameter
   * @param NameValuePair[] nvp
   */
  public void setRequestParameter(NameValuePair[] nvp){
      // POST sends the pairs as a form body; every other method carries them as the query string
      // of the URL.
      if(method instanceof PostMethod){
	    ((PostMethod)method).setRequestBody(nvp);
	  }else{
	    method.setQueryString(nvp);
	  }
  }

  
  /**
   * Start send REST web service request and receive response from web service
   * @return String message from REST web service 
   */
  public String execute() {
    String result ="";
    if(method != null){
	      InputStream is = null;
	      try{
	    	  // 20000 ms, i.e. 20 s, both to connect and to wait for data; applied on every call.
	    	  client.getHttpConnectionManager().getParams().setConnectionTimeout(20000);
	    	  client.getHttpConnectionManager().getParams().setSoTimeout(20000);
	    	  // Pushed params are applied here and replace any array given earlier to
	    	  // setRequestParameter; with none pushed, that array stays.
	    	  if(params != null && params.size()>0){
	    		  setRequestParameter(params.toArray(new NameValuePair[0]));
	    	  }
	    	  client.executeMethod(method);
	    	  // Only a 200 response is read; any other status returns the empty string.
	    	  if (method.getStatusCode() == HttpStatus.SC_OK) {
	    		  is = method.getResponseBodyAsStream();	
	    		  if(is != null){
	    			  BufferedReader in = new BufferedReader(new InputStreamReader(is,restCharset));  
	    			  StringBuffer temp = new StringBuffer();  
	    			  // readLine drops line breaks, so a body of "a\nb" comes back as "ab".
	    			  String line = in.readLine();  
	    			  while (line != null) {  
	    				  temp.append(line);
	    				  line = in.readLine();  
	    			  }
	    			  result = temp.toString();
	    		  }
	    	  }
	      }catch(Exception ex){
	    	  // request failures yield the empty result
	      }finally {
	    	  if( method != null){
	    		  method.releaseConnection();
	    	  }
	      	  // Idle connections are closed at once, so each call opens a fresh connection.
	      	  client.getHttpConnectionManager().closeIdleConnections(0);
	      }
    }
    // Empty when the request threw, returned a non-200 status or had no body.
    return result;
  }
  
  
}
