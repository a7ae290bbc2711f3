/*
 * Receives callbacks from the mm.purchasesdk billing SDK and turns the init and billing outcomes
 * into display text, which it posts as messages to the shared IAPHandler. When a billing result
 * takes the success path and carries order data, it also builds a RechargeYDmmTask from the
 * returned order fields and the logged-in user's id and token, then starts it. Only onInitFinish
 * and onBillingFinish do any work; the other callbacks are left empty.
 */
package com.obdelia.com.ydmm;

import android.content.Context;
import android.os.Message;
import android.util.Log;

import com.obdelia.com.task.RechargeYDmmTask;
import com.obdelia.com.youmi.activitys.BookApp;
import com.obdelia.com.youmi.activitys.RechargeSMSCMActivity;

import java.util.HashMap;

import mm.purchasesdk.OnPurchaseListener;
import mm.purchasesdk.Purchase;

public class IAPListener implements OnPurchaseListener {
	private RechargeSMSCMActivity context;
	private IAPHandler iapHandler;
	 private final String TAG = "IAPListener";
	 private RechargeYDmmTask rechargeYDMMTask;
	 
	 public IAPListener(Context context, IAPHandler iapHandler) { 
	  // The cast means the Context passed in must be a RechargeSMSCMActivity, or construction
	  // throws ClassCastException; the recharge task later receives this activity.
	  this.context = (RechargeSMSCMActivity)context;    
	  this.iapHandler = iapHandler; 
	 }

	public void onAfterApply() {
		
	}

	public void onAfterDownload() {
		
	}

	public void onBeforeApply() {
		
	}

	public void onBeforeDownload() {
		
	}

	/**
	 * Builds a text starting with the order-result label and sends it as message 10001. Codes 102,
	 * 104 and 1001 take the success branch; every other code appends the SDK's reason text for
	 * that code.
	 */
	public void onBillingFinish(int code, HashMap orderInfo) {
		 Log.d(TAG, "billing finish, status code = " + code); 
		 
		Message message = iapHandler.obtainMessage(10001);
		 String result = "订购结果：";
		 switch(code) {      
		 case 102:      
		 case 104:    
		 case 1001:    
		          // With order info, each of OrderId, Paycode, TradeID and OrderType is appended
		          // only when non-blank. For example, OrderId "A1" with the rest blank gives the
		          // label followed by "订购成功,OrderID ： A1".
		          if(orderInfo != null) {         
			          String leftday = (String) orderInfo.get("LeftDay");    
			          if(leftday != null && leftday.trim().length() != 0){     
			        	 // the remaining time is not used
			          }     
			          result += "订购成功";
			          String orderid = (String) orderInfo.get("OrderId");    
			          if(orderid != null && orderid.trim().length() != 0){     
			          		result += ",OrderID ： " + orderid;
			          }     
			          String paycode  = (String) orderInfo.get("Paycode");
			          if(paycode != null && paycode.trim().length() != 0){     
			          		result += ",Paycode:" + paycode;             
			          }     
			          String tradeID = (String) orderInfo.get("TradeID");
			          if(tradeID != null && tradeID.trim().length() != 0){     
			          		result += ",tradeID:" + tradeID;             
			          }   
			          

			          String orderType = (String) orderInfo.get("OrderType");
			          if(orderType != null && orderType.trim().length() != 0){     
			          		result += ",ORDERTYPE:" + orderType;             
			          }
			          
			          
			       // 计费
			      	if ((BookApp.getLoginUser() != null) && (BookApp.getLoginUser().getUid() != null)) {
						Log.v("result","ydmm result="+result);
						
						rechargeYDMMTask = new RechargeYDmmTask(context,"https://app.bookstore.example/pay-mmarket_query?userid=%s&token=%s&OrderID=%s&Paycode=%s&TradeID=%s&OrderType=%s",BookApp.getLoginUser().getUid(),BookApp.getLoginUser().getToken(),orderid,paycode,tradeID,orderType);
						rechargeYDMMTask.execute();
					}
		         } else {
		        	 // Without order info the text still reports success, but no recharge task is
		        	 // started.
		        	 result += "订购成功";
		         }
		          break;     
		          default:
		        	  result += Purchase.getReason(code);
		        	  break;
		 }
		 System.out.println(result);
		 message.obj = result;
		 message.sendToTarget();
	}

	
	

	public void onInitFinish(int code) {
		Log.d(TAG, "Init finish, status code = " + code); 
		 // Init results go out as message 10000 rather than 10001. The obj field carries the
		 // init-result label plus the SDK's reason text.
		 Message m = iapHandler.obtainMessage(10000);
		 m.obj = "初始化结果：" + Purchase.getReason(code);
		 m.sendToTarget();
		
	}

	public void onQueryFinish(int code, HashMap orderInfo) {
		
	}

	public void onUnsubscribeFinish(int code) {
		
	}
	
	
	

}
