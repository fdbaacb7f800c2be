/*
 * Performs one SOAP 1.1 call per WebService invocation using ksoap2 and hands the outcome back
 * through a Handler. The parameters become string properties of a request in the tempuri.org
 * namespace, and the call goes over HTTP to the chosen endpoint. The response object or the
 * exception message is then packed into a Message. The Handler, bound to the Looper of the thread
 * that constructed the instance, calls the stored callback on that thread.
 */
package Server.WebService;

import android.os.Handler;
import android.os.Looper;
import android.os.Message;
import android.util.Log;

import java.util.HashMap;
import java.util.Iterator;
import java.util.Map;

import org.ksoap2.SoapEnvelope;
import org.ksoap2.serialization.SoapObject;
import org.ksoap2.serialization.SoapSerializationEnvelope;
import org.ksoap2.transport.HttpTransportSE;

public class WebServiceUtil {
    /* webservice_url */
    public static final String operation_log_webservice_url = "http://log-tenant.backend.example:6002/operation.asmx";
    public static final String bill_webservice_url = "http://ws-bill.backend.example:9001/bill.asmx";
    public static final String reg_webservice_url = "http://ws-tenant-regist.backend.example:6001/user.asmx";
    public static final String version_webservice_url = "http://ws-tenant-regist.backend.example:6001/Version.asmx";
    public static final String reward_url = "http://ws-rent.backend.example:1001/forrent.asmx";
    public static final String notice_webservice_url = "http://ws-bind.backend.example:5001/notice.asmx";
    public static final String msgtransfer_webservice_url = "http://ws-bind.backend.example:5001/bind.asmx";
    public static final String feedback_webservice_url = "http://log-tenant.backend.example:6002/feedback.asmx";

    /**
     * Set by each WebService call and read only when the Handler delivers, so one instance serves
     * one outstanding call at a time.
     */
    private WebServiceCallBack webServiceCallBack;

    public void WebService(final String url, final String WS_MethodName, final HashMap<String, Object> parameters, final WebServiceCallBack webServiceCallBack) {
        this.webServiceCallBack = webServiceCallBack;
        // Off the main thread, the call runs synchronously and blocks the caller until a reply or
        // an error. On the main thread, it moves to a new Thread so the network call does not run
        // there.
        if (Looper.myLooper() != Looper.getMainLooper()) {
            Log.e("TENANT","webservice sub");
            Message msg = new Message();
            try {
                SoapObject request = new SoapObject("http://tempuri.org/", WS_MethodName);
                Iterator<Map.Entry<String, Object>> param = parameters.entrySet().iterator();
                while (param.hasNext()) {
                    Map.Entry<String, Object> entry = param.next();
                    // Every value is sent as its toString(). A null value throws here, and the
                    // exception is reported through onFailure.
                    request.addProperty(entry.getKey(), entry.getValue().toString());
                }
                SoapSerializationEnvelope envelope = new SoapSerializationEnvelope(SoapEnvelope.VER11);
                // dotNet makes ksoap2 use the serialisation style that .NET asmx services expect.
                envelope.dotNet = true;
                envelope.setOutputSoapObject(request);
                HttpTransportSE androidHttpTransport = new HttpTransportSE(url);
                // The SOAPAction is the namespace followed by the operation name.
                androidHttpTransport.call("http://tempuri.org/" + WS_MethodName, envelope);
                Object obj = envelope.getResponse();
                // what 1 marks success and -1 marks failure, and handleMessage treats anything
                // other than 1 as failure.
                msg.what = 1;
                msg.obj = obj;
            } catch (Exception e) {
                msg.what = -1;
                msg.obj = e.getMessage();
            } finally {
                // Sent from finally so that the callback fires for both outcomes.
                handler.sendMessage(msg);
            }
        } else {
            Log.e("TENANT","webservice main");
            new Thread(new Runnable() {
                @Override
                public void run() {
                    Message msg = new Message();
                    try {
                        SoapObject request = new SoapObject("http://tempuri.org/", WS_MethodName);
                        Iterator<Map.Entry<String, Object>> param = parameters.entrySet().iterator();
                        while (param.hasNext()) {
                            Map.Entry<String, Object> entry = param.next();
                            request.addProperty(entry.getKey(), entry.getValue().toString());
                        }
                        SoapSerializationEnvelope envelope = new SoapSerializationEnvelope(SoapEnvelope.VER11);
                        envelope.dotNet = true;
                        envelope.setOutputSoapObject(request);
                        HttpTransportSE androidHttpTransport = new HttpTransportSE(url);
                        androidHttpTransport.call("http://tempuri.org/" + WS_MethodName, envelope);
                        Object obj = envelope.getResponse();
                        msg.what = 1;
                        msg.obj = obj;
                    } catch (Exception e) {
                        msg.what = -1;
                        msg.obj = e.getMessage();
                    } finally {
                        handler.sendMessage(msg);
                    }
                }
            }).start();
        }
    }

    /**
     * The no-argument Handler binds to the Looper of the thread that creates this instance, so a
     * WebServiceUtil must be constructed on a thread that has one, such as the main thread.
     */
    private Handler handler = new Handler() {
        @Override
        public void handleMessage(Message msg) {
            if (msg.what == 1) {
                webServiceCallBack.onSuccess(msg.obj);
            } else {
                // an exception message may be null
                webServiceCallBack.onFailure(String.valueOf(msg.obj));
            }
        }
    };


    /**
     * Package-private, and implemented by the anonymous classes in UserService.
     */
    interface WebServiceCallBack {
        void onSuccess(Object data);

        void onFailure(String message);
    }

}
