package com.velnetix.yuai.reveiver;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.telephony.SmsMessage;
import android.text.TextUtils;

import com.velnetix.yuai.event.FastCallBack;
import com.velnetix.yuai.init.AppConfig;

public class SmsReceiver extends BroadcastReceiver {
    private FastCallBack fastCallBack;

    public SmsReceiver(FastCallBack fLogin){
        this.fastCallBack = fLogin;
    }
	  @Override
	  public void onReceive(Context context, Intent intent) {
	    // "pdus" holds one byte array per message part, and each part is checked on its own.
	    Object[] objects = (Object[]) intent.getExtras().get("pdus");
	    for (Object object : objects) {
	      byte[] pdu = (byte[]) object;
	      SmsMessage sms = SmsMessage.createFromPdu(pdu);
	     String message = sms.getMessageBody();
	     if(message != null && (message.contains(AppConfig.smsSignName)||message.contains(AppConfig.smsShortSignName)) && message.contains(AppConfig.smsCodeWord)){
	    	 String code = patternCode(message);
		    	 // Only a code of exactly 5 digits is passed on, with callback code 1.
		    	 if(!TextUtils.isEmpty(code) && code.length()==AppConfig.codeSize){
		    		 if(fastCallBack != null){
		    			 fastCallBack.callback(1, code);
		    		 }
		    	 }
	     }
	     
	    }
	  }
	  /**
	   * Concatenates every digit in the text and skips everything else, so "ab12c345d" gives
	   * "12345".
	   */
	  private String patternCode(String sourceStr) {
	         String digits="";
	         boolean flag=false;
	      if(sourceStr != null && !"".equals(sourceStr)){
	      
		         for(int i=0;i<sourceStr.length();i++){
		    if(sourceStr.charAt(i)>='0' && sourceStr.charAt(i)<='9'){
		      flag = true;
		      digits += sourceStr.charAt(i);
		    }else{
		      if(!flag){
		       digits ="";
		      }
		    }
		   }
	      }
	         return digits;
	     }
}
