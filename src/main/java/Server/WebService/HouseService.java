/*
 * Queries reward data from the rent web service. Each method sends one named parameter to a
 * different method of the same forrent.asmx endpoint through WebServiceUtil and forwards the
 * outcome. On success the returned object's text form goes to the caller's callback unparsed, and
 * on failure WebServiceUtil's message is passed through unchanged. A fresh WebServiceUtil and
 * parameter map are built on every call, so calls share no state.
 */
package Server.WebService;

import Server.WebService.CallBack.GetRewardCallBack;
import Server.WebService.CallBack.RewardDetailCallBack;
import Server.WebService.CallBack.RewardNearCallBack;

import java.util.HashMap;

public class HouseService {
    /**
     * Calls GetNearArray with RentId, leaving all parsing of the returned text to the callback.
     */
    public void GetRewardNear(String RentId, final RewardNearCallBack callBack) {
        WebServiceUtil webServiceUtil = new WebServiceUtil();
        HashMap<String, Object> parameters = new HashMap<String, Object>();
        parameters.put("RentId", RentId);
        webServiceUtil.WebService("http://ws-rent.rental.example:1001/forrent.asmx", "GetNearArray", parameters,new WebServiceUtil.WebServiceCallBack() {
            @Override
            public void onSuccess(Object object) {
                // object.toString() is forwarded as is, so the callback sees whatever text form
                // the web service result has.
                callBack.onRewardNearSuccess(object.toString());
            }
            @Override
            public void onFailure(String msg) {
                callBack.onRewardNearFailure(msg);
            }
        });
    }

    /**
     * Same pattern, calling GetRewardByRentId, again keyed by RentId.
     */
    public void GetRewardDetail(String RentId,final RewardDetailCallBack callBack){
        WebServiceUtil webServiceUtil = new WebServiceUtil();
        HashMap<String, Object> parameters = new HashMap<String, Object>();
        parameters.put("RentId", RentId);
        webServiceUtil.WebService("http://ws-rent.rental.example:1001/forrent.asmx", "GetRewardByRentId", parameters,new WebServiceUtil.WebServiceCallBack() {
            @Override
            public void onSuccess(Object object) {
                callBack.onRewardDetailSuccess(object.toString());
            }
            @Override
            public void onFailure(String msg) {
                callBack.onRewardDetailFailure(msg);
            }
        });
    }

    /**
     * The only method here keyed by LandLordId rather than RentId; it calls TenantGetRewardList.
     */
    public void GetReward(String LandLordId,final GetRewardCallBack callBack){
        WebServiceUtil webServiceUtil = new WebServiceUtil();
        HashMap<String, Object> parameters = new HashMap<String, Object>();
        parameters.put("LandLordId", LandLordId);
        webServiceUtil.WebService("http://ws-rent.rental.example:1001/forrent.asmx", "TenantGetRewardList", parameters,new WebServiceUtil.WebServiceCallBack() {
            @Override
            public void onSuccess(Object object) {
                callBack.onGetRewardSuccess(object.toString());
            }
            @Override
            public void onFailure(String msg) {
                callBack.onGetRewardFailure(msg);
            }
        });
    }
}
