/*
 * Registers the device with XGPushManager for push messages, saves the token it returns and
 * reports it to the server over SOAP, and unregisters when a token is stored. Registration runs
 * only while the stored token is empty; the upload needs a stored user id and retries on a
 * background thread until it succeeds.
 */
package Common;

import DB.User;

import android.content.Context;

import com.tencent.android.tpush.XGIOperateCallback;
import com.tencent.android.tpush.XGPushManager;

import java.util.HashMap;
import java.util.Iterator;
import java.util.Map;

import org.ksoap2.SoapEnvelope;
import org.ksoap2.serialization.SoapObject;
import org.ksoap2.serialization.SoapSerializationEnvelope;
import org.ksoap2.transport.HttpTransportSE;

public class PublicMethod {
	private Context mcontext;
	private Tools_2 tools;
	private Model.System system;
	private User dal_user;
	private DB.System dal_system;
	
	public PublicMethod(Context context){
		this.mcontext = context;
	}
	
	/**
     * 注册信鸽推送消息
     */
    public void XG_Register(){
    	dal_system = new DB.System(mcontext);
    	String token = dal_system.GetSystem().token;
    		// An empty token means no registration has succeeded yet; a stored token skips
    		// registration entirely.
    		if(token.equals("")){
    			XGPushManager.registerPush(mcontext,new XGIOperateCallback(){
      	            @Override
      	            public void onSuccess(Object data, int flag) {
      	            	String token = data.toString();
      	            	
      	            	// Reads the record at callback time and changes only token before saving
      	            	// it.
      	            	Model.System system = dal_system.GetSystem();
      	            	system.token = token;
      	            	dal_system.UpdateSystem(system);
      	            	SetServerToken(token);
      	            }
      	            // A failed registration leaves the token empty, so the next XG_Register call
      	            // tries again.
      	            @Override
      	            public void onFail(Object data, int errCode, String msg) {
      	            }
       	        });
    		}
    }
    /**
     * 注销信鸽推送消息
     */
    public void XG_Unregister(){
    	dal_system = new DB.System(mcontext);
    	Context ctx = mcontext.getApplicationContext();
    	String token = dal_system.GetSystem().token;
    	if(!token.equals("")){
    		XGPushManager.unregisterPush(ctx);
    	}
    }
    /**
     * 当前客户端生成的TOKEN更新到服务器中
     */
    private void SetServerToken(final String token){
    	dal_user = new User(mcontext);
    	Model.User user = dal_user.GetUser();
		final String userId = user.user_id;
		// With no logged-in user the token is not sent; it stays only in the system record.
		if(!userId.equals("")){
	    	new Thread(new Runnable(){
	    		public void run() {
	    				try{
	           			    Thread.sleep(5000);
	           			    
	           			    HashMap<String, Object> params = new HashMap<String, Object>();
	       					
	       					params.put("userid", userId);
	       					params.put("token", token);
	       					
	       					WebService("http://ws.landlord-app.example:6001/user.asmx", "UpdateUserToken", params);
	    	        	}
	        	    	catch(Exception e){
	        	    		// Any exception restarts the method on a new thread after another
	        	    		// five-second wait, so attempts repeat until one call succeeds.
	        	    		SetServerToken(token);
	        	    	}
	    		}
	    	}).start();
		}
    }
    /**
     * WebService数据返回类型Object
     */
	private Object WebService(String URL, String WS_MethodName, HashMap<String, Object> params) throws Exception{
		// Sends one .NET-style SOAP 1.1 call, adding each map entry as a string property via
		// toString, and returns the parsed response.
		SoapObject soap = new SoapObject("http://tempuri.org/", WS_MethodName);
		
		Iterator<Map.Entry<String, Object>> listIterator = params.entrySet().iterator();
		while (listIterator.hasNext()) {
			Map.Entry<String, Object> entry = listIterator.next();
			String WS_Field = entry.getKey().toString();
			String WS_Value = entry.getValue().toString();
			soap.addProperty(WS_Field,WS_Value);
		}
		
		SoapSerializationEnvelope envelope = new SoapSerializationEnvelope(SoapEnvelope.VER11);
		envelope.dotNet = true;
		envelope.setOutputSoapObject(soap);
		HttpTransportSE androidHttpTransport = new HttpTransportSE(URL);
		androidHttpTransport.call("http://tempuri.org/" + WS_MethodName, envelope);
		return envelope.getResponse();
	}
}
